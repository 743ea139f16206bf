/*
 * Orders Date attributes by their values, ascending when the rule is HIGHEST and descending under
 * any other rule, by flipping the sign of Date's natural comparison.
 */
package de.gallemex.mobile.footballdroid.base.util.comparator;

import de.gallemex.mobile.footballdroid.base.constants.ComparingRule;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute;

import java.util.Comparator;
import java.util.Date;

public class DateComparator implements Comparator<Attribute<Date>> {

    private final ComparingRule comparingRule;

    public DateComparator(ComparingRule comparingRule) {
        this.comparingRule = comparingRule;
    }

    @Override
    public int compare(Attribute<Date> lhs, Attribute<Date> rhs) {
        int compareTo = lhs.getAttributeValue().compareTo(rhs.getAttributeValue());
        // Any rule other than HIGHEST, null included, negates the result, so later dates then sort
        // first.
        if (comparingRule != ComparingRule.HIGHEST) {
            compareTo *= -1;
        }
        return compareTo;
    }

}
