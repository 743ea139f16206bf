/*
 * Records one competition round: the attribute type compared, the winner together with the overall
 * game outcome, and the ids of both compared cards. It is filled through setters and read back
 * through getters. Every field stays null until it is set.
 */
package de.gallemex.mobile.footballdroid.base.data;

import de.gallemex.mobile.footballdroid.base.constants.CurrentPlayer;
import de.gallemex.mobile.footballdroid.base.constants.GameEndResult;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute.Type;

import java.io.Serializable;

/**
 * Container for the end result of a competition round.
 */
public class RoundResult implements Serializable {

    private static final long serialVersionUID = -5788032567988852015L;


    /**
     * Enum holding the chosen attribute from the user.
     */
    private Type currentRoundType;

    private CurrentPlayer user;

    private GameEndResult finalOutcome;

    private Integer userPlayerCardId;

    private Integer opponentPlayerCardId;


    public RoundResult() {
    }


    public void setAttribute(Type comparative) {
        this.currentRoundType = comparative;
    }


    public Type getAttribute() {
        return this.currentRoundType;
    }


    public void setWinnerFinalOutcome(CurrentPlayer winner, GameEndResult finalOutcome) {
        // Winner and final outcome are always set together; the winner is what
        // getCurrentRoundWinner returns.
        this.user = winner;
        this.finalOutcome = finalOutcome;
    }


    public CurrentPlayer getCurrentRoundWinner() {
        return this.user;
    }


    public GameEndResult getGameFinalOutcome() {
        return finalOutcome;
    }


    public void setUserPlayerCardId(Integer userPlayerCard) {
        // Stores only the card's id; CardDeck.getPlayerCardFromId can turn it back into the card.
        this.userPlayerCardId = userPlayerCard;
    }


    public Integer getUserPlayerCardId() {
        return userPlayerCardId;
    }


    public void setOpponentPlayerCardId(Integer opponentPlayerCardId) {
        // Null until set, so readers must handle the case where no opponent card was recorded.
        this.opponentPlayerCardId = opponentPlayerCardId;
    }


    public Integer getOpponentPlayerCardId() {
        return opponentPlayerCardId;
    }
}
