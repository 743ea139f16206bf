/*
 * Runs a complete quiz from QuizManager against the application's real card data under
 * Robolectric. The first test walks the items with current and next until next returns null,
 * checking each item's options and that exactly one option counts as correct. The second test
 * checks that an item can be written with Java serialization.
 */
package de.gallemex.mobile.footballdroid.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.gallemex.mobile.footballdroid.base.FootballdroidApplication;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuizManagerTest {

    @Test
    public void eachItemOffersThreeDistinctOptionsHoldingTheRightOne() {
        FootballdroidApplication app = (FootballdroidApplication) RuntimeEnvironment.getApplication();
        QuizManager quiz = new QuizManager();
        quiz.onCreate(app);
        quiz.onStart();

        int items = 0;
        // The counter rises in the update step together with next, so every visited item is
        // counted, including the last one before next returns null; 14 items are expected in all.
        for (QuizManager.QuizItem item = quiz.current(); item != null; item = quiz.next(), items++) {
            // Putting the option values into a set removes duplicates, so a size of 3 means three
            // different attributes.
            assertEquals(3, new HashSet<>(item.getOptions().values()).size());
            Attribute right = item.getPlayerCard().getAttributeByType(item.getQuestion().getType());
            assertTrue(item.getOptions().containsValue(right));
            int correct = 0;
            for (QuizOption option : QuizOption.values()) {
                // isOptionCorrect is asked about every QuizOption for the current item, and
                // exactly one must answer true.
                correct += quiz.isOptionCorrect(option) ? 1 : 0;
            }
            assertEquals(1, correct);
        }
        assertEquals(14, items);
    }

    @Test
    public void aQuizItemCanBeSavedAsTheQuizScreenHandsItOn() throws Exception {
        QuizManager quiz = new QuizManager();
        quiz.onCreate((FootballdroidApplication) RuntimeEnvironment.getApplication());
        quiz.onStart();

        // writeObject throws NotSerializableException if any field of the item cannot be
        // serialized, which fails the test through its throws clause.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(quiz.current());
    }
}
