// A stand-in for the AdMob SDK's AdRequest, which no registry here serves.
// An ad request carries no targeting here; it only marks a load.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
