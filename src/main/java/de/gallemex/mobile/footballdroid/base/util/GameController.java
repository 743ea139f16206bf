/*
 * Runs one card game between the user and either a computer opponent or a remote player, and
 * reports each step to the listener given to the constructor. initialize picks the single- or
 * multiplayer path; in multiplayer the host sends the opponent a mirrored copy of the game state.
 * Every played attribute goes through GameKI.checkCurrentRound and then
 * verifyTheCurrentRoundResult, which asks for a score refresh, requests the matching dialog and
 * awards points once a game winner exists. In single player, opponentTurn runs a background delay
 * framed by onKiStarted and onKiFinished. Jokers change the GameManagement in place and, in
 * multiplayer, send the user's resulting card list to the opponent.
 */
package de.gallemex.mobile.footballdroid.base.util;

import android.os.AsyncTask;
import android.util.Log;

import de.gallemex.mobile.footballdroid.base.FootballdroidApplication;
import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.constants.CurrentPlayer;
import de.gallemex.mobile.footballdroid.base.constants.GameDialogType;
import de.gallemex.mobile.footballdroid.base.constants.GameDifficulty;
import de.gallemex.mobile.footballdroid.base.constants.GamePlayMode;
import de.gallemex.mobile.footballdroid.base.constants.MessagePurpose;
import de.gallemex.mobile.footballdroid.base.container.GameManagement;
import de.gallemex.mobile.footballdroid.base.container.MultiplayerMessage;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute;

import java.util.ArrayList;

public class GameController {

  private static final String TAG = GameController.class.getSimpleName();

  /**
   * Marks that no score has been chosen yet. If a difficulty other than EASY, HARD or BTB reaches
   * updateUserScore, earnedScore keeps this value and the method throws instead of passing it on
   * to GameHelper.
   */
  private static final int INVALID_EARNED_SCORE = Integer.MIN_VALUE;

  /**
   * Callbacks to the screen. onKiStarted and onKiFinished come from ProgressBarAsyncTask's
   * onPreExecute and onPostExecute, which AsyncTask runs on the main thread.
   */
  public interface OnGameControllerListener {
    void onDialogRequired(GameDialogType dialogType);
    void onIsInitialized();
    void onJokerUsed(GameJoker gameJoker);
    void scoreUpdate();

    void onKiStarted();
    void onKiFinished();
  }

  private OnGameControllerListener gameControllerListener;
  private FootballdroidApplication application;
  /**
   * Taken from the application once in the constructor; destroy() calls destroy on this handler in
   * every play mode.
   */
  private final MultiplayHandler multiplayHandler;
  private boolean isKITaskOnPause = false;
  private final GameHelper gameHelper;
  /**
   * Only the task from the latest opponentTurn is kept, so cancelKi can reach only that one.
   */
  private AsyncTask<Void, Integer, Void> kiTask;

  public GameController(FootballdroidApplication application, OnGameControllerListener listener) {
    if (application == null || listener == null) {
      throw new IllegalArgumentException("application and listener must not be null");
    }
    this.gameControllerListener = listener;
    this.application = application;
    this.multiplayHandler = application.getMultiplayHandler();
    this.gameHelper = application.getGameHelper();
  }

  // ========================================================================
  // INITIALIZE
  // ========================================================================

  public void initialize(GameManagement gameManagement) {
    if (gameManagement.getGamePlayMode() == GamePlayMode.MULTIPLAYER) {
      initializeMultiplayerGame(gameManagement);
    } else {
      initializeSinglePlayerGame(gameManagement);
    }
  }

  private void initializeMultiplayerGame(GameManagement gm) {
    // Only the host sends the opponent its mirrored view of the game; a player that is not the
    // host just reports itself initialized.
    if (multiplayHandler.isHost()) {
      GameManagement gmOpponent = prepareGameManagementForOpponent(gm);
      MultiplayerMessage<GameManagement> message = new MultiplayerMessage<>(MessagePurpose.MESSAGE_GAME_PREPARED, gmOpponent);
      multiplayHandler.sendToOpponent(message, gm.getOpponentId());
    }
    gameControllerListener.onIsInitialized();
  }

  private void initializeSinglePlayerGame(GameManagement gm) {
    gameControllerListener.onIsInitialized();
  }

  public void destroy() {
    multiplayHandler.destroy();
  }

