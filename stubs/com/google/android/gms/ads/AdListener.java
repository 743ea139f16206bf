// A plain stand-in for Google Mobile Ads' AdListener, not the real thing.
package com.google.android.gms.ads;

/**
 * Receives ad events. The stand-in never shows an ad, so these are never called.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
