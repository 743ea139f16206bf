/*
 * Checks GameKI.checkCurrentRound and the three computer opponents on a small deck built by hand
 * instead of the shipped one. Each test builds a GameManagement, has one round decided, then reads
 * the RoundResult and how the card lists, the rounds counter, the selected attributes and the game
 * winner changed. Lists hold card ids, and the first entry is the card in play. Cards a test adds
 * to the deck stay with that test's own instance, as JUnit builds a new test object for each test.
 */
package de.gallemex.mobile.footballdroid.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.gallemex.mobile.footballdroid.base.constants.ComparingRule;
import de.gallemex.mobile.footballdroid.base.constants.CurrentPlayer;
import de.gallemex.mobile.footballdroid.base.constants.GameDifficulty;
import de.gallemex.mobile.footballdroid.base.constants.GameEndResult;
import de.gallemex.mobile.footballdroid.base.constants.GamePlayMode;
import de.gallemex.mobile.footballdroid.base.constants.GameType;
import de.gallemex.mobile.footballdroid.base.container.GameManagement;
import de.gallemex.mobile.footballdroid.base.data.CardDeck;
import de.gallemex.mobile.footballdroid.base.data.PlayerCard;
import de.gallemex.mobile.footballdroid.base.data.RoundResult;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute;
import de.gallemex.mobile.footballdroid.base.data.attribute.IntegerAttribute;
import de.gallemex.mobile.footballdroid.base.util.comparator.IntegerComparator;
import de.gallemex.mobile.footballdroid.base.util.gameki.BeatTheBossKiInstance;
import de.gallemex.mobile.footballdroid.base.util.gameki.EasyKiInstance;
import de.gallemex.mobile.footballdroid.base.util.gameki.HardKiInstance;

