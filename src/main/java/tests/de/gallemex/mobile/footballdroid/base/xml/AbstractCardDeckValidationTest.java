package tests.de.gallemex.mobile.footballdroid.base.xml;

import android.content.Context;
import android.content.res.AssetManager;
import android.test.InstrumentationTestCase;

import de.gallemex.mobile.footballdroid.base.data.CardDeck;
import de.gallemex.mobile.footballdroid.base.data.Nationality;
import de.gallemex.mobile.footballdroid.base.data.PlayerCard;
import de.gallemex.mobile.footballdroid.base.xml.CardDeckContentHandler;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Validates the parsed card deck against the bundled assets.
 */
public abstract class AbstractCardDeckValidationTest extends InstrumentationTestCase {
    /** The card deck. */
    private CardDeck deck;
    /** The simple date format. */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");

    /* (non-Javadoc)
      * @see android.test.InstrumentationTestCase#setUp()
      */
    @Override
    protected void setUp() throws Exception {
        super.setUp();

        // 0. Given: common members
        this.deck = new CardDeck();

        // 1. Given: xml input
        CardDeckContentHandler contentHandler = new CardDeckContentHandler();

        Context context = getInstrumentation().getTargetContext();
        // The deck is read from the target app's assets, not the test apk, so the tests check what
        // ships with the app.
        InputStream isXmlCardDeck = context.getAssets().open("xml/card_deck.xml");

        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser saxParser = spf.newSAXParser();

        // 2. When: the parse method is called
        try {
            saxParser.parse(isXmlCardDeck, contentHandler);
        } finally {
            isXmlCardDeck.close();
        }

        // The deck comes from the handler only after parsing finishes; the empty deck created
        // above is replaced here.
        this.deck = contentHandler.getDeck();

        assertNotNull(this.deck);

    }

    /**
     * Verifies that the a1 player exists in the deck.
     */
    public void testA1Player() {
        // 3. Then: verify the parsed content
        Integer a1PlayerId = deck.getA1PlayerId();
        // Fails if the id reported by the deck does not resolve to a card.
        PlayerCard playerA1 = deck.getPlayerCardFromId(a1PlayerId);
        assertNotNull(playerA1);
    }

    /**
     * Verifies that the player image path is correct.
     *
     * @throws Exception the exception
     */
    public void testPlayerImgPath() throws Exception {
        Context context = getInstrumentation().getTargetContext();

        List<PlayerCard> playerList = deck.getPlayers();
        AssetManager assetManager = context.getAssets();

        List<PlayerCard>  missingPlayerImgList = getMissingPlayerImages(assetManager, playerList);

        // All missing images are collected first so one failure lists every gap instead of
        // stopping at the first.
        if(!missingPlayerImgList.isEmpty()){
            fail("Missing player images for: " + missingPlayerImgList);
        }
    }

    /**
     * Verifies that the player flags are available.
     *
     * @throws Exception the exception
     */
    public void testPlayerFlagPath() throws Exception {
        Context context = getInstrumentation().getTargetContext();

        List<PlayerCard> playerList = deck.getPlayers();
        AssetManager assetManager = context.getAssets();

        List<Nationality>  missingFlags = getMissingPlayerFlags(assetManager, playerList);

        // Collected like the images so one run reports every missing flag.
        if(!missingFlags.isEmpty()){
            fail("Missing flags for: " + missingFlags);
        }
    }

    /**
     * Verifies that the player attributes are set for each player.
     */
    public void testPlayerAttributes() {
        List<PlayerCard> playerList = deck.getPlayers();

        for (PlayerCard player : playerList) {
            assertNotNull("Player attributes are null", player.getAttributes());
            // Every player must carry exactly six attributes; five or seven both fail, naming the
            // player.
            assertEquals("Player " + player + " is missing attribute(s)", 6, player.getAttributes().size());
        }
    }

    /**
     * Reads all available player images and compares to the given card deck.
     * Returns a list of player missing the corresponding image.
     *
     * @param assetManager
     *            the asset manager of the apk
     * @param players
     *            list of players to validate
     * @return list of players without a corresponding image file
     * @throws java.io.IOException
     *             Signals that an I/O exception has occurred.
     */
    private List<PlayerCard> getMissingPlayerImages(AssetManager assetManager, List<PlayerCard> players)
            throws IOException {
        String folder = "images/players";
        // AssetManager.list returns the entries of the folder inside the apk assets; an absent
        // folder yields no names, so every player is then reported.
        String[] playerGraphics = assetManager.list(folder);
        List<String> playerGraphicsFileNames = Arrays.asList(playerGraphics);

        List<PlayerCard> playersWithMissingGraphics = new ArrayList<PlayerCard>();

        for (PlayerCard player : players) {
            // Matching is by exact file name against the direct entries of images/players only;
            // files in subfolders or differing in case count as missing.
            if (!playerGraphicsFileNames.contains(player.getPlayerImageFileName())) {
                playersWithMissingGraphics.add(player);
            }
        }

        return playersWithMissingGraphics;
    }

    /**
     * Reads all available flags for the players and compares with the given card deck.
     * Returns a list of flags which are not available
     *
     * @param assetManager
     *            the asset manager of the apk
     * @param players
     *            list of players to validate
     * @return list of nations which have no corresponding flag images
     * @throws java.io.IOException
     *             Signals that an I/O exception has occurred.
     */
    private List<Nationality> getMissingPlayerFlags(AssetManager assetManager, List<PlayerCard> players)
            throws IOException {
        String folder = "images/flags";
        String[] playerFlags = assetManager.list(folder);
        List<String> playerFlagFileNames = Arrays.asList(playerFlags);

        List<Nationality> missingFlags = new ArrayList<Nationality>();

        for (PlayerCard player : players) {
            // The flag file name is built as "flag_" plus the lower-cased nationality text plus
            // ".png"; a nationality printing as "DE" must match an asset named "flag_de.png"
            // exactly, since contains() compares case-sensitively.
            String countryCode = player.getNationality().toString().toLowerCase(Locale.ENGLISH);
            String flagFileName = "flag_" + countryCode + ".png";

            if (!playerFlagFileNames.contains(flagFileName)) {
                // A nationality is added once per player lacking its flag, so the failure message
                // can list the same nation several times.
                missingFlags.add(player.getNationality());
            }
        }

        return missingFlags;
    }
}
