// Stand-in for Google Mobile Ads' interstitial (an ad service, not rebuilt). No ad ever loads:
// isLoaded stays false, show does nothing, and a listener that is set hears onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private final BaseAdView adView;

    public InterstitialAd(Context context) {
        adView = new BaseAdView(context);
    }

    public void setAdUnitId(String adUnitId) {
        adView.setAdUnitId(adUnitId);
    }

    public void setAdListener(AdListener adListener) {
        adView.setAdListener(adListener);
    }

    public void loadAd(AdRequest adRequest) {
        adView.loadAd(adRequest);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
