/*
 * Picks the attribute type the computer plays by preferring attributes flagged as top score on the
 * opponent's card. With no types selected yet it takes the first top-score attribute in the card's
 * iteration order, or a random type when there is none. With types selected, it takes the first
 * top-score attribute whose type is not yet selected, or else the first unselected type in enum
 * order.
 */
package de.gallemex.mobile.footballdroid.base.util.gameki;

import android.util.Log;

import de.gallemex.mobile.footballdroid.base.container.GameManagement;
import de.gallemex.mobile.footballdroid.base.data.CardDeck;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HardKiInstance extends GameKiInstance {

    private static final String TAG = HardKiInstance.class.getSimpleName();

    @Override
    public Attribute.Type getComparativeValue(GameManagement gameManagement, CardDeck cardDeck) {

        // The opponent's card is looked up in the deck by id, and its attributes are searched in
        // the collection's iteration order.
        Collection<Attribute> searchList = cardDeck
                .getPlayerCardFromId(gameManagement.getOpponentPlayerCardId())
                .getAttributes();

        Attribute.Type comparativeValue = null;

        if (!gameManagement.getSelectedAttributes().isEmpty()) {
            List<Attribute.Type> listSelectedAttribute = gameManagement.getSelectedAttributes();
            // Gathers every top-score attribute first, so that already selected ones can be
            // skipped in favor of the next top-score attribute.
            List<Attribute> attrTopScoreList = getAllTopScore(searchList);
            Attribute.Type topScoreAttribute = filterOneTopScoreAttribute(attrTopScoreList, listSelectedAttribute);

            if (topScoreAttribute == null) {
                // No unselected top score exists, so the first unselected type in declaration
                // order is used; if every type is selected, null is returned.
                for (Attribute.Type attribute : Attribute.Type.values()) {
                    if (!listSelectedAttribute.contains(attribute)) {
                        comparativeValue = attribute;
                        break;
                    }
                }
            } else {
                comparativeValue = topScoreAttribute;
            }
        } else {
            Attribute attrTopScore = getOneTopScore(searchList);

            if (attrTopScore != null) {
                comparativeValue = attrTopScore.getAttributeType();
            } else {
                // if no top score could be found, we need to randomize
                comparativeValue = getRandomizeAttributeType();
            }
        }

        Log.d(TAG, "getComparativeValue() - comparativeValue=" + comparativeValue);
        return comparativeValue;
    }

    /**
     * Returns the type of the first attribute in list order that is not selected, or null when the
     * list is empty or all of its types are taken.
     */
    private static Attribute.Type filterOneTopScoreAttribute(List<Attribute> attrTopScoreList,
                                                        List<Attribute.Type> selectedAttribute) {
        Attribute.Type comparativeValue = null;
        for (Attribute attr : attrTopScoreList) {
            if (!selectedAttribute.contains(attr.getAttributeType())) {
                comparativeValue = attr.getAttributeType();
                break;
            }
        }
        return comparativeValue;
    }

    /**
     * Keeps the search order, which decides which top score filterOneTopScoreAttribute picks.
     */
    private static List<Attribute> getAllTopScore(Collection<Attribute> searchList) {
        List<Attribute> allTopScoreAttributes = new ArrayList<>();
        for (Attribute attr : searchList) {
            if (attr.isTopScore()) {
                allTopScoreAttributes.add(attr);
            }
        }
        return allTopScoreAttributes;
    }

    /**
     * Returns the first top-score attribute, or null when there is none, which the caller turns
     * into a random pick.
     */
    private static Attribute getOneTopScore(Collection<Attribute> searchList) {
        for (Attribute attribute : searchList) {
            if (attribute.isTopScore()) {
                return attribute;
            }
        }
        return null;
    }

}