  // ========================================================================
  // GAME LOGIC
  // ========================================================================

  public void onKiTaskFinished(GameManagement gm) {
    // The computer's turn passes no attribute to checkCurrentRound, while the user and opponent
    // paths pass the chosen one.
    GameKI.checkCurrentRound(application.getCardDeck(), gm, null);
    verifyTheCurrentRoundResult(gm);
  }

  public void onAttributeSelected(Attribute attribute, GameManagement gm) {
    // The round is settled locally before the attribute goes out. In multiplayer it is then sent
    // as MESSAGE_ATTRIBUTE.
    GameKI.checkCurrentRound(application.getCardDeck(), gm, attribute);
    verifyTheCurrentRoundResult(gm);

    if (gm.getGamePlayMode() == GamePlayMode.MULTIPLAYER) {
      MultiplayerMessage<Attribute> message = new MultiplayerMessage<>(MessagePurpose.MESSAGE_ATTRIBUTE, attribute);
      multiplayHandler.sendToOpponent(message, gm.getOpponentId());
    }
  }

  /**
   * Settled exactly like the user's own choice, but not sent back, so one attribute does not
   * travel between the two devices again.
   */
  public void onAttributeReceived(Attribute attribute, GameManagement gm) {
    GameKI.checkCurrentRound(application.getCardDeck(), gm, attribute);
    verifyTheCurrentRoundResult(gm);
  }

  /**
   * The score refresh comes before any dialog. WIN shows a round dialog while no game winner is
   * set, or a game-end dialog plus the score award once one is. DRAWN shows the draw dialog. LOSE
   * requests no dialog, and an unknown outcome throws.
   */
  private void verifyTheCurrentRoundResult(GameManagement gm) {
    gameControllerListener.scoreUpdate();

    switch (gm.getResult().getGameFinalOutcome()) {
      case WIN:
        if (!isThereAnyWinner(gm)) {
          // This switch has no default, so a round winner of GAMEWASADRAW here requests no dialog
          // at all.
          switch (gm.getResult().getCurrentRoundWinner()) {
            case USER:
              gameControllerListener.onDialogRequired(GameDialogType.DIALOG_FRAGMENT_USER_WIN);
              break;

            case OPPONENT:
              gameControllerListener.onDialogRequired(GameDialogType.DIALOG_FRAGMENT_USER_LOSE);
              break;
          }
        }
        else {
          switch (gm.getTheGameWinner()) {
            case USER:
              gameControllerListener.onDialogRequired(GameDialogType.DIALOG_FRAGMENT_GAMEEND_USER_WIN);
              break;

            case OPPONENT:
              gameControllerListener.onDialogRequired(GameDialogType.DIALOG_FRAGMENT_GAMEEND_USER_LOSE);
              break;

            case GAMEWASADRAW:
              gameControllerListener.onDialogRequired(GameDialogType.DIALOG_FRAGMENT_GAMEEND_GAMEWASADRAW);
              break;

            default:
              throw new IllegalArgumentException("the game winner can not be: " + gm.getTheGameWinner());
          }
          // Points are awarded only in this branch, after the game-end dialog is requested. For
          // example, a user win on HARD in single player passes win_hard_game_score to GameHelper.
          updateUserScore(gm.getTheGameWinner(), gm.getGameDifficulty(), gm.getGamePlayMode());
        }
        break;

      case LOSE:
        isThereAnyWinner(gm);
        break;

      case DRAWN:
        gameControllerListener.onDialogRequired(GameDialogType.DIALOG_FRAGMENT_USER_DRAW);
        break;

      default:
        throw new IllegalArgumentException("The current round result is unknown.");
    }
  }
  /**
   * True exactly when the game has a winner set, whoever it is.
   */
  private Boolean isThereAnyWinner(GameManagement gm) {
    if (gm.getTheGameWinner() != null) {
      return true;
    }
    else {
      return false;
    }
  }


