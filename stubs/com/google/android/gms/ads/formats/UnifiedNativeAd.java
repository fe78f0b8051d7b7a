// A stand-in for the AdMob SDK's UnifiedNativeAd, which no registry here serves.
// A native ad's headline. The stand-in AdLoader serves none, so no instance is made here.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public abstract String getHeadline();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
