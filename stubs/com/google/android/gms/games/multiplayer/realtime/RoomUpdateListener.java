// A plain stand-in for Play Games' RoomUpdateListener, not the real thing.
package com.google.android.gms.games.multiplayer.realtime;

/**
 * Reports the creation, joining, connecting and leaving of a room. A status code of 0 means
 * success.
 */
public interface RoomUpdateListener {

    void onRoomCreated(int statusCode, Room room);

    void onJoinedRoom(int statusCode, Room room);

    void onLeftRoom(int statusCode, String roomId);

    void onRoomConnected(int statusCode, Room room);
}
