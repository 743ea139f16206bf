// A plain stand-in for Play Games' Invitations API, not the real thing.
package com.google.android.gms.games.multiplayer;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Invitations of the signed-in player.
 */
public interface Invitations {

    void registerInvitationListener(GoogleApiClient apiClient, OnInvitationReceivedListener listener);

    void unregisterInvitationListener(GoogleApiClient apiClient);

    /** The Intent of the invitation inbox screen. */
    Intent getInvitationInboxIntent(GoogleApiClient apiClient);
}
