package de.gallemex.mobile.footballdroid.base.util;

import android.util.Log;

import de.gallemex.mobile.footballdroid.base.constants.CurrentPlayer;
import de.gallemex.mobile.footballdroid.base.constants.GameDifficulty;
import de.gallemex.mobile.footballdroid.base.constants.GameEndResult;
import de.gallemex.mobile.footballdroid.base.constants.GamePlayMode;
import de.gallemex.mobile.footballdroid.base.container.GameManagement;
import de.gallemex.mobile.footballdroid.base.data.CardDeck;
import de.gallemex.mobile.footballdroid.base.data.PlayerCard;
import de.gallemex.mobile.footballdroid.base.data.RoundResult;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute.Type;
import de.gallemex.mobile.footballdroid.base.util.gameki.BeatTheBossKiInstance;
import de.gallemex.mobile.footballdroid.base.util.gameki.EasyKiInstance;
import de.gallemex.mobile.footballdroid.base.util.gameki.GameKiInstance;
import de.gallemex.mobile.footballdroid.base.util.gameki.HardKiInstance;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameKI {

    private static final String TAG = GameKI.class.getSimpleName();

    private static final int OPPONENT_WIN = -1;
    private static final int USER_WIN = 1;

    private static Map<GameDifficulty, GameKiInstance> kiInstances = new HashMap<>(3);

    static {
        kiInstances.put(GameDifficulty.EASY, new EasyKiInstance());
        kiInstances.put(GameDifficulty.HARD, new HardKiInstance());
        kiInstances.put(GameDifficulty.BTB, new BeatTheBossKiInstance());
    }

    /**
     * checkCurrentRound method
     *
     * @param cardDeck  - the complete deck with playercards
     * @param gm        - a current game management object
     * @param attribute - an remote attribute (For Multiplayer Modus)
     * @return RoundResult
     */
    static RoundResult checkCurrentRound(final CardDeck cardDeck, final GameManagement gm, Attribute attribute) {
        final Integer playerUserId = gm.getUserPlayerCardId();
        final Integer playerOpponentId = gm.getOpponentPlayerCardId();
        final PlayerCard playerUser = cardDeck.getPlayerCardFromId(playerUserId);
        final PlayerCard playerOpponent = cardDeck.getPlayerCardFromId(playerOpponentId);
        final Attribute.Type comparativeValue;

        if (gm.getGamePlayMode() == GamePlayMode.MULTIPLAYER) {
            comparativeValue = attribute.getAttributeType();
        } else {

            // determine the comparative value
            switch (gm.getCurrentPlayer()) {
                case USER:
                    // the user has to select the next comparative value
                    List<Type> listSelectedAttribute = gm.getSelectedAttributes();
                    if (listSelectedAttribute.isEmpty()) {
                        throw new IllegalStateException("The List with the selected attributes is empty.");
                    }
                    comparativeValue = listSelectedAttribute.get(listSelectedAttribute.size() - 1);
                    break;
                case OPPONENT:
                    // let the game choose the attribute depending on the difficulty level
                    comparativeValue = kiInstances.get(gm.getGameDifficulty()).getComparativeValue(gm, cardDeck);

                    // Save the selected attribute
                    gm.addSelectedAttributes(comparativeValue);
                    break;
                default:
                    throw new IllegalStateException("The current player is unknown: " + gm.getCurrentPlayer());
            }
        }

        Log.d(TAG, "checkCurrentRound() - comparative=" + comparativeValue + " gm=" + gm);

        gm.setLastPlayedUserCardId(playerUserId);

        if (comparativeValue == null) {
            throw new IllegalStateException("Comparative value could is null for some reason. Check the game management: " + gm);
        }

        determineTheWinner(gm, playerUser, playerOpponent, comparativeValue, cardDeck);

        return gm.getResult();
    }

    /**
     * method for determine the winner of the current round - comparing the attribute values
     *
     * @param gm
     * @param playerUser
     * @param playerComputer
     * @param comparativeValue
     */
    private static void determineTheWinner(final GameManagement gm, final PlayerCard playerUser, final PlayerCard playerComputer, final Type comparativeValue, CardDeck cardDeck) {

        CurrentPlayer winner = null;

        Comparator<Attribute<?>> comparator = cardDeck.getAttributeComparatorConfiguration().get(comparativeValue);
        int result = comparator.compare(playerUser.getAttributeByType(comparativeValue), playerComputer.getAttributeByType(comparativeValue));
        if (result == USER_WIN) { // 1 user
            winner = CurrentPlayer.USER;
        } else if (result == OPPONENT_WIN) { // -1 computer
            winner = CurrentPlayer.OPPONENT;
        }

        // check if the game was a draw
        if (winner == null) {
            Log.d(TAG, "drawn");
            startActionDrawn(gm, comparativeValue);
        } else {
            // check which player win the game
            switch (winner) {
                case OPPONENT:
                    Log.w(TAG, "Opponent WINS");
                    startActionAfterTheRound(gm, CurrentPlayer.OPPONENT, comparativeValue);
                    break;
                case USER:
                    Log.d(TAG, "User win");
                    startActionAfterTheRound(gm, CurrentPlayer.USER, comparativeValue);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown winner:" + winner);
            }
        }
    }

    /**
     * method to check the current game type (KO or Rounds)
     *
     * @param gm
     */
    private static void verifyTheGameType(final GameManagement gm) {

        // validation for verify the player card size
        if (gm.getUserList().isEmpty() || gm.getOpponentList().isEmpty()) {
            determineTheGameTypeKOWinner(gm);
        } else {

            // check the game type
            switch (gm.getGameType()) {
                case KO:
                    determineTheGameTypeKOWinner(gm);
                    break;
                case GAMES:
                    determineTheGameTypeRoundsWinner(gm);
                    break;
                default:
                    throw new IllegalArgumentException("game type is unknown.");
            }
        }
    }

    /**
     * determines the winner of the KO-match
     *
     * @param gm
     */
    private static void determineTheGameTypeKOWinner(final GameManagement gm) {
        // check if the user lose or win the game
        if (gm.getUserList().isEmpty()) {
            Log.d(TAG, "KO Mode: User Lose the Game");
            gm.setTheGameWinner(CurrentPlayer.OPPONENT);
        } else if (gm.getOpponentList().isEmpty()) {
            Log.d(TAG, "KO Mode: Computer Lose the Game");
            gm.setTheGameWinner(CurrentPlayer.USER);
        }
    }

    /**
     * determines the winner of rounds-match
     *
     * @param gm
     */
    private static void determineTheGameTypeRoundsWinner(final GameManagement gm) {
        //check if all rounds were played
        if (gm.getRoundsCounter() == gm.getGameTypeRounds()) {
            int usersPlayerCards = gm.getUserList().size();
            int computersPlayersCards = gm.getOpponentList().size();

            //check which player has the most cards
            if (usersPlayerCards > computersPlayersCards) {
                //user wins
                Log.d(TAG, "Round Mode: User win the Game");
                gm.setTheGameWinner(CurrentPlayer.USER);
            } else if (usersPlayerCards < computersPlayersCards) {
                // computer wins
                Log.d(TAG, "Round Mode: Opponent win the Game");
                gm.setTheGameWinner(CurrentPlayer.OPPONENT);
            } else if (usersPlayerCards == computersPlayersCards) { // drawn
                Log.d(TAG, "Round Mode: Drawn");
                gm.setTheGameWinner(CurrentPlayer.GAMEWASADRAW);
            }
        }
    }

    /**
     * All action after the round
     *
     * @param gm
     * @param currentPlayer
     * @param comparativeValue
     */
    private static void startActionAfterTheRound(GameManagement gm, CurrentPlayer currentPlayer, Type comparativeValue) {

        final RoundResult result = new RoundResult();
        result.setWinnerFinalOutcome(currentPlayer, GameEndResult.WIN);
        result.setAttribute(comparativeValue);
        result.setUserPlayerCardId(gm.getUserPlayerCardId());
        result.setOpponentPlayerCardId(gm.getOpponentPlayerCardId());

        gm.setCurrentPlayer(currentPlayer);

        shiftCardsAfterGame(gm);

        // clear old selected Attributes
        gm.clearSelectedAttributes();

        gm.setResult(result);

        //check the game type
        gm.incrementRoundsCounter();
        verifyTheGameType(gm);
    }

    /**
     * All action when the game ends drawn
     *
     * @param gm
     * @param comparativeValue
     */
    private static void startActionDrawn(GameManagement gm, Type comparativeValue) {
        final RoundResult result = new RoundResult();
        result.setWinnerFinalOutcome(gm.getCurrentPlayer(), GameEndResult.DRAWN);
        result.setAttribute(comparativeValue);
        result.setUserPlayerCardId(gm.getUserPlayerCardId());
        result.setOpponentPlayerCardId(gm.getOpponentPlayerCardId());
        gm.setResult(result);
    }

    /**
     * shift the cards after winning the game
     *
     * @param gm
     */
    private static void shiftCardsAfterGame(final GameManagement gm) {
        // USER PLAYER =================================================================================================
        if (gm.getCurrentPlayer() == CurrentPlayer.USER) {
            // shift user cards
            if (!gm.getUserList().isEmpty()) {
                gm.appendPlayerCardToUserList(gm.popPlayerCardFromUserList());
            }

            //shift computer player cards
            if (!gm.getOpponentList().isEmpty()) {
                gm.appendPlayerCardToUserList(gm.popPlayerCardFromOpponentList());
            }

            // COMPUTER PLAYER ==============================================================================================
        } else if (gm.getCurrentPlayer() == CurrentPlayer.OPPONENT) {

            // shift computer cards
            if (!gm.getOpponentList().isEmpty()) {
                gm.appendPlayerCardToOpponentList(gm.popPlayerCardFromOpponentList());
            }

            // shift user cards
            if (!gm.getUserList().isEmpty()) {
                gm.appendPlayerCardToOpponentList(gm.popPlayerCardFromUserList());
            }
        }
    }
}
