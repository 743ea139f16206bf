/*
 * Drives the game selection screen, where two top-down sliders choose the game type and the
 * difficulty by sending a ball into an upper or lower goal. setUp wires the application to a
 * sign-in host as the game screen tests do, then builds the selection screen; tap sends a single
 * tap to one slider and idles until the ball settles. A game starts only once both sliders are
 * set. The boss toggle leads to the shop or to a boss game, depending on whether the boss item was
 * bought. The finger tests check that a ball caught while moving stays under the finger instead of
 * running on.
 */
package de.gallemex.mobile.footballdroid.base.view.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.games.PlayGamesHost;

import de.gallemex.mobile.footballdroid.base.FootballdroidApplication;
import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.constants.GameDifficulty;
import de.gallemex.mobile.footballdroid.base.constants.GameStartMode;
import de.gallemex.mobile.footballdroid.base.constants.GameType;
import de.gallemex.mobile.footballdroid.base.host.LaunchApp;
import de.gallemex.mobile.footballdroid.base.host.SignInHost;
import de.gallemex.mobile.footballdroid.base.util.iab.IabTestTools;
import de.gallemex.mobile.footballdroid.base.view.shop.ShopActivity;
import de.gallemex.mobile.footballdroid.base.view.shop.ShopItem;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameSelectionActivityTest {

    private FootballdroidApplication app;
    private GameSelectionActivity selection;

    @Before
    public void setUp() {
        PlayGamesHost.reset();
        LaunchApp.registerSounds();
        SignInHost host = Robolectric.buildActivity(SignInHost.class).create().get();
        app = FootballdroidApplication.get(host);
        app.initializeGameHelper(host);
        app.initializeMultiplayHandler(host);
        // Built last, after the application has its game helper and multiplay handler.
        selection = Robolectric.buildActivity(GameSelectionActivity.class).setup().get();
    }

    /** Taps a slider in its upper or lower half; the ball runs there and snaps into that goal. */
    private void tap(int sliderId, boolean top) {
        View slider = selection.findViewById(sliderId);
        // 0.3 and 0.7 of the height sit well inside the upper and lower halves, clear of the
        // middle.
        float y = top ? slider.getHeight() * 0.3f : slider.getHeight() * 0.7f;
        float x = slider.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Two seconds let the ball run and snap into its goal before the next step.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
    }

    @Test
    public void settingBothSlidersStartsAMatchWithTheCardsDealt() {
        tap(R.id.topDownSliderGameType, true);
        // peek leaves the started intents as they are; with one slider set, nothing has started
        // yet.
        assertNull(shadowOf(selection).peekNextStartedActivity());
        // Game type up and difficulty down give KO and HARD, as the extras below show.
        tap(R.id.topDownSliderDifficulty, false);

        Intent game = shadowOf(selection).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(GameType.KO, game.getSerializableExtra("bundle.game.mode"));
        assertEquals(GameDifficulty.HARD, game.getSerializableExtra("bundle.game.difficulty"));
        assertEquals(GameStartMode.run_new, game.getSerializableExtra("bundle.game.start.mode"));

        // There is no game.management extra here, so the game screen deals the cards itself.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, game).setup();
        controller.windowFocusChanged(true);
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        GameActivity activity = controller.get();
        // Runs pending fragment work so the kickoff dialog can be found by tag below.
        activity.getFragmentManager().executePendingTransactions();
        // the 14 cards owned, half each; card 3 kicks off
        assertEquals("7", ((TextView) activity.findViewById(R.id.cardDeckCounterUser)).getText().toString());
        assertEquals("7", ((TextView) activity.findViewById(R.id.cardDeckCounterComputer)).getText().toString());
        // The deal decides who kicks off, so either dialog passes.
        assertTrue(activity.getFragmentManager().findFragmentByTag("dialogKickoffUser") != null
                || activity.getFragmentManager().findFragmentByTag("dialogKickoffOpponent") != null);
    }

    /** A finger goes down on the slider and drags the ball up a little, and stays down; the ball must stay with it. */
    private static void assertAFingerCatchingTheBallHoldsIt(View slider, float x, float y, long t) {
        View ball = slider.findViewById(R.id.imageViewTopDownSliderBall);
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 30, 0));
        // The ball's position right after the drag, before any animation can run.
        float held = ball.getY();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);

        // Zero tolerance: after two seconds the ball must not have moved at all.
        assertEquals(held, ball.getY(), 0f);
    }

    @Test
    public void aFingerThatCatchesTheBallOnItsWayHoldsIt() {
        View slider = selection.findViewById(R.id.topDownSliderGameType);
        float x = slider.getWidth() / 2f;
        float y = slider.getHeight() * 0.7f;
        long t = SystemClock.uptimeMillis();
        // a tap sends the ball there
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The finger goes down again 500 ms later, while the ball is still on its way to the lower
        // goal.
        assertAFingerCatchingTheBallHoldsIt(slider, x, y, t + 500);

        // Lifts the holding finger and lets the ball settle before the fling.
        slider.dispatchTouchEvent(MotionEvent.obtain(t + 3000, t + 3000, MotionEvent.ACTION_UP, x, y - 30, 0));
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // a fling sends it down
        t = SystemClock.uptimeMillis();
        y = slider.getHeight() / 2f;
        // 40 px down in 20 ms, starting from the middle.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + 20, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y + 40, 0));
        // Caught 500 ms after the fling.
        assertAFingerCatchingTheBallHoldsIt(slider, x, y, t + 500);
    }

    @Test
    public void theBossToggleWithoutTheBossItemOpensTheShop() {
        tap(R.id.topDownSliderGameType, false);
        // Game type is set low, then the boss toggle is pressed without the purchase that the next
        // test adds.
        selection.findViewById(R.id.buttonGameModeBTB).performClick();

        Intent shop = shadowOf(selection).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(ShopItem.BO, shop.getSerializableExtra(ShopActivity.BUNDLE_SHOP_ITEM));
    }

    @Test
    public void theBossToggleWithTheBossItemStartsAMatchAgainstTheBoss() {
        // A test purchase of the boss item's SKU is added to the application's inventory before
        // the toggle.
        app.getInventory().addPurchase(IabTestTools.createPurchase(app, ShopItem.getSku(app, ShopItem.BO), ""));
        tap(R.id.topDownSliderGameType, false);
        selection.findViewById(R.id.buttonGameModeBTB).performClick();

        Intent game = shadowOf(selection).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(GameType.GAMES, game.getSerializableExtra("bundle.game.mode"));
        assertEquals(GameDifficulty.BTB, game.getSerializableExtra("bundle.game.difficulty"));
        // The boss game is of type GAMES at BTB difficulty with ten rounds.
        assertEquals(10, game.getIntExtra("bundle.game.mode.rounds", 0));
    }
}
