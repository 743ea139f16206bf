/*
 * Runs one card-comparison match on screen. It reads the start mode from the launching intent,
 * then builds a new game state or takes the stored one from the application, and fills the frames
 * of the custom play view with player card fragments. After that it mostly reacts to callbacks:
 * the game controller asks for dialogs, score updates and joker effects, the play view reports
 * when animations start and end, and each closed dialog returns a result that passes play to the
 * next player. Busy flags for animation, opponent wait, sneaky look and card compare block joker
 * clicks while a step is running. The application object keeps the game state alive while the card
 * deck or shop screen is open.
 */
package de.gallemex.mobile.footballdroid.base.view.play;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import de.gallemex.mobile.footballdroid.base.FootballdroidApplication;
import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.audio.AudioPlaybackController;
import de.gallemex.mobile.footballdroid.base.constants.CurrentPlayer;
import de.gallemex.mobile.footballdroid.base.constants.GameDialogType;
import de.gallemex.mobile.footballdroid.base.constants.GameDifficulty;
import de.gallemex.mobile.footballdroid.base.constants.GameEndResult;
import de.gallemex.mobile.footballdroid.base.constants.GamePlayMode;
import de.gallemex.mobile.footballdroid.base.constants.GameStartMode;
import de.gallemex.mobile.footballdroid.base.constants.GameType;
import de.gallemex.mobile.footballdroid.base.container.GameManagement;
import de.gallemex.mobile.footballdroid.base.container.Player;
import de.gallemex.mobile.footballdroid.base.data.PlayerCard;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute;
import de.gallemex.mobile.footballdroid.base.util.AssetsUtil;
import de.gallemex.mobile.footballdroid.base.util.GameController;
import de.gallemex.mobile.footballdroid.base.util.GameJoker;
import de.gallemex.mobile.footballdroid.base.util.MultiplayHandler;
import de.gallemex.mobile.footballdroid.base.util.iab.IabHelper;
import de.gallemex.mobile.footballdroid.base.util.iab.IabResult;
import de.gallemex.mobile.footballdroid.base.util.iab.Purchase;
import de.gallemex.mobile.footballdroid.base.view.carddeck.CardDeckActivity;
import de.gallemex.mobile.footballdroid.base.view.custom.GamePlayView;
import de.gallemex.mobile.footballdroid.base.view.custom.ImageToggleButton;
import de.gallemex.mobile.footballdroid.base.view.custom.OnGamePlayAnimationListener;
import de.gallemex.mobile.footballdroid.base.view.multiplayer.dialog.LeftRoomDialogFragment;
import de.gallemex.mobile.footballdroid.base.view.multiplayer.dialog.QuitMultiplayGameDialogFragment;
import de.gallemex.mobile.footballdroid.base.view.play.dialog.AbstractPlayDialog;
import de.gallemex.mobile.footballdroid.base.view.play.dialog.EndOfGameDialogFragment;
import de.gallemex.mobile.footballdroid.base.view.play.dialog.GameRoundDialogFragment;
import de.gallemex.mobile.footballdroid.base.view.play.dialog.KickoffDialogFragment;
import de.gallemex.mobile.footballdroid.base.view.play.dialog.QuitTheCurrentGameDialogFragment;
import de.gallemex.mobile.footballdroid.base.view.play.dialog.RoomDisconnectedDialogFragment;
import de.gallemex.mobile.footballdroid.base.view.play.dialog.UserWinDialogFragment;
import de.gallemex.mobile.footballdroid.base.view.play.fragment.OpponentWaitFragment;
import de.gallemex.mobile.footballdroid.base.view.play.fragment.ScoreFragment;
import de.gallemex.mobile.footballdroid.base.view.playercard.PlayercardFragment;
import de.gallemex.mobile.footballdroid.base.view.shop.ShopActivity;
import de.gallemex.mobile.footballdroid.base.view.shop.ShopItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * All listener interfaces meet in this one activity, so the controller, the play view, the dialogs
 * and the multiplay handler only ever talk to each other through the callbacks below and the
 * shared gm object.
 */