  /**
   * Multiplayer reads one resource per outcome and ignores difficulty; single player picks the
   * resource by difficulty. For example, OPPONENT with EASY in single player gives
   * lose_easy_game_score. A null winner, or a null difficulty outside multiplayer, makes the enum
   * switch throw a NullPointerException.
   */
  public void updateUserScore(CurrentPlayer winner, GameDifficulty difficulty, GamePlayMode gamePlayMode) {
    int earnedScore = INVALID_EARNED_SCORE;

    switch (winner) {
      case USER:
        if (gamePlayMode == GamePlayMode.MULTIPLAYER) {
          earnedScore = application.getResources().getInteger(R.integer.win_multiplayer_game_score);
          break;
        } else {
          switch (difficulty) {
            case EASY:
              earnedScore = application.getResources().getInteger(R.integer.win_easy_game_score);
              break;
            case HARD:
              earnedScore = application.getResources().getInteger(R.integer.win_hard_game_score);
              break;
            case BTB:
              earnedScore = application.getResources().getInteger(R.integer.win_btb_game_score);
              break;
          }
        }
        break;

      case OPPONENT:
        if (gamePlayMode == GamePlayMode.MULTIPLAYER) {
          earnedScore = application.getResources().getInteger(R.integer.lose_multiplayer_game_score);
          break;
        } else {
          switch (difficulty) {
            case EASY:
              earnedScore = application.getResources().getInteger(R.integer.lose_easy_game_score);
              break;
            case HARD:
              earnedScore = application.getResources().getInteger(R.integer.lose_hard_game_score);
              break;
            case BTB:
              earnedScore = application.getResources().getInteger(R.integer.lose_btb_game_score);
              break;
          }
        }
        break;

      case GAMEWASADRAW:
        // As for a win or a loss, a multiplayer draw ignores the difficulty, which it has none of.
        if (gamePlayMode == GamePlayMode.MULTIPLAYER) {
          earnedScore = application.getResources().getInteger(R.integer.draw_multiplayer_game_score);
          break;
        }
        switch (difficulty) {
          case EASY:
            earnedScore = application.getResources().getInteger(R.integer.draw_easy_game_score);
            break;
          case HARD:
            earnedScore = application.getResources().getInteger(R.integer.draw_hard_game_score);
            break;
          case BTB:
            earnedScore = application.getResources().getInteger(R.integer.draw_btb_game_score);
            break;
        }
        break;

      default:
        throw new IllegalStateException("Game winner can not be: " + winner);
    }

    if (earnedScore == INVALID_EARNED_SCORE) {
      throw new IllegalStateException("Unexpected state for 'updateUserScore()': " +
          "winner=" + winner + " difficulty=" + difficulty +
          " gamePlayMode=" + gamePlayMode);
    }

    gameHelper.updateUserScore(earnedScore, gamePlayMode);
  }

  /**
   * Builds a fresh GameManagement seen from the opponent's side. The two card lists are swapped
   * and the round counter, play mode and game type are copied. Every other field keeps the value a
   * new GameManagement has.
   */
  private GameManagement prepareGameManagementForOpponent(GameManagement gm) {
    GameManagement gmOpponent = new GameManagement();

    // create opponents GM and swap card lists and current player
    gmOpponent.setOpponentList(gm.getUserList());
    gmOpponent.setUserList(gm.getOpponentList());
    gmOpponent.setRoundsCounter(gm.getRoundsCounter());
    gmOpponent.setGamePlayMode(gm.getGamePlayMode());
    gmOpponent.setGameType(gm.getGameType());

    // USER and OPPONENT trade places so each device sees itself as USER; GAMEWASADRAW stays as it
    // is.
    switch (gm.getCurrentPlayer()) {
      case USER:
        gmOpponent.setCurrentPlayer(CurrentPlayer.OPPONENT);
        break;
      case OPPONENT:
        gmOpponent.setCurrentPlayer(CurrentPlayer.USER);
        break;
      case GAMEWASADRAW:
        gmOpponent.setCurrentPlayer(CurrentPlayer.GAMEWASADRAW);
        break;
      default:
        throw new IllegalStateException(gm.getCurrentPlayer() + "is not a valid player ");
    }

    return gmOpponent;
  }

  // ========================================================================
  // KI
  // ========================================================================

  public void opponentTurn(GameManagement gm) {
    // In multiplayer no local computer turn runs and kiTask is left unchanged.
    if (gm.getGamePlayMode() != GamePlayMode.MULTIPLAYER) {
      kiTask = new ProgressBarAsyncTask().execute();
    }
  }

