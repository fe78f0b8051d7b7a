/*
 * Runnable that can also be handed a Boolean flag through setRunFlag.
 */
package com.beltator.hindisongswithlyrics.globals;

public interface ZCRunnable extends Runnable{
    void setRunFlag(Boolean flag);
}
