// A plain stand-in for Google Mobile Ads' InterstitialAd, not the real thing.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that never loads: {@link #isLoaded()} is always false, so its listener is
 * never called, and {@link #show()} does nothing.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /** Accepted and ignored. */
    public void setAdUnitId(String adUnitId) {
    }

    /** Accepted and ignored, since no ad is ever shown or closed. */
    public void setAdListener(AdListener adListener) {
    }

    /** Does nothing: no ad is loaded. */
    public void loadAd(AdRequest adRequest) {
    }

    /** @return always false. */
    public boolean isLoaded() {
        return false;
    }

    /** Does nothing. */
    public void show() {
    }
}
