/*
 * Opens CardDeckActivity the way the start screen does, with a list of card ids, and checks
 * swiping, layout on a short screen, the shop teaser on a card from a pack not owned, and
 * printing. The helpers find the fragment in a given CardDeckView slot by matching layout
 * positions to fragment ids, and they simulate a three-step fling on the deck view. After each
 * action the main looper is idled, so posted work and animations finish before any assertion.
 * Printing is tested both without the print item, which opens the shop, and with it, which saves a
 * PNG and shows an export dialog.
 */
package de.gallemex.mobile.footballdroid.base.view.carddeck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import de.gallemex.mobile.footballdroid.base.FootballdroidApplication;
import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.util.iab.IabTestTools;
import de.gallemex.mobile.footballdroid.base.view.custom.CardDeckView;
import de.gallemex.mobile.footballdroid.base.view.playercard.PlayercardFragment;
import de.gallemex.mobile.footballdroid.base.view.shop.ShopActivity;
import de.gallemex.mobile.footballdroid.base.view.shop.ShopItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The card deck; drawn natively, so that texts, and with them the cards' rows, take their real sizes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardDeckActivityTest {

    private FootballdroidApplication app;

    @Before
    public void setUp() {
        app = (FootballdroidApplication) RuntimeEnvironment.getApplication();
    }

    /** The card deck as the start screen opens it, on the given cards. */
    private CardDeckActivity open(Integer... ids) {
        // The ids go in an ArrayList so that putExtra stores them as a Serializable. The shuffle
        // animation is turned off so the deck opens in the given order.
        Intent intent = new Intent(app, CardDeckActivity.class)
                .putExtra("bundle.player.objects", new ArrayList<>(Arrays.asList(ids)))
                .putExtra("bundle.shuffle.animation", false);
        CardDeckActivity deck = Robolectric.buildActivity(CardDeckActivity.class, intent).setup().get();
        // setup() runs the lifecycle up to resumed, but work posted to the main looper during
        // layout is still queued; idling the looper lets the cards reach their slots.
        shadowOf(Looper.getMainLooper()).idle();
        return deck;
    }

    /** The card lying in front. */
    private static PlayercardFragment front(CardDeckActivity deck) {
        // The tests treat the right_center slot as the card lying in front.
        return cardAt(deck, CardDeckView.LayoutParams.Position.right_center);
    }

    private static PlayercardFragment cardAt(CardDeckActivity deck, CardDeckView.LayoutParams.Position position) {
        CardDeckView view = (CardDeckView) deck.findViewById(R.id.cardDeckView);
        // Each slot pairs a view id with a layout position; that same id is looked up as the
        // fragment's id, which yields the card shown there.
        for (CardDeckView.IdPerPosition slot : view.obtainIdsAndPositions()) {
            if (slot.getLayoutPosition() == position) {
                return (PlayercardFragment) deck.getFragmentManager().findFragmentById(slot.getId());
            }
        }
        // An AssertionError with the position makes a missing slot fail clearly here, instead of
        // failing later on a null.
        throw new AssertionError("no card at " + position);
    }

    /** A fling by 40 px a step, three steps in the given direction, starting on the given part of a card. */
    private static void swipeFrom(CardDeckActivity deck, View part, int stepX, int stepY) {
        View view = deck.findViewById(R.id.cardDeckView);
        int[] at = new int[2];
        int[] origin = new int[2];
        part.getLocationInWindow(at);
        view.getLocationInWindow(origin);
        // Touches are sent to the deck view, so the part's centre is moved from window coordinates
        // into the view's own coordinates. For example, a part at window x 100 and 50 px wide,
        // inside a view at window x 20, gives x = 100 - 20 + 25 = 105.
        float x = at[0] - origin[0] + part.getWidth() / 2f;
        float y = at[1] - origin[1] + part.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // t serves as the down time of every event, and each later event comes 20 ms after the
        // previous one, so the fling lasts 60 ms and covers three steps, 120 px at 40 px a step.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 3; step++) {
            // Steps 1 and 2 are moves; step 3 is the up that ends the gesture, three steps away
            // from the start.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * step, step < 3 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
                    x + step * stepX, y + step * stepY, 0));
        }
        // 3000 ms of simulated time lets any card animation started by the fling run to its end.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
    }

    private static DialogFragment exportDialog(CardDeckActivity deck) {
        // The dialog arrives through a fragment transaction, so pending transactions are run and
        // the looper idled before it is looked up by its tag.
        deck.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) deck.getFragmentManager().findFragmentByTag("exportPicture");
    }

    @Test
    public void theDeckShowsTheGivenCardsAndMovesOnASwipe() {
        CardDeckActivity deck = open(1, 2, 3, 4, 5, 6, 7);
        assertEquals(1, front(deck).getPlayer().getId());
        assertEquals(app.getCardDeck().getPlayerCardFromId(1).getName(),
                ((TextView) front(deck).getView().findViewById(R.id.textViewCardPlayerName)).getText().toString());

        // over the attribute rows of the card in front
        swipeFrom(deck, front(deck).getView().findViewById(R.id.linearLayoutAttribute2), 0, -40);

        assertEquals(2, front(deck).getPlayer().getId());
    }

    @Test
    public void aStraightSidewaysSwipeTakesTheFrontCardOutToTheLeft() {
        CardDeckActivity deck = open(1, 2, 3, 4, 5, 6, 7);

        // A purely horizontal fling to the left must put card 1 into the left slot.
        swipeFrom(deck, front(deck).getView().findViewById(R.id.linearLayoutAttribute2), -40, 0);

        assertEquals(1, cardAt(deck, CardDeckView.LayoutParams.Position.left).getPlayer().getId());
    }

    @Test
    public void aDeckOfOneCardKeepsItInFrontWhenSwipedSideways() {
        CardDeckActivity deck = open(1);

        swipeFrom(deck, front(deck).getView().findViewById(R.id.linearLayoutAttribute2), -40, 0);
        // With a single card, a fling left and then a fling right both leave card 1 in front.
        swipeFrom(deck, front(deck).getView().findViewById(R.id.linearLayoutAttribute2), 40, 0);

        assertEquals(1, front(deck).getPlayer().getId());
    }

    @Test
    @Config(qualifiers = "w640dp-h280dp-land")
    public void onAShortScreenTheCardsFitBetweenTheDecksPaddings() {
        CardDeckActivity deck = open(1, 2, 3, 4, 5, 6);
        View view = deck.findViewById(R.id.cardDeckView);

        View card = (View) front(deck).getView().getParent();
        assertTrue(card.getMeasuredHeight() <= view.getHeight() - view.getPaddingTop() - view.getPaddingBottom());
    }

    @Test
    public void aCardOfAPackNotOwnedShowsATeaserWhoseButtonOpensTheShopAtThatPack() {
        // Card 15 is placed first so that it lies in front; the test expects it to come from a
        // pack the fresh app does not own, which makes its teaser visible.
        CardDeckActivity deck = open(15, 1, 2, 3, 4, 5);
        PlayercardFragment card = front(deck);
        assertEquals(View.VISIBLE, card.getView().findViewById(R.id.relativeLayoutCardTeaser).getVisibility());

        card.getView().findViewById(R.id.buttonShopCP).performClick();

        Intent shop = shadowOf(deck).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        // The shop must open at that card's pack, ShopItem.CP_AP1, passed as a serializable extra
        // under BUNDLE_SHOP_ITEM.
        assertEquals(ShopItem.CP_AP1, shop.getSerializableExtra(ShopActivity.BUNDLE_SHOP_ITEM));
    }

    @Test
    public void printingWithoutThePrintItemOpensTheShop() {
        // No PT purchase is recorded here, so the print button must start ShopActivity at
        // ShopItem.PT instead of printing.
        CardDeckActivity deck = open(1, 2, 3, 4, 5, 6);

        deck.findViewById(R.id.buttonPT).performClick();

        Intent shop = shadowOf(deck).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(ShopItem.PT, shop.getSerializableExtra(ShopActivity.BUNDLE_SHOP_ITEM));
    }

    @Test
    public void printingWithThePrintItemSavesTheFrontCardAsAPicture() {
        // The purchase and the storage permission are both set up before the deck opens, so the
        // activity sees them from its start.
        app.getInventory().addPurchase(IabTestTools.createPurchase(app, ShopItem.getSku(app, ShopItem.PT), ""));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CardDeckActivity deck = open(1, 2, 3, 4, 5, 6);

        deck.findViewById(R.id.buttonPT).performClick();

        // The expected file sits in a folder named after the app inside the public Pictures
        // directory, and is named after card 1's player with a .png ending.
        File picture = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.app_name)), app.getCardDeck().getPlayerCardFromId(1).getName() + ".png");
        // File.length() is 0 for a missing file, so this checks that the picture exists and is not
        // empty.
        assertTrue(picture.length() > 0);
        DialogFragment dialog = exportDialog(deck);
        // The export dialog must show the success text, not an error.
        assertEquals(app.getString(R.string.carddeck_export_success_text),
                ((TextView) dialog.getView().findViewById(R.id.dialog_text)).getText().toString());
    }
}
