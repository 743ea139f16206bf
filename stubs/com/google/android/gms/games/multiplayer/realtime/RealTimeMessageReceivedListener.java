// A plain stand-in for Play Games' RealTimeMessageReceivedListener, not the real thing.
package com.google.android.gms.games.multiplayer.realtime;

/**
 * Receives the messages other participants send to the room.
 */
public interface RealTimeMessageReceivedListener {

    void onRealTimeMessageReceived(RealTimeMessage message);
}
