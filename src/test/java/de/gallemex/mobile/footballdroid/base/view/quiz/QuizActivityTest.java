/*
 * Plays the quiz screen, opened from the start screen's quiz button by a user whose inventory
 * holds the quiz item. The right answer is worked out from the screen alone. The shown card is
 * found by name in the application's deck, and the question text is matched against each
 * QuizQuestion formatted with that name. The option whose text equals the card's value for that
 * question's attribute is right. Each answer opens the dialog tagged quizDialog, whose title names
 * the outcome, and closing it moves to the next card or ends the quiz. Tests cover the start
 * state, right and wrong answers, losing all three lives, answering all 14 cards, and the menu.
 */
package de.gallemex.mobile.footballdroid.base.view.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import de.gallemex.mobile.footballdroid.base.FootballdroidApplication;
import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.data.PlayerCard;
import de.gallemex.mobile.footballdroid.base.host.LaunchApp;
import de.gallemex.mobile.footballdroid.base.util.QuizQuestion;
import de.gallemex.mobile.footballdroid.base.util.iab.IabTestTools;
import de.gallemex.mobile.footballdroid.base.util.iab.Inventory;
import de.gallemex.mobile.footballdroid.base.view.shop.ShopItem;
import de.gallemex.mobile.footballdroid.base.view.start.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {

    /** The user owns the 14 cards of the default pack, one quiz card each. */
    private static final int CARDS = 14;
    /**
     * The three answer buttons; wrongOption chooses between the first two.
     */
    private static final int[] OPTIONS = {R.id.quizOption0, R.id.quizOption1, R.id.quizOption2};

    private FootballdroidApplication app;
    private StartActivity start;
    /**
     * Set by openQuiz; every other helper reads it, so each test calls openQuiz first.
     */
    private QuizActivity quiz;

    @Before
    public void setUp() {
        LaunchApp.registerSounds();
        // Only created, which is enough for its quiz button to start the next activity.
        start = Robolectric.buildActivity(StartActivity.class).create().get();
        app = FootballdroidApplication.get(start);
        // A fresh inventory holding only the quiz purchase replaces the application's, so the quiz
        // button opens the quiz, as openQuiz checks.
        Inventory inventory = IabTestTools.createEmptyInventory();
        inventory.addPurchase(IabTestTools.createPurchase(app, ShopItem.getSku(app, ShopItem.QZ), ""));
        app.setInventory(inventory);
    }

    /** Opens the quiz with the start screen's quiz button, as a user owning the quiz does. */
    private void openQuiz() {
        start.findViewById(R.id.buttonQuiz).performClick();
        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), opened.getComponent().getClassName());
        // Built from the intent that the start screen sent.
        quiz = Robolectric.buildActivity(QuizActivity.class, opened).setup().get();
        idle();
    }

    /** Idles the main looper and runs the pending fragment transactions. */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Pending fragment work runs too, so the quiz dialog can be found by tag right after an
        // answer or a close.
        quiz.getFragmentManager().executePendingTransactions();
    }

    private String dialogTitle() {
        DialogFragment dialog = (DialogFragment) quiz.getFragmentManager().findFragmentByTag("quizDialog");
        // The title is read from the dialog's own view, not from the activity's layout.
        return ((TextView) dialog.getDialog().findViewById(R.id.dialog_title)).getText().toString();
    }

    private void closeDialog() {
        DialogFragment dialog = (DialogFragment) quiz.getFragmentManager().findFragmentByTag("quizDialog");
        dialog.getDialog().findViewById(R.id.dialogButton).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) quiz.findViewById(id)).getText().toString();
    }

    private PlayerCard shownCard() {
        // Returns the first card in the deck whose name equals the shown name, and throws when
        // none does.
        for (PlayerCard card : app.getCardDeck().getPlayers()) {
            if (card.getName().equals(text(R.id.textViewCardPlayerName))) {
                return card;
            }
        }
        throw new AssertionError("no card named " + text(R.id.textViewCardPlayerName));
    }

    /** The option showing the shown card's value for the asked attribute, learned from the screen alone. */
    private int rightOption() {
        PlayerCard card = shownCard();
        String question = text(R.id.quizQuestion);
        for (QuizQuestion q : QuizQuestion.values()) {
            // Each question string, formatted with the card's name, is compared with the shown
            // question until one matches.
            if (app.getString(q.getResourceId(), card.getName()).equals(question)) {
                // The right text is the card's own value for that question's attribute, compared
                // exactly with each option's text.
                String right = card.getAttributeByType(q.getType()).getStringRepresentation();
                for (int option : OPTIONS) {
                    if (text(option).equals(right)) {
                        return option;
                    }
                }
            }
        }
        // Reached when no question matches or no option shows the card's value.
        throw new AssertionError("no option holds the answer to: " + question);
    }

    private int wrongOption() {
        // If the right answer is option 0 this returns option 1, otherwise option 0, so it never
        // returns the right one.
        return rightOption() == OPTIONS[0] ? OPTIONS[1] : OPTIONS[0];
    }

    private void answer(int option) {
        quiz.findViewById(option).performClick();
        idle();
    }

    private boolean life(int id) {
        // The counter of a remaining life is enabled; lost lives are disabled from the last
        // counter down.
        return quiz.findViewById(id).isEnabled();
    }

    @Test
    public void itStartsAtRoundOneWithThreeLivesAndARightAnswerLeadsToTheNextCard() {
        openQuiz();
        assertEquals(app.getString(R.string.quiz_dialog_start_heading), dialogTitle());
        assertEquals("1", text(R.id.roundCounter));
        assertTrue(life(R.id.quizLivesCounter0) && life(R.id.quizLivesCounter1) && life(R.id.quizLivesCounter2));
        // The card asked about is one the user owns.
        assertTrue(app.owningPlayerCard(shownCard()));
        for (int option : OPTIONS) {
            assertFalse(text(option).isEmpty());
        }
        closeDialog();
        String firstCard = text(R.id.textViewCardPlayerName);

        answer(rightOption());
        assertEquals(app.getString(R.string.quiz_dialog_roundwon_heading), dialogTitle());
        closeDialog();

        // A right answer moves on to another card and to round 2 without costing a life.
        assertNotEquals(firstCard, text(R.id.textViewCardPlayerName));
        assertEquals("2", text(R.id.roundCounter));
        assertTrue(life(R.id.quizLivesCounter2));
    }

    @Test
    public void aWrongAnswerCostsALife() {
        openQuiz();
        closeDialog();
        String firstCard = text(R.id.textViewCardPlayerName);

        answer(wrongOption());
        assertEquals(app.getString(R.string.quiz_dialog_roundlost_heading), dialogTitle());
        // One wrong answer disables counter 2 and leaves counter 1 on.
        assertTrue(life(R.id.quizLivesCounter1));
        assertFalse(life(R.id.quizLivesCounter2));
        closeDialog();

        assertNotEquals(firstCard, text(R.id.textViewCardPlayerName));
        assertFalse(quiz.isFinishing());
    }

    @Test
    public void losingTheLastLifeEndsTheQuiz() {
        openQuiz();
        closeDialog();
        answer(wrongOption());
        closeDialog();
        answer(wrongOption());
        closeDialog();

        // The third wrong answer takes the last life, and the title says the game is lost, not
        // just the round.
        answer(wrongOption());
        assertEquals(app.getString(R.string.quiz_dialog_gamelost_heading), dialogTitle());
        assertFalse(life(R.id.quizLivesCounter0));
        closeDialog();

        assertTrue(quiz.isFinishing());
    }

    @Test
    public void rightAnswersToEveryCardFinishTheQuiz() {
        openQuiz();
        closeDialog();
        // The loop answers cards 1 to 13, so the answer below is for the 14th and last card.
        for (int i = 1; i < CARDS; i++) {
            answer(rightOption());
            closeDialog();
        }

        answer(rightOption());
        assertEquals(app.getString(R.string.quiz_dialog_gamewon_heading), dialogTitle());
        closeDialog();

        assertTrue(quiz.isFinishing());
    }

    @Test
    public void aWrongAnswerToTheLastCardEndsTheQuizWithLivesLeft() {
        openQuiz();
        closeDialog();
        for (int i = 1; i < CARDS; i++) {
            answer(rightOption());
            closeDialog();
        }

        // Wrong on the 14th and last card: the title only says the round is lost, yet the quiz
        // finishes with two lives left.
        answer(wrongOption());
        assertEquals(app.getString(R.string.quiz_dialog_roundlost_heading), dialogTitle());
        closeDialog();

        assertTrue(quiz.isFinishing());
    }

    @Test
    public void theMenuTogglesTheSoundAndItsBackButtonLeavesTheQuiz() {
        // Sound starts off, so the toggle below must turn it on.
        app.setSoundEnabled(false);
        openQuiz();
        closeDialog();
        // The menu's back button stays hidden until the menu button opens the menu.
        assertFalse(quiz.findViewById(R.id.backToMainMenu).isShown());

        quiz.findViewById(R.id.menuButton).performClick();
        assertTrue(quiz.findViewById(R.id.backToMainMenu).isShown());

        quiz.findViewById(R.id.toggleSound).performClick();
        assertTrue(app.isSoundEnabled());

        quiz.findViewById(R.id.backToMainMenu).performClick();
        assertTrue(quiz.isFinishing());
    }
}
