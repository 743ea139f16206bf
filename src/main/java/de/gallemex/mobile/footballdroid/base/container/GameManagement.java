/*
 * Holds the serializable state of one running game: the shared draw sequence, the user's and the
 * opponent's decks of card ids, the game settings, whose turn it is, the round result, the winner
 * and the attributes selected so far. Each deck works as a queue whose head is the card in play:
 * peek reads it, poll removes it, addLast puts a card at the tail, and movePlayerCardToTop brings
 * a chosen card to the head. Every list getter returns an unmodifiable view, so lists change only
 * through the mutators here. The two last-card ids start as NO_CARD until their setters run.
 */
package de.gallemex.mobile.footballdroid.base.container;

import de.gallemex.mobile.footballdroid.base.constants.CurrentPlayer;
import de.gallemex.mobile.footballdroid.base.constants.GameDifficulty;
import de.gallemex.mobile.footballdroid.base.constants.GamePlayMode;
import de.gallemex.mobile.footballdroid.base.constants.GameType;
import de.gallemex.mobile.footballdroid.base.data.RoundResult;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GameManagement implements Serializable
{

    private static final long         serialVersionUID      = 8252530598439320226L;

    /**
     * Integer.MIN_VALUE marks an unset card id for lastPlayedUserCardId and lastOnTopCardId, so
     * compare against this constant to tell whether a card was recorded.
     */
    public static final int           NO_CARD               = Integer.MIN_VALUE;

    private LinkedList<Integer>       listPlayer            = new LinkedList<Integer>();

    private LinkedList<Integer>       listUser              = new LinkedList<Integer>();

    private LinkedList<Integer>       listOpponent          = new LinkedList<Integer>();

    private CurrentPlayer             currentUser;

    private GameType                  gameType;

    private GamePlayMode              gamePlayMode;

    private GameDifficulty            gameDifficulty;

    private Player                    opponent;

    private Player                    player;

    private RoundResult               result;

    private CurrentPlayer              winner;

    private List<Attribute.Type>      listSelectedAttributes = new ArrayList<Attribute.Type>();

    /**
     * Starts at 0 and only grows through incrementRoundsCounter unless setRoundsCounter overwrites
     * it; it is kept apart from gameTypeRounds, which holds the configured round count.
     */
    private int                       roundsCounter         = 0;

    private int                       gameTypeRounds;

    private int                       lastPlayedUserCardId  = NO_CARD;

    private int                       lastOnTopCardId       = NO_CARD;

    /**
     * Cares for the game. For mulitplayer mode, the same DB sequence has to be used for each
     * round’s card draw.<br>
     * The implementation is only required for multiplayer mode but also implemented for single play
     * mode.
     */
    public List<Integer> getPlayerList()
    {
        // The view follows later changes to the list, and any attempt to modify it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(listPlayer);
    }

    public void setPlayerList(List<Integer> playerList)
    {
        // Appends to the existing sequence without clearing it first, unlike setUserList and
        // setOpponentList; a second call leaves both sequences back to back.
        this.listPlayer.addAll(playerList);
    }

    public GameDifficulty getGameDifficulty()
    {
        return gameDifficulty;
    }

    public void setGameDifficulty(GameDifficulty gameDifficulty)
    {
        this.gameDifficulty = gameDifficulty;
    }

    public void incrementRoundsCounter()
    {
        roundsCounter++;
    }

    public int getRoundsCounter()
    {
        return roundsCounter;
    }

    public void setRoundsCounter(int roundsCounter)
    {
        this.roundsCounter = roundsCounter;
    }

    public int getUserCardDeckSize()
    {
        return this.listUser.size();
    }

    public int getOpponentCardDeckSize()
    {
        return this.listOpponent.size();
    }

    public String getOpponentName()
    {
        // Reads through opponent, so this throws NullPointerException until setOpponent has been
        // given a player; getOpponentId and getPlayerName depend on their setters the same way.
        return opponent.getName();
    }

    public String getOpponentId()
    {
        return opponent.getId();
    }

    public void setOpponent(Player opponent)
    {
        this.opponent = opponent;
    }

    public void setPlayer(Player player)
    {
        this.player = player;
    }

    public String getPlayerName()
    {
        return player.getName();
    }

    public List<Integer> getUserList()
    {
        return Collections.unmodifiableList(listUser);
    }

    public void setUserList(List<Integer> listUser)
    {
        // Clearing before adding replaces the deck instead of extending it, keeping each card id
        // once per call.
        this.listUser.clear();
        this.listUser.addAll(listUser);
    }

    public Integer getUserPlayerCardId()
    {
        // peek leaves the card in the deck and returns null when the deck is empty.
        return this.listUser.peek();
    }

    public Integer getNextUserPlayerCardId()
    {
        // Looks one card past the head: for the deck [7, 3, 9] it returns 3, and for a deck of one
        // or zero cards it returns null.
        return this.listUser.size() >= 2 ? this.listUser.get(1) : null;
    }

    public List<Integer> getOpponentList()
    {
        return Collections.unmodifiableList(listOpponent);
    }

    public void setOpponentList(List<Integer> listOpponent)
    {
        this.listOpponent.clear();
        this.listOpponent.addAll(listOpponent);
    }

    public Integer getOpponentPlayerCardId()
    {
        return this.listOpponent.peek();
    }

    public CurrentPlayer getCurrentPlayer()
    {
        return currentUser;
    }

    public void setCurrentPlayer(CurrentPlayer currentPlayer)
    {
        this.currentUser = currentPlayer;
    }

    public void addSelectedAttributes(Attribute.Type type)
    {
        this.listSelectedAttributes.add(type);
    }

    public List<Attribute.Type> getSelectedAttributes()
    {
        return Collections.unmodifiableList(listSelectedAttributes);
    }

    public void clearSelectedAttributes()
    {
        this.listSelectedAttributes.clear();
    }

    public RoundResult getResult()
    {
        return result;
    }

    public void setResult(RoundResult result)
    {
        this.result = result;
    }

    public GameType getGameType()
    {
        return gameType;
    }

    public void setGameType(GameType gameType)
    {
        this.gameType = gameType;
    }

    public int getGameTypeRounds()
    {
        return gameTypeRounds;
    }

    public void setGameTypeRounds(int gameTypeRounds)
    {
        this.gameTypeRounds = gameTypeRounds;
    }

    public GamePlayMode getGamePlayMode()
    {
        return gamePlayMode;
    }

    public void setGamePlayMode(GamePlayMode gamePlayMode)
    {
        this.gamePlayMode = gamePlayMode;
    }

    public CurrentPlayer getTheGameWinner()
    {
        return winner;
    }

    public void setTheGameWinner(CurrentPlayer winner)
    {
        this.winner = winner;
    }

    /**
     * Just uses the method {@link LinkedList#poll()} for the user player and return the element.
     * 
     * @return the playerId
     */
    public Integer popPlayerCardFromUserList()
    {
        // poll removes the head, so the next card moves up; on an empty deck it returns null
        // rather than throwing.
        return this.listUser.poll();
    }

    /**
     * Just uses the method {@link LinkedList#poll()} for the opponent and return the element.
     * 
     * @return the playerId
     */
    public Integer popPlayerCardFromOpponentList()
    {
        return this.listOpponent.poll();
    }

    public void appendPlayerCardToUserList(Integer playerId)
    {
        // Adding at the tail means a card goes back into play only after every card now ahead of
        // it.
        this.listUser.addLast(playerId);
    }

    public void appendPlayerCardToOpponentList(Integer playerId)
    {
        this.listOpponent.addLast(playerId);
    }

    /**
     * Moves the player to the top of the player card deck. Preferably used to prepare the card deck
     * at Base to use the Joker card.
     * 
     * @param playerCardId
     *            the player card id to move.
     */
    public void movePlayerCardToTop(Integer playerCardId)
    {
        // removeFirstOccurrence returns false when the id is not in the deck, leaving the deck
        // unchanged; otherwise only the first occurrence moves, so [4, 8, 2] with id 2 becomes [2,
        // 4, 8].
        if (this.listUser.removeFirstOccurrence(playerCardId)) {
            this.listUser.addFirst(playerCardId);
        }
    }

    public int getLastPlayedUserCardId()
    {
        return lastPlayedUserCardId;
    }

    public void setLastPlayedUserCardId(int lastPlayedUserCardId)
    {
        this.lastPlayedUserCardId = lastPlayedUserCardId;
    }

    public int getLastOnTopCardId()
    {
        return lastOnTopCardId;
    }

    public void setLastOnTopCardId(int lastOnTopCardId)
    {
        this.lastOnTopCardId = lastOnTopCardId;
    }

    @Override
    public String toString()
    {
        // Lists only the game settings and both players; decks, counters and results are left out.
        return "GameManagement{" +
                "gameType=" + gameType +
                ", gamePlayMode=" + gamePlayMode +
                ", gameDifficulty=" + gameDifficulty +
                ", player=" + player +
                ", opponent=" + opponent +
                '}';
    }
}