  public void cancelKi() {
    if (kiTask != null) {
      // cancel(true) interrupts the sleeping thread, so doInBackground sets the pause flag. A
      // cancelled AsyncTask skips onPostExecute, so onKiFinished is not called.
      kiTask.cancel(true);
    }
  }

  public boolean isKITaskOnPause() {
    return isKITaskOnPause;
  }

  public void setKITaskOnPause(boolean pause) {
    this.isKITaskOnPause = pause;
  }

  public class ProgressBarAsyncTask extends AsyncTask<Void, Integer, Void> {
    @Override
    protected void onPreExecute() {
      gameControllerListener.onKiStarted();
    }

    @Override
    protected Void doInBackground(Void... params) {
      try {
        // The background work is only a fixed 2000 ms wait; it computes no move.
        Thread.sleep(2000);
      } catch (InterruptedException e) {
        // an interrupted KI turn is treated as paused
        isKITaskOnPause = true;
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      gameControllerListener.onKiFinished();
    }
  }

  // ========================================================================
  // OTHER METHODS
  // ========================================================================

  public void leftGame(GameManagement gm) {
    // Only multiplayer tells the opponent, as a MESSAGE_DIALOG carrying the opponent-left dialog;
    // in single player nothing happens.
    if (gm.getGamePlayMode() == GamePlayMode.MULTIPLAYER) {
      MultiplayerMessage<GameDialogType> message = new MultiplayerMessage<>(MessagePurpose.MESSAGE_DIALOG, GameDialogType.DIALOG_FRAGMENT_OPPONENT_LEFT);
      multiplayHandler.sendToOpponent(message, gm.getOpponentId());
    }
  }

  public void quitGame(GameManagement gm) {
    if (gm.getGamePlayMode() == GamePlayMode.MULTIPLAYER) {
      gameControllerListener.onDialogRequired(GameDialogType.DIALOG_FRAGMENT_MULTIPLAYGAME_QUIT);
    } else {
      gameControllerListener.onDialogRequired(GameDialogType.DIALOG_FRAGMENT_GAME_QUIT);
    }
  }

  // ========================================================================
  // Joker
  // ========================================================================
  public void useJoker(GameManagement gameManagement, GameJoker gameJoker) {
      // Each joker changes only the user's side of the GameManagement. SNEAKY_LOOK changes
      // nothing, but it still reaches the multiplayer message and the listener below.
      switch (gameJoker) {
        case CARD_TWICE:
          // GameManagement.NO_CARD marks that there is no last played card; it is reset after use, so
          // the joker works once per played card.
          if (gameManagement.getLastPlayedUserCardId() == GameManagement.NO_CARD) {
            Log.w(TAG, "useJoker() - Tried to use " + GameJoker.CARD_TWICE +
                ", but there is no last-played-card. Check the game logic.");
            // should not happen, so don't do anything.
            return;
          }

          // moves the last played card back to the top
          gameManagement.movePlayerCardToTop(gameManagement.getLastPlayedUserCardId());
          gameManagement.setLastPlayedUserCardId(GameManagement.NO_CARD);
          break;

        case JUMP_CARD:
          // move the current user card to the bottom of the user list
          Integer topStackPlayerCardID = gameManagement.popPlayerCardFromUserList();
          gameManagement.appendPlayerCardToUserList(topStackPlayerCardID);
          // Records the card that was on top before the jump.
          gameManagement.setLastOnTopCardId(topStackPlayerCardID);
          break;

        case SNEAKY_LOOK:
          break;

        default:
          throw new IllegalArgumentException("Unknown joker played: " + gameJoker);

      }

    if (gameManagement.getGamePlayMode() == GamePlayMode.MULTIPLAYER) {
      // The user list is copied into a new ArrayList before it is sent, so later changes to the
      // game's list do not alter the message. The opponent gets the card order as it is after the
      // joker.
      MultiplayHandler.JokerMessage jokerMessage = new MultiplayHandler.JokerMessage(gameJoker, new ArrayList<>(gameManagement.getUserList()));
      MultiplayerMessage<MultiplayHandler.JokerMessage> message = new MultiplayerMessage<>(MessagePurpose.MESSAGE_JOKER_USED, jokerMessage);
      multiplayHandler.sendToOpponent(message, gameManagement.getOpponentId());
    }

    // send the joker notification to update the UI
    gameControllerListener.onJokerUsed(gameJoker);
  }
}
