// A plain stand-in for Play Games' Achievements API, not the real thing.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The achievements of the signed-in player.
 */
public interface Achievements {

    /** The Intent of the achievements screen. */
    Intent getAchievementsIntent(GoogleApiClient apiClient);
}
