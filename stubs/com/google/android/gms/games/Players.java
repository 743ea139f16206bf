// A plain stand-in for Play Games' Players API, not the real thing.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The signed-in player.
 */
public interface Players {

    String getCurrentPlayerId(GoogleApiClient apiClient);

    Player getCurrentPlayer(GoogleApiClient apiClient);
}
