/*
 * Stand-in for the interstitial listener of Facebook's Audience Network SDK (see InterstitialAd):
 * only the dismissal that the app waits for.
 */
package com.facebook.ads;

public interface InterstitialAdListener {
    void onInterstitialDismissed(InterstitialAd ad);
}