public class GameActivity extends Activity
		implements PlayercardFragment.OnAttributeSelectedListener, GamePlayView.OnShuffleFinishedListener,
		AbstractPlayDialog.PlayDialogListener, GamePlayView.OnCompareAnimationListener, GameController.OnGameControllerListener,
		MultiplayHandler.OnMultiplayHandlerListener, View.OnClickListener, GamePlayView.OnSneakyLookAnimationFinishedListener,
		OnGamePlayAnimationListener, GamePlayView.OnJumpCardAnimationFinishedListener, GamePlayView.OnCardTwiceAnimationFinishedListener {

	/**
	 * Used for every log line and, with a suffix, for the billing helper's debug log.
	 */
	private static final String TAG = GameActivity.class.getSimpleName();

	// field declarations of audio playback controllers
	private AudioPlaybackController pbCtlWonTheRound, pbCtlLooseTheRound, pbCtlRoundDraw, pbCtlWonTheGame, pbCtlLooseTheGame, pbCtlSignal1s;

	/**
	 * Owns the card frames and every animation; the frame ids it returns are the keys of
	 * curPlayerFrags, so any lookup there must use its getCurrent, getNext or
	 * getOpponentPlayerCardID values.
	 */
	private GamePlayView customViewGamePlay;
	private TextView labelRoundsCounter;

	/**
	 * maps the frame ids to the player card fragments shown in them
	 */
	private SparseArray<PlayercardFragment> curPlayerFrags = new SparseArray<>();

	/**
	 * Holds the game state, card deck, sound setting and consumable counts across activities.
	 */
	private FootballdroidApplication application;
	/**
	 * Match state passed to the controller on every call and read back after it changes; it must
	 * be set before the sliding menu is built or the frames are prepared.
	 */
	private GameManagement gm;
	/**
	 * Card fragment where the user last picked an attribute; the DRAW result enables it again and
	 * then clears it.
	 */
	private PlayercardFragment clickedFragment;

	/**
	 * startedShuffleAnimation without finishedShuffleAnimation tells onResume that a shuffle was
	 * cut short; isBackFromCarddeck picks the refresh path when the menu closes;
	 * isGamePlayAnimationInProgress is raised by the play view and blocks clicks.
	 */
	private boolean finishedShuffleAnimation, startedShuffleAnimation, isBackFromCarddeck = false, isGameResume, isGamePlayAnimationInProgress = false;
	private SlidingMenu menu;
	private ImageButton buttonSlidingMenu;
	/**
	 * Request codes told apart in onActivityResult; they must differ from each other and from
	 * RC_SELECT_PLAYERS.
	 */
	private final static int CARD_DECK_REQUEST_CODE = 4711;
	private final static int SHOP_REQUEST_CODE = 4712;
	private ScoreFragment scoreFragment;
	/**
	 * The round dialog that is still open and the result it will give. showGameDialog replays that
	 * result when a newer round dialog comes first, and onDialogResult clears it.
	 */
	private DialogFragment activeDialog;
	private AbstractPlayDialog.PlayDialogResult activeDialogResult;
	/**
	 * Created on first use and swapped into the flip container while the opponent takes its turn.
	 */
	private OpponentWaitFragment opponentWaitFragment;

	/**
	 * Made fresh in every onCreate and destroyed in onDestroy; the multiplay handler belongs to
	 * the application and is destroyed here as well.
	 */
	private GameController gameController;
	private MultiplayHandler multiplayHandler;

	// request codes we use when invoking an external activity
	final static int RC_SELECT_PLAYERS = 10000;

	/**
	 * isShuffleAnimationPlayed stops the shuffle from running on every focus gain; only
	 * onIsInitialized sets it back to false. isSneakyLookInProgress is true from the end of the
	 * sneaky look slide-in until the slide-out ends.
	 */
	private boolean isShuffleAnimationPlayed, isSneakyLookInProgress;
	/**
	 * True while the opponent or its KI has the turn; onClick ignores jokers meanwhile, and any
	 * dialog shown clears it.
	 */
	private boolean isWaitingForOpponent = false;
	/**
	 * True from the start of the compare slide-in until the compare slide-out has finished.
	 */
	private boolean isCompareCardInProgress = false;

	// in app billing
	private View iabButtonContainer;
	/**
	 * Only created when the application has in-app billing; it is used only from a joker button
	 * click, and those buttons exist only in that case.
	 */
	private IabHelper iabHelper;
	/**
	 * Starts as an empty list, so the state and text loops do nothing when billing is off.
	 */
	private List<ImageButton> iabButtons = Collections.emptyList();

	/**
	 * The layout and the play view listeners come first, then the start mode branch builds or
	 * restores the game, then sounds and joker buttons are set up. Startup fails at once if the
	 * intent carries no extras.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate()");

		super.onCreate(savedInstanceState);

		// Must come before any findViewById call below, or those lookups return null.
		setContentView(R.layout.activity_game);

		application = FootballdroidApplication.get(this);

		// load the lawn background image
		AssetsUtil.loadBackgroundImageForView(application, findViewById(R.id.backbroundLawn), "img_game_lawn", R.dimen.game_play_lawn_img_width, R.dimen.game_play_lawn_img_height);
		labelRoundsCounter = (TextView) findViewById(R.id.roundCounter);

		customViewGamePlay = (GamePlayView) findViewById(R.id.customView);
		// All play view listeners are set before any animation can start, since the shuffle starts
		// on the first window focus.
		customViewGamePlay.setOnShuffleFinishedListener(this);
		customViewGamePlay.setOnCompareAnimationFinishedListener(this);
		customViewGamePlay.setOnSneakyLookAnimationListener(this);
		customViewGamePlay.setOnJumpCardAnimationListener(this);
		customViewGamePlay.setOnCardTwiceAnimationListener(this);
		customViewGamePlay.addOnGamePlayAnimationListener(this);

		startedShuffleAnimation = false;
		finishedShuffleAnimation = false;
		isSneakyLookInProgress = false;

		// Missing extras throw right away instead of leading to a null game state later on.
		final Bundle extras = getIntent().getExtras();
		if (extras == null) {
			throw new IllegalStateException(
					"This activity must always be started by an intent which at least contains an extra with key: bundle.game.start.mode");
		}

		// instantiate multiplay handler
		this.multiplayHandler = application.getMultiplayHandler();
		// Sends multiplayer events such as onAttributeReceived and onOpponentUsedJoker to this
		// activity.
		this.multiplayHandler.setOnMultiplayHandlerListener(this);

		// initialize the game controller
		this.gameController = new GameController(application, this);

		// Any value other than run_new, null included, takes the resume path below.
		GameStartMode gsm = (GameStartMode) extras.getSerializable("bundle.game.start.mode");

		Log.d(TAG, "GameStartMode=" + gsm);


		// A new game reads its game type, round count, an optional ready-made GameManagement, the
		// play mode and an optional opponent from the extras.
		if (gsm == GameStartMode.run_new) {
			GameType gameMode = (GameType) extras.getSerializable("bundle.game.mode");
			// getInt gives 0 when the key is missing.
			int gameModeRounds = extras.getInt("bundle.game.mode.rounds");
			GameManagement gmOpponent = (GameManagement) extras.getSerializable("game.management");
			GamePlayMode gamePlayMode = (GamePlayMode) extras.getSerializable("bundle.game.multiplayer");

			Player opponent = (Player) extras.getSerializable("bundle.player.opponent");

			/*
			 * only keep the screen on when someone plays multiplayer,
			 * single player doesn't need the flag
			 */
			if (gamePlayMode == GamePlayMode.MULTIPLAYER) {
				// Keeps the display on for the whole multiplayer match; the controller can clear
				// it again through onScreenFlagUnnecessary.
				onScreenFlagNeeded();
			}

			// Without an opponent in the extras, a nameless Player is made with a label chosen by
			// play mode: the opponent label for multiplayer, the computer label otherwise.
			if (opponent == null) {
				if (gamePlayMode == GamePlayMode.MULTIPLAYER) {
					opponent = new Player();
					opponent.setName(getString(R.string.custom_game_play_opponent));
				} else {
					opponent = new Player();
					opponent.setName(getString(R.string.custom_game_play_computer));
				}
			}

			GameDifficulty difficultyMode = (GameDifficulty) extras.getSerializable("bundle.game.difficulty");

			// Single player and other modes must bring both type and difficulty; multiplayer skips
			// this check.
			if ((gamePlayMode != GamePlayMode.MULTIPLAYER) && ((gameMode == null) || (difficultyMode == null))) {
				throw new IllegalStateException(
						"Ensure to bundle a game-information with keys bundle.game.mode, bundle.game.mode.rounds, bundle.game.difficulty in the arguments."
				);
			}

			Player player = new Player();
			// With a Play Games sign-in the user takes the account's display name; otherwise a
			// generic user label is used.
			if (this.application.getGameHelper().isSignedIn()) {
				player.setName(Games.Players.getCurrentPlayer(this.application.getGameHelper().getApiClient()).getDisplayName());
			} else {
				player.setName(getString(R.string.custom_game_play_user));
			}

			// Only selects gm and initializes the controller; the frames and the sliding menu are
			// not built on this path, onIsInitialized builds them.
			initializeForNewGame(
					difficultyMode,
					gameMode,
					gameModeRounds,
					gamePlayMode,
					opponent,
					gmOpponent,
					player);

			// The deck stack, round counter and holders stay hidden until onShuffleFinished shows
			// them.
			setViewElementsVisibility(false);
		} else {
			// A resumed game counts its shuffle as started and finished, so onResume never calls
			// onShuffleFinished and the kickoff dialog does not show again.
			this.startedShuffleAnimation = true;
			this.finishedShuffleAnimation = true;
			initializeForResumeGame();

			// make sure that if the user presses "play again" that we will start a fresh game
			getIntent().putExtra("bundle.game.start.mode", GameStartMode.run_new);
		}

		// create our audio playback objects
		pbCtlWonTheRound = new AudioPlaybackController(this.getApplicationContext(), R.raw.won_the_round, "won_the_round");
		// Each controller wraps one raw sound; all of them are initialized in onStart, stopped in
		// onStop and destroyed in onDestroy, so they must exist before onStart runs.
		pbCtlLooseTheRound = new AudioPlaybackController(this.getApplicationContext(), R.raw.loose_the_round, "loose_the_round");
		pbCtlRoundDraw = new AudioPlaybackController(this.getApplicationContext(), R.raw.round_draw, "round_draw");
		pbCtlWonTheGame = new AudioPlaybackController(this.getApplicationContext(), R.raw.won_the_game, "won_the_game");
		pbCtlLooseTheGame = new AudioPlaybackController(this.getApplicationContext(), R.raw.loose_the_game, "loose_the_game");
		pbCtlSignal1s = new AudioPlaybackController(this.getApplicationContext(), R.raw.signal_1s, "signal_1s");

		// The hardware volume keys change the music stream that these sounds play on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// in app billing (only if there is an inventory)
		this.iabButtonContainer = findViewById(R.id.game_view_iab_button_container);
		// Each joker button carries two tags, its shop item and its count label; onClick,
		// setIabButtonStates and setIabButtonTexts read them back, and onClick treats only tagged
		// views as jokers.
		if (this.application.hasInAppBilling()) {
			this.iabButtonContainer.setVisibility(View.VISIBLE);

			// sneaky look
			TextView textViewSL = (TextView) findViewById(R.id.textButtonSL);
			ImageButton buttonSL = (ImageButton) findViewById(R.id.buttonSL);
			buttonSL.setTag(R.id.game_button_shopItem, ShopItem.SL);
			buttonSL.setTag(R.id.game_button_textView, textViewSL);
			buttonSL.setOnClickListener(this);

			// card twice
			TextView textViewCT = (TextView) findViewById(R.id.textButtonCT);
			ImageButton buttonCT = (ImageButton) findViewById(R.id.buttonCT);
			buttonCT.setTag(R.id.game_button_shopItem, ShopItem.CT);
			buttonCT.setTag(R.id.game_button_textView, textViewCT);
			buttonCT.setOnClickListener(this);

			// jump card
			TextView textViewJP = (TextView) findViewById(R.id.textButtonJP);
			ImageButton buttonJP = (ImageButton) findViewById(R.id.buttonJP);
			buttonJP.setTag(R.id.game_button_shopItem, ShopItem.JP);
			buttonJP.setTag(R.id.game_button_textView, textViewJP);
			buttonJP.setOnClickListener(this);

			// keep list of iab button
			this.iabButtons = new ArrayList<>(3);
			// The list order sets the order in which states and texts are refreshed, nothing else.
			this.iabButtons.add(buttonSL);
			this.iabButtons.add(buttonCT);
			this.iabButtons.add(buttonJP);

			// create helper with our base64 encoded public key
			this.iabHelper = IabHelper.newInstance(this, this.application.getBase64PublicKey());
			// Billing setup starts with no listener, so nothing here waits for it to finish before
			// the first consume call.
			this.iabHelper.enableDebugLogging(true, TAG + "-IAB");

			// now start the setup without a listener
			this.iabHelper.startSetup(null);
		} else {
			// Without billing the container is gone and iabButtons stays empty.
			this.iabButtonContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks three cases in order and takes only the first that fits: a resumed game on the
	 * opponent's turn, a paused KI task on the opponent's turn, or a shuffle cut short. The joker
	 * buttons are refreshed afterwards because the shop may have changed the counts.
	 */
	@Override
	protected void onResume() {
		Log.i(TAG, "onResume()");

		super.onResume();

		// a resumed game on the opponent's turn lets the opponent continue
		if (this.isGameResume && (gm.getCurrentPlayer() == CurrentPlayer.OPPONENT)) {
			Log.d(TAG, "isGameResume == true");
			// The wait panel goes up and clicks are blocked before the controller runs the
			// opponent's turn. isGameResume stays true afterwards; onIsInitialized clears it for a
			// new game.
			flipToOpponentWaitFragment();
			this.isWaitingForOpponent = true;
			this.gameController.opponentTurn(gm);
		} else if (this.gameController.isKITaskOnPause() && (gm.getCurrentPlayer() == CurrentPlayer.OPPONENT)) {
			// the KI task was paused, so restart the opponent's turn
			this.gameController.opponentTurn(gm);
			// Clearing the pause mark stops the next onResume from starting the opponent's turn a
			// second time.
			this.gameController.setKITaskOnPause(false);
		} else if (this.startedShuffleAnimation && !this.finishedShuffleAnimation) {
			// the shuffle animation was started but not finished, so finish it now
			onShuffleFinished();
		}

		// Counts may have changed while the shop or another screen was open.
		if (this.application.hasInAppBilling()) {
			// update button enable states and also button's text
			setIabButtonStates();
			setIabButtonTexts();
		}
	}

	/**
	 * Loads the sounds each time the activity becomes visible, to pair with onStop stopping them.
	 */
	@Override
	protected void onStart() {
		Log.i(TAG, "onStart()");

		super.onStart();

		// initialize the audio playbacks
		pbCtlWonTheRound.initialize();
		pbCtlLooseTheRound.initialize();
		pbCtlRoundDraw.initialize();
		pbCtlWonTheGame.initialize();
		pbCtlLooseTheGame.initialize();
		pbCtlSignal1s.initialize();
	}

	@Override
	protected void onPause() {
		// Stops the opponent's KI work while the activity is hidden; onResume checks the
		// controller's isKITaskOnPause to start that turn again.
		super.onPause();
		Log.i(TAG, "onPause()");

		// cancel a possibly running KI task
		this.gameController.cancelKi();
	}

	@Override
	protected void onDestroy() {
		// Releases the controller, the multiplay handler and every sound, and clears the
		// controller and handler references.
		super.onDestroy();

		// destroy the game controller
		this.gameController.destroy();
		this.gameController = null;

		// destroy the multiplay handler
		this.multiplayHandler.destroy();
		this.multiplayHandler = null;

		// destroy the audio playback objects
		pbCtlWonTheRound.destroy();
		pbCtlLooseTheRound.destroy();
		pbCtlRoundDraw.destroy();
		pbCtlWonTheGame.destroy();
		pbCtlLooseTheGame.destroy();
		pbCtlSignal1s.destroy();

		Log.i(TAG, "onDestroy()");
	}

	@Override
	protected void onStop() {
		// Stops every sound that is still playing; onStart initializes them again.
		super.onStop();

		Log.i(TAG, "onStop()");

		// stop playback
		pbCtlWonTheRound.stopPlayback();
		pbCtlLooseTheGame.stopPlayback();
		pbCtlLooseTheRound.stopPlayback();
		pbCtlRoundDraw.stopPlayback();
		pbCtlSignal1s.stopPlayback();
		pbCtlWonTheGame.stopPlayback();

		// unset the listener, the shuffle animation may not have finished yet
		customViewGamePlay.setOnShuffleFinishedListener(null);
	}

	@Override
	    public void onBackPressed() {
		// super is not called, so Back never closes the activity by itself; after the KI is
		// cancelled and the shuffle is aborted, gameController.quitGame takes over quitting.
		Log.i(TAG, "onBackPressed()");

		// first cancel a possible running KI task
		this.gameController.cancelKi();

		// abort the shuffle animation if needed
		this.customViewGamePlay.abortShuffleUserCardDeckAnimation();

		// now quit the running game
		this.gameController.quitGame(this.gm);
	}

	@Override
	public void onClick(View v) {
		// The checks run in order and the first match wins; a click only counts if no animation,
		// opponent turn, sneaky look or compare is running and the view carries a shop item tag.
		if (isGamePlayAnimationInProgress) {
			Log.d(TAG, "onClick() - Animation in progress. Ignoring click.");
		} else if (isWaitingForOpponent) {
			Log.d(TAG, "onClick() - Waiting for opponent. Ignoring click.");
		} else if (this.isSneakyLookInProgress) {
			Log.d(TAG, "onClick() - Sneaky Look in progress. Ignoring the click.");
		} else if (this.isCompareCardInProgress) {
			Log.d(TAG, "onClick() - Compare cards in progress. Ignoring the click.");
		} else if (v.getTag(R.id.game_button_shopItem) != null) {
			// The label comes from the button's tag, so onConsumableClicked can update the count
			// shown without looking it up.
			onConsumableClicked((ShopItem) v.getTag(R.id.game_button_shopItem), (TextView) v.getTag(R.id.game_button_textView));

			// update button enable states
			setIabButtonStates();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Every focus gain calls for the shuffle, but playShuffleAnimation only runs it while
		// isShuffleAnimationPlayed is false.
		if (hasFocus) {
			playShuffleAnimation();
		}
	}

	@Override
	public void onAttributeSelected(PlayercardFragment playercardFragment, Attribute attribute) {
		if (this.isSneakyLookInProgress) {
			this.customViewGamePlay.animationSneakyLookOut();
		}

		this.clickedFragment = playercardFragment;
		gm.addSelectedAttributes(attribute.getAttributeType());
		this.gameController.onAttributeSelected(attribute, gm);

		// set joker button states
		setIabButtonStates();
	}

	@Override
	public void onAttributeReceived(Attribute attribute) {
		gm.addSelectedAttributes(attribute.getAttributeType());
		this.gameController.onAttributeReceived(attribute, gm);

		this.isWaitingForOpponent = false;

		// flip back
		flipToScoreFragment();

		// set joker buttons states
		setIabButtonStates();
	}

	@Override
	public void onDialogResult(AbstractPlayDialog.PlayDialogResult result) {
		// Moves play on after a dialog closes; won, lost and kickoff results end in
		// verifyNextPlayer, and leaving results reset the stored game and finish the activity.
		switch (result) {
			// On a draw the clicked card can be used again; if the opponent holds the turn, the
			// wait panel goes up and its turn starts.
			case DRAW: {
				Log.d(TAG, "Drawn Dialog");
				if (null != clickedFragment) {
					clickedFragment.enableClick();
					clickedFragment = null;
				}

				if (gm.getCurrentPlayer() == CurrentPlayer.OPPONENT) {
					flipToOpponentWaitFragment();

					this.isWaitingForOpponent = true;
					gameController.opponentTurn(gm);
				}
			}
			break;
			// The opponent's card is added to the user's deck before the next player is chosen.
			case WON_NEXT:
				customViewGamePlay.animationAppendOpponentCardToUserCardDeck();
				verifyNextPlayer();
				break;
			// The menu stays locked during the compare animation; onCompareOutAnimationFinished
			// unlocks it again.
			case WON_COMPARE:
				menu.setSlidingEnabled(false);
				buttonSlidingMenu.setEnabled(false);

				customViewGamePlay.animationCompareCards();
				verifyNextPlayer();
				break;
			// The user's card leaves the deck before the turn moves on.
			case LOSE:
				Log.d(TAG, "User Lose Dialog");
				customViewGamePlay.animationPopUserCard();

				verifyNextPlayer();
				break;
			// verifyNextPlayer starts the opponent's turn; with a round counter of 0 it changes no
			// card.
			case KICKOFF_OPPONENT:
				Log.d(TAG, "Kickoff Dialog Opponent");
				verifyNextPlayer();
				break;
			// Nothing to do, because showGameDialog already set up the user's card for the first
			// choice when it showed this dialog.
			case KICKOFF_USER:
				Log.d(TAG, "Kickoff Dialog User");
				break;
			// recreate restarts with the current intent, whose start mode is already run_new;
			// onCreate resets it that way for resumed games.
			case PLAY_AGAIN:
				removeScoreFragment();
				application.resetGameManagement();

				this.recreate();
				break;
			case BACK_START:
				application.resetGameManagement();
				finish();
				break;
			// Keeps gm in the application so that a later start in resume mode goes on with the
			// same match.
			case INTERRUPT:
				this.application.setGameManagement(gm);
				finish();
				break;
			// Quitting counts as a win for the opponent in the user's score log.
			case QUIT:
				application.resetGameManagement();

				// update the user log
				this.gameController.updateUserScore(CurrentPlayer.OPPONENT, gm.getGameDifficulty(), gm.getGamePlayMode());

				finish();
				break;
			// Leaving a multiplayer match also counts as an opponent win, and the controller is
			// told to leave the game.
			case LEFT_MULTIPLAYER_GAME:
				application.resetGameManagement();

				// update the user log
				this.gameController.updateUserScore(CurrentPlayer.OPPONENT, gm.getGameDifficulty(), gm.getGamePlayMode());

				// leave the game
				this.gameController.leftGame(gm);

				finish();
				break;
			// The opponent left, so the win goes to the user.
			case OPPONENT_LEFT:
				application.resetGameManagement();

				// update the user log
				this.gameController.updateUserScore(CurrentPlayer.USER, gm.getGameDifficulty(), gm.getGamePlayMode());

				this.finish();
				break;
			default:
				break;
		}
		// Cleared so showGameDialog does not apply this result again.
		activeDialogResult = null;
	}

	@Override
	public void onShuffleFinished() {
		// Adds the score panel and shows the kickoff dialog for whoever starts. It then unlocks
		// the menu, shows the hidden table elements and sets the round counter to 0.
		// finishedShuffleAnimation being true stops onResume from calling this a second time.
		Log.d(TAG, "onShuffleFinished()");

		addScoreFragment();

		if (gm.getCurrentPlayer() == CurrentPlayer.USER) {
			showGameDialog(GameDialogType.DIALOG_FRAGMENT_KICKOFF_USER);
		} else if (gm.getCurrentPlayer() == CurrentPlayer.OPPONENT) {
			showGameDialog(GameDialogType.DIALOG_FRAGMENT_KICKOFF_OPPONENT);
		}

		finishedShuffleAnimation = true;

		menu.setSlidingEnabled(true);
		buttonSlidingMenu.setEnabled(true);
		buttonSlidingMenu.setVisibility(View.VISIBLE);

		setViewElementsVisibility(true);
		labelRoundsCounter.setText(String.valueOf(0));
	}

	@Override
	public void onCompareInAnimationStarted() {
		// Blocks joker clicks and dims the joker buttons for the whole compare.
		this.isCompareCardInProgress = true;

		// disable the IAB buttons with a nice animation
		setIabButtonTransparent(true);
	}

	@Override
	public void onCompareOutAnimationFinished() {
		// Ends the click block and unlocks the menu that the WON_COMPARE result had locked.
		this.isCompareCardInProgress = false;

		menu.setSlidingEnabled(true);
		buttonSlidingMenu.setEnabled(true);
	}

	@Override
	public void onCompareOutAnimationStarted() {
		// enable the IAB buttons with a nice animation
		setIabButtonTransparent(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Player selection results go to the multiplay handler. Returning from the card deck marks
		// a resume and toggles the menu, so onClosed sees isBackFromCarddeck and refreshes the
		// user's card. Returning from the shop refreshes the joker buttons. In both cases
		// isGameResume lets onResume continue the opponent's turn.
		if (requestCode == RC_SELECT_PLAYERS) {
			// handover the data/intent to our multiplay handler and let him handle it
			multiplayHandler.onActivityResult(resultCode, data);
		} else if (requestCode == CARD_DECK_REQUEST_CODE) {
			Log.d(TAG, "resume from card deck");
			isGameResume = true;
			isBackFromCarddeck = true;
			menu.toggle();
		} else if (requestCode == SHOP_REQUEST_CODE) {
			Log.d(TAG, "onActivityResult() - resume from shop");
			isGameResume = true;

			// update button enable states and text
			setIabButtonStates();
			setIabButtonTexts();
		}
	}

	/**
	 * Takes the stored gm from the application and rebuilds the table in the center layout without
	 * a shuffle. The score panel is added straight away.
	 */
	private void initializeForResumeGame() {
		gm = this.application.getGameManagement();
		Log.d(TAG, "Initialize for resume game with: " + gm.getGameDifficulty() + "/" + gm.getGameType() + "/" + gm.getGameTypeRounds());

		// Must be set before prepareFrames, which reads it to mark fragments for a resumed
		// opponent turn.
		isGameResume = true;
		initializeSlidingMenu();
		labelRoundsCounter.setText(String.valueOf(gm.getRoundsCounter()));
		// Three card ids, user then opponent then user again, so the play view must return exactly
		// three frame ids for the center layout or prepareFrames throws.
		final List<Integer> tmpList = new ArrayList<>();
		tmpList.add(gm.getUserPlayerCardId());
		tmpList.add(gm.getOpponentPlayerCardId());
		tmpList.add(gm.getUserPlayerCardId());
		prepareFrames(GamePlayView.PrepareState.center, tmpList);
		// Counts the shuffle as done, so the next focus gain does not deal the deck again.
		isShuffleAnimationPlayed = true;
		menu.setSlidingEnabled(true);
		buttonSlidingMenu.setEnabled(true);
		buttonSlidingMenu.setVisibility(View.VISIBLE);
		addScoreFragment();
	}

	/**
	 * A GameManagement from the intent is reused, with the opponent and player filled in; without
	 * one the application builds a new state from the settings. Either way the controller is
	 * initialized with the chosen gm.
	 */
	private void initializeForNewGame(final GameDifficulty difficulty, final GameType type, final int rounds,
                                      final GamePlayMode gamePlayMode, final Player opponent,
                                      final GameManagement gmOpponent, final Player player) {
		Log.d(TAG, "Initializing for new game: difficulty=" + difficulty + ", type=" + type + ", rounds=" + rounds + ", gamePlayMode=" + gamePlayMode);

		if (gmOpponent == null) {
			gm = this.application.initializeGameManagement(
					difficulty,
					type,
					rounds,
					gamePlayMode,
					opponent,
					player);
		} else {
			gm = gmOpponent;
			gm.setOpponent(opponent);
			gm.setPlayer(player);
		}

		// initialize the game controller
		this.gameController.initialize(this.gm);
	}

	/**
	 * Clears the frame map, lets the play view lay out one frame per card id, then puts a fresh
	 * card fragment into each frame, in list order. The arguments carry flags taken from the turn
	 * and the layout. For example, a shuffle over five user cards needs five frame ids, and every
	 * fragment gets the full attribute list as disabled.
	 */
	private void prepareFrames(final GamePlayView.PrepareState state, final List<Integer> players) {
		curPlayerFrags.clear();

		customViewGamePlay.prepareFrames(state, players.size());

		final List<Integer> ids = customViewGamePlay.obtainViewIDs();
		// A count mismatch throws instead of leaving frames without fragments.
		if (players.size() != ids.size()) {
			throw new IllegalStateException("The number of players (" + players.size() + ") differs from the number of frame ids (" + ids.size() + ")");
		}

		for (int i = 0; i < players.size(); i++) {
			Bundle bundlePlayer = new Bundle();
			PlayercardFragment playCard = new PlayercardFragment();

			// use the fresh instances from the card deck
			final PlayerCard player = application.getCardDeck().getPlayerCardFromId(players.get(i));
			// The card comes from the application's card deck by id, so every fragment reads the
			// same deck.
			bundlePlayer.putSerializable("bundle.player.object", player);

			if (!isShuffleAnimationPlayed) {
				// Written while the shuffle has not played; the opponent-turn check below can
				// still change this key to true.
				bundlePlayer.putBoolean("bundle.shuffle.animation", false);
			}
			// a resumed game on the opponent's turn
			if (isGameResume && (gm.getCurrentPlayer() == CurrentPlayer.OPPONENT)) {
				// On a resumed opponent turn this overwrites the value written above.
				bundlePlayer.putBoolean("bundle.shuffle.animation", true);
			}
			// Only the center layout on the user's turn marks the card as resumed.
			if (gm.getCurrentPlayer() == CurrentPlayer.USER && state == GamePlayView.PrepareState.center) {
				bundlePlayer.putBoolean("game.play.is.resume", true);
			}
			// making the opponent's fields disabled
			if (gm.getCurrentPlayer() == CurrentPlayer.OPPONENT || state == GamePlayView.PrepareState.shuffle) {
				// The whole attribute list is sent as disabled on the opponent's turn or during a
				// shuffle, so no attribute there can be picked.
				final List<Attribute> attributeWithoutClickListener = new ArrayList<>(player.getAttributes());
				bundlePlayer.putSerializable("bundle.disabled.attribute", (Serializable) attributeWithoutClickListener);
			}

			playCard.setArguments(bundlePlayer);

			int frameId = ids.get(i);

			// commit runs later, but the fragment goes into the map right away, so updates made by
			// id reach it even before it is attached.
			getFragmentManager().beginTransaction()
					.replace(ids.get(i), playCard).commit();

			curPlayerFrags.put(frameId, playCard);
		}
	}

	private void playShuffleAnimation() {
		// Runs at most once per reset of isShuffleAnimationPlayed; startedShuffleAnimation lets
		// onResume finish a shuffle that was cut short.
		if (!isShuffleAnimationPlayed) {
			startedShuffleAnimation = true;
			customViewGamePlay.animationShuffleUserCardDeck();
			isShuffleAnimationPlayed = true;
		}
	}

	/**
	 * Builds the left sliding menu and wires its buttons. It reads gm for the play mode and turn,
	 * so gm must already be set. The open and close listeners pause and resume the opponent's turn
	 * and refresh the user's current card.
	 */
	private void initializeSlidingMenu() {
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setBehindWidth(getResources().getDimensionPixelSize(R.dimen.game_play_menu_behind_width));
		menu.setFadeDegree(1.f);

		menu.setShadowDrawable(R.drawable.gradient_shadow);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		menu.setMenu(R.layout.activity_game_menu);

		ImageButton buttonMenuBack = (ImageButton) findViewById(R.id.backToMainMenu);
		buttonMenuBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Quitting from the menu goes through the controller, the same way as Back.
				gameController.quitGame(gm);
			}
		});
		ImageButton buttonGoToCardDeck = (ImageButton) findViewById(R.id.goToCardDeck);

		// Multiplayer hides the card deck button, so a match cannot leave for that screen.
		if (gm.getGamePlayMode() == GamePlayMode.MULTIPLAYER) {
			// hide this button when in multiplay mode
			buttonGoToCardDeck.setVisibility(View.INVISIBLE);
		} else {
			// Sends a copy of the user's card ids to the card deck and parks gm in the application
			// first, so the state is still there when the card deck returns to onActivityResult.
			buttonGoToCardDeck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// go to card deck
					List<Integer> tmp = new ArrayList<Integer>();
					tmp.addAll(gm.getUserList());

					Intent i = new Intent(getApplicationContext(), CardDeckActivity.class);
					i.putExtra("bundle.player.objects", (Serializable) tmp);

					// now hand the game management object over via the application
					application.setGameManagement(gm);

					startActivityForResult(i, CARD_DECK_REQUEST_CODE);
				}
			});
		}

		// Hidden until the shuffle has finished; onIsInitialized and onShuffleFinished switch it
		// off and on.
		buttonSlidingMenu = (ImageButton) findViewById(R.id.menuButton);
		buttonSlidingMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.toggle();
			}
		});

		ImageToggleButton soundButton = (ImageToggleButton) findViewById(R.id.toggleSound);
		// Each change is saved in the application, and performAudioPlayback reads it.
		soundButton.setOnCheckedStateChangedListener(new ImageToggleButton.OnCheckedStateChangedListener() {
			@Override
			public void onCheckedStateChanged(ImageToggleButton button, boolean checked) {
				application.setSoundEnabled(checked);
			}
		});
		// Shows the stored sound setting when the menu is built.
		soundButton.setChecked(application.isSoundEnabled());

		// On opening, the user's card is redrawn with the first flag false; on closing it is
		// redrawn with that flag true. On the opponent's turn the KI is cancelled, and onClosed
		// starts the turn again.
		menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				Log.d(TAG, "menu set open");

				if (gm.getCurrentPlayer() == CurrentPlayer.USER) {
					curPlayerFrags.get(customViewGamePlay.getCurrentPlayerCardID()).updatePlayer(application.getCardDeck().getPlayerCardFromId(gm.getUserPlayerCardId()), false, false, false);
				} else {
					// current player is opponent, so cancel the KI task
					gameController.cancelKi();
				}
			}
		});

		menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				Log.d(TAG, "menu is closed");

				// Returning from the card deck only refreshes the user's card; an opponent turn is
				// not started here, because onResume already started it when isGameResume was set.
				if (isBackFromCarddeck) {
					isBackFromCarddeck = false;

					if (gm.getCurrentPlayer() == CurrentPlayer.USER) {
						curPlayerFrags.get(customViewGamePlay.getCurrentPlayerCardID()).updatePlayer(application.getCardDeck().getPlayerCardFromId(gm.getUserPlayerCardId()), true, false, false);
					}
				} else {
					if (gm.getCurrentPlayer() == CurrentPlayer.USER) {
						// A normal close on the opponent's turn starts that turn again after
						// onOpen cancelled it; it also picks up a KI result that onKiFinished held
						// back while the menu was open.
						curPlayerFrags.get(customViewGamePlay.getCurrentPlayerCardID()).updatePlayer(application.getCardDeck().getPlayerCardFromId(gm.getUserPlayerCardId()), true, false, false);
					} else if (gm.getCurrentPlayer() == CurrentPlayer.OPPONENT) {
						gameController.opponentTurn(gm);
					}
				}
			}
		});
	}

	/* update all score gui elements */
	public void updateScores() {
		// The score panel reads everything from gm; the round label is kept in step with the same
		// counter.
		getScoreFragment().updateScore(gm);
		labelRoundsCounter.setText(String.valueOf(gm.getRoundsCounter()));
	}

	/**
	 * Updates the round label and gets the table ready for whoever plays next. With a round
	 * counter of 0, as right after a kickoff, no card is changed. Otherwise the next frame gets
	 * the new top card, and the opponent and current frames show the last round's cards from gm's
	 * result. On the opponent's turn the second flag is true and the controller is then asked to
	 * play.
	 */
	private void verifyNextPlayer() {
		labelRoundsCounter.setText(String.valueOf(gm.getRoundsCounter()));

		switch (gm.getCurrentPlayer()) {
			case USER:
				if (gm.getRoundsCounter() != 0) {
					curPlayerFrags.get(customViewGamePlay.getNextPlayerCardID()).updatePlayer(application.getCardDeck().getPlayerCardFromId(gm.getUserPlayerCardId()), true, false, false);
					curPlayerFrags.get(customViewGamePlay.getOpponentPlayerCardID()).updatePlayer(application.getCardDeck().getPlayerCardFromId(gm.getResult().getOpponentPlayerCardId()), false, false, false);
					curPlayerFrags.get(customViewGamePlay.getCurrentPlayerCardID()).updatePlayer(application.getCardDeck().getPlayerCardFromId(gm.getResult().getUserPlayerCardId()), false, false, false);
				}
				break;
			case OPPONENT:
				// change the score fragment to the wait fragment
				flipToOpponentWaitFragment();
				this.isWaitingForOpponent = true;

				if (gm.getRoundsCounter() != 0) {
					curPlayerFrags.get(customViewGamePlay.getNextPlayerCardID()).updatePlayer(application.getCardDeck().getPlayerCardFromId(gm.getResult().getOpponentPlayerCardId()), false, true, false);
					curPlayerFrags.get(customViewGamePlay.getOpponentPlayerCardID()).updatePlayer(application.getCardDeck().getPlayerCardFromId(gm.getUserPlayerCardId()), false, true, false);
					curPlayerFrags.get(customViewGamePlay.getCurrentPlayerCardID()).updatePlayer(application.getCardDeck().getPlayerCardFromId(gm.getResult().getUserPlayerCardId()), false, true, false);
				}
				gameController.opponentTurn(gm);
				break;
			default:
				// Any turn value other than USER or OPPONENT is rejected here.
				throw new IllegalArgumentException("Current user is unknown.");
		}
	}

	/**
	 * Creates the score fragment on first use and returns the same instance on every later call.
	 */
	private ScoreFragment getScoreFragment() {
		if (scoreFragment == null) {
			scoreFragment = new ScoreFragment();
		}

		return scoreFragment;
	}

	/**
	 * Replaces whatever is in the flip container with the score fragment and passes it the current
	 * gm.
	 */
	public void addScoreFragment() {
		Log.d(TAG, "addScoreFragment()");

		getScoreFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("game.management", gm);
		this.scoreFragment.setArguments(bundle);

		getFragmentManager().beginTransaction().replace(R.id.flipContainer, scoreFragment).commit();
	}

	public void removeScoreFragment() {
		// Assumes addScoreFragment has already created the score fragment.
		getFragmentManager().beginTransaction().remove(scoreFragment).commit();
	}

	/**
	 * If the wait panel is showing, popping its back stack entry by name undoes the replace and
	 * brings the score panel back with the reverse animation. Otherwise the score fragment is
	 * added only when it is not already visible. The name must match the one used in
	 * flipToOpponentWaitFragment.
	 */
	private void flipToScoreFragment() {
		if ((opponentWaitFragment != null) && opponentWaitFragment.isVisible()) {
			getFragmentManager().popBackStack(opponentWaitFragment.getClass().getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else if (!scoreFragment.isVisible()) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("game.management", gm);
			getScoreFragment().setArguments(bundle);

			getFragmentManager()
					.beginTransaction()
					.setCustomAnimations(
							R.animator.game_score_bottom_in,
							R.animator.game_score_bottom_out,
							R.animator.game_score_top_in,
							R.animator.game_score_top_out)
					.add(R.id.flipContainer, scoreFragment, scoreFragment.getClass().getSimpleName())
					.commit();

			Log.d(TAG, "flipToScoreFragment() - added new ScoreFragment");
		}
	}

	/**
	 * The wait fragment is created once, with the gm of that moment as its argument. Each flip
	 * replaces the score panel and puts an entry on the back stack under the class's simple name,
	 * so flipToScoreFragment can pop back to the score panel.
	 */
	private void flipToOpponentWaitFragment() {
		if (opponentWaitFragment == null) {
			opponentWaitFragment = new OpponentWaitFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("game.management", gm);
			opponentWaitFragment.setArguments(bundle);
		}

		Log.d(TAG, "flipToOpponentWaitFragment()");
		if (!opponentWaitFragment.isVisible()) {
			getFragmentManager()
					.beginTransaction()
					.setCustomAnimations(
							R.animator.game_score_top_in,
							R.animator.game_score_top_out,
							R.animator.game_score_bottom_in,
							R.animator.game_score_bottom_out)
					.addToBackStack(opponentWaitFragment.getClass().getSimpleName())
					.replace(R.id.flipContainer, opponentWaitFragment, opponentWaitFragment.getClass().getSimpleName())
					.commit();
		}
	}

	/**
	 * Shows the dialog for the given type and plays its sound if sound is on. Round dialogs record
	 * their result in activeDialogResult so a later round dialog can apply it first. Any dialog
	 * shown ends the opponent wait.
	 */
	public void showGameDialog(GameDialogType dialogType) {
		int frameId = customViewGamePlay.getCurrentPlayerCardID();
		this.isWaitingForOpponent = false;

		// show the actual dialog
		switch (dialogType) {
			// Kickoff for the user: after the dialog, the current card is redrawn with its first
			// flag true, ready for the user's first choice.
			case DIALOG_FRAGMENT_KICKOFF_USER: {
				performAudioPlayback(pbCtlSignal1s);

				DialogFragment dialogFragKickoff = KickoffDialogFragment.newInstance(CurrentPlayer.USER);
				dialogFragKickoff.setCancelable(false);
				dialogFragKickoff.show(getFragmentManager(), "dialogKickoffUser");
				activeDialogResult = AbstractPlayDialog.PlayDialogResult.KICKOFF_USER;
				activeDialog = dialogFragKickoff;

				curPlayerFrags.get(frameId).updatePlayer(application.getCardDeck().getPlayerCardFromId(gm.getUserPlayerCardId()), true, false, false);
			}
			break;
			// The opponent's kickoff dialog also gets gm, and the current card is redrawn with the
			// second flag true instead.
			case DIALOG_FRAGMENT_KICKOFF_OPPONENT: {
				performAudioPlayback(pbCtlSignal1s);

				DialogFragment dialogFragKickoffOpponent = KickoffDialogFragment.newInstance(CurrentPlayer.OPPONENT);
				Bundle bundle = new Bundle();
				bundle.putSerializable("game.management", gm);
				dialogFragKickoffOpponent.setArguments(bundle);
				dialogFragKickoffOpponent.setCancelable(false);
				dialogFragKickoffOpponent.show(getFragmentManager(), "dialogKickoffOpponent");
				activeDialogResult = AbstractPlayDialog.PlayDialogResult.KICKOFF_OPPONENT;
				activeDialog = dialogFragKickoffOpponent;

				curPlayerFrags.get(frameId).updatePlayer(application.getCardDeck().getPlayerCardFromId(gm.getUserPlayerCardId()), false, true, false);
			}
			break;
			// A round dialog that is still open has its result applied before it is dismissed; for
			// example a pending LOSE first drops the user's card and hands over the turn. After
			// that, activeDialogResult is null, and this dialog does not record one.
			case DIALOG_FRAGMENT_USER_WIN:
                /*
                This indicates that the results of the current round
                are already processed but the dialog has not been closed
                yet.
                 */
				if (activeDialogResult != null) {
					onDialogResult(activeDialogResult);
					activeDialog.dismiss();
				}

				performAudioPlayback(pbCtlWonTheRound);

				DialogFragment dialogFragUserWin = UserWinDialogFragment.newInstance(gm);
				dialogFragUserWin.setCancelable(false);
				dialogFragUserWin.show(getFragmentManager(), "dialogUserWin");
				break;
			case DIALOG_FRAGMENT_USER_LOSE:
                /*
                This indicates that the results of the current round
                are already processed but the dialog has not been closed
                yet.
                 */
				if (activeDialogResult != null) {
					onDialogResult(activeDialogResult);
					activeDialog.dismiss();
				}

				// The loss dialog records LOSE, so the next round dialog or the user's close
				// handles it.
				performAudioPlayback(pbCtlLooseTheRound);

				DialogFragment dialogFragUserLose = GameRoundDialogFragment.newInstance(gm, CurrentPlayer.OPPONENT);
				dialogFragUserLose.setCancelable(false);
				dialogFragUserLose.show(getFragmentManager(), "dialogUserLose");
				activeDialogResult = AbstractPlayDialog.PlayDialogResult.LOSE;
				activeDialog = dialogFragUserLose;
				break;
			// Same pending-result step as for a win or loss, then the draw result is recorded for
			// this dialog.
			case DIALOG_FRAGMENT_USER_DRAW:
				if (activeDialogResult != null) {
					onDialogResult(activeDialogResult);
					activeDialog.dismiss();
				}
				performAudioPlayback(pbCtlRoundDraw);

				DialogFragment dialogFragDraw = GameRoundDialogFragment.newInstance(gm, CurrentPlayer.GAMEWASADRAW);
				dialogFragDraw.setCancelable(false);
				dialogFragDraw.show(getFragmentManager(), "dialogUserDraw");
				activeDialogResult = AbstractPlayDialog.PlayDialogResult.DRAW;
				activeDialog = dialogFragDraw;
				break;
			// The end-of-game dialogs get only the play mode and the outcome; a drawn game has no
			// sound.
			case DIALOG_FRAGMENT_GAMEEND_USER_WIN:
				performAudioPlayback(pbCtlWonTheGame);

				DialogFragment dialogFragGameEndUserWin = EndOfGameDialogFragment.newInstance(gm.getGamePlayMode(), GameEndResult.WIN);
				dialogFragGameEndUserWin.setCancelable(false);
				dialogFragGameEndUserWin.show(getFragmentManager(), "dialogFragGameEndUserWin");
				break;
			case DIALOG_FRAGMENT_GAMEEND_USER_LOSE:
				performAudioPlayback(pbCtlLooseTheGame);

				DialogFragment dialogFragGameEndUserLose = EndOfGameDialogFragment.newInstance(gm.getGamePlayMode(), GameEndResult.LOSE);
				dialogFragGameEndUserLose.setCancelable(false);
				dialogFragGameEndUserLose.show(getFragmentManager(), "dialogFragGameEndUserLose");
				break;
			case DIALOG_FRAGMENT_GAMEEND_GAMEWASADRAW:
				DialogFragment dialogFragGameWasDrawn = EndOfGameDialogFragment.newInstance(gm.getGamePlayMode(), GameEndResult.DRAWN);
				dialogFragGameWasDrawn.setCancelable(false);
				dialogFragGameWasDrawn.show(getFragmentManager(), "dialogFragGameEndWasDrawn");
				break;
			case DIALOG_FRAGMENT_GAME_QUIT:
				DialogFragment dialogFragGameQuit = QuitTheCurrentGameDialogFragment.newInstance();
				dialogFragGameQuit.setCancelable(false);
				dialogFragGameQuit.show(getFragmentManager(), "dialogFragGameQuit");
				break;
			// The quit dialog for a multiplayer match gets gm as its argument.
			case DIALOG_FRAGMENT_MULTIPLAYGAME_QUIT:
				DialogFragment dialogFragMultiplaygameQuit = QuitMultiplayGameDialogFragment.newInstance();
				dialogFragMultiplaygameQuit.setCancelable(false);

				Bundle dialogQuitBundle = new Bundle();
				dialogQuitBundle.putSerializable("game.management", gm);
				dialogFragMultiplaygameQuit.setArguments(dialogQuitBundle);

				dialogFragMultiplaygameQuit.show(getFragmentManager(), "dialogFragOpponentLeft");
				break;
			// The room-left dialog also gets gm as its argument.
			case DIALOG_FRAGMENT_OPPONENT_LEFT:
				DialogFragment dialogFragOpponentLeft = LeftRoomDialogFragment.newInstance();
				dialogFragOpponentLeft.setCancelable(false);

				Bundle dialogLeftBundle = new Bundle();
				dialogLeftBundle.putSerializable("game.management", gm);
				dialogFragOpponentLeft.setArguments(dialogLeftBundle);

				dialogFragOpponentLeft.show(getFragmentManager(), "dialogFragOpponentLeft");
				break;
			case DIALOG_ROOM_DISCONNECTED:
				DialogFragment dialogRoomDisconnected = RoomDisconnectedDialogFragment.newInstance();
				dialogRoomDisconnected.setCancelable(false);
				dialogRoomDisconnected.show(getFragmentManager(), "dialogRoomDisconnected");
				break;
			default:
				break;
		}
	}

	/**
	 * method to start the playback of the given audio file
	 *
	 * @param audioPlaybackController the controller of the audio file to play, only used if sound is enabled
	 */
	private void performAudioPlayback(AudioPlaybackController audioPlaybackController) {
		// Does nothing while sound is off, so callers need not check the setting themselves.
		if (application.isSoundEnabled()) {
			audioPlaybackController.startPlayback();
		}
	}

	/**
	 * Hides or shows the deck stack, round counter and both flipboard holders together; GONE also
	 * removes them from the layout.
	 */
	private void setViewElementsVisibility(boolean value) {
		ImageView cardDeckStack = (ImageView) findViewById(R.id.cardDeckStack);
		ImageView flipboardHolderLeft = (ImageView) findViewById(R.id.flipboardHolderLeft);
		ImageView flipboardHolderRight = (ImageView) findViewById(R.id.flipboardHolderRight);

		if (value) {
			cardDeckStack.setVisibility(View.VISIBLE);
			labelRoundsCounter.setVisibility(View.VISIBLE);
			flipboardHolderLeft.setVisibility(View.VISIBLE);
			flipboardHolderRight.setVisibility(View.VISIBLE);
		} else {
			cardDeckStack.setVisibility(View.GONE);
			labelRoundsCounter.setVisibility(View.GONE);
			flipboardHolderLeft.setVisibility(View.GONE);
			flipboardHolderRight.setVisibility(View.GONE);
		}
	}

	/**
	 * Every joker starts enabled; only the card twice joker is disabled, and only while gm's last
	 * played user card id equals GameManagement.NO_CARD.
	 */
	private void setIabButtonStates() {
		for (ImageButton button : this.iabButtons) {
			final ShopItem shopItem = (ShopItem) button.getTag(R.id.game_button_shopItem);

			// default is true
			boolean buttonEnabled = true;

			switch (shopItem) {
				case CT:
					if (gm.getLastPlayedUserCardId() == GameManagement.NO_CARD) {
						buttonEnabled = false;
					}
					break;
				default:
					break;
			}

			// set the enable state
			button.setEnabled(buttonEnabled);
		}
	}

	/**
	 * Each label shows the count the application holds for that button's shop item.
	 */
	private void setIabButtonTexts() {
		for (ImageButton button : this.iabButtons) {
			final ShopItem shopItem = (ShopItem) button.getTag(R.id.game_button_shopItem);
			final TextView textView = (TextView) button.getTag(R.id.game_button_textView);

			// get the joker count and set it to the button's text field
			textView.setText(Integer.toString(this.application.getConsumableCount(shopItem)));
		}
	}

	/**
	 * Fades the whole joker container from 1.0 to 0.4 alpha or back, and fillAfter keeps the final
	 * alpha. Only the look changes; the buttons stay enabled, and onClick relies on the busy flags
	 * to ignore clicks.
	 */
	private void setIabButtonTransparent(boolean transparent) {
		float alphaStart;
		float alphaEnd;

		if (transparent) {
			alphaStart = 1.f;
			alphaEnd = 0.4f;
		} else {
			alphaStart = 0.4f;
			alphaEnd = 1.f;
		}

		AlphaAnimation alphaAnimation = new AlphaAnimation(alphaStart, alphaEnd);
		alphaAnimation.setDuration(getResources().getInteger(R.integer.game_play_alpha_animation_duration));
		alphaAnimation.setFillAfter(true);
		this.iabButtonContainer.startAnimation(alphaAnimation);
	}

	/**
	 * With a count above zero, one joker is used: the count drops by one, then the label, the
	 * application's count and the controller all get the new value. With 1 left the count goes to
	 * 0 and the purchase is consumed in the background; with 3 it goes to 2 and nothing is
	 * consumed. With none left, single player opens the shop and multiplayer does nothing.
	 */
	private void onConsumableClicked(ShopItem shopItem, TextView textView) {
		Log.d(TAG, "onConsumableClicked() - " + shopItem);

		// get the amount of the joker and if > 0 decrement for one
		int consumableCount = this.application.getConsumableCount(shopItem);

		// we have at least one in the inventory; tell the GameController to use a joker
		if (consumableCount > 0) {
			// first decrement the consumable count
			consumableCount--;

			// now update the UI button
			textView.setText(Integer.toString(consumableCount));

			// update the consumables count
			this.application.setConsumableCount(shopItem, consumableCount);
			if (consumableCount == 0) {
				// the last joker item of this type is used, so consume the purchase
				Purchase p = this.application.getInventory().getPurchase(ShopItem.getSku(this, shopItem));
				// The result arrives later through the callback; only a successful consume removes
				// the item from the application's inventory, and a failure is only logged.
				this.iabHelper.consumeAsync(p, new IabHelper.OnConsumeFinishedListener() {
					@Override
					public void onConsumeFinished(Purchase purchase, IabResult result) {
						if (result.isSuccess()) {
							// successfully consumed, so remove the purchase from the inventory
							FootballdroidApplication.get(GameActivity.this).getInventory().erasePurchase(purchase.getSku());
							Log.d(TAG, "onConsumeFinished() - Successfully consumed " + purchase.getSku());
						} else {
							// handle error
							Log.e(TAG, "onConsumeFinished() - Error consuming " + purchase.getSku() + " - " + result.getMessage());
						}
					}
				});
			}

			// update the joker usage
			this.gameController.useJoker(this.gm, shopItem.joker);
		} else {
			// we are not allowed to leave current activity when in multiplay mode!
			if (gm.getGamePlayMode() == GamePlayMode.MULTIPLAYER) {
				Log.d(TAG, "onConsumableClicked() - Will not leave the activity in multiplayer mode.");
			} else {
				Log.d(TAG, "onConsumableClicked() - Consumable button " + shopItem + " clicked. But consumable count is zero. Starting shop.");

				// start buying the consumable
				Intent i = new Intent(getApplicationContext(), ShopActivity.class);
				i.putExtra(ShopActivity.BUNDLE_SHOP_ITEM, shopItem);
				startActivityForResult(i, SHOP_REQUEST_CODE);
			}
		}
	}

	// inits the sliding menu and also prepares (shuffle) the card deck
	@Override
	public void onIsInitialized() {
		// Sets up a new game: the menu, then frames in the shuffle layout over all of the user's
		// card ids. The shuffle is then marked as not played, so the next focus gain runs it. The
		// menu stays locked and hidden until onShuffleFinished, and isGameResume is cleared.
		initializeSlidingMenu();
		prepareFrames(GamePlayView.PrepareState.shuffle, new ArrayList<Integer>(gm.getUserList()));
		isShuffleAnimationPlayed = false;

		//disable sliding menu
		menu.setSlidingEnabled(false);
		buttonSlidingMenu.setEnabled(false);
		buttonSlidingMenu.setVisibility(View.GONE);

		isGameResume = false;
	}

	/**
	 * The controller calls this after changing scores in gm.
	 */
	@Override
	public void scoreUpdate() {
		this.updateScores();
	}

	/**
	 * The controller asks for dialogs by type; all of them go through showGameDialog.
	 */
	@Override
	public void onDialogRequired(GameDialogType type) {
		this.showGameDialog(type);
	}

	/**
	 * gm already holds the joker's result; this only moves cards between frames and starts the
	 * matching animation. The jump and twice animations end in callbacks that put the final cards
	 * in place.
	 */
	@Override
	public void onJokerUsed(GameJoker joker) {
		Log.d(TAG, "onJokerUsed() - joker=" + joker);

		// the joker UI updates are done in here, the model is already updated
		switch (joker) {
			// The opponent's frame is filled with its real card before the slide-in, so it is
			// shown as soon as it appears.
			case SNEAKY_LOOK:
				// show the opponent's player card
				curPlayerFrags.get(customViewGamePlay.getOpponentPlayerCardID()).updatePlayer(application.getCardDeck().getPlayerCardFromId(gm.getOpponentPlayerCardId()), false, false, false);

				customViewGamePlay.animationSneakyLookIn();
				break;
			case JUMP_CARD:
				// The Jump Card UI updates
				curPlayerFrags.get(customViewGamePlay.getNextPlayerCardID()).updatePlayer(application.getCardDeck().getPlayerCardFromId(gm.getUserPlayerCardId()), false, false, false);
				curPlayerFrags.get(customViewGamePlay.getCurrentPlayerCardID()).updatePlayer(application.getCardDeck().getPlayerCardFromId(gm.getLastOnTopCardId()), false, false, false);

				// start the animation to take the 2nd card
				customViewGamePlay.animationJumpUserCard();
				break;
			case CARD_TWICE:
				// The Card Twice UI updates
				curPlayerFrags.get(customViewGamePlay.getNextPlayerCardID()).updatePlayer(application.getCardDeck().getPlayerCardFromId(gm.getUserPlayerCardId()), false, false, false);
				curPlayerFrags.get(customViewGamePlay.getCurrentPlayerCardID()).updatePlayer(application.getCardDeck().getPlayerCardFromId(gm.getNextUserPlayerCardId()), false, false, false);

				customViewGamePlay.animationCardTwice();
				break;
			default:
				throw new IllegalArgumentException("Unknown joker " + joker);
		}
	}

	@Override
	public void onOpponentUsedJoker(GameJoker joker, List<Integer> opponentPlayerIDs) {
		Log.d(TAG, "onOpponentUsedJoker() - joker=" + joker + ", opponentPlayerIDs=" + opponentPlayerIDs);

		// set the opponent's new card list
		this.gm.setOpponentList(opponentPlayerIDs);

		// update the opponent's player card fragment
		curPlayerFrags.get(customViewGamePlay.getOpponentPlayerCardID()).updatePlayer(application.getCardDeck().getPlayerCardFromId(gm.getOpponentPlayerCardId()), false, false, false);
	}

	@Override
	public void onSneakyLookInFinished() {
		isSneakyLookInProgress = true;

		// disable the IAB buttons with a nice animation
		setIabButtonTransparent(true);
	}

	@Override
	public void onSneakyLookOutFinished() {
		isSneakyLookInProgress = false;

		// enable the IAB buttons with a nice animation
		setIabButtonTransparent(false);
	}

	@Override
	public void onGamePlayAnimationFinished() {
		isGamePlayAnimationInProgress = false;
	}

	@Override
	public void onGamePlayAnimationStarts() {
		isGamePlayAnimationInProgress = true;
	}

	@Override
	public void onJumpCardAnimationFinished() {
		curPlayerFrags.get(customViewGamePlay.getNextPlayerCardID()).updatePlayer(application.getCardDeck().getPlayerCardFromId(gm.getNextUserPlayerCardId()), false, false, false);
		curPlayerFrags.get(customViewGamePlay.getCurrentPlayerCardID()).updatePlayer(application.getCardDeck().getPlayerCardFromId(gm.getUserPlayerCardId()), true, false, false);
	}

	@Override
	public void onCardTwiceAnimationFinished() {
		curPlayerFrags.get(customViewGamePlay.getNextPlayerCardID()).updatePlayer(application.getCardDeck().getPlayerCardFromId(gm.getNextUserPlayerCardId()), false, false, false);
		curPlayerFrags.get(customViewGamePlay.getCurrentPlayerCardID()).updatePlayer(application.getCardDeck().getPlayerCardFromId(gm.getUserPlayerCardId()), true, false, false);
	}

	@Override
	public void onKiFinished() {
		this.isWaitingForOpponent = false;
		setIabButtonStates();

		if (!this.menu.isMenuShowing()) {
			this.gameController.onKiTaskFinished(this.gm);
			flipToScoreFragment();
		}
	}

	@Override
	public void onKiStarted() {
		this.isWaitingForOpponent = true;
	}

	@Override
	public void onScreenFlagUnnecessary() {
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onScreenFlagNeeded() {
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

}
