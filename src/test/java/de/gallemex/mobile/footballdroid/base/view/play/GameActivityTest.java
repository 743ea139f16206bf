/*
 * Plays single player games against the computer on the game screen under Robolectric, with both
 * decks fixed by each test so that every round's outcome is known ahead. setUp resets the Play
 * Games stub, sends every AsyncTask to a paused executor and binds the application to a sign-in
 * host. game builds the GameManagement, and start or resume hands it to a GameActivity through
 * launch, which idles until the first dialog is up. Tests then find dialogs by tag, click their
 * buttons, pick attribute rows, and check the counters, the score and the intents to the shop and
 * the card deck. The computer's own turn runs only where a test calls background.runAll.
 */
package de.gallemex.mobile.footballdroid.base.view.play;

import static de.gallemex.mobile.footballdroid.base.host.GameScreen.click;
import static de.gallemex.mobile.footballdroid.base.host.GameScreen.currentCard;
import static de.gallemex.mobile.footballdroid.base.host.GameScreen.dialog;
import static de.gallemex.mobile.footballdroid.base.host.GameScreen.idle;
import static de.gallemex.mobile.footballdroid.base.host.GameScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.games.PlayGamesHost;

import de.gallemex.mobile.footballdroid.base.FootballdroidApplication;
import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.constants.CurrentPlayer;
import de.gallemex.mobile.footballdroid.base.constants.GameDifficulty;
import de.gallemex.mobile.footballdroid.base.constants.GamePlayMode;
import de.gallemex.mobile.footballdroid.base.constants.GameStartMode;
import de.gallemex.mobile.footballdroid.base.constants.GameType;
import de.gallemex.mobile.footballdroid.base.container.GameManagement;
import de.gallemex.mobile.footballdroid.base.container.Player;
import de.gallemex.mobile.footballdroid.base.host.DialogTexts;
import de.gallemex.mobile.footballdroid.base.host.LaunchApp;
import de.gallemex.mobile.footballdroid.base.host.SignInHost;
import de.gallemex.mobile.footballdroid.base.view.carddeck.CardDeckActivity;
import de.gallemex.mobile.footballdroid.base.view.custom.GamePlayView;
import de.gallemex.mobile.footballdroid.base.view.play.fragment.OpponentWaitFragment;
import de.gallemex.mobile.footballdroid.base.view.shop.ShopActivity;
import de.gallemex.mobile.footballdroid.base.view.shop.ShopItem;
import de.gallemex.mobile.footballdroid.base.view.start.StartActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Single player games against the computer on the game screen. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * Taken from the sign-in host in setUp; helpers use it to build games, place an interrupted
     * game, and read the score and joker counts.
     */
    private FootballdroidApplication app;
    /**
     * Replaced by each launch; after play again the same controller hands out the recreated
     * activity, so that test reads controller.get() a second time.
     */
    private ActivityController<GameActivity> controller;
    /** Runs the computer's 2 s turn when the test says so. */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void setUp() {
        // Runs before the host is built, so every test starts the Play Games stub from the same
        // point.
        PlayGamesHost.reset();
        // Must come before any game screen starts: AsyncTasks queued here do nothing until runAll,
        // so the computer's turn waits for the test.
        ShadowPausedAsyncTask.overrideExecutor(background);
        LaunchApp.registerSounds();
        // Only created, not resumed; the application is reached through this host, and its game
        // helper and multiplay handler are bound to it before any game screen starts.
        SignInHost host = Robolectric.buildActivity(SignInHost.class).create().get();
        app = FootballdroidApplication.get(host);
        app.initializeGameHelper(host);
        app.initializeMultiplayHandler(host);
    }

    @After
    public void tearDown() {
        // Drops any computer turn a test left queued, then puts the default AsyncTask executor
        // back for the next test.
        background.shutdownNow();
        ShadowPausedAsyncTask.reset();
    }

    /** A single player game as the application deals it, then given the decks of the test. */
    private GameManagement game(GameDifficulty difficulty, GameType type, Integer[] user, Integer[] opponent) {
        // Ten rounds; the computer's player is passed before the user's, and each is named from
        // its string resource.
        GameManagement gm = app.initializeGameManagement(difficulty, type, 10, GamePlayMode.SINGLEPLAYER,
                player(R.string.custom_game_play_computer), player(R.string.custom_game_play_user));
        // The given lists replace the dealt decks, and the first entry is the card in play: with
        // {6, 1, 2, 4} the user starts on card 6.
        gm.setUserList(Arrays.asList(user));
        gm.setOpponentList(Arrays.asList(opponent));
        // With the user to move, every game built here opens on dialogKickoffUser, which the tests
        // click away first.
        gm.setCurrentPlayer(CurrentPlayer.USER);
        return gm;
    }

    private Player player(int name) {
        Player player = new Player();
        player.setName(app.getString(name));
        return player;
    }

    /** Starts the game screen with the game handed in, deals and shuffles. */
    private GameActivity start(GameManagement gm) {
        // The extras repeat the game's own type, difficulty and rounds, and run_new together with
        // game.management carries the prepared decks in.
        return launch(new Intent(app, GameActivity.class)
                .putExtra("bundle.game.mode", gm.getGameType())
                .putExtra("bundle.game.difficulty", gm.getGameDifficulty())
                .putExtra("bundle.game.start.mode", GameStartMode.run_new)
                .putExtra("bundle.game.mode.rounds", gm.getGameTypeRounds())
                .putExtra("game.management", gm));
    }

    /** The start screen's quick game on an interrupted game: its extras with run_resume. */
    private GameActivity resume(GameManagement interrupted) {
        // A resume carries no game in the intent; the screen gets the interrupted game through the
        // application instead.
        app.setGameManagement(interrupted);
        return launch(new Intent(app, GameActivity.class)
                .putExtra("bundle.game.mode.rounds", 10)
                .putExtra("bundle.game.mode", GameType.GAMES)
                .putExtra("bundle.game.difficulty", GameDifficulty.EASY)
                .putExtra("bundle.game.start.mode", GameStartMode.run_resume));
    }

    private GameActivity launch(Intent intent) {
        // setup runs create, start and resume; window focus and the 3 s idle let the screen show
        // its first dialog before the test looks for it.
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        idle(3000);
        return controller.get();
    }

    /** Clicks an attribute row of the user's card in play. */
    private static void pick(GameActivity activity, int rowId) {
        // The row is looked up only inside the card in play, and idling lets the round's result
        // dialog appear before the caller asks for it by tag.
        currentCard(activity).getView().findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRoundTheUserWinsBringsTheOpponentsCardAndTheNextCard() {
        GameActivity activity = start(game(GameDifficulty.EASY, GameType.GAMES,
                new Integer[]{6, 1, 2, 4}, new Integer[]{5, 7, 8, 9}));
        DialogFragment kickoff = dialog(activity, "dialogKickoffUser");
        assertEquals(activity.getString(R.string.game_dialog_startgame_user_message), text(kickoff, R.id.text));
        click(kickoff, R.id.dialogButtonSelectAttribute);

        // appearances: 568 against 94
        pick(activity, R.id.linearLayoutAttribute0);

        // Each side held 4 cards and the winner takes the loser's card, so after round 1 the user
        // has 4 + 1 = 5 and the computer 4 - 1 = 3.
        DialogFragment won = dialog(activity, "dialogUserWin");
        assertEquals(activity.getString(R.string.game_dialog_result_win_title), text(won, R.id.dialog_title));
        assertEquals("5", text(activity, R.id.cardDeckCounterUser));
        assertEquals("3", text(activity, R.id.cardDeckCounterComputer));
        assertEquals("1", text(activity, R.id.roundCounter));

        // Going on brings up the user's next card, 1, the second entry of the dealt list.
        click(won, R.id.dialogRightButton);

        assertEquals(1, currentCard(activity).getPlayer().getId());
    }

    @Test
    public void aSidewaysSwipeWithNoCompareLeavesTheCardsInPlay() {
        GameActivity activity = start(game(GameDifficulty.EASY, GameType.GAMES,
                new Integer[]{6, 1, 2, 4}, new Integer[]{5, 7, 8, 9}));
        click(dialog(activity, "dialogKickoffUser"), R.id.dialogButtonSelectAttribute);
        GamePlayView view = (GamePlayView) activity.findViewById(R.id.customView);
        // Kept so the test can show that the swipe did not replace the opponent's card.
        int opponentsCard = view.getOpponentPlayerCardID();

        // to the right over the space beside the cards
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // All three events share down time t; the finger moves 80 px to the right in 40 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 42, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 82, y, 0));
        idle(3000);

        // Card 6 is still in play, so the swipe compared nothing and drew no new card.
        assertEquals(6, currentCard(activity).getPlayer().getId());
        assertEquals(opponentsCard, view.getOpponentPlayerCardID());
    }

    @Test
    public void afterALostRoundTheComputerPicksByItself() {
        // HARD and KO, with the user on card 4, which loses the first pick.
        GameActivity activity = start(game(GameDifficulty.HARD, GameType.KO,
                new Integer[]{4, 1, 2, 5}, new Integer[]{6, 7, 8, 9}));
        click(dialog(activity, "dialogKickoffUser"), R.id.dialogButtonSelectAttribute);

        // appearances: 69 against 568
        pick(activity, R.id.linearLayoutAttribute0);
        DialogFragment lost = dialog(activity, "dialogUserLose");
        assertEquals(activity.getString(R.string.game_dialog_result_lose_title), text(lost, R.id.dialog_title));
        // Going on after a loss hands the move to the computer: the result dialog closes and a
        // waiting fragment fills the card area.
        click(lost, R.id.dialogButtonSelectAttribute);

        // The wait fragment stays in flipContainer while the computer's turn sits queued on
        // background.
        OpponentWaitFragment waiting = (OpponentWaitFragment) activity.getFragmentManager().findFragmentById(R.id.flipContainer);
        assertTrue(waiting.isVisible());
        assertNull(dialog(activity, "dialogUserLose"));

        // after its 2 s the computer picks its card's best: date of birth, 2002 against 2001
        background.runAll();
        idle(3000);

        DialogFragment lostAgain = dialog(activity, "dialogUserLose");
        // The message gives the user's value first and the computer's second, as the win message
        // in the jump-card test does.
        assertEquals(activity.getString(R.string.game_dialog_result_message,
                activity.getString(R.string.player_attribute_attribute3), "25.09.2001", "10.07.2002"), text(lostAgain, R.id.text));
        // Two rounds lost from 4 cards each: 4 - 2 = 2 for the user and 4 + 2 = 6 for the
        // computer.
        assertEquals("2", text(activity, R.id.cardDeckCounterUser));
        assertEquals("6", text(activity, R.id.cardDeckCounterComputer));
        assertEquals("2", text(activity, R.id.roundCounter));
    }

    @Test
    public void theLastRoundEndsTheGameWhichRecordsTheScoreAndPlayAgainDealsAnew() {
        GameManagement interrupted = game(GameDifficulty.EASY, GameType.GAMES,
                new Integer[]{6, 1, 2, 4}, new Integer[]{5, 7, 8, 9});
        // Nine of the ten rounds count as played, so the next pick is the last round.
        interrupted.setRoundsCounter(9);
        GameActivity activity = resume(interrupted);
        assertEquals("9", text(activity, R.id.roundCounter));

        pick(activity, R.id.linearLayoutAttribute0);

        DialogFragment end = dialog(activity, "dialogFragGameEndUserWin");
        assertEquals(activity.getString(R.string.game_dialog_endgame_win_message), text(end, R.id.text));
        // After this one game the offline score equals the easy win value.
        assertEquals(app.getResources().getInteger(R.integer.win_easy_game_score), app.getOfflineScore());

        // Play again recreates the screen; the controller now holds a new instance, which needs
        // the same focus and idling that launch gives.
        click(end, R.id.dialogButtonPlayAgain);
        GameActivity again = controller.get();
        assertNotSame(activity, again);
        controller.windowFocusChanged(true);
        idle(3000);

        // The finished game is dropped, so the new one is dealt from the owned cards rather than
        // resumed.
        assertNull(app.getGameManagement());
        // The new deal may give either side the kickoff, so either dialog passes.
        assertTrue(dialog(again, "dialogKickoffUser") != null || dialog(again, "dialogKickoffOpponent") != null);
        assertEquals("0", text(again, R.id.roundCounter));
        // the 14 cards owned, dealt anew
        assertEquals("7", text(again, R.id.cardDeckCounterUser));
        assertEquals("7", text(again, R.id.cardDeckCounterComputer));
    }

    @Test
    public void backOffersToLeaveWhichCountsAsALoss() {
        GameActivity activity = start(game(GameDifficulty.EASY, GameType.GAMES,
                new Integer[]{6, 1, 2, 4}, new Integer[]{5, 7, 8, 9}));
        click(dialog(activity, "dialogKickoffUser"), R.id.dialogButtonSelectAttribute);

        // Back during a game asks first instead of leaving at once.
        activity.onBackPressed();
        DialogFragment quit = dialog(activity, "dialogFragGameQuit");
        assertEquals(activity.getString(R.string.game_dialog_game_leave), text(quit, R.id.dialogLeftButton));
        // The left button leaves: the screen finishes, the game is dropped and the score equals
        // the easy loss value.
        click(quit, R.id.dialogLeftButton);

        assertTrue(activity.isFinishing());
        assertNull(app.getGameManagement());
        assertEquals(app.getResources().getInteger(R.integer.lose_easy_game_score), app.getOfflineScore());
    }

    @Test
    public void anInterruptedGameResumesFromTheStartScreensQuickGame() {
        GameActivity activity = start(game(GameDifficulty.EASY, GameType.GAMES,
                new Integer[]{6, 1, 2, 4}, new Integer[]{5, 7, 8, 9}));
        click(dialog(activity, "dialogKickoffUser"), R.id.dialogButtonSelectAttribute);
        pick(activity, R.id.linearLayoutAttribute0);
        // One round is won first, so the resume below has state to restore: round 1, five user
        // cards and card 1 in play.
        click(dialog(activity, "dialogUserWin"), R.id.dialogRightButton);

        activity.onBackPressed();
        DialogFragment quit = dialog(activity, "dialogFragGameQuit");
        assertEquals(activity.getString(R.string.game_dialog_game_interrupt), text(quit, R.id.dialogRightButton));
        // The right button interrupts: the screen finishes, and the quick game below picks the
        // game up again.
        click(quit, R.id.dialogRightButton);
        assertTrue(activity.isFinishing());
        // Destroyed so that only the relaunched screen below is alive.
        controller.pause().stop().destroy();

        // Keeps the start screen from opening its sign-in dialog, so the quick game click produces
        // the intent read next.
        app.setShowGooglePlusSignInDialog(false);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.buttonQuickGame).performClick();
        GameActivity resumed = launch(shadowOf(start).getNextStartedActivity());

        // A resumed game shows no kickoff dialog and carries on at the round and card where it
        // stopped.
        assertNull(dialog(resumed, "dialogKickoffUser"));
        assertEquals("1", text(resumed, R.id.roundCounter));
        assertEquals("5", text(resumed, R.id.cardDeckCounterUser));
        assertEquals(1, currentCard(resumed).getPlayer().getId());
        // appearances: 351 against 116
        pick(resumed, R.id.linearLayoutAttribute0);
        click(dialog(resumed, "dialogUserWin"), R.id.dialogRightButton);
        // The second win moves on to card 2, the third entry of the user's list.
        assertEquals("2", text(resumed, R.id.roundCounter));
        assertEquals(2, currentCard(resumed).getPlayer().getId());
    }

    @Test
    public void aJokerWithNoneLeftOpensTheShopAtThatItem() {
        // No SL jokers are left, so pressing the button can only lead to the shop.
        app.setConsumableCount(ShopItem.SL, 0);
        GameActivity activity = start(game(GameDifficulty.EASY, GameType.GAMES,
                new Integer[]{6, 1, 2, 4}, new Integer[]{5, 7, 8, 9}));
        click(dialog(activity, "dialogKickoffUser"), R.id.dialogButtonSelectAttribute);

        activity.findViewById(R.id.buttonSL).performClick();

        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        // The shop is told which item to show.
        assertEquals(ShopItem.SL, shop.getSerializableExtra(ShopActivity.BUNDLE_SHOP_ITEM));
    }

    @Test
    public void theJumpCardJokerPutsTheCardInPlayUnderTheDeck() {
        // Two JP jokers; the button's text shows the count.
        app.setConsumableCount(ShopItem.JP, 2);
        GameActivity activity = start(game(GameDifficulty.EASY, GameType.GAMES,
                new Integer[]{6, 1, 2, 4}, new Integer[]{5, 7, 8, 9}));
        click(dialog(activity, "dialogKickoffUser"), R.id.dialogButtonSelectAttribute);
        assertEquals("2", text(activity, R.id.textButtonJP));

        activity.findViewById(R.id.buttonJP).performClick();
        idle(3000);

        // Using one lowers both the button's text and the application's stored count from 2 to 1.
        assertEquals("1", text(activity, R.id.textButtonJP));
        assertEquals(1, app.getConsumableCount(ShopItem.JP));
        // Card 6 went under the deck, so the user's next card, 1, is now in play.
        assertEquals(1, currentCard(activity).getPlayer().getId());
        // appearances: 351 against 94, with card 1 now in play
        pick(activity, R.id.linearLayoutAttribute0);
        DialogFragment won = dialog(activity, "dialogUserWin");
        assertEquals(activity.getString(R.string.game_dialog_result_message,
                activity.getString(R.string.player_attribute_attribute0), "351", "94"), text(won, R.id.text));
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onALandscapeScreenTheKickoffShowsItsWholeTextAndTheJokersLeaveASneakyLookReadable() {
        app.setConsumableCount(ShopItem.SL, 2);
        GameActivity activity = start(game(GameDifficulty.EASY, GameType.GAMES,
                new Integer[]{6, 1, 2, 4}, new Integer[]{5, 7, 8, 9}));
        DialogFragment kickoff = dialog(activity, "dialogKickoffUser");
        // Checks that the kickoff dialog's text is shown whole on this short screen.
        DialogTexts.assertWholeTextShown(kickoff);
        click(kickoff, R.id.dialogButtonSelectAttribute);

        // With two SL jokers the button reveals the opponent's card here instead of opening the
        // shop.
        activity.findViewById(R.id.buttonSL).performClick();
        idle(3000);

        // The play view supplies the view id of the opponent's card, and that view is then
        // measured on screen.
        View card = activity.findViewById(((GamePlayView) activity.findViewById(R.id.customView)).getOpponentPlayerCardID());
        Rect revealed = new Rect();
        assertTrue(card.getGlobalVisibleRect(revealed));
        // A visible rect as wide as the card means no part of it is cut off sideways.
        assertEquals(card.getWidth(), revealed.width());
        // None of the three joker buttons may overlap the revealed card.
        for (int joker : new int[]{R.id.buttonSL, R.id.buttonCT, R.id.buttonJP}) {
            Rect button = new Rect();
            activity.findViewById(joker).getGlobalVisibleRect(button);
            assertFalse(Rect.intersects(revealed, button));
        }
    }

    @Test
    public void theSlidingMenuLeadsToTheCardDeckAndBackIntoTheSameGame() {
        GameActivity activity = start(game(GameDifficulty.EASY, GameType.GAMES,
                new Integer[]{6, 1, 2, 4}, new Integer[]{5, 7, 8, 9}));
        click(dialog(activity, "dialogKickoffUser"), R.id.dialogButtonSelectAttribute);

        // The menu button opens the sliding menu, which shows the way to the card deck.
        activity.findViewById(R.id.menuButton).performClick();
        assertTrue(activity.findViewById(R.id.goToCardDeck).isShown());
        activity.findViewById(R.id.goToCardDeck).performClick();
        Intent toDeck = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardDeckActivity.class.getName(), toDeck.getComponent().getClassName());
        // The card deck receives the user's deck in list order, with the card in play first.
        assertEquals(Arrays.asList(6, 1, 2, 4), toDeck.getSerializableExtra("bundle.player.objects"));
        // Paused and stopped, as an activity is when another screen covers it.
        controller.pause().stop();

        ActivityController<CardDeckActivity> deck = Robolectric.buildActivity(CardDeckActivity.class, toDeck).setup();
        // The deck screen's back button finishes it; the test then hands the game screen a
        // RESULT_CANCELED for the deck intent itself.
        deck.get().findViewById(R.id.backPlayMain).performClick();
        assertTrue(deck.get().isFinishing());
        deck.pause().stop().destroy();
        shadowOf(activity).receiveResult(toDeck, Activity.RESULT_CANCELED, null);
        // Restarted and resumed like a screen the user returns to; one second of idling lets it
        // settle.
        controller.restart().start().resume();
        idle(1000);

        // The menu is closed again and the game stays where it was: card 6 is in play and still
        // wins its pick.
        assertFalse(activity.findViewById(R.id.goToCardDeck).isShown());
        assertEquals(6, currentCard(activity).getPlayer().getId());
        pick(activity, R.id.linearLayoutAttribute0);
        assertNotNull(dialog(activity, "dialogUserWin"));
    }
}
