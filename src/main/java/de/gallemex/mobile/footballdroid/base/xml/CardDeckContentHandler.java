/*
 * Builds a CardDeck from a SAX stream of player-card XML in two stages. As elements close,
 * endElement fills the current PlayerCard's plain fields. It also buffers each scoring attribute's
 * raw type, value and top-score flag in an AttributeState keyed by card id plus type, and turns
 * each scoringAttributeConfiguration into a comparator registered on the deck. Only at
 * endDocument, when every configuration is known wherever it appears in the file, are the buffered
 * states turned into typed Float, Integer or Date attributes on each card. The card named by the
 * root's a1CardId then becomes the deck's A1 player, and the finished deck is read through
 * getDeck.
 */
package de.gallemex.mobile.footballdroid.base.xml;

import android.annotation.SuppressLint;

import de.gallemex.mobile.footballdroid.base.constants.ComparingRule;
import de.gallemex.mobile.footballdroid.base.constants.DataType;
import de.gallemex.mobile.footballdroid.base.container.AttributeConfiguration;
import de.gallemex.mobile.footballdroid.base.data.CardDeck;
import de.gallemex.mobile.footballdroid.base.data.Nationality;
import de.gallemex.mobile.footballdroid.base.data.PlayerCard;
import de.gallemex.mobile.footballdroid.base.data.Position;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute;
import de.gallemex.mobile.footballdroid.base.data.attribute.DateAttribute;
import de.gallemex.mobile.footballdroid.base.data.attribute.FloatAttribute;
import de.gallemex.mobile.footballdroid.base.data.attribute.IntegerAttribute;
import de.gallemex.mobile.footballdroid.base.util.comparator.DateComparator;
import de.gallemex.mobile.footballdroid.base.util.comparator.FloatComparator;
import de.gallemex.mobile.footballdroid.base.util.comparator.IntegerComparator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Content handler for xml player deck asset.
 */
public class CardDeckContentHandler extends DefaultHandler {

    /**
     * Pattern to use for dates provided in xml.
     */
    private static final String DATE_PATTERN = "dd.MM.yyyy";

    /**
     * Simple date format instance.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN);

    /**
     * Filled as cards and comparators arrive; getDeck returns this instance.
     */
    private CardDeck deck = new CardDeck();
    /**
     * Non-null only between a playerCard start and its end tag; while it is null, endElement skips
     * card fields and attribute states.
     */
    private PlayerCard player;
    private String elementContent;
    /**
     * Replaced at every start tag, so at a parent's end tag it holds only text that followed the
     * last child's start; only leaf values are used.
     */
    private StringBuilder contentBuilder;
    /**
     * Lets the check in startElement reject a second playerCards element with a SAXException.
     */
    private boolean a1IdSet = false;
    private Integer a1Id;
    private AttributeConfiguration attributeConfiguration;
    /**
     * Replaced at each scoringAttribute start and never cleared; it only takes effect while a card
     * is open.
     */
    private AttributeState attributeState;
    /**
     * Holds the last configuration read for each attribute type; endDocument uses it to choose
     * each value's datatype.
     */
    private Map<Attribute.Type, AttributeConfiguration> mapOfAttributeConfigurations = new HashMap<>();
    /**
     * The key is the card id followed by the type's string form, e.g. id 7 and a type printing as
     * T give "7T"; a repeated key keeps the last state.
     */
    private Map<String, AttributeState> attributeStates = new HashMap<>();


    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        elementContent = "";
        contentBuilder = new StringBuilder();

