// A plain stand-in for Play Games' Participant, not the real thing.
package com.google.android.gms.games.multiplayer;

/**
 * A player taking part in a room, known there by a participant id of the room.
 */
public class Participant {

    private final String participantId;
    private final String displayName;

    public Participant(String participantId, String displayName) {
        this.participantId = participantId;
        this.displayName = displayName;
    }

    public String getParticipantId() {
        return participantId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
