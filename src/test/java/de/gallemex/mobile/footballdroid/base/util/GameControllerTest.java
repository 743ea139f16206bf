/*
 * Drives GameController through its listener interface, which the test class implements itself.
 * onDialogRequired and onJokerUsed record what the controller asks for, and the assertions compare
 * those lists. Each test starts from a fresh sign-in host activity with the application's
 * GameHelper and MultiplayHandler set up on it, then feeds rounds, jokers or a multiplayer start
 * into the controller. Score checks read the application's offline score and the leaderboard
 * scores PlayGamesHost recorded. The multiplayer check reads the first message PlayGamesHost
 * recorded as sent.
 */
package de.gallemex.mobile.footballdroid.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.PlayGamesHost;

import de.gallemex.mobile.footballdroid.base.FootballdroidApplication;
import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.constants.CurrentPlayer;
import de.gallemex.mobile.footballdroid.base.constants.GameDialogType;
import de.gallemex.mobile.footballdroid.base.constants.GameDifficulty;
import de.gallemex.mobile.footballdroid.base.constants.GamePlayMode;
import de.gallemex.mobile.footballdroid.base.constants.GameType;
import de.gallemex.mobile.footballdroid.base.constants.MessagePurpose;
import de.gallemex.mobile.footballdroid.base.container.GameManagement;
import de.gallemex.mobile.footballdroid.base.container.Player;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute;
import de.gallemex.mobile.footballdroid.base.host.SignInHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameControllerTest implements GameController.OnGameControllerListener {

    private FootballdroidApplication app;
    private GameController controller;
    private final List<GameDialogType> dialogs = new ArrayList<>();
    private final List<GameJoker> jokers = new ArrayList<>();

    @Before
    public void setUp() {
        // Reset first, because later assertions read sent message 0 and the submitted leaderboard
        // score and must see nothing left over from an earlier test.
        PlayGamesHost.reset();
        SignInHost host = Robolectric.buildActivity(SignInHost.class).create().get();
        app = FootballdroidApplication.get(host);
        // The helpers are set up on the host activity before the controller is built. The
        // controller gets this test as its listener, so its dialog and joker requests reach the
        // lists above.
        app.initializeGameHelper(host);
        app.initializeMultiplayHandler(host);
        controller = new GameController(app, this);
    }

    /** A single player game; card 1 beats card 2 in every attribute but the last. */
    private GameManagement game(Integer[] user, Integer[] opponent) {
        GameManagement gm = new GameManagement();
        gm.setGamePlayMode(GamePlayMode.SINGLEPLAYER);
        gm.setGameDifficulty(GameDifficulty.EASY);
        gm.setGameType(GameType.GAMES);
        // The rounds come from the same resource the game uses. The user is current, so the user
        // picks the attribute.
        gm.setGameTypeRounds(app.getResources().getInteger(R.integer.game_rounds));
        gm.setCurrentPlayer(CurrentPlayer.USER);
        gm.setUserList(Arrays.asList(user));
        gm.setOpponentList(Arrays.asList(opponent));
        return gm;
    }

    private void pickAttribute0(GameManagement gm) {
        // The attribute is recorded as selected before the user's top card's value for it goes to
        // the controller, the same order pickAttribute0 keeps in every test.
        gm.addSelectedAttributes(Attribute.Type.ATTRIBUTE0);
        controller.onAttributeSelected(app.getCardDeck().getPlayerCardFromId(gm.getUserPlayerCardId()).getAttributeByType(Attribute.Type.ATTRIBUTE0), gm);
    }

    @Test
    public void aRoundTheUserWinsAsksForTheWinDialog() {
        // User card 1 meets opponent card 2 on ATTRIBUTE0 and wins. Both sides still hold cards,
        // so only the round's win dialog is asked for.
        pickAttribute0(game(new Integer[]{1, 3}, new Integer[]{2, 4}));

        assertEquals(Arrays.asList(GameDialogType.DIALOG_FRAGMENT_USER_WIN), dialogs);
    }

    @Test
    public void theEndOfAGameAsksForItsDialogAndRecordsTheScore() {
        int win = app.getResources().getInteger(R.integer.win_easy_game_score);
        GameManagement gm = game(new Integer[]{1}, new Integer[]{2});
        // With one card each and the counter at 9, the round played is expected to end the game,
        // so the game-end dialog replaces the round dialog.
        gm.setRoundsCounter(9);

        pickAttribute0(gm);

        assertEquals(Arrays.asList(GameDialogType.DIALOG_FRAGMENT_GAMEEND_USER_WIN), dialogs);
        assertEquals(win, app.getOfflineScore());
        // The win is kept as offline score, and nothing reaches the leaderboard while the user is
        // not signed in.
        assertNull(PlayGamesHost.getSubmittedScores().get(app.getString(R.string.leaderboard_singleplayer)));

        app.getGameHelper().beginUserInitiatedSignIn();
        GameManagement next = game(new Integer[]{1}, new Integer[]{2});
        next.setRoundsCounter(9);
        pickAttribute0(next);

        // After signing in, a second win submits the running offline total rather than the last
        // win alone: with a win score of 100, 100 + 100 = 200 is sent.
        assertEquals(Long.valueOf(2 * win), PlayGamesHost.getSubmittedScores().get(app.getString(R.string.leaderboard_singleplayer)));
    }

    @Test
    public void aMultiplayerGameEndingInADrawRecordsTheDrawScore() {
        // User card 1 beats opponent card 2 on ATTRIBUTE0, so the lists become 2 cards against 2
        // (4 and 6). Ending the game on an equal count makes it a draw.
        GameManagement gm = game(new Integer[]{1}, new Integer[]{2, 4, 6});
        gm.setGamePlayMode(GamePlayMode.MULTIPLAYER);
        gm.setGameDifficulty(null);
        gm.setRoundsCounter(9);

        // In multiplayer the deciding attribute arrives from the other device instead of being
        // picked locally.
        controller.onAttributeReceived(app.getCardDeck().getPlayerCardFromId(2).getAttributeByType(Attribute.Type.ATTRIBUTE0), gm);

        assertEquals(Arrays.asList(GameDialogType.DIALOG_FRAGMENT_GAMEEND_GAMEWASADRAW), dialogs);
        // The offline score is the multiplayer draw score from resources.
        assertEquals(app.getResources().getInteger(R.integer.draw_multiplayer_game_score), app.getOfflineScore());
    }

    @Test
    public void cardTwiceAndJumpCardChangeTheUsersDeck() {
        GameManagement gm = game(new Integer[]{3, 5, 7}, new Integer[]{2, 4});
        gm.setLastPlayedUserCardId(7);
        // CARD_TWICE brings the last played card, 7, back to the front: [3, 5, 7] becomes [7, 3,
        // 5].
        controller.useJoker(gm, GameJoker.CARD_TWICE);
        assertEquals(Arrays.asList(7, 3, 5), gm.getUserList());

        // JUMP_CARD moves the top card, 7, to the bottom and remembers it as the last card on top:
        // [7, 3, 5] becomes [3, 5, 7].
        controller.useJoker(gm, GameJoker.JUMP_CARD);
        assertEquals(Arrays.asList(3, 5, 7), gm.getUserList());
        assertEquals(7, gm.getLastOnTopCardId());
        // Both jokers are reported to the listener in the order they were used.
        assertEquals(Arrays.asList(GameJoker.CARD_TWICE, GameJoker.JUMP_CARD), jokers);
    }

    @Test
    public void aMultiplayerHostSendsThePreparedGame() {
        app.getGameHelper().beginUserInitiatedSignIn();
        // Stands in for the player picker's result, with the other player chosen, so the handler
        // has an opponent whose participant id the game can use.
        Intent picked = new Intent().putStringArrayListExtra("players", new ArrayList<>(Arrays.asList(PlayGamesHost.OTHER_PLAYER_ID)));
        app.getMultiplayHandler().onActivityResult(Activity.RESULT_OK, picked);
        Player opponent = new Player();
        opponent.setId(app.getMultiplayHandler().getOpponent().getParticipantId());
        GameManagement gm = app.initializeGameManagement(null, GameType.GAMES, 10, GamePlayMode.MULTIPLAYER, opponent, new Player());

        // A multiplayer host's initialize is expected to send the prepared game to the other
        // device.
        controller.initialize(gm);

        byte[] sent = PlayGamesHost.getSentMessages().get(0).getMessageData();
        GameManagement prepared = (GameManagement) MessageWrapper.deserialize(sent).getData();
        assertEquals(MessagePurpose.MESSAGE_GAME_PREPARED, MessageWrapper.deserialize(sent).getPurpose());
        // The sent game is seen from the receiver's side: its user list is the host's opponent
        // list.
        assertEquals(gm.getOpponentList(), prepared.getUserList());
    }

    @Override
    public void onDialogRequired(GameDialogType dialogType) {
        dialogs.add(dialogType);
    }

    @Override
    public void onJokerUsed(GameJoker gameJoker) {
        jokers.add(gameJoker);
    }

    @Override
    public void onIsInitialized() {
    }

    @Override
    public void scoreUpdate() {
    }

    @Override
    public void onKiStarted() {
    }

    @Override
    public void onKiFinished() {
    }
}
