/*
 * Pairs each quiz question's string resource with the attribute type it asks about. QuizManager
 * draws questions from asList and uses getType to pick which values become the options.
 */
package de.gallemex.mobile.footballdroid.base.util;

import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute;

import java.util.Arrays;
import java.util.List;

public enum QuizQuestion {
    QUESTION_ATTRIBUTE0(R.string.quiz_question_attribute0, Attribute.Type.ATTRIBUTE0),
    QUESTION_ATTRIBUTE1(R.string.quiz_question_attribute1, Attribute.Type.ATTRIBUTE1),
    QUESTION_ATTRIBUTE2(R.string.quiz_question_attribute2, Attribute.Type.ATTRIBUTE2),
    QUESTION_ATTRIBUTE3(R.string.quiz_question_attribute3, Attribute.Type.ATTRIBUTE3),
    QUESTION_ATTRIBUTE4(R.string.quiz_question_attribute4, Attribute.Type.ATTRIBUTE4),
    QUESTION_ATTRIBUTE5(R.string.quiz_question_attribute5, Attribute.Type.ATTRIBUTE5);

    private int resourceId;
    private Attribute.Type type;

    QuizQuestion(int questionResourceId, Attribute.Type forType) {
        this.resourceId = questionResourceId;
        this.type = forType;
    }

    public int getResourceId() {
        return resourceId;
    }

    public Attribute.Type getType() {
        return type;
    }

    /**
     * Arrays.asList gives a fixed-size list over a new values() array, so callers that remove
     * items must copy it first, as QuizManager does.
     */
    public static List<QuizQuestion> asList() {
        return Arrays.asList(QuizQuestion.values());
    }

    public static int size() {
        return values().length;
    }
}
