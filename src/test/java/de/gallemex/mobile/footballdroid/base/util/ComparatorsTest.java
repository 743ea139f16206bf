/*
 * Checks the attribute comparators and the version check with plain values, without Robolectric.
 * Each comparator takes a ComparingRule: under HIGHEST the larger value compares as 1, SMALLEST
 * flips that sign, and equal values give 0. The version check maps two nullable numbers to a
 * VersionCheckResult.
 */
package de.gallemex.mobile.footballdroid.base.util;

import static org.junit.Assert.assertEquals;

import de.gallemex.mobile.footballdroid.base.constants.ComparingRule;
import de.gallemex.mobile.footballdroid.base.data.attribute.DateAttribute;
import de.gallemex.mobile.footballdroid.base.data.attribute.FloatAttribute;
import de.gallemex.mobile.footballdroid.base.data.attribute.IntegerAttribute;
import de.gallemex.mobile.footballdroid.base.util.VersionComparator.VersionCheckResult;
import de.gallemex.mobile.footballdroid.base.util.comparator.DateComparator;
import de.gallemex.mobile.footballdroid.base.util.comparator.FloatComparator;
import de.gallemex.mobile.footballdroid.base.util.comparator.IntegerComparator;

import java.util.Date;

import org.junit.Test;

public class ComparatorsTest {

    @Test
    public void highestLetsTheHigherValueWinAndSmallestTheSmallerOne() {
        IntegerAttribute five = new IntegerAttribute();
        five.setAttributeValue(5);
        IntegerAttribute three = new IntegerAttribute();
        three.setAttributeValue(3);
        // The same pair, 5 against 3, gives 1 under HIGHEST and -1 under SMALLEST, so only the
        // rule decides the sign.
        assertEquals(1, new IntegerComparator(ComparingRule.HIGHEST).compare(five, three));
        assertEquals(-1, new IntegerComparator(ComparingRule.SMALLEST).compare(five, three));

        FloatAttribute tall = new FloatAttribute();
        tall.setAttributeValue(1.92f);
        FloatAttribute small = new FloatAttribute();
        small.setAttributeValue(1.71f);
        assertEquals(1, new FloatComparator(ComparingRule.HIGHEST).compare(tall, small));
        assertEquals(-1, new FloatComparator(ComparingRule.SMALLEST).compare(tall, small));

        DateAttribute later = new DateAttribute();
        // Only the order of the two millisecond values matters here: the first is the larger, so
        // it counts as the higher value.
        later.setAttributeValue(new Date(2000000000000L));
        DateAttribute earlier = new DateAttribute();
        earlier.setAttributeValue(new Date(1000000000000L));
        assertEquals(1, new DateComparator(ComparingRule.HIGHEST).compare(later, earlier));
        assertEquals(-1, new DateComparator(ComparingRule.SMALLEST).compare(later, earlier));
        // An attribute compared with itself gives 0.
        assertEquals(0, new DateComparator(ComparingRule.SMALLEST).compare(later, later));
    }

    @Test
    public void versionsCompareWithoutTheirBuildNumber() {
        // 1110 and 1150 are expected to be compatible. In the incompatible pairs the result names
        // the side with the lower value: USER when it is the first argument (1110 against 1200),
        // OPPONENT when it is the second (1210 against 1100).
        assertEquals(VersionCheckResult.COMPATIBLE, VersionComparator.compareVersions(1110, 1150));
        assertEquals(VersionCheckResult.USER, VersionComparator.compareVersions(1110, 1200));
        assertEquals(VersionCheckResult.OPPONENT, VersionComparator.compareVersions(1210, 1100));
        // Two nulls count as compatible, but a number against null gives ERROR.
        assertEquals(VersionCheckResult.COMPATIBLE, VersionComparator.compareVersions(null, null));
        assertEquals(VersionCheckResult.ERROR, VersionComparator.compareVersions(1100, null));
    }
}
