// A stand-in for the AdMob SDK's InterstitialAd, which no registry here serves.
// An ad service is not rebuilt: a load serves no ad, so the ad is never loaded (isLoaded() stays
// false) and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
