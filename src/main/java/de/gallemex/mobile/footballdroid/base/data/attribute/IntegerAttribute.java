/*
 * Integer-valued attribute with a settable type, comparing rule and top-score flag. Equality,
 * hashing and text output are taken from the value alone.
 */
package de.gallemex.mobile.footballdroid.base.data.attribute;

import de.gallemex.mobile.footballdroid.base.constants.ComparingRule;

import java.io.Serializable;

public class IntegerAttribute implements Attribute<Integer>, Serializable  {


    private Type attributeType;

    /**
     * Boxed and null until setAttributeValue; the string output, zero test, equals and hashCode
     * need it set first.
     */
    private Integer attributeValue;


    private ComparingRule comparingRule;


    private boolean topScore;


    public void setAttributeType(Type attributeType) {
        this.attributeType = attributeType;
    }


    public void setAttributeValue(Integer attributeValue) {
        this.attributeValue = attributeValue;

    }


    @Override
    public Integer getAttributeValue() {
        return this.attributeValue;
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
        return this.comparingRule;
    }


    @Override
    public boolean isTopScore() {
        return this.topScore;
    }


    public void setTopScore(boolean isTopScore) {
        this.topScore = isTopScore;
    }


    @Override
    public String getStringRepresentation() {
        // Plain decimal text of the value, so 42 gives "42" and -3 gives "-3".
        return this.getAttributeValue().toString();
    }


    @Override
    public boolean isZeroValue() {
        // Unboxes and compares numerically with 0.
        return this.attributeValue == 0;
    }

    @Override
    public String toString() {
        return this.getStringRepresentation();
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IntegerAttribute that = (IntegerAttribute) o;

        // Compares values only, so attributes of different types holding the same number are
        // equal; the comparing rule and top-score flag are ignored as well.
        return this.attributeValue.equals(that.attributeValue);
    }


    @Override
    public int hashCode() {
        // Integer.hashCode is the value itself, so 42 hashes to 42.
        return attributeValue.hashCode();
    }

}
