/*
 * Chooses an attribute type without looking at any card. With nothing selected yet it picks a
 * random type; otherwise it takes the first type, in enum declaration order, that is not already
 * selected.
 */
package de.gallemex.mobile.footballdroid.base.util.gameki;

import android.util.Log;

import de.gallemex.mobile.footballdroid.base.container.GameManagement;
import de.gallemex.mobile.footballdroid.base.data.CardDeck;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute;

import java.util.List;

public class EasyKiInstance extends GameKiInstance {

    private static final String TAG = EasyKiInstance.class.getSimpleName();

    @Override
    public Attribute.Type getComparativeValue(GameManagement gameManagement, CardDeck ignored) {

        Attribute.Type comparativeValue = null;

        if (!gameManagement.getSelectedAttributes().isEmpty()) {
            List<Attribute.Type> listSelectedAttribute = gameManagement.getSelectedAttributes();
            // Declaration order makes this pick fixed: if only the first type is selected, the
            // second one is returned. If every type is selected, null is returned.
            for (Attribute.Type attribute : Attribute.Type.values()) {
                if (!listSelectedAttribute.contains(attribute)) {
                    comparativeValue = attribute;
                    break;
                }
            }
        } else {
            comparativeValue = getRandomizeAttributeType();
        }

        Log.d(TAG, "getComparativeValue() - comparativeValue=" + comparativeValue);
        return comparativeValue;
    }

}
