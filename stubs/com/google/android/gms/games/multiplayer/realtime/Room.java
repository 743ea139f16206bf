// A plain stand-in for Play Games' Room, not the real thing.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A real-time multiplayer room and its participants.
 */
public class Room {

    private final String roomId;
    private final Map<String, Participant> participantsByPlayerId;

    /**
     * @param participantsByPlayerId the participants, keyed by their player ids, in the order
     *                               they entered the room
     */
    public Room(String roomId, LinkedHashMap<String, Participant> participantsByPlayerId) {
        this.roomId = roomId;
        this.participantsByPlayerId = participantsByPlayerId;
    }

    public String getRoomId() {
        return roomId;
    }

    /** @return a new list of the participants. */
    public ArrayList<Participant> getParticipants() {
        return new ArrayList<>(participantsByPlayerId.values());
    }

    /** @return a new list of the participant ids, which the caller may reorder. */
    public ArrayList<String> getParticipantIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (Participant participant : participantsByPlayerId.values()) {
            ids.add(participant.getParticipantId());
        }
        return ids;
    }

    /** @return the participant id of the player with the given player id. */
    public String getParticipantId(String playerId) {
        return participantsByPlayerId.get(playerId).getParticipantId();
    }
}
