/*
 * Drives the shop screen under Robolectric. Each test first starts the start screen so that its
 * inventory fetch completes, then opens the shop with or without a preselected item and checks the
 * fragment, page, texts and buy button that appear. AsyncTask work waits in a paused executor and
 * runs only when open or fetch call runAll. After that, the main looper is idled so posted results
 * reach the UI. Purchase tests click the buy button and read the purchase dialog. The paid ones
 * then fetch again, so the updated state reaches the application and the button label before the
 * assertions.
 */
package de.gallemex.mobile.footballdroid.base.view.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.gallemex.mobile.footballdroid.base.FootballdroidApplication;
import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.data.PlayerCard;
import de.gallemex.mobile.footballdroid.base.host.DialogTexts;
import de.gallemex.mobile.footballdroid.base.host.LaunchApp;
import de.gallemex.mobile.footballdroid.base.host.PaidBillingService;
import de.gallemex.mobile.footballdroid.base.view.start.StartActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    /** Runs the inventory fetch (an AsyncTask) when the test says so. */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void setUp() {
        // A device has an ANDROID_ID, from which a purchase's developer payload is made.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Sends every AsyncTask to the paused executor, so the shop's fetch stays pending until a
        // test runs it and the progress dialog can still be seen in open.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /**
     * Starts the app, whose start screen fetches the inventory, then opens the shop (at the item,
     * if any), checks its progress shows and lets the shop's inventory fetch finish.
     */
    private ShopActivity open(ShopItem item) {
        // Sounds and the splash flag must be set before StartActivity is built, the same
        // preparation StartActivityTest does in its setUp.
        LaunchApp.registerSounds();
        ((FootballdroidApplication) RuntimeEnvironment.getApplication()).setShowSplashScreen(false);
        // Building StartActivity queues its inventory fetch; runAll executes it and idling the
        // main looper delivers the result, so the shop starts after that fetch has finished.
        Robolectric.buildActivity(StartActivity.class).setup();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = new Intent();
        // With no item, no extra is put, and the shop is expected to open the card pack slider at
        // its first page.
        if (item != null) {
            intent.putExtra(ShopActivity.BUNDLE_SHOP_ITEM, item);
        }
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        // The shop's own fetch has not run yet, so its progress dialog must be showing with an
        // indeterminate ProgressBar as the first child of its view.
        DialogFragment progress = dialog(shop, "progressDialog");
        assertTrue(progress.getDialog().isShowing());
        assertTrue(((ProgressBar) ((ViewGroup) progress.getView()).getChildAt(0)).isIndeterminate());
        // After the fetch result is delivered, the dialog must be gone; dialog returns null for a
        // missing tag, which this check relies on.
        fetch(shop);
        assertNull(dialog(shop, "progressDialog"));
        return shop;
    }

    /**
     * Order matters: run queued tasks, idle the main looper so their results post, then flush the
     * framework FragmentManager so dialogs shown or removed by those results can be found.
     */
    private void fetch(ShopActivity shop) {
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        shop.getFragmentManager().executePendingTransactions();
    }

    /**
     * Uses the framework FragmentManager, not the support one, flushing it first so a
     * just-committed dialog is seen; the result is null when no fragment has the tag.
     */
    private static DialogFragment dialog(ShopActivity shop, String tag) {
        shop.getFragmentManager().executePendingTransactions();
        return (DialogFragment) shop.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The fragment in the item container, from the support FragmentManager: a ShopItemFragment for
     * a single item or a ShopItemSliderFragment for card packs.
     */
    private static Fragment shown(ShopActivity shop) {
        return shop.getSupportFragmentManager().findFragmentById(R.id.shopItemView);
    }

    /** The page of the slider showing the item. */
    private static ShopItemFragment page(ShopActivity shop, ShopItem item) {
        // Matches pages by ShopItem identity. ViewPager keeps only pages near the current one, so
        // a test selects a page before looking it up.
        for (Fragment f : shown(shop).getChildFragmentManager().getFragments()) {
            if (f instanceof ShopItemFragment && ((ShopItemFragment) f).getShopItem() == item) {
                return (ShopItemFragment) f;
            }
        }
        // Fails the test instead of returning null when no page matches.
        throw new AssertionError("no page for " + item);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String dialogText(ShopActivity shop) {
        DialogFragment purchase = dialog(shop, "purchaseDialog");
        assertTrue(purchase.getDialog().isShowing());
        return text(purchase.getView(), R.id.infoText);
    }

    @Test
    public void openedAtAnItemItShowsItOnceTheInventoryIsFetched() {
        // Every category button must be enabled after the fetch. QZ is shown alone, with its
        // title, description and the price €1,49 in the buy label.
        ShopActivity shop = open(ShopItem.QZ);

        for (ShopItem item : ShopItem.values()) {
            assertTrue(item.toString(), shop.findViewById(item.buttonId).isEnabled());
        }
        ShopItemFragment fragment = (ShopItemFragment) shown(shop);
        assertEquals(ShopItem.QZ, fragment.getShopItem());
        View view = fragment.getView();
        assertEquals("Quiz", text(view, R.id.shopItemHeading));
        assertEquals("Test your knowledge of the players in the quiz.", text(view, R.id.shopItemText));
        assertNotNull(((ImageView) view.findViewById(R.id.shopItemImage)).getDrawable());
        assertEquals("Buy for €1,49", text(view, R.id.shopButtonBuy));
        assertTrue(view.findViewById(R.id.shopButtonBuy).isEnabled());
        assertEquals(View.GONE, view.findViewById(R.id.consumableText).getVisibility());
    }

    @Test
    public void openedWithoutAnItemItShowsTheFirstItemWithDetails() {
        ShopActivity shop = open(null);

        assertTrue(shown(shop) instanceof ShopItemSliderFragment);
        ViewPager pager = (ViewPager) shown(shop).getView().findViewById(R.id.shopItemPager);
        // The slider falls back to index 0, whose page is card pack AP 1.
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Card pack AP 1", text(page(shop, ShopItem.CP_AP1).getView(), R.id.shopItemHeading));
    }

    @Test
    public void theCardPackButtonShowsEveryCardPackInTheSlider() {
        ShopActivity shop = open(ShopItem.JP);

        // The click swaps the shown fragment; idling the main looper lets the transaction and the
        // pager setup run.
        shop.findViewById(R.id.buttonShopCP).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View slider = shown(shop).getView();
        ViewPager pager = (ViewPager) slider.findViewById(R.id.shopItemPager);
        RadioGroup indicator = (RadioGroup) slider.findViewById(R.id.shopItemPagerIndicator);
        String[] titles = {"Card pack AP 1", "Card pack AP 2", "Card pack AP 3", "Card pack MP 1",
                "Card pack LP 1", "Card pack LP 2", "Card pack LP 3"};
        // findCardPacks is expected to list the seven packs in the order of titles, so pager,
        // indicator and pack list must all have that count.
        List<ShopItem> packs = ShopItem.findCardPacks(shop);
        assertEquals(titles.length, packs.size());
        assertEquals(titles.length, pager.getAdapter().getCount());
        assertEquals(titles.length, indicator.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            // Selecting page i first makes the pager create it. Its heading must be titles[i], and
            // the indicator must check its i-th radio button.
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(titles[i], text(page(shop, packs.get(i)).getView(), R.id.shopItemHeading));
            assertEquals(indicator.getChildAt(i).getId(), indicator.getCheckedRadioButtonId());
        }
    }

    /**
     * These qualifiers and the native graphics mode set the layout that
     * DialogTexts.assertWholeTextShown checks the dialog text against.
     */
    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anUnpaidPurchaseEndsInTheFailureDialogAndTheItemStaysUnowned() {
        ShopActivity shop = open(ShopItem.QZ);
        View view = shown(shop).getView();

        // No billing shadow is configured here, so the buy is expected to fail. The dialog reports
        // failure, QZ stays unowned and the button still offers it at €1,49.
        view.findViewById(R.id.shopButtonBuy).performClick();

        assertEquals("The purchase did not work.", dialogText(shop));
        DialogTexts.assertWholeTextShown(dialog(shop, "purchaseDialog"));
        assertFalse(FootballdroidApplication.get(shop).owningShopItem(ShopItem.QZ));
        assertEquals("Buy for €1,49", text(view, R.id.shopButtonBuy));
        assertTrue(view.findViewById(R.id.shopButtonBuy).isEnabled());
    }

    @Test
    @Config(shadows = PaidBillingService.class)
    public void aPaidJokerPackSetsItsCountAndShowsItAsBought() {
        ShopActivity shop = open(ShopItem.JP);
        View view = shown(shop).getView();

        view.findViewById(R.id.shopButtonBuy).performClick();
        // With PaidBillingService as a shadow the buy is expected to succeed. fetch then runs the
        // queued background work, so the application's JP count is updated before it is read.
        assertEquals("Thank you! Jump card is yours now.", dialogText(shop));
        fetch(shop);

        // A bought joker pack sets the count to iab_consumables_size. For example, a size of 3
        // gives the label "Bought (3 left)", and the button is disabled.
        int size = shop.getResources().getInteger(R.integer.iab_consumables_size);
        assertEquals(size, FootballdroidApplication.get(shop).getConsumableCount(ShopItem.JP));
        assertEquals("Bought (" + size + " left)", text(view, R.id.shopButtonBuy));
        assertFalse(view.findViewById(R.id.shopButtonBuy).isEnabled());
    }

    @Test
    @Config(shadows = PaidBillingService.class)
    public void aPaidCardPackBecomesOwned() {
        ShopActivity shop = open(ShopItem.CP_AP2);
        // CP_AP2 is the second card pack, so the slider must open at index 1.
        assertEquals(1, ((ViewPager) shown(shop).getView().findViewById(R.id.shopItemPager)).getCurrentItem());
        View view = page(shop, ShopItem.CP_AP2).getView();

        view.findViewById(R.id.shopButtonBuy).performClick();
        assertEquals("Thank you! Card pack AP 2 is yours now.", dialogText(shop));
        fetch(shop);

        FootballdroidApplication app = FootballdroidApplication.get(shop);
        assertTrue(app.owningShopItem(ShopItem.CP_AP2));
        assertFalse(app.owningShopItem(ShopItem.CP_AP1));
        // Every card with pack id cp_ap2 must become owned. packCards > 0 keeps the loop from
        // passing on a deck that has no such cards.
        int packCards = 0;
        for (PlayerCard card : app.getCardDeck().getPlayers()) {
            if ("cp_ap2".equals(card.getCardPackId())) {
                assertTrue(app.owningPlayerCard(card));
                packCards++;
            }
        }
        assertTrue(packCards > 0);
        assertEquals("Already bought", text(view, R.id.shopButtonBuy));
        assertFalse(view.findViewById(R.id.shopButtonBuy).isEnabled());
    }
}