import java.util.Arrays;
import java.util.Comparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameKITest {

    /** Cards 1..7; card n has value n in every attribute, so a higher id wins each comparison. */
    private final CardDeck deck = new CardDeck();

    /**
     * A comparator is registered for every attribute type, so whichever attribute a round picks
     * can be compared.
     */
    public GameKITest() {
        for (int id = 1; id <= 7; id++) {
            deck.addPlayer(card(id, id, null));
        }
        for (Attribute.Type type : Attribute.Type.values()) {
            deck.addAttributeComparator(type, (Comparator) new IntegerComparator(ComparingRule.HIGHEST));
        }
    }

    /**
     * Gives every attribute of the card the same value and marks at most one type, topScore, as
     * its top score; null marks none.
     */
    static PlayerCard card(int id, int value, Attribute.Type topScore) {
        PlayerCard card = new PlayerCard();
        card.setId(id);
        for (Attribute.Type type : Attribute.Type.values()) {
            IntegerAttribute attribute = new IntegerAttribute();
            attribute.setAttributeType(type);
            attribute.setAttributeValue(value);
            attribute.setTopScore(type == topScore);
            card.setAttribute(attribute);
        }
        return card;
    }

    private GameManagement game(GameType type, CurrentPlayer current, Integer[] user, Integer[] opponent) {
        GameManagement gm = new GameManagement();
        gm.setGamePlayMode(GamePlayMode.SINGLEPLAYER);
        gm.setGameDifficulty(GameDifficulty.EASY);
        gm.setGameType(type);
        gm.setGameTypeRounds(10);
        gm.setCurrentPlayer(current);
        gm.setUserList(Arrays.asList(user));
        gm.setOpponentList(Arrays.asList(opponent));
        // An attribute is preselected, ATTRIBUTE2, only when the user is to choose. With the
        // opponent current, the round has to pick one itself.
        if (current == CurrentPlayer.USER) {
            gm.addSelectedAttributes(Attribute.Type.ATTRIBUTE2);
        }
        return gm;
    }

    @Test
    public void userWinTakesBothCardsToTheBottomOfTheUsersDeck() {
        GameManagement gm = game(GameType.KO, CurrentPlayer.USER, new Integer[]{5, 1}, new Integer[]{2, 3});

        // null means no attribute came from a remote player.
        RoundResult result = GameKI.checkCurrentRound(deck, gm, null);

        assertEquals(CurrentPlayer.USER, result.getCurrentRoundWinner());
        assertEquals(GameEndResult.WIN, result.getGameFinalOutcome());
        assertEquals(Attribute.Type.ATTRIBUTE2, result.getAttribute());
        // Card 5 beats card 2 on ATTRIBUTE2 (5 > 2). The user's [5, 1] becomes [1, 5, 2]: both
        // cards go to the bottom, the winner's own card first, and the opponent keeps [3].
        assertEquals(Arrays.asList(1, 5, 2), gm.getUserList());
        assertEquals(Arrays.asList(3), gm.getOpponentList());
        // The round raises the counter to 1 and clears the selection for the next pick. Both sides
        // still hold cards, so there is no game winner yet, and WIN is only this round's outcome.
        assertEquals(1, gm.getRoundsCounter());
        assertEquals(0, gm.getSelectedAttributes().size());
        assertNull(gm.getTheGameWinner());
    }

    @Test
    public void opponentWinPicksItsAttributeAndTakesTheUsersCard() {
        GameManagement gm = game(GameType.KO, CurrentPlayer.OPPONENT, new Integer[]{1, 2}, new Integer[]{6, 3});

        // Values are equal across a card's attributes, so 6 beats 1 whichever attribute the
        // opponent picks.
        RoundResult result = GameKI.checkCurrentRound(deck, gm, null);

        assertEquals(CurrentPlayer.OPPONENT, result.getCurrentRoundWinner());
        assertEquals(CurrentPlayer.OPPONENT, gm.getCurrentPlayer());
        assertEquals(Arrays.asList(2), gm.getUserList());
        // The winner keeps the turn. The opponent's [6, 3] becomes [3, 6, 1] and the user is left
        // with [2].
        assertEquals(Arrays.asList(3, 6, 1), gm.getOpponentList());
        assertEquals(1, gm.getRoundsCounter());
    }

    @Test
    public void drawLeavesCardsAndCounterWhereTheyAre() {
        // Card 8 carries value 4, like card 4, so every attribute ties.
        deck.addPlayer(card(8, 4, null));
        GameManagement gm = game(GameType.KO, CurrentPlayer.USER, new Integer[]{4, 1}, new Integer[]{8, 2});

        RoundResult result = GameKI.checkCurrentRound(deck, gm, null);

        // A tie reports DRAWN and names the current player, USER, as the round winner, yet moves
        // no card and leaves the counter at 0.
        assertEquals(GameEndResult.DRAWN, result.getGameFinalOutcome());
        assertEquals(CurrentPlayer.USER, result.getCurrentRoundWinner());
        assertEquals(Arrays.asList(4, 1), gm.getUserList());
        assertEquals(Arrays.asList(8, 2), gm.getOpponentList());
        assertEquals(0, gm.getRoundsCounter());
    }

    @Test
    public void koGameEndsWhenOneSideHasNoCardLeft() {
        // 7 beats 1 and the opponent's only card goes over, leaving its list empty, which ends a
        // KO game whatever the counter says.
        GameManagement gm = game(GameType.KO, CurrentPlayer.USER, new Integer[]{7}, new Integer[]{1});

        GameKI.checkCurrentRound(deck, gm, null);

        assertEquals(CurrentPlayer.USER, gm.getTheGameWinner());
    }

    @Test
    public void gamesGameEndsAfterItsRoundsByCardCount() {
        GameManagement won = game(GameType.GAMES, CurrentPlayer.USER, new Integer[]{7, 1}, new Integer[]{2, 3});
        // With 10 rounds and the counter at 9, this round is the last, and the side holding more
        // cards afterwards wins: the user takes card 2 and has 3 cards to 1.
        won.setRoundsCounter(9);
        GameKI.checkCurrentRound(deck, won, null);
        assertEquals(CurrentPlayer.USER, won.getTheGameWinner());

        GameManagement lost = game(GameType.GAMES, CurrentPlayer.USER, new Integer[]{1, 2}, new Integer[]{7, 3});
        lost.setRoundsCounter(9);
        // 1 loses to 7, leaving the user 1 card against 3.
        GameKI.checkCurrentRound(deck, lost, null);
        assertEquals(CurrentPlayer.OPPONENT, lost.getTheGameWinner());

        GameManagement drawn = game(GameType.GAMES, CurrentPlayer.USER, new Integer[]{7}, new Integer[]{1, 2, 3});
        drawn.setRoundsCounter(9);
        // 7 beats 1, leaving 2 cards each, and an equal count gives GAMEWASADRAW.
        GameKI.checkCurrentRound(deck, drawn, null);
        assertEquals(CurrentPlayer.GAMEWASADRAW, drawn.getTheGameWinner());

        GameManagement going = game(GameType.GAMES, CurrentPlayer.USER, new Integer[]{7, 1}, new Integer[]{2, 3});
        going.setRoundsCounter(5);
        // The counter only reaches 6, below 10, so the game goes on.
        GameKI.checkCurrentRound(deck, going, null);
        assertNull(going.getTheGameWinner());
    }

    @Test
    public void multiplayerRoundUsesTheRemoteAttribute() {
        GameManagement gm = game(GameType.KO, CurrentPlayer.OPPONENT, new Integer[]{6, 1}, new Integer[]{2, 3});
        gm.setGamePlayMode(GamePlayMode.MULTIPLAYER);

        // The remote attribute sets the type, ATTRIBUTE4, even though the opponent is current. The
        // user's 6 beats the opponent's 2 on it, so the user wins the round.
        RoundResult result = GameKI.checkCurrentRound(deck, gm, deck.getPlayerCardFromId(2).getAttributeByType(Attribute.Type.ATTRIBUTE4));

        assertEquals(Attribute.Type.ATTRIBUTE4, result.getAttribute());
        assertEquals(CurrentPlayer.USER, result.getCurrentRoundWinner());
    }

    @Test
    public void eachComputerOpponentPicksAsItsClassSays() {
        // The list holds only the id, so card 9 just has to be in the deck when an opponent picks,
        // which is why adding it on the next line is enough.
        GameManagement gm = game(GameType.KO, CurrentPlayer.OPPONENT, new Integer[]{1}, new Integer[]{9});
        deck.addPlayer(card(9, 3, Attribute.Type.ATTRIBUTE3));

        // easy: the first attribute not yet selected, in declaration order
        gm.addSelectedAttributes(Attribute.Type.ATTRIBUTE0);
        assertEquals(Attribute.Type.ATTRIBUTE1, new EasyKiInstance().getComparativeValue(gm, deck));

        // hard: the card's top score first; once that is used, the first one not yet selected
        gm.clearSelectedAttributes();
        assertEquals(Attribute.Type.ATTRIBUTE3, new HardKiInstance().getComparativeValue(gm, deck));
        gm.addSelectedAttributes(Attribute.Type.ATTRIBUTE3);
        assertEquals(Attribute.Type.ATTRIBUTE0, new HardKiInstance().getComparativeValue(gm, deck));

        // beat the boss: a non-zero value not yet selected
        PlayerCard boss = card(10, 0, null);
        ((IntegerAttribute) boss.getAttributeByType(Attribute.Type.ATTRIBUTE5)).setAttributeValue(12);
        ((IntegerAttribute) boss.getAttributeByType(Attribute.Type.ATTRIBUTE1)).setAttributeValue(30);
        deck.addPlayer(boss);
        // The opponent's card in play becomes the boss card, 10.
        gm.setOpponentList(Arrays.asList(10));
        gm.clearSelectedAttributes();
        // Card 10 is non-zero only in ATTRIBUTE1 (30) and ATTRIBUTE5 (12). With ATTRIBUTE1 already
        // selected, ATTRIBUTE5 is the only one left.
        gm.addSelectedAttributes(Attribute.Type.ATTRIBUTE1);
        assertEquals(Attribute.Type.ATTRIBUTE5, new BeatTheBossKiInstance().getComparativeValue(gm, deck));
    }
}
