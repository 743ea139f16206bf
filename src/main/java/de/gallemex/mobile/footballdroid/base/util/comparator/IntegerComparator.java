/*
 * Orders Integer attributes by their values, ascending when the rule is HIGHEST and descending
 * under any other rule, by negating Integer's natural comparison.
 */
package de.gallemex.mobile.footballdroid.base.util.comparator;

import de.gallemex.mobile.footballdroid.base.constants.ComparingRule;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute;

import java.util.Comparator;

public class IntegerComparator implements Comparator<Attribute<Integer>> {

    private final ComparingRule comparingRule;

    public IntegerComparator(ComparingRule comparingRule) {
        this.comparingRule = comparingRule;
    }

    @Override
    public int compare(Attribute<Integer> lhs, Attribute<Integer> rhs) {
        int compareTo = lhs.getAttributeValue().compareTo(rhs.getAttributeValue());
        // Any rule other than HIGHEST, null included, negates the result, so a value of 9 sorts
        // before 3.
        if (comparingRule != ComparingRule.HIGHEST) {
            compareTo *= -1;
        }
        return compareTo;
    }

}
