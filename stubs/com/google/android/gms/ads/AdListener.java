// A stand-in for the AdMob SDK's AdListener, which no registry here serves.
// The callbacks an ad load reports to; this stand-in serves no ad, so a load only ever ends in
// onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called on the main thread when a load ends without an ad. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