        if ("playerCard".equals(localName)) {
            player = new PlayerCard();
        } else if ("scoringAttribute".equals(localName)) {
            attributeState = new AttributeState();
        } else if ("scoringAttributeConfiguration".equals(localName)) {
            attributeConfiguration = new AttributeConfiguration();
        }
        if ("playerCards".equals(localName)) {
            // set a1Id from this tag; it may only appear once
            a1Id = Integer.parseInt(attributes.getValue("a1CardId"));
            if (a1IdSet) {
                throw new SAXException("Wrong a1 attribute");
            } else {
                a1IdSet = true;
            }
        }
    }


    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // gets called whenever the parser is on its way through element content
        if (contentBuilder != null) {
            contentBuilder.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // we are on the way up after walking the content ...
        // so we try to assign things
        elementContent = contentBuilder.toString();

//
// here we parse each PlayerCard in the xml file
//
        if (player != null) {
            if ("playerCard".equals(localName)) {
                deck.addPlayer(player);
                // card is parsed...  so not our "current" player anymore
                player = null;
            } else if ("id".equals(localName)) {
                // Must be a decimal integer, and it must close before the card's scoringAttribute
                // elements, because their keys read the id at that point.
                player.setId(Integer.parseInt(elementContent));
            } else if ("name".equals(localName)) {
                player.setName(elementContent);
            } else if ("shirtNumber".equals(localName)) {
                player.setNumber(Integer.parseInt(elementContent));
            } else if ("imageFileName".equals(localName)) {
                player.setPlayerImageFileName(elementContent);
            } else if ("nationality".equals(localName)) {
                // valueOf needs the exact enum constant name; any other text throws
                // IllegalArgumentException out of the parse.
                player.setNationality(Nationality.valueOf(elementContent));
            } else if ("position".equals(localName)) {
                player.setPosition(Position.valueOf(elementContent));
            } else if ("cardPack".equals(localName)) {
                player.setCardPackId(elementContent);
            }

//
// here we parse the AttributeState for a player
//
            if (attributeState != null) {
                // Stored at the end tag, after this attribute's type, value and topScore have been
                // read.
                if ("scoringAttribute".equals(localName)) {
                    String key = player.getId() + attributeState.getType().toString();
                    attributeStates.put(key, attributeState);
                } else if ("type".equals(localName)) {
                    attributeState.setType(Attribute.Type.fromString(elementContent));
                } else if ("value".equals(localName)) {
                    attributeState.setValue(elementContent);
                } else if ("topScore".equals(localName)) {
                    // parseBoolean gives true only for "true" in any letter case; any other text,
                    // including empty, gives false.
                    attributeState.setTopScore(Boolean.parseBoolean(elementContent));
                }
            }
        }

//
// here we parse the configuration for the attributes within a tag
//
        if (attributeConfiguration != null) {
            if ("scoringAttributeConfiguration".equals(localName)) {
                // we have the full configuration

                Comparator comparator;
                // The datatype decides how values of this type are compared; any other datatype,
                // or none, raises IllegalArgumentException rather than a SAXException.
                if (attributeConfiguration.getDatatype() == DataType.DATE) {
                    comparator = new DateComparator(attributeConfiguration.getComparingRule());
                } else if (attributeConfiguration.getDatatype() == DataType.FLOAT) {
                    comparator = new FloatComparator(attributeConfiguration.getComparingRule());
                } else if (attributeConfiguration.getDatatype() == DataType.NUMBER) {
                    comparator = new IntegerComparator(attributeConfiguration.getComparingRule());
                } else {
                    throw new IllegalArgumentException("Unknown type: " + attributeConfiguration.getDatatype());
                }

                deck.addAttributeComparator(attributeConfiguration.getType(), comparator);
                mapOfAttributeConfigurations.put(attributeConfiguration.getType(), attributeConfiguration);
                // Clearing it keeps later type elements from overwriting a finished configuration.
                attributeConfiguration = null;
            } else if ("type".equals(localName)) {
                attributeConfiguration.setType(Attribute.Type.fromString(elementContent));
            } else if ("comparingRule".equals(localName)) {
                attributeConfiguration.setComparingRule(ComparingRule.fromString(elementContent));
            } else if ("datatype".equals(localName)) {
                attributeConfiguration.setDatatype(DataType.fromString(elementContent));
            }
        }

    }

    @Override
    public void endDocument() throws SAXException {
        try {

//
// here we fill every attribute for every player
//

            for (PlayerCard p : deck.getPlayers()) {
                // Each card needs a scoringAttribute for every Attribute.Type, and each type needs
                // a configuration, because both lookups are used without a null check.
                for (Attribute.Type type : Attribute.Type.values()) {
                    String key = p.getId() + type.toString();
                    AttributeState attributeState = attributeStates.get(key);
                    // Looked up by the state's own type, which came from the same type element
                    // that built the key.
                    AttributeConfiguration attributeConfiguration = mapOfAttributeConfigurations.get(attributeState.getType());
                    if (attributeConfiguration.getDatatype() == DataType.FLOAT) {
                        FloatAttribute floatAttribute = new FloatAttribute();
                        floatAttribute.setAttributeType(attributeConfiguration.getType());
                        floatAttribute.setAttributeValue(Float.parseFloat(attributeState.getValue()));
                        floatAttribute.setTopScore(attributeState.isTopScore());
                        floatAttribute.setComparingRule(attributeConfiguration.getComparingRule());
                        p.setAttribute(floatAttribute);
                    } else if (attributeConfiguration.getDatatype() == DataType.NUMBER) {
                        IntegerAttribute integerAttribute = new IntegerAttribute();
                        integerAttribute.setAttributeType(attributeState.getType());
                        integerAttribute.setAttributeValue(Integer.parseInt(attributeState.getValue()));
                        integerAttribute.setTopScore(attributeState.isTopScore());
                        integerAttribute.setComparingRule(attributeConfiguration.getComparingRule());
                        p.setAttribute(integerAttribute);
                    } else if (attributeConfiguration.getDatatype() == DataType.DATE) {
                        DateAttribute dateAttribute = new DateAttribute();
                        dateAttribute.setAttributeType(attributeState.getType());
                        // Text must match dd.MM.yyyy; anything else throws ParseException.
                        dateAttribute.setAttributeValue(simpleDateFormat.parse(attributeState.getValue()));
                        dateAttribute.setTopScore(attributeState.isTopScore());
                        dateAttribute.setComparingRule(attributeConfiguration.getComparingRule());
                        p.setAttribute(dateAttribute);
                    }

                }
            }
        } catch (ParseException e) {
            // The try encloses both loops, so one unparsable date stops filling attributes for
            // every remaining card, while the A1 lookup below still runs.
            e.printStackTrace();
        }

        // a1Id stays null only when no playerCards element was seen.
        if (a1Id == null) {
            throw new SAXException("missing mandatory attribute <playerCards a1CardId=\"...\"/>");
        }

        for (PlayerCard p : deck.getPlayers()) {
            // Takes the first card whose id equals a1Id; if none matches, this method sets no A1
            // player.
            if (p.getId() == a1Id) {
                deck.setA1Player(p);
                break;
            }
        }
    }


    /**
     * Get the content of the xml file.
     *
     * @return a valid instance of a card deck.
     */
    public CardDeck getDeck() {
        // Complete only after the parser has delivered endDocument.
        return deck;
    }

    /**
     * Helper class to store the particular state of one attribute up to the point where the
     * player card is known.
     */
    public class AttributeState {

        /**
         * Values stay raw text because the datatype needed to convert them is resolved only in
         * endDocument.
         */
        private Attribute.Type type;
        private String value;
        private boolean topScore;

        public Attribute.Type getType() {
            return type;
        }

        public void setType(Attribute.Type type) {
            this.type = type;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public boolean isTopScore() {
            return topScore;
        }

        public void setTopScore(boolean topScore) {
            this.topScore = topScore;
        }
    }
}
