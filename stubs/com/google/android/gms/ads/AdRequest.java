// A plain stand-in for Google Mobile Ads' AdRequest, not the real thing.
package com.google.android.gms.ads;

/**
 * A request for an ad. It carries nothing, since no ad is ever loaded.
 */
public class AdRequest {

    private AdRequest() {
    }

    /**
     * Builds an {@link AdRequest}.
     */
    public static class Builder {

        /** Accepted and ignored. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
