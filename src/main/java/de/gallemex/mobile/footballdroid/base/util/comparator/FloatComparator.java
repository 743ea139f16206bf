/*
 * Orders Float attributes by their values, ascending when the rule is HIGHEST and descending under
 * any other rule, by negating Float's natural comparison.
 */
package de.gallemex.mobile.footballdroid.base.util.comparator;

import de.gallemex.mobile.footballdroid.base.constants.ComparingRule;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute;

import java.util.Comparator;

public class FloatComparator implements Comparator<Attribute<Float>> {

    private final ComparingRule comparingRule;

    public FloatComparator(ComparingRule comparingRule) {
        this.comparingRule = comparingRule;
    }

    @Override
    public int compare(Attribute<Float> lhs, Attribute<Float> rhs) {
        // Float.compareTo ranks NaN above every number and -0.0 below 0.0, and these orders flip
        // too.
        int compareTo = lhs.getAttributeValue().compareTo(rhs.getAttributeValue());
        if (comparingRule != ComparingRule.HIGHEST) {
            compareTo *= -1;
        }
        return compareTo;
    }

}
