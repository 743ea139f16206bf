/*
 * Answer slots of a quiz item; size() sets how many answers appear.
 */
package de.gallemex.mobile.footballdroid.base.util;

public enum QuizOption {
    OPTION0,
    OPTION1,
    OPTION2;

    public static int size() {
        return values().length;
    }
}
