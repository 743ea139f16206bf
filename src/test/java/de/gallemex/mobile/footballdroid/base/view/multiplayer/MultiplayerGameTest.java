/*
 * Plays multiplayer matches in GameActivity while the test plays the other player:
 * otherPlayerSends injects that player's messages, and lastSent reads what the app sent. The local
 * player either hosts, by picking the other player and answering the version check, or joins, by
 * accepting an invitation and receiving a prepared GameManagement. startMatch then opens
 * GameActivity with whatever onGamePrepared stored; in the host test that is still null. The tests
 * play rounds, use a joker, leave, or lose the room, then check dialogs, deck counters, outgoing
 * messages and the final score.
 */
package de.gallemex.mobile.footballdroid.base.view.multiplayer;

import static de.gallemex.mobile.footballdroid.base.host.GameScreen.click;
import static de.gallemex.mobile.footballdroid.base.host.GameScreen.currentCard;
import static de.gallemex.mobile.footballdroid.base.host.GameScreen.dialog;
import static de.gallemex.mobile.footballdroid.base.host.GameScreen.idle;
import static de.gallemex.mobile.footballdroid.base.host.GameScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.PlayGamesHost;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;

import de.gallemex.mobile.footballdroid.base.FootballdroidApplication;
import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.constants.CurrentPlayer;
import de.gallemex.mobile.footballdroid.base.constants.GameDialogType;
import de.gallemex.mobile.footballdroid.base.constants.GamePlayMode;
import de.gallemex.mobile.footballdroid.base.constants.GameStartMode;
import de.gallemex.mobile.footballdroid.base.constants.GameType;
import de.gallemex.mobile.footballdroid.base.constants.MessagePurpose;
import de.gallemex.mobile.footballdroid.base.container.GameManagement;
import de.gallemex.mobile.footballdroid.base.container.MultiplayerMessage;
import de.gallemex.mobile.footballdroid.base.container.Player;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute;
import de.gallemex.mobile.footballdroid.base.host.LaunchApp;
import de.gallemex.mobile.footballdroid.base.host.SignInHost;
import de.gallemex.mobile.footballdroid.base.util.GameJoker;
import de.gallemex.mobile.footballdroid.base.util.MessageWrapper;
import de.gallemex.mobile.footballdroid.base.util.MultiplayHandler;
import de.gallemex.mobile.footballdroid.base.view.play.GameActivity;
import de.gallemex.mobile.footballdroid.base.view.shop.ShopItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A match against another player: the test plays the other player through PlayGamesHost. */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerGameTest implements MultiplayHandler.OnGamePreparingListener {

    private FootballdroidApplication app;
    /**
     * Written only by onGamePrepared together with preparedOpponent; it stays null until the
     * handler reports a prepared game, and startMatch passes it on as it is.
     */
    private GameManagement preparedGame;
    private Player preparedOpponent;
    /**
     * Kept so a test can drive the activity's lifecycle after startMatch, as
     * aMatchSentToTheBackgroundAndBackGoesOn does.
     */
    private ActivityController<GameActivity> controller;

    @Before
    public void setUp() {
        PlayGamesHost.reset();
        LaunchApp.registerSounds();
        SignInHost host = Robolectric.buildActivity(SignInHost.class).create().get();
        app = FootballdroidApplication.get(host);
        app.initializeGameHelper(host);
        // The handler is created with this test as its game-preparing listener before sign-in
        // begins, so onGamePrepared is in place for every test.
        app.initializeMultiplayHandler(this);
        app.getGameHelper().beginUserInitiatedSignIn();
    }

    private static void otherPlayerSends(MessagePurpose purpose, Object data) {
        PlayGamesHost.otherPlayerSends(MessageWrapper.serialize(new MultiplayerMessage<>(purpose, data)));
    }

    private static MultiplayerMessage lastSent() {
        List<RealTimeMessage> sent = PlayGamesHost.getSentMessages();
        // A raw MultiplayerMessage, because the tests check the purpose and then cast the data to
        // whatever that purpose carries.
        return MessageWrapper.deserialize(sent.get(sent.size() - 1).getMessageData());
    }

    /** Starts the match as the start screen does once the game is prepared. */
    private GameActivity startMatch() {
        Intent intent = new Intent(app, GameActivity.class)
                .putExtra("bundle.game.start.mode", GameStartMode.run_new)
                .putExtra("game.management", preparedGame)
                .putExtra("bundle.game.multiplayer", GamePlayMode.MULTIPLAYER)
                .putExtra("bundle.game.mode", GameType.GAMES)
                .putExtra("bundle.player.opponent", preparedOpponent);
        // setup() takes the activity to resumed, and windowFocusChanged(true) reports window
        // focus. idle(3000) then runs 3000 ms of queued work, so the dialogs shown on opening can
        // be found.
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup().windowFocusChanged(true);
        GameActivity activity = controller.get();
        idle(3000);
        return activity;
    }

    /**
     * The local player accepts the other player's invitation and gets the game the other player,
     * the host, prepared: the given decks, seen from the local player.
     */
    private GameActivity joinMatch(CurrentPlayer first, Integer[] user, Integer[] opponent) {
        // The handler must be registered as the invitation listener with the API client before the
        // other player invites, or the invitation would not reach it; only then can it join the
        // room.
        Games.Invitations.registerInvitationListener(app.getGameHelper().getApiClient(), app.getMultiplayHandler());
        PlayGamesHost.otherPlayerInvites();
        app.getMultiplayHandler().joinRoomOnInvitationReceived();

        GameManagement prepared = new GameManagement();
        prepared.setUserList(Arrays.asList(user));
        prepared.setOpponentList(Arrays.asList(opponent));
        prepared.setGamePlayMode(GamePlayMode.MULTIPLAYER);
        prepared.setGameType(GameType.GAMES);
        prepared.setCurrentPlayer(first);
        // The prepared game arrives as a message from the host; startMatch reads preparedGame, so
        // the handler is expected to have passed it to onGamePrepared by then.
        otherPlayerSends(MessagePurpose.MESSAGE_GAME_PREPARED, prepared);
        return startMatch();
    }

    @Test
    public void theHostSendsThePreparedGameToTheOtherPlayer() {
        // The host path: RESULT_OK with only the other player's id, as the player picker returns
        // it.
        app.getMultiplayHandler().onActivityResult(Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("players", new ArrayList<>(Arrays.asList(PlayGamesHost.OTHER_PLAYER_ID))));
        app.getMultiplayHandler().sendVersion();
        otherPlayerSends(MessagePurpose.MESSAGE_VERSION_OK, null);
        // Even after the version is accepted no game is prepared, so startMatch passes null; the
        // GAME_PREPARED message checked below is sent only once the match starts.
        assertNull(preparedGame);

        GameActivity activity = startMatch();

        MultiplayerMessage sent = lastSent();
        assertEquals(MessagePurpose.MESSAGE_GAME_PREPARED, sent.getPurpose());
        GameManagement forOther = (GameManagement) sent.getData();
        // all 21 cards, the other player's deck being the host's opponent's
        HashSet<Integer> cards = new HashSet<>(forOther.getUserList());
        cards.addAll(forOther.getOpponentList());
        assertEquals(21, cards.size());
        // The counters show the host's side: the other player's opponent list is the host's deck,
        // and the other player's user list is the host's opponent's.
        assertEquals(String.valueOf(forOther.getOpponentList().size()), text(activity, R.id.cardDeckCounterUser));
        assertEquals(String.valueOf(forOther.getUserList().size()), text(activity, R.id.cardDeckCounterComputer));
        // The host's own kickoff dialog appears exactly when the game sent says, from the other
        // player's side, that the opponent begins.
        assertEquals(forOther.getCurrentPlayer() == CurrentPlayer.OPPONENT, dialog(activity, "dialogKickoffUser") != null);
    }

    @Test
    public void anAttributeTheUserPicksGoesToTheOtherPlayer() {
        // The local player begins, with 6, 1, 2, 4 against 5, 7, 8, 9, so card 6 meets card 5 in
        // the first round.
        GameActivity activity = joinMatch(CurrentPlayer.USER, new Integer[]{6, 1, 2, 4}, new Integer[]{5, 7, 8, 9});
        // Closing the kickoff dialog through its button hands the attribute choice to the user.
        click(dialog(activity, "dialogKickoffUser"), R.id.dialogButtonSelectAttribute);

        // Clicking attribute row 1 of the current card picks ATTRIBUTE1, which is sent to the
        // other player straight away.
        currentCard(activity).getView().findViewById(R.id.linearLayoutAttribute1).performClick();

        MultiplayerMessage sent = lastSent();
        assertEquals(MessagePurpose.MESSAGE_ATTRIBUTE, sent.getPurpose());
        assertEquals(Attribute.Type.ATTRIBUTE1, ((Attribute) sent.getData()).getAttributeType());
        // goals: 161 against 57
        assertNotNull(dialog(activity, "dialogUserWin"));
    }

    @Test
    public void aMatchSentToTheBackgroundAndBackGoesOn() {
        GameActivity activity = joinMatch(CurrentPlayer.USER, new Integer[]{6, 1, 2, 4}, new Integer[]{5, 7, 8, 9});
        click(dialog(activity, "dialogKickoffUser"), R.id.dialogButtonSelectAttribute);

        // The activity goes through the full background-and-back cycle before the pick, and the
        // pick made afterwards must still be sent and still win.
        controller.pause().stop().restart().start().resume();
        currentCard(activity).getView().findViewById(R.id.linearLayoutAttribute1).performClick();

        assertEquals(MessagePurpose.MESSAGE_ATTRIBUTE, lastSent().getPurpose());
        assertNotNull(dialog(activity, "dialogUserWin"));
    }

    @Test
    public void anAttributeFromTheOtherPlayerPlaysTheRound() {
        // The other player begins this time; the local deck is 4, 1, 2, 5 against 6, 7, 8, 9.
        GameActivity activity = joinMatch(CurrentPlayer.OPPONENT, new Integer[]{4, 1, 2, 5}, new Integer[]{6, 7, 8, 9});
        DialogFragment kickoff = dialog(activity, "dialogKickoffOpponent");
        assertEquals(activity.getString(R.string.game_dialog_startgame_opponent_message, PlayGamesHost.OTHER_PLAYER_NAME), text(kickoff, R.id.text));
        click(kickoff, R.id.dialogButtonSelectAttribute);

        // The other player picks ATTRIBUTE0 of its card 6. The user loses card 4, so the result
        // dialog shows 69 and 568 and the counters move from 4 and 4 to 3 and 5.
        otherPlayerSends(MessagePurpose.MESSAGE_ATTRIBUTE, app.getCardDeck().getPlayerCardFromId(6).getAttributeByType(Attribute.Type.ATTRIBUTE0));

        DialogFragment lost = dialog(activity, "dialogUserLose");
        assertEquals(activity.getString(R.string.game_dialog_result_message,
                activity.getString(R.string.player_attribute_attribute0), "69", "568"), text(lost, R.id.text));
        assertEquals("3", text(activity, R.id.cardDeckCounterUser));
        assertEquals("5", text(activity, R.id.cardDeckCounterComputer));
    }

    @Test
    public void theNewDeckAJokerMadeReachesTheOtherPlayer() {
        // Two JP consumables are set up so the joker button can be used.
        app.setConsumableCount(ShopItem.JP, 2);
        GameActivity activity = joinMatch(CurrentPlayer.USER, new Integer[]{6, 1, 2, 4}, new Integer[]{5, 7, 8, 9});
        click(dialog(activity, "dialogKickoffUser"), R.id.dialogButtonSelectAttribute);

        activity.findViewById(R.id.buttonJP).performClick();
        idle(3000);

        MultiplayerMessage sent = lastSent();
        assertEquals(MessagePurpose.MESSAGE_JOKER_USED, sent.getPurpose());
        // the other player's handler reads it
        final List<Object> heard = new ArrayList<>();
        // A second MultiplayHandler on the same app plays the receiving side; it is given the last
        // sent message directly, and only its joker callback records anything.
        MultiplayHandler other = new MultiplayHandler(app);
        other.setOnMultiplayHandlerListener(new MultiplayHandler.OnMultiplayHandlerListener() {
            public void onOpponentUsedJoker(GameJoker joker, List<Integer> opponentCardIds) {
                heard.add(joker);
                heard.add(opponentCardIds);
            }
            public void onScreenFlagNeeded() { }
            public void onScreenFlagUnnecessary() { }
            public void onAttributeReceived(Attribute att) { }
            public void onDialogRequired(GameDialogType type) { }
        });
        List<RealTimeMessage> messages = PlayGamesHost.getSentMessages();
        other.onRealTimeMessageReceived(messages.get(messages.size() - 1));
        // The joker must arrive as JUMP_CARD with the local deck 6, 1, 2, 4 turned into 1, 2, 4,
        // 6: card 6 has gone from the front to the back, which is why card 1 is now the current
        // card.
        assertEquals(Arrays.<Object>asList(GameJoker.JUMP_CARD, Arrays.asList(1, 2, 4, 6)), heard);
        assertEquals(1, currentCard(activity).getPlayer().getId());
    }

    @Test
    public void theOtherPlayerLeavingShowsItsDialogAndEndsTheMatchAsAWin() {
        GameActivity activity = joinMatch(CurrentPlayer.USER, new Integer[]{6, 1, 2, 4}, new Integer[]{5, 7, 8, 9});
        click(dialog(activity, "dialogKickoffUser"), R.id.dialogButtonSelectAttribute);

        // The other player's leaving arrives as a MESSAGE_DIALOG carrying
        // DIALOG_FRAGMENT_OPPONENT_LEFT.
        otherPlayerSends(MessagePurpose.MESSAGE_DIALOG, GameDialogType.DIALOG_FRAGMENT_OPPONENT_LEFT);

        DialogFragment left = dialog(activity, "dialogFragOpponentLeft");
        assertEquals(activity.getString(R.string.multiplayer_dialog_opponent_left), text(left, R.id.text));
        click(left, R.id.dialogButtonSelectAttribute);
        assertTrue(activity.isFinishing());
        // When the other player leaves, the match counts as a win: the offline score must equal
        // the win_multiplayer_game_score resource.
        assertEquals(app.getResources().getInteger(R.integer.win_multiplayer_game_score), app.getOfflineScore());
    }

    @Test
    public void aBrokenRoomShowsItsDialogAndEndsTheMatch() {
        GameActivity activity = joinMatch(CurrentPlayer.USER, new Integer[]{6, 1, 2, 4}, new Integer[]{5, 7, 8, 9});
        click(dialog(activity, "dialogKickoffUser"), R.id.dialogButtonSelectAttribute);

        // Unlike the previous test, no message is sent here; the other player leaves the room, and
        // the activity must show the room-disconnected dialog.
        PlayGamesHost.otherPlayerLeaves();

        DialogFragment broken = dialog(activity, "dialogRoomDisconnected");
        assertEquals(activity.getString(R.string.game_dialog_room_disconnected), text(broken, R.id.text));
        click(broken, R.id.dialogButtonSelectAttribute);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheMatchTellsTheOtherPlayer() {
        GameActivity activity = joinMatch(CurrentPlayer.USER, new Integer[]{6, 1, 2, 4}, new Integer[]{5, 7, 8, 9});
        click(dialog(activity, "dialogKickoffUser"), R.id.dialogButtonSelectAttribute);

        // Back press first asks for confirmation in the dialog tagged dialogFragOpponentLeft,
        // showing the quit text, and its left button confirms.
        activity.onBackPressed();
        DialogFragment quit = dialog(activity, "dialogFragOpponentLeft");
        assertEquals(activity.getString(R.string.multiplayer_dialog_quit_message), text(quit, R.id.text));
        click(quit, R.id.dialogLeftButton);

        MultiplayerMessage sent = lastSent();
        assertEquals(MessagePurpose.MESSAGE_DIALOG, sent.getPurpose());
        // The other player is told with the same DIALOG_FRAGMENT_OPPONENT_LEFT type that
        // theOtherPlayerLeavingShowsItsDialogAndEndsTheMatchAsAWin receives.
        assertEquals(GameDialogType.DIALOG_FRAGMENT_OPPONENT_LEFT, sent.getData());
        assertTrue(activity.isFinishing());
    }

    /**
     * The other callbacks are left empty because only onGamePrepared feeds the tests.
     */
    @Override
    public void onOpponentInvited(Room room) {
    }

    @Override
    public void onInvitationReceived() {
    }

    @Override
    public void onGamePrepared(GameManagement gameManagement, Player opponent) {
        preparedGame = gameManagement;
        preparedOpponent = opponent;
    }

    @Override
    public void onVersionsIncompatible(CurrentPlayer player) {
    }
}
