/*
 * Parses the card deck XML shipped in the assets with CardDeckContentHandler through a SAX parser,
 * then checks the deck against the other assets. Every card must have six attributes, an image
 * listed under images/players and a flag under images/flags. The deck must have six comparator
 * configurations.
 */
package de.gallemex.mobile.footballdroid.base.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import de.gallemex.mobile.footballdroid.base.data.CardDeck;
import de.gallemex.mobile.footballdroid.base.data.PlayerCard;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardDeckContentHandlerTest {

    @Test
    public void shippedDeckParsesWithEveryAttributeImageAndFlag() throws Exception {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        CardDeckContentHandler handler = new CardDeckContentHandler();
        // try-with-resources closes the asset stream even if parsing throws.
        try (InputStream in = assets.open("xml/card_deck.xml")) {
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        }
        CardDeck deck = handler.getDeck();

        // The A1 player id must resolve to a card in the deck.
        assertNotNull(deck.getPlayerCardFromId(deck.getA1PlayerId()));
        List<String> images = Arrays.asList(assets.list("images/players"));
        List<String> flags = Arrays.asList(assets.list("images/flags"));
        assertTrue(deck.getPlayers().size() > 7);
        for (PlayerCard card : deck.getPlayers()) {
            assertEquals(card.toString(), 6, card.getAttributes().size());
            assertTrue(card.getPlayerImageFileName(), images.contains(card.getPlayerImageFileName()));
            // The flag file name is flag_ plus the lowercased nationality constant name plus .png,
            // so a constant named ABC needs flag_abc.png.
            assertTrue(card.toString(), flags.contains("flag_" + card.getNationality().name().toLowerCase() + ".png"));
        }
        assertEquals(6, deck.getAttributeComparatorConfiguration().size());
    }
}
