/*
 * Builds a multiple-choice quiz about the player cards the user owns. onCreate collects the owned
 * cards and, for each attribute type, the distinct values they hold. onStart then makes one
 * QuizItem per card: a random question, the card's correct value and distinct wrong values,
 * shuffled into the option slots. The question's type must have at least as many distinct values
 * as there are options. current, next and hasNext walk the items, and isOptionCorrect checks a
 * choice against the current card. onCreate must run before onStart, and onStart before the rest.
 */
package de.gallemex.mobile.footballdroid.base.util;

import android.util.Log;

import de.gallemex.mobile.footballdroid.base.FootballdroidApplication;
import de.gallemex.mobile.footballdroid.base.data.PlayerCard;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class QuizManager {

    private static final String TAG = QuizManager.class.getSimpleName();
    /**
     * Index into quizItems; onStart resets it to 0.
     */
    private int currentQuizItemPosition;
    /**
     * Distinctness follows Attribute's equals and hashCode. With no owned cards the map stays
     * empty.
     */
    private Map<Attribute.Type, Set<Attribute>> solutionsPerType;
    private List<QuizItem> quizItems = new ArrayList<>();
    private List<PlayerCard> owningCards;

    public void onCreate(FootballdroidApplication application) {
        Log.i(TAG, "onCreate()");

        // retrieve all owningCards (players) which are owned by the current player
        owningCards = new ArrayList<>();
        // Whether a card counts as owned is decided by the application for each card of the deck.
        for (PlayerCard playerCard : application.getCardDeck().getPlayers()) {
            if (application.owningPlayerCard(playerCard)) {
                owningCards.add(playerCard);
            }
        }
        Log.d(TAG, "onCreate() - owningCards=" + owningCards);

        // retrieve all possible solutions/options
        solutionsPerType = new HashMap<>();
        for (PlayerCard playerCard : owningCards) {
            for (Attribute.Type attributeType : Attribute.Type.values()) {
                if (!solutionsPerType.containsKey(attributeType)) {
                    solutionsPerType.put(attributeType, new HashSet<Attribute>());
                }

                // add solutions/options into the others set
                solutionsPerType.get(attributeType).add(playerCard.getAttributeByType(attributeType));
            }
        }
        Log.d(TAG, "onCreate() - possible solutions: " + solutionsPerType);
    }

    public void onStart() {
        quizItems.clear();
        currentQuizItemPosition = 0;
        Random random = new Random();
        for (PlayerCard playerCard : owningCards) {
            QuizItem quizItem = new QuizItem();
            quizItem.playerCard = playerCard;

            // find random question
            LinkedList<QuizQuestion> quizQuestions = new LinkedList<>(QuizQuestion.asList());

            // ensure no empty question
            QuizQuestion question = null;
            // Draws questions without putting them back and throws once none is left. With three
            // options, a type that has only two distinct values among the owned cards is skipped.
            while (question == null) {
                question = quizQuestions.isEmpty() ? null : quizQuestions.remove(random.nextInt(quizQuestions.size()));
                if (question == null) {
                    throw new IllegalStateException("Unable to find any question. QuizOption.size()=" + QuizOption.size() + " solutionsPerType=" + solutionsPerType);
                }

                if (solutionsPerType.get(question.getType()).size() < QuizOption.size()) {
                    // Not enough existing values to find correct answer matching to the amount of displayable 3 options.
                    Log.d(TAG, "onStart() - Skipping " + question + ". The size of possible solutions is to small (" + solutionsPerType.get(question.getType()).size() + ").");
                    question = null;
                }
            }
            quizItem.question = question;

            // find correct attribute as first option.
            Attribute.Type type = quizItem.question.getType();

            // create quiz options as combination of other solutions and the current attribute.
            LinkedList<Attribute> attributesForType = new LinkedList<>(solutionsPerType.get(type));
            List<Attribute> options = new ArrayList<>(QuizOption.size());
            // The correct value goes in first, so the loop below treats it as a duplicate and
            // never adds it twice.
            options.add(playerCard.getAttributeByType(type));

            Collections.shuffle(attributesForType, random);
            // A duplicate repeats the step through i--. poll still shrinks the list, so the loop
            // ends even when many values repeat.
            for (int i = 0; i < QuizOption.size() - 1; i++) {

                Attribute att = attributesForType.poll();
                if (att == null) {
                    Log.w(TAG, "onStart() - Unable to retrieve options for type: " + type);
                    break;
                } else if (options.contains(att)) {
                    // ensure distinct attributes in option list
                    i--;
                    continue;
                }

                options.add(att);
            }

            // add attribute as option to quiz options map.
            if (options.size() != QuizOption.size()) {
                Log.e(TAG, "onStart() - Insufficient size of options found. Will not add quiz item for " + playerCard + " to the list of items.");

            } else {
                // Shuffling moves the correct value to a random slot; position i fills the i-th
                // QuizOption constant.
                Collections.shuffle(options, random);
                for (int i = 0; i < options.size(); i++) {
                    quizItem.options.put(QuizOption.values()[i], options.get(i));
                }
                quizItems.add(quizItem);
            }
        }

        Log.d(TAG, "onStart() - quizItems=" + quizItems);
    }

    public QuizItem current() {
        // Returns null when the list is empty or the position has run past it.
        return currentQuizItemPosition >= quizItems.size() ? null : quizItems.get(currentQuizItemPosition);
    }

    /**
     * At the last item it returns null and does not move, so current still gives the last item.
     */
    public QuizItem next() {
        if (hasNext()) {
            ++currentQuizItemPosition;
            return quizItems.get(currentQuizItemPosition);
        }
        return null;
    }

    public boolean hasNext() {
        // With 3 items and position 2, 3 < 3 is false, so there is no next item.
        return currentQuizItemPosition + 1 < quizItems.size();
    }

    public boolean isOptionCorrect(QuizOption option) {
        QuizItem currentQuizItem = current();
        Attribute attribute = currentQuizItem.getOptions().get(option);
        PlayerCard playerCard = currentQuizItem.getPlayerCard();
        // Every option shares the question's type, so looking up that type on the card gives the
        // correct value. current must not be null, and the option must be in the map.
        Attribute att = playerCard.getAttributeByType(attribute.getAttributeType());

        Log.d(TAG, "isOptionCorrect() - option.attribute=" + attribute + ", playerCard.attribute=" + att);
        return att.equals(attribute);
    }

    /**
     * Container class for quiz options using an enum.
     */
    public static class QuizItem implements Serializable {
        PlayerCard playerCard;
        QuizQuestion question;
        Map<QuizOption, Attribute> options = new HashMap<>(QuizOption.values().length); // <QuizOption, PlayerAttribute>

        public PlayerCard getPlayerCard() {
            return playerCard;
        }

        public QuizQuestion getQuestion() {
            return question;
        }

        public Map<QuizOption, Attribute> getOptions() {
            return options;
        }
    }
}
