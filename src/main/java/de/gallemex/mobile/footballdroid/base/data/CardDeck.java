/*
 * Holds one deck of player cards, one chosen A1 card and a table of comparators keyed by attribute
 * type. Cards join through addPlayer, which skips any card whose id is already held. setA1Player
 * accepts only a card already in the list, so cards must be added before the A1 card is chosen.
 * Lookups by id scan the list in insertion order.
 */
package de.gallemex.mobile.footballdroid.base.data;

import de.gallemex.mobile.footballdroid.base.container.AttributeConfiguration;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute.Type;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardDeck {

    private List<PlayerCard> players = new ArrayList<PlayerCard>();

    private PlayerCard a1Player;

    private HashMap<String, AttributeConfiguration> attributeConfigurationHashMap = new
            HashMap<String, AttributeConfiguration>();

    private Map<Type, Comparator<Attribute<?>>> mapOfComparator = new HashMap<Type,
            Comparator<Attribute<?>>>();


    public List<PlayerCard> getPlayers() {
        // Copy of the list, so callers can reorder or remove entries without altering the deck.
        return new ArrayList<PlayerCard>(players);
    }

    public Integer getA1PlayerId() {
        // Requires setA1Player to have been called first, since a1Player starts out null.
        return a1Player.getId();
    }

    public void setA1Player(PlayerCard player) {
        // contains relies on PlayerCard.equals, which compares ids only, so a different object
        // with the same id passes and is stored as given.
        if (!players.contains(player)) {
            throw new IllegalArgumentException("The A1 player MUST be a player from the card decks player list!");
        }

        this.a1Player = player;
    }

    public void addPlayer(PlayerCard player) {
        // Same id-based check: a second card with an existing id is silently ignored and the first
        // one stays.
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    public void addAttributeComparator(Type type, Comparator<Attribute<?>> comparator) {
        this.mapOfComparator.put(type, comparator);
    }

    public Map<Type, Comparator<Attribute<?>>> getAttributeComparatorConfiguration() {
        // Returns the map itself, so a caller's put or remove changes this deck's comparators.
        return this.mapOfComparator;
    }

    public PlayerCard getPlayerCardFromId(Integer id) {
        for (PlayerCard card : this.players) {
            // Unboxes id, so the argument must not be null; the first match in insertion order
            // wins, and null means no card has that id.
            if (card.getId() == id.intValue()) {
                return card;
            }
        }

        return null;
    }


    /**
     * Return a list of all player card ids of the current card deck.
     */
    public List<Integer> getPlayerIds() {
        List<Integer> playerIds = new ArrayList<Integer>();
        for (PlayerCard playerCard : players) {
            playerIds.add(playerCard.getId());
        }

        return playerIds;
    }

}
