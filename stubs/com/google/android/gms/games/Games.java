// A plain stand-in for Play Games' Games entry point, not the real thing.
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

/**
 * The Play Games APIs. All of them are served by {@link PlayGamesHost}.
 */
public final class Games {

    private static final PlayGamesHost.Api API = new PlayGamesHost.Api();

    public static final Achievements Achievements = API;
    public static final Leaderboards Leaderboards = API;
    public static final Invitations Invitations = API;
    public static final Players Players = API;
    public static final RealTimeMultiplayer RealTimeMultiplayer = API;

    private Games() {
    }
}
