// A plain stand-in for Play Games' RealTimeMultiplayer API, not the real thing.
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Real-time multiplayer rooms and their messages.
 */
public interface RealTimeMultiplayer {

    /**
     * Told whether a reliable message was sent. A status code of 0 means success.
     */
    interface ReliableMessageSentCallback {

        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    /** Creates a room with the players the config invites. */
    void create(GoogleApiClient apiClient, RoomConfig config);

    /** Joins the room of the invitation the config accepts. */
    void join(GoogleApiClient apiClient, RoomConfig config);

    void leave(GoogleApiClient apiClient, RoomUpdateListener listener, String roomId);

    /** @return the token the callback reports the message with. */
    int sendReliableMessage(GoogleApiClient apiClient, ReliableMessageSentCallback callback, byte[] messageData, String roomId,
            String recipientParticipantId);

    /** The Intent of the opponent picker screen. */
    Intent getSelectOpponentsIntent(GoogleApiClient apiClient, int minPlayers, int maxPlayers);

    /** The Intent of the waiting room screen of the given room. */
    Intent getWaitingRoomIntent(GoogleApiClient apiClient, Room room, int minParticipantsToStart);
}
