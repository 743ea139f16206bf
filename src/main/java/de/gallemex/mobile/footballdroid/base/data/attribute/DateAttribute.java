/*
 * Date-valued attribute that keeps the date as epoch milliseconds and caches its dd.MM.yyyy text
 * when the value is set. Type, comparing rule and top-score flag are plain settable fields.
 * Equality and hashing depend on the millisecond value only.
 */
package de.gallemex.mobile.footballdroid.base.data.attribute;

import android.annotation.SuppressLint;

import de.gallemex.mobile.footballdroid.base.constants.ComparingRule;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateAttribute implements Attribute<Date>, Serializable {


    private Type attributeType;

    /**
     * Before setAttributeValue this is 0 and reportDate is null.
     */
    private long attributeValue;


    private String reportDate;

    private ComparingRule comparingRule;


    private boolean topScore;


    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "dd.MM.yyyy");

    public void setAttributeType(Type attributeType) {
        this.attributeType = attributeType;
    }


    public void setAttributeValue(Date attributeValue) {
        // A null date throws here, before either field changes.
        this.attributeValue = attributeValue.getTime();
        // Cached so getStringRepresentation just returns it; day and month are zero-padded and the
        // year has four digits.
        this.reportDate = this.dateFormat.format(attributeValue);
    }


    @Override
    public Date getAttributeValue() {
        // A new Date on each call, so callers cannot alter the stored value.
        return new Date(this.attributeValue);
    }


    @Override
    public Type getAttributeType() {
        return this.attributeType;
    }


    public void setComparingRule(ComparingRule comparingRule) {
        this.comparingRule = comparingRule;
    }


    @Override
    public ComparingRule getComparingRule() {
        return comparingRule;
    }


    @Override
    public boolean isTopScore() {
        return this.topScore;
    }


    public void setTopScore(boolean topScore) {
        this.topScore = topScore;
    }


    @Override
    public String getStringRepresentation() {
        return this.reportDate;
    }


    @Override
    public boolean isZeroValue() {
        // A date never counts as zero, even at epoch 0.
        return false;
    }


    @Override
    public String toString() {
        return this.getStringRepresentation();
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DateAttribute that = (DateAttribute) o;

        // Type, rule and top-score flag are ignored, so attributes of different types holding the
        // same instant are equal.
        if (attributeValue != that.attributeValue) return false;

        return true;

    }


    @Override
    public int hashCode() {
        return Long.valueOf(this.attributeValue).hashCode();
    }

}
