/*
 * Picks the attribute type the computer plays from the opponent's card. It drops types already in
 * the selected list, shuffles the rest, and prefers a type whose value on that card is nonzero.
 * When every remaining attribute is zero it falls back to any remaining type and logs a warning.
 */
package de.gallemex.mobile.footballdroid.base.util.gameki;

import android.util.Log;

import de.gallemex.mobile.footballdroid.base.container.GameManagement;
import de.gallemex.mobile.footballdroid.base.data.CardDeck;
import de.gallemex.mobile.footballdroid.base.data.PlayerCard;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BeatTheBossKiInstance extends GameKiInstance {

    private static final String TAG = BeatTheBossKiInstance.class.getSimpleName();

    @Override
    public Attribute.Type getComparativeValue(GameManagement gameManagement, CardDeck cardDeck) {

        PlayerCard playerCard = cardDeck.getPlayerCardFromId(gameManagement.getOpponentPlayerCardId());
        List<Attribute> filteredPlayerAttributeList = new ArrayList<>();

        // With no selection yet, every attribute of the card stays a candidate.
        if (!gameManagement.getSelectedAttributes().isEmpty()) {
            for (Attribute attribute : playerCard.getAttributes()) {
                if (!gameManagement.getSelectedAttributes().contains(attribute.getAttributeType())) {
                    filteredPlayerAttributeList.add(attribute);
                }
            }
        } else {
            filteredPlayerAttributeList = new ArrayList<>(playerCard.getAttributes());
        }

        Attribute.Type noneZeroComparativeValue = null;
        Attribute.Type anyComparativeValue = null;

        // Shuffling randomizes the pick: the loop keeps the last nonzero type it visits, which
        // after the shuffle is a random one among the nonzero types.
        Collections.shuffle(filteredPlayerAttributeList);
        for (Attribute attribute : filteredPlayerAttributeList) {

            // Holds the first shuffled type, and is returned only when no candidate has a nonzero
            // value.
            if (anyComparativeValue == null) {
                anyComparativeValue = attribute.getAttributeType();
            }

            if (!playerCard.getAttributeByType(attribute.getAttributeType()).isZeroValue()) {
                noneZeroComparativeValue = attribute.getAttributeType();
            }
        }

        if (noneZeroComparativeValue == null) {
            Log.w(TAG, "getComparativeValue() - Could not find a none-zero-value, will return any value. Player " +
                    "card is: " + playerCard);
        } else {
            anyComparativeValue = noneZeroComparativeValue;
        }

        // If the filtered list is empty, both values stay null and null is returned after the
        // warning.
        return anyComparativeValue;
    }

}
