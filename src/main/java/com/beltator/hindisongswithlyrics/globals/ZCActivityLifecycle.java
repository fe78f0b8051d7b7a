/*
 * Declares four setup callbacks for an implementer, with no call order enforced.
 */
package com.beltator.hindisongswithlyrics.globals;

public interface ZCActivityLifecycle {
    void storeContext();
    void storeUIHandles();
    void assignUIListeners();
    void formatUI();
}
