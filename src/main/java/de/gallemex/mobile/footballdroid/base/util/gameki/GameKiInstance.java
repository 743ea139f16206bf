/*
 * Base for computer opponents: each subclass chooses an attribute type from the game state and
 * deck, and all of them share a helper that picks a random type.
 */
package de.gallemex.mobile.footballdroid.base.util.gameki;

import de.gallemex.mobile.footballdroid.base.container.GameManagement;
import de.gallemex.mobile.footballdroid.base.data.CardDeck;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public abstract class GameKiInstance {

    public abstract Attribute.Type getComparativeValue(GameManagement gameManagement, CardDeck cardDeck);

    protected static Attribute.Type getRandomizeAttributeType() {
        // Seeded from the current millisecond, so two calls within the same millisecond return the
        // same type.
        Random random = new Random(System.currentTimeMillis());
        List<Attribute.Type> listOfAttributesToRandomize = Arrays.asList(Attribute.Type.values());
        return listOfAttributesToRandomize.get(random.nextInt(listOfAttributesToRandomize.size()));
    }

}
