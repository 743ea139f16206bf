package de.gallemex.mobile.footballdroid.base.data.attribute;

import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.constants.ComparingRule;

import java.util.Locale;

/**
 * Abstraction of a concrete attribute.
 */
public interface Attribute<T> {

    public enum Type {
        /**
         * Constant order and names must stay in step with fromString below.
         */
        ATTRIBUTE0(R.string.player_attribute_attribute0),
        ATTRIBUTE1(R.string.player_attribute_attribute1),
        ATTRIBUTE2(R.string.player_attribute_attribute2),
        ATTRIBUTE3(R.string.player_attribute_attribute3),
        ATTRIBUTE4(R.string.player_attribute_attribute4),
        ATTRIBUTE5(R.string.player_attribute_attribute5);

        private int stringResourceId;


        Type(int stringResourceId) {
            this.stringResourceId = stringResourceId;
        }


        /**
         * Return the string resource Id of the attribute type
         *
         * @return an resource id pointing to the full name of the attribute type.
         */
        public int getStringResourceId() {
            return stringResourceId;
        }


        /**
         * Parses an attribute name into its attribute type.
         *
         * @param argument attribute name, compared case-insensitively
         * @return Attribute type enumeration
         * @throws IllegalArgumentException if the name is unknown
         */
        public static Type fromString(String argument) {
            Type retVal = null;
            // A null argument throws NullPointerException before any comparison. Lowercasing with
            // a fixed locale keeps "ATTRIBUTE1" mapping the same on any device locale.
            if ("attribute0".equals(argument.toLowerCase(Locale.GERMAN))) {
                retVal = ATTRIBUTE0;
            } else if ("attribute1".equals(argument.toLowerCase(Locale.GERMAN))) {
                retVal = ATTRIBUTE1;
            } else if ("attribute2".equals(argument.toLowerCase(Locale.GERMAN))) {
                retVal = ATTRIBUTE2;
            } else if ("attribute3".equals(argument.toLowerCase(Locale.GERMAN))) {
                retVal = ATTRIBUTE3;
            } else if ("attribute4".equals(argument.toLowerCase(Locale.GERMAN))) {
                retVal = ATTRIBUTE4;
            } else if ("attribute5".equals(argument.toLowerCase(Locale.GERMAN))) {
                retVal = ATTRIBUTE5;
            } else {
                // Never returns null; an unknown name always throws.
                throw new IllegalArgumentException("Unknown argument: " + argument);
            }

            return retVal;
        }
    }


    /**
     * @return The value itself.
     */
    public T getAttributeValue();

    /**
     * @return The type of the attribute.
     */
    public Type getAttributeType();

    /**
     * @return get comparing rule
     */
    public ComparingRule getComparingRule();

    /**
     * @return true if it's a top score card for this attribute.
     */
    public boolean isTopScore();

    /**
     * @return a string representation of the attribute.
     */
    public String getStringRepresentation();


    /**
     * @return true, if the value is 0.
     */
    public boolean isZeroValue();

}
