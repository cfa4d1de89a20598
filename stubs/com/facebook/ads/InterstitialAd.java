/*
 * Stand-in for the interstitial of Facebook's Audience Network SDK, which no registry here
 * serves. It fetches and shows no ad: loadAd leaves it loaded at once, and show reports it
 * dismissed at once, so that the app's own flow after the ad runs.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {
    private InterstitialAdListener listener;
    private boolean loaded;

    /**
     * The context is dropped, and no ad is ever requested with it.
     */
    public InterstitialAd(Context context) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        if (listener != null) {
            listener.onInterstitialDismissed(this);
        }
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
