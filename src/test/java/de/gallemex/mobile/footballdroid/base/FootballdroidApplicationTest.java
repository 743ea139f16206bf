/*
 * Checks the application object as Robolectric creates it for the test: the card deck and
 * inventory it starts with, how initializeGameManagement deals the cards in single and multiplayer
 * games, and how the installed inventory decides which cards and items are owned and refills
 * consumables. Every expected count comes from the deck the app loaded, so the tests follow the
 * shipped card data. Tests that need a purchase build an inventory themselves and hand it over
 * with setInventory.
 */
package de.gallemex.mobile.footballdroid.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.gallemex.mobile.footballdroid.base.constants.CurrentPlayer;
import de.gallemex.mobile.footballdroid.base.constants.GameDifficulty;
import de.gallemex.mobile.footballdroid.base.constants.GamePlayMode;
import de.gallemex.mobile.footballdroid.base.constants.GameType;
import de.gallemex.mobile.footballdroid.base.container.GameManagement;
import de.gallemex.mobile.footballdroid.base.data.CardDeck;
import de.gallemex.mobile.footballdroid.base.data.PlayerCard;
import de.gallemex.mobile.footballdroid.base.util.iab.IabTestTools;
import de.gallemex.mobile.footballdroid.base.util.iab.Inventory;
import de.gallemex.mobile.footballdroid.base.view.shop.ShopItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FootballdroidApplicationTest {

    /**
     * Robolectric has already created and started the manifest's application when the test object
     * is built, so onCreate has run by the time a test reads the deck or the inventory.
     */
    private final FootballdroidApplication app = (FootballdroidApplication) RuntimeEnvironment.getApplication();

    @Test
    public void onCreateLoadsTheShippedDeckAndAnEmptyInventory() {
        // The shipped deck holds 21 cards; the multiplayer deal below expects the same total.
        assertEquals(21, app.getCardDeck().getPlayers().size());
        assertNotNull(app.getInventory());
        assertFalse(app.getInventory().hasPurchase(ShopItem.getSku(app, ShopItem.QZ)));
    }

    @Test
    public void singlePlayerDealsOwnedCardsMultiplayerEveryCardAndTheA1HolderStarts() {
        CardDeck deck = app.getCardDeck();
        List<Integer> owned = new ArrayList<>();
        for (PlayerCard card : deck.getPlayers()) {
            // Owned cards are those in the default card pack, collected by id, since the deal
            // lists hold ids.
            if (Constants.DEFAULT_CARD_PACK_ID.equals(card.getCardPackId())) {
                owned.add(card.getId());
            }
        }

        // A single player deal may only use owned cards. The user gets half of them, rounded down
        // by integer division: with 11 owned cards, 11 / 2 = 5.
        GameManagement single = app.initializeGameManagement(GameDifficulty.EASY, GameType.GAMES, 10, GamePlayMode.SINGLEPLAYER, null, null);
        assertEquals(owned.size(), single.getPlayerList().size());
        assertTrue(owned.containsAll(single.getUserList()) && owned.containsAll(single.getOpponentList()));
        assertEquals(owned.size() / 2, single.getUserList().size());

        // Multiplayer passes no difficulty and deals every card, so the two lists add up to all
        // 21. The side holding the deck's A1 card id must start.
        GameManagement multi = app.initializeGameManagement(null, GameType.GAMES, 10, GamePlayMode.MULTIPLAYER, null, null);
        assertEquals(21, multi.getUserList().size() + multi.getOpponentList().size());
        CurrentPlayer a1Holder = multi.getUserList().contains(deck.getA1PlayerId()) ? CurrentPlayer.USER : CurrentPlayer.OPPONENT;
        assertEquals(a1Holder, multi.getCurrentPlayer());
    }

    @Test
    public void theUserOwnsTheDefaultPackAndWhatIsBought() {
        // Card 1 is in the default pack and card 15 is not, so only card 1 counts as owned before
        // any purchase.
        PlayerCard defaultCard = app.getCardDeck().getPlayerCardFromId(1);
        PlayerCard packCard = app.getCardDeck().getPlayerCardFromId(15);
        assertTrue(app.owningPlayerCard(defaultCard));
        assertFalse(app.owningPlayerCard(packCard));

        Inventory inventory = IabTestTools.createEmptyInventory();
        // The purchase's SKU is card 15's pack id itself. After setInventory the pack counts as
        // bought, while QZ, which was not bought, still does not.
        inventory.addPurchase(IabTestTools.createPurchase(app, packCard.getCardPackId(), ""));
        app.setInventory(inventory);

        assertTrue(app.owningPlayerCard(packCard));
        assertFalse(app.owningShopItem(ShopItem.QZ));
    }

    @Test
    public void setInventoryRefillsABoughtConsumable() {
        Inventory inventory = IabTestTools.createEmptyInventory();
        // One purchase of JP's SKU should set its count to the iab_consumables_size resource
        // value. CT, which has no purchase, stays at 0.
        inventory.addPurchase(IabTestTools.createPurchase(app, ShopItem.getSku(app, ShopItem.JP), ""));

        app.setInventory(inventory);

        assertEquals(app.getResources().getInteger(R.integer.iab_consumables_size), app.getConsumableCount(ShopItem.JP));
        assertEquals(0, app.getConsumableCount(ShopItem.CT));
    }
}
