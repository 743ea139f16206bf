// A plain stand-in for Google Play services' GoogleApiClient, not the real thing.
package com.google.android.gms.common.api;

import com.google.android.gms.games.PlayGamesHost;
import com.google.android.gms.games.multiplayer.Invitation;

/**
 * The connection to Play Games of the local player. Connecting works synchronously: it succeeds
 * when the local player is signed in on the device (see {@link PlayGamesHost}).
 */
public class GoogleApiClient {

    private boolean connected;
    private Invitation connectionInvitation;

    /**
     * Connects without asking the user: succeeds only if the local player is signed in. The
     * invitation waiting for the player (one the host delivered while nobody listened) comes with
     * the connection, see {@link #getConnectionInvitation()}.
     */
    public void connect() {
        connected = PlayGamesHost.isSignedIn();
        connectionInvitation = connected ? PlayGamesHost.takePendingInvitation() : null;
    }

    /**
     * Signs the local player in as the user asked (unless the host refuses sign-in) and connects.
     */
    public void signIn() {
        if (!PlayGamesHost.isSignInRefused()) {
            PlayGamesHost.setSignedIn(true);
        }
        connect();
    }

    /**
     * Signs the local player out and disconnects.
     */
    public void signOut() {
        PlayGamesHost.setSignedIn(false);
        disconnect();
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * @return the invitation the last connection was opened with, or null.
     */
    public Invitation getConnectionInvitation() {
        return connectionInvitation;
    }
}
