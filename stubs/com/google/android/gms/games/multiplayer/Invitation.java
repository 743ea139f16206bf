// A plain stand-in for Play Games' Invitation, not the real thing.
package com.google.android.gms.games.multiplayer;

/**
 * An invitation to a real-time multiplayer room.
 */
public class Invitation {

    private final String invitationId;

    public Invitation(String invitationId) {
        this.invitationId = invitationId;
    }

    public String getInvitationId() {
        return invitationId;
    }
}
