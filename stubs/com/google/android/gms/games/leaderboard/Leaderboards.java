// A plain stand-in for Play Games' Leaderboards API, not the real thing.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The leaderboards of the game.
 */
public interface Leaderboards {

    /** The Intent of the screen listing all leaderboards. */
    Intent getAllLeaderboardsIntent(GoogleApiClient apiClient);

    /** Submits a score of the signed-in player to the leaderboard with the given id. */
    void submitScore(GoogleApiClient apiClient, String leaderboardId, long score);
}
