/*
 * Connects the game to real-time multiplayer through the Google Play Games API. It creates or
 * joins a two-player room, finds the opponent, and exchanges serialized MultiplayerMessage objects
 * with them. The API reports room, status, message and send results back to this one instance.
 * Those callbacks store the room and opponent, then pass events on by message purpose. An
 * OnGamePreparingListener handles the session: invitations, the version handshake and the prepared
 * game. An OnMultiplayHandlerListener handles a running match: attributes, jokers and dialogs.
 * setup must run before any callback that uses the preparing listener. isHost, sendVersion and
 * sendToOpponent need the room that onRoomConnected stores.
 */
package de.gallemex.mobile.footballdroid.base.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import de.gallemex.mobile.footballdroid.base.FootballdroidApplication;
import de.gallemex.mobile.footballdroid.base.constants.CurrentPlayer;
import de.gallemex.mobile.footballdroid.base.constants.GameDialogType;
import de.gallemex.mobile.footballdroid.base.constants.MessagePurpose;
import de.gallemex.mobile.footballdroid.base.container.GameManagement;
import de.gallemex.mobile.footballdroid.base.container.MultiplayerMessage;
import de.gallemex.mobile.footballdroid.base.container.Player;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiplayHandler
        implements RoomUpdateListener, RealTimeMessageReceivedListener, RoomStatusUpdateListener, OnInvitationReceivedListener, RealTimeMultiplayer.ReliableMessageSentCallback {

    // Request codes for the UIs that we show with startActivityForResult:
    public final static int RC_SELECT_PLAYERS = 10000;
    public final static int RC_INVITATION_INBOX = 10001;
    public final static int RC_WAITING_ROOM = 10002;
    private static final String TAG = MultiplayHandler.class.getSimpleName();

    /**
     * Supplies the GameHelper with the API client and stored invitation, the local version code,
     * and the handler that sendVersion reads the opponent from.
     */
    private FootballdroidApplication application;
    /**
     * Set when a room is created successfully and again when the room connects; cleared by
     * destroy. sendToOpponent, isHost and leaveRoom dereference it without a check.
     */
    private Room room;
    /**
     * Chosen in onRoomConnected as a participant whose id differs from this device's own
     * participant id in the room.
     */
    private Participant opponent;
    /**
     * Set once by setup and kept by destroy, so it lasts the whole session; the message and room
     * callbacks use it without a null check.
     */
    private OnGamePreparingListener onGamePreparingListener;
    /**
     * Per-match listener that destroy clears, which is why most room callbacks test it for null
     * before use.
     */
    private OnMultiplayHandlerListener onMultiplayHandlerListener;

    // Listener needed for the entire session
    public interface OnGamePreparingListener {

        /**
         * Called from onRoomCreated with the new room, only when creation succeeded.
         */
        public void onOpponentInvited(Room room);

        /**
         * Called after the invitation has been stored in the GameHelper, so
         * joinRoomOnInvitationReceived can accept it.
         */
        public void onInvitationReceived();

        /**
         * gameManagement is null when triggered by MESSAGE_VERSION_OK and carries the received
         * object for MESSAGE_GAME_PREPARED.
         */
        public void onGamePrepared(GameManagement gameManagement, Player opponent);

        /**
         * The argument names the side that must update: USER means this device, OPPONENT the other
         * one.
         */
        public void onVersionsIncompatible(CurrentPlayer app);
    }

    // Listener needed for single multiplay games.
    public static interface OnMultiplayHandlerListener {
        /**
         * The joker and card ids come from a JokerMessage sent by the opponent.
         */
        public void onOpponentUsedJoker(GameJoker joker, List<Integer> opponentCardIds);

        public void onScreenFlagNeeded();

        /**
         * Sent by destroy and after a failed room creation, join or connection.
         */
        public void onScreenFlagUnnecessary();

        public void onAttributeReceived(Attribute att);

        public void onDialogRequired(GameDialogType type);
    }

    public MultiplayHandler(FootballdroidApplication application) {
        this.application = application;
    }

    private GameHelper gameHelper() {
        return application.getGameHelper();
    }

    public Participant getOpponent() {
        return opponent;
    }

    /**
     * Call when in INVITATION_RECEIVED state.
     */
    public void joinRoomOnInvitationReceived() {
        // Does nothing when no invitation is stored. The join result arrives in onJoinedRoom and
        // later onRoomConnected, because this instance is registered for room updates.
        if (gameHelper().getInvitationId() != null) {
            RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
            roomConfigBuilder.setInvitationIdToAccept(gameHelper().getInvitationId())
                    .setMessageReceivedListener(this)
                    .setRoomStatusUpdateListener(this);
            Games.RealTimeMultiplayer.join(gameHelper().getApiClient(), roomConfigBuilder.build());
            Log.d(TAG, "Joined room invitation.");
        }
    }

    // Builds a basic room config
    private RoomConfig.Builder makeBasicRoomConfigBuilder() {
        // Registers this instance for room updates, incoming messages and status changes, so every
        // callback of the room comes back to this class.
        return RoomConfig.builder(this)
                .setMessageReceivedListener(this)
                .setRoomStatusUpdateListener(this);
    }

    /**
     * Leaves the room itself alone and keeps the preparing listener. The match listener is told to
     * drop its screen flag before it is released.
     */
    public void destroy() {
        room = null;
        opponent = null;
        if (onMultiplayHandlerListener != null) {
            onMultiplayHandlerListener.onScreenFlagUnnecessary();
        }
        this.onMultiplayHandlerListener = null;
        Log.d(TAG, "destroy()");
    }

    // Messaging Part!!!!!

    @Override
    public void onRealTimeMessageReceived(RealTimeMessage message) {
        // The message purpose decides how getData is cast in each branch below.
        MultiplayerMessage multiplayerMessage = MessageWrapper.deserialize(message.getMessageData());
        MessagePurpose purpose = multiplayerMessage.getPurpose();
        Log.d(TAG, "onRealTimeMessageReceived() " + purpose);

        switch (purpose) {
            case MESSAGE_APP_VERSION:
                // The sender puts its version code here, as sendVersion does.
                int versionOpponent = (int) multiplayerMessage.getData();
                int versionUser = application.getVersionCode();

                // The incompatibility sent is turned to the receiver's view. With user 1210 and
                // opponent 1305, the short versions are 1200 and 1300, giving USER. This side then
                // reports USER locally and tells the opponent OPPONENT.
                VersionComparator.VersionCheckResult versionCheckResult = VersionComparator.compareVersions(versionUser, versionOpponent);
                switch (versionCheckResult) {
                    case COMPATIBLE:
                        sendToOpponent(new MultiplayerMessage<>(MessagePurpose.MESSAGE_VERSION_OK, null), opponent.getParticipantId());
                        break;
                    case OPPONENT:
                        sendToOpponent(new MultiplayerMessage<>(MessagePurpose.MESSAGE_VERSION_INCOMPATIBLE, CurrentPlayer.USER), opponent.getParticipantId());
                        onGamePreparingListener.onVersionsIncompatible(CurrentPlayer.OPPONENT);
                        break;
                    case USER:
                        sendToOpponent(new MultiplayerMessage<>(MessagePurpose.MESSAGE_VERSION_INCOMPATIBLE, CurrentPlayer.OPPONENT), opponent.getParticipantId());
                        onGamePreparingListener.onVersionsIncompatible(CurrentPlayer.USER);
                        break;
                    // ERROR comes back only when exactly one version is null.
                    case ERROR:
                        onMultiplayHandlerListener.onDialogRequired(GameDialogType.DIALOG_ROOM_DISCONNECTED);
                }
                break;
            case MESSAGE_VERSION_OK:
                // The reply arrives at the side that sent its version. It builds the opponent
                // Player from the participant's display name and id, with no game management yet.
                Player opponentPlayer = new Player();
                opponentPlayer.setName(opponent.getDisplayName());
                opponentPlayer.setId(opponent.getParticipantId());
                onGamePreparingListener.onGamePrepared(null, opponentPlayer);
                break;
            case MESSAGE_VERSION_INCOMPATIBLE:
                // The sender already turned the value to this side's view, so it is passed on
                // unchanged.
                CurrentPlayer needsUpdate = (CurrentPlayer) multiplayerMessage.getData();
                onGamePreparingListener.onVersionsIncompatible(needsUpdate);
                break;
            case MESSAGE_GAME_PREPARED:
                // The opponent Player is built from the stored participant the same way as for
                // MESSAGE_VERSION_OK.
                GameManagement gameManagement = (GameManagement) multiplayerMessage.getData();

                Player opponent = new Player();
                opponent.setName(this.opponent.getDisplayName());
                opponent.setId(this.opponent.getParticipantId());

                onGamePreparingListener.onGamePrepared(gameManagement, opponent);
                break;
            case MESSAGE_ATTRIBUTE:
                onMultiplayHandlerListener.onAttributeReceived((Attribute) multiplayerMessage.getData());
                break;
            case MESSAGE_DIALOG:
                onMultiplayHandlerListener.onDialogRequired((GameDialogType) multiplayerMessage.getData());
                break;
            case MESSAGE_JOKER_USED:
                JokerMessage jokerMessage = (JokerMessage) multiplayerMessage.getData();
                onMultiplayHandlerListener.onOpponentUsedJoker(jokerMessage.joker, jokerMessage.opponentPlayerCardIds);
                break;
            default:
                // Any purpose not listed above ends in an exception rather than being ignored.
                throw new IllegalStateException(multiplayerMessage + "is not an instance of a supported class, don't know how to handle incoming message");
        }
    }

    public void sendToOpponent(MultiplayerMessage data, String opponentId) {
        byte[] bytes = MessageWrapper.serialize(data);
        // Sent reliably within the current room; the result arrives in onRealTimeMessageSent.
        Games.RealTimeMultiplayer.sendReliableMessage(gameHelper().getApiClient(), this, bytes, room.getRoomId(), opponentId);
        Log.d(TAG, "sendToOpponent(): bytes=" + new String(bytes));
    }

    @Override
    public void onInvitationReceived(Invitation invitation) {
        // Stored so that a later joinRoomOnInvitationReceived can accept this invitation's id.
        gameHelper().setInvitation(invitation);

        onGamePreparingListener.onInvitationReceived();
        Log.d(TAG, "onInvitationReceived()");
    }

    @Override
    public void onInvitationRemoved(String invitationId) {
        // No action needed.
    }

    @Override
    public void onRoomConnecting(Room room) {
        Log.d(TAG, "onRoomConnecting()");
    }

    @Override
    public void onRoomAutoMatching(Room room) {
        Log.d(TAG, "onRoomAutoMatching()");
    }

    @Override
    public void onPeerInvitedToRoom(Room room, List<String> participantIds) {
        Log.d(TAG, "onPeerInvitedToRoom()");
    }

    @Override
    public void onPeerDeclined(Room room, List<String> participantIds) {
        Log.d(TAG, "onPeerDeclined()");
    }

    @Override
    public void onPeerJoined(Room room, List<String> participantIds) {
        // No action needed
        Log.d(TAG, "onPeerJoined()");
    }

    @Override
    public void onPeerLeft(Room room, List<String> participantIds) {
        // Shows the disconnect dialog only while a match listener is set; during preparation the
        // event is only logged.
        if (onMultiplayHandlerListener != null) {
            onMultiplayHandlerListener.onDialogRequired(GameDialogType.DIALOG_ROOM_DISCONNECTED);
        }
        Log.d(TAG, "onPeerLeft()");
    }

    @Override
    public void onConnectedToRoom(Room room) {
        Log.d(TAG, "onConnectedToRoom()");
    }

    @Override
    public void onDisconnectedFromRoom(Room room) {
        // no action needed.
        Log.d(TAG, "onDisconnectedFromRoom()");
    }

    @Override
    public void onPeersConnected(Room room, List<String> participantIds) {
        Log.d(TAG, "onPeersConnected()");
    }

    @Override
    public void onPeersDisconnected(Room room, List<String> participantIds) {

        // Same rule as onPeerLeft: the dialog appears only while a match listener is set.
        if (onMultiplayHandlerListener != null) {
            onMultiplayHandlerListener.onDialogRequired(GameDialogType.DIALOG_ROOM_DISCONNECTED);
        }
        Log.d(TAG, "onPeersDisconnected()");
    }

    @Override
    public void onP2PConnected(String participantId) {
        // no action needed.
    }

    @Override
    public void onP2PDisconnected(String participantId) {
        // no action needed.
    }

    @Override
    public void onRoomCreated(int statusCode, Room room) {
        // A status code of 0 means success. On failure only the screen flag is released, and the
        // stored room stays as it was.
        if (statusCode != 0) {
            if (onMultiplayHandlerListener != null) {
                onMultiplayHandlerListener.onScreenFlagUnnecessary();
            }
        } else {
            this.room = room;
            Log.d(TAG, "onRoomCreated()");
            onGamePreparingListener.onOpponentInvited(room);
        }
    }

    @Override
    public void onJoinedRoom(int statusCode, Room room) {
        Log.d(TAG, "onJoinedRoom()");
        // The joined room is not stored here; onRoomConnected stores it once the connection is up.
        if (statusCode != 0 && onMultiplayHandlerListener != null) {
            onMultiplayHandlerListener.onScreenFlagUnnecessary();
        }
    }

    @Override
    public void onLeftRoom(int statusCode, String roomId) {
        Log.d(TAG, "onLeftRoom()");
    }

    @Override
    public void onRoomConnected(int statusCode, Room room) {
        Log.d(TAG, "onRoomConnected()");
        // as on a failed join, a failed connection brings no usable room
        if (statusCode != 0) {
            if (onMultiplayHandlerListener != null) {
                onMultiplayHandlerListener.onScreenFlagUnnecessary();
            }
            return;
        }
        // The room is stored before the opponent search, because that search asks the room for
        // this player's participant id.
        this.room = room;
        // find opponents id as I need it for sending back data.
        for (Participant p : room.getParticipants()) {
            // Own participant id comes from the current player id. With two participants this
            // leaves the other one; with more, the last non-matching one wins.
            if (!p.getParticipantId().equals(room.getParticipantId(Games.Players.getCurrentPlayerId(gameHelper().getApiClient())))) {
                this.opponent = p;
            }
        }
    }

    // Handles the result of the player selection UI and creates the room.
    public void onActivityResult(int response, Intent data) {
        Log.d(TAG, "onActivityResult(" + response + ")");

        // Only RESULT_OK creates a room; a cancelled selection is ignored.
        if (response == Activity.RESULT_OK) {
            // Get the invitee list.
            final ArrayList<String> invitees =
                    data.getStringArrayListExtra("players");

            // Get the automatch criteria.
            Bundle autoMatchCriteria = null;
            int minAutoMatchPlayers =
                    data.getIntExtra("min_automatch_players", 0);
            int maxAutoMatchPlayers =
                    data.getIntExtra("max_automatch_players", 0);

            // Auto-matching is used only when a minimum above 0 was chosen. For example, a minimum
            // and maximum of 1 ask for one random opponent with bit mask 0, while 0 invites just
            // the chosen players.
            if (minAutoMatchPlayers > 0) {
                autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
                        minAutoMatchPlayers, maxAutoMatchPlayers, 0);
            } else {
                autoMatchCriteria = null;
            }

            // Create the room configuration.
            RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
            roomConfigBuilder.addPlayersToInvite(invitees);
            if (autoMatchCriteria != null) {
                roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
            }

            RoomConfig roomConfig = roomConfigBuilder.build();
            // The creation result arrives in onRoomCreated.
            Games.RealTimeMultiplayer.create(gameHelper().getApiClient(), roomConfig);
        }
    }

    public void setOnMultiplayHandlerListener(OnMultiplayHandlerListener multiplayHandlerListener) {
        this.onMultiplayHandlerListener = multiplayHandlerListener;
    }

    public void setup(OnGamePreparingListener onGamePreparingListener) {
        // Rejecting null here lets the message and room callbacks use the listener without checks.
        if (onGamePreparingListener == null) {
            throw new IllegalStateException("OnGamePreparingListener must not be null");
        }
        this.onGamePreparingListener = onGamePreparingListener;
        Log.d(TAG, "setup()");
    }


    public void sendVersion() {
        // Only the host starts the handshake, so exactly one version message goes out and the
        // other side answers it.
        if (isHost()) {
            sendToOpponent(new MultiplayerMessage<>(MessagePurpose.MESSAGE_APP_VERSION, application.getVersionCode()), application.getMultiplayHandler().getOpponent().getParticipantId());
        }
    }

    public boolean isHost() {
        ArrayList<String> participantList = room.getParticipantIds();
        // Sorts the returned id list in place. Both devices sort the same ids, so they pick the
        // same host. For example, "b" and "a" sort to "a" first.
        Collections.sort(participantList);
        return participantList.get(0).equals(room.getParticipantId(Games.Players.getCurrentPlayerId(gameHelper().getApiClient())));
    }

    public void leaveRoom() {
        Log.d(TAG, "leaving room");
        // Leaving needs a connected client; otherwise it only logs an error. The result of leaving
        // arrives in onLeftRoom.
        if (gameHelper().getApiClient().isConnected()) {
            Games.RealTimeMultiplayer.leave(gameHelper().getApiClient(), this, room.getRoomId());
        } else {
            Log.e(TAG, "leaveRoom() - Attempt to leave the room but the client is already disconnected.");
        }
    }

    @Override
    public void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId) {
        // Any non-zero status means the reliable message was not delivered, and this is shown as a
        // lost room connection.
        if(statusCode != 0) {
            Log.w(TAG,"MESSAGE NOT SENT");
            onMultiplayHandlerListener.onDialogRequired(GameDialogType.DIALOG_ROOM_DISCONNECTED);
        } else {
            Log.w(TAG,"MESSAGE SEND RELIABLE");
        }
    }

    // Container class as a helper to send everything to the opponent.
    public static class JokerMessage implements Serializable {
        protected GameJoker joker;
        protected ArrayList<Integer> opponentPlayerCardIds;

        public JokerMessage(GameJoker joker, ArrayList<Integer> opponentPlayerCardIds) {
            this.joker = joker;
            this.opponentPlayerCardIds = opponentPlayerCardIds;
        }
    }

}
