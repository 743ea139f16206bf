// A plain stand-in for Play Games' OnInvitationReceivedListener, not the real thing.
package com.google.android.gms.games.multiplayer;

/**
 * Receives invitations while registered through Invitations.registerInvitationListener.
 */
public interface OnInvitationReceivedListener {

    void onInvitationReceived(Invitation invitation);

    void onInvitationRemoved(String invitationId);
}
