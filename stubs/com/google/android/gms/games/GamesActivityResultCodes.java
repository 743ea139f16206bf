// A plain stand-in for Play Games' GamesActivityResultCodes, not the real thing.
package com.google.android.gms.games;

/**
 * Result codes the Play Games screens may return besides RESULT_OK and RESULT_CANCELED.
 */
public final class GamesActivityResultCodes {

    /** The player's connection is no longer valid and the app has to sign in again. */
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    private GamesActivityResultCodes() {
    }
}
