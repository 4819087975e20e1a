// Stand-in for the Google Play services class InterstitialAdLoadCallback: told how an interstitial
// load went (here always onAdFailedToLoad).
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
