// A plain stand-in for Play Games' RealTimeMessage, not the real thing.
package com.google.android.gms.games.multiplayer.realtime;

/**
 * A message sent between the participants of a room.
 */
public class RealTimeMessage {

    private final String senderParticipantId;
    private final byte[] messageData;

    public RealTimeMessage(String senderParticipantId, byte[] messageData) {
        this.senderParticipantId = senderParticipantId;
        this.messageData = messageData;
    }

    public String getSenderParticipantId() {
        return senderParticipantId;
    }

    public byte[] getMessageData() {
        return messageData;
    }
}
