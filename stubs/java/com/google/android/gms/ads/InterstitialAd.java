// Stand-in for the ad SDK's InterstitialAd (an outside service): no ad ever fills, as the placeholder
// ad unit id never would, so isLoaded() stays false and the app takes its own paths.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
