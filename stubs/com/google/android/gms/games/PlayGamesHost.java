// Part of the plain stand-in for Play Games, not the real thing: here the host (a test) plays
// Play Games and the other player.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the state of the Play Games stand-in and lets the host act as the other player.
 * <p>
 * The local player signs in as {@link #LOCAL_PLAYER_ID} / {@link #LOCAL_PLAYER_NAME}; the other
 * player is {@link #OTHER_PLAYER_NAME}. Every Play Games screen is an Intent with one of the
 * ACTION_ constants below; its result is up to the host. A room's creator gets the participant id
 * {@link #CREATOR_PARTICIPANT_ID}, which sorts first, and the one who joins gets
 * {@link #JOINER_PARTICIPANT_ID}. Creating and joining report the room synchronously to the
 * listeners of the RoomConfig, the other player being in the room at once. Sent messages and
 * submitted scores are kept until {@link #reset()}.
 */
public final class PlayGamesHost {

    private static final String TAG = PlayGamesHost.class.getSimpleName();

    public static final String LOCAL_PLAYER_ID = "local_player";
    public static final String LOCAL_PLAYER_NAME = "Local Player";
    public static final String OTHER_PLAYER_ID = "other_player";
    public static final String OTHER_PLAYER_NAME = "Other Player";

    public static final String CREATOR_PARTICIPANT_ID = "p_1";
    public static final String JOINER_PARTICIPANT_ID = "p_2";

    public static final String ACTION_ACHIEVEMENTS = "com.google.android.gms.games.stub.SHOW_ACHIEVEMENTS";
    public static final String ACTION_LEADERBOARDS = "com.google.android.gms.games.stub.SHOW_LEADERBOARDS";
    public static final String ACTION_SELECT_OPPONENTS = "com.google.android.gms.games.stub.SELECT_OPPONENTS";
    public static final String ACTION_WAITING_ROOM = "com.google.android.gms.games.stub.SHOW_WAITING_ROOM";
    public static final String ACTION_INVITATION_INBOX = "com.google.android.gms.games.stub.SHOW_INVITATION_INBOX";

    private static boolean signedIn;
    private static boolean signInRefused;
    private static Invitation pendingInvitation;
    private static OnInvitationReceivedListener invitationListener;
    private static Room room;
    private static RoomConfig roomConfig;
    private static String localParticipantId;
    private static String otherParticipantId;
    private static final List<RealTimeMessage> sentMessages = new ArrayList<>();
    private static final Map<String, Long> submittedScores = new HashMap<>();
    private static int lastId;

    private PlayGamesHost() {
    }

    /** Whether the local player is signed in on the device (kept across connections). */
    public static boolean isSignedIn() {
        return signedIn;
    }

    public static void setSignedIn(boolean signedIn) {
        PlayGamesHost.signedIn = signedIn;
    }

    public static boolean isSignInRefused() {
        return signInRefused;
    }

    /** While true, sign-ins the user starts fail. */
    public static void setSignInRefused(boolean signInRefused) {
        PlayGamesHost.signInRefused = signInRefused;
    }

    /**
     * Hands the invitation that waits for the local player to a new connection (used by the
     * stand-in GoogleApiClient).
     *
     * @return the waiting invitation, or null
     */
    public static Invitation takePendingInvitation() {
        Invitation invitation = pendingInvitation;
        pendingInvitation = null;
        return invitation;
    }

    /**
     * The other player invites the local player: the registered OnInvitationReceivedListener gets
     * the invitation; without one it waits for the next connection. Joining it puts the local
     * player into a room the other player created.
     */
    public static Invitation otherPlayerInvites() {
        Invitation invitation = new Invitation("invitation_" + (++lastId));
        if (invitationListener != null) {
            invitationListener.onInvitationReceived(invitation);
        } else {
            pendingInvitation = invitation;
        }
        return invitation;
    }

    /** The other player sends a message to the local player in the current room. */
    public static void otherPlayerSends(byte[] messageData) {
        roomConfig.getMessageReceivedListener().onRealTimeMessageReceived(new RealTimeMessage(otherParticipantId, messageData));
    }

    /** The other player leaves the current room: reported by onPeerLeft. */
    public static void otherPlayerLeaves() {
        Log.d(TAG, "otherPlayerLeaves()");
        roomConfig.getRoomStatusUpdateListener().onPeerLeft(room, Collections.singletonList(otherParticipantId));
    }

    /** @return the messages the local player sent, oldest first. */
    public static List<RealTimeMessage> getSentMessages() {
        return new ArrayList<>(sentMessages);
    }

    /** @return the last score submitted to each leaderboard, by leaderboard id. */
    public static Map<String, Long> getSubmittedScores() {
        return new HashMap<>(submittedScores);
    }

    /** Forgets everything: signed out, nothing refused, no listener, room, messages or scores. */
    public static void reset() {
        signedIn = false;
        signInRefused = false;
        pendingInvitation = null;
        invitationListener = null;
        room = null;
        roomConfig = null;
        localParticipantId = null;
        otherParticipantId = null;
        sentMessages.clear();
        submittedScores.clear();
        lastId = 0;
    }

    /**
     * Puts the local player and the other player into a new room and reports it to the config's
     * listeners.
     */
    private static void enterRoom(RoomConfig config, boolean created) {
        localParticipantId = created ? CREATOR_PARTICIPANT_ID : JOINER_PARTICIPANT_ID;
        otherParticipantId = created ? JOINER_PARTICIPANT_ID : CREATOR_PARTICIPANT_ID;
        String otherPlayerId = created && !config.getInvitedPlayerIds().isEmpty() ? config.getInvitedPlayerIds().get(0) : OTHER_PLAYER_ID;

        LinkedHashMap<String, Participant> participants = new LinkedHashMap<>();
        if (created) {
            participants.put(LOCAL_PLAYER_ID, new Participant(localParticipantId, LOCAL_PLAYER_NAME));
            participants.put(otherPlayerId, new Participant(otherParticipantId, OTHER_PLAYER_NAME));
        } else {
            participants.put(otherPlayerId, new Participant(otherParticipantId, OTHER_PLAYER_NAME));
            participants.put(LOCAL_PLAYER_ID, new Participant(localParticipantId, LOCAL_PLAYER_NAME));
        }
        room = new Room("room_" + (++lastId), participants);
        roomConfig = config;
        Log.d(TAG, (created ? "created " : "joined ") + room.getRoomId());

        RoomUpdateListener listener = config.getRoomUpdateListener();
        if (created) {
            listener.onRoomCreated(0, room);
        } else {
            listener.onJoinedRoom(0, room);
        }
        config.getRoomStatusUpdateListener().onConnectedToRoom(room);
        config.getRoomStatusUpdateListener().onPeersConnected(room, Collections.singletonList(otherParticipantId));
        listener.onRoomConnected(0, room);
    }

    /**
     * The Play Games APIs of {@link Games}.
     */
    static final class Api implements Achievements, Leaderboards, Invitations, Players, RealTimeMultiplayer {

        @Override
        public Intent getAchievementsIntent(GoogleApiClient apiClient) {
            return new Intent(ACTION_ACHIEVEMENTS);
        }

        @Override
        public Intent getAllLeaderboardsIntent(GoogleApiClient apiClient) {
            return new Intent(ACTION_LEADERBOARDS);
        }

        @Override
        public void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
            Log.d(TAG, "submitScore(" + leaderboardId + ", " + score + ")");
            submittedScores.put(leaderboardId, score);
        }

        @Override
        public void registerInvitationListener(GoogleApiClient apiClient, OnInvitationReceivedListener listener) {
            invitationListener = listener;
        }

        @Override
        public void unregisterInvitationListener(GoogleApiClient apiClient) {
            invitationListener = null;
        }

        @Override
        public Intent getInvitationInboxIntent(GoogleApiClient apiClient) {
            return new Intent(ACTION_INVITATION_INBOX);
        }

        @Override
        public String getCurrentPlayerId(GoogleApiClient apiClient) {
            return LOCAL_PLAYER_ID;
        }

        @Override
        public Player getCurrentPlayer(GoogleApiClient apiClient) {
            return new Player(LOCAL_PLAYER_NAME);
        }

        @Override
        public void create(GoogleApiClient apiClient, RoomConfig config) {
            enterRoom(config, true);
        }

        @Override
        public void join(GoogleApiClient apiClient, RoomConfig config) {
            enterRoom(config, false);
        }

        @Override
        public void leave(GoogleApiClient apiClient, RoomUpdateListener listener, String roomId) {
            Log.d(TAG, "left " + roomId);
            room = null;
            roomConfig = null;
            listener.onLeftRoom(0, roomId);
        }

        @Override
        public int sendReliableMessage(GoogleApiClient apiClient, ReliableMessageSentCallback callback, byte[] messageData, String roomId,
                String recipientParticipantId) {
            int tokenId = ++lastId;
            sentMessages.add(new RealTimeMessage(localParticipantId, messageData));
            callback.onRealTimeMessageSent(0, tokenId, recipientParticipantId);
            return tokenId;
        }

        @Override
        public Intent getSelectOpponentsIntent(GoogleApiClient apiClient, int minPlayers, int maxPlayers) {
            return new Intent(ACTION_SELECT_OPPONENTS);
        }

        @Override
        public Intent getWaitingRoomIntent(GoogleApiClient apiClient, Room room, int minParticipantsToStart) {
            return new Intent(ACTION_WAITING_ROOM);
        }
    }
}
