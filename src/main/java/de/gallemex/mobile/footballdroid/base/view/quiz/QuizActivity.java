/*
 * Runs a quiz game: it hosts a PlayercardQuizFragment, scores each answer the fragment reports,
 * and drives play through modal QuizDialogFragment dialogs with matching sounds. QuizManager holds
 * the sequence of items and decides whether an option is correct, while the activity keeps a round
 * counter and a life count of at most three. Every answer opens a dialog, and only when that
 * dialog closes does onQuizDialogClosed either load the next item into the same fragment or finish
 * the activity. Six AudioPlaybackController instances are created in onCreate, initialized in
 * onStart, stopped in onStop and destroyed in onDestroy.
 */
package de.gallemex.mobile.footballdroid.base.view.quiz;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import de.gallemex.mobile.footballdroid.base.FootballdroidApplication;
import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.audio.AudioPlaybackController;
import de.gallemex.mobile.footballdroid.base.constants.QuizDialogType;
import de.gallemex.mobile.footballdroid.base.util.AssetsUtil;
import de.gallemex.mobile.footballdroid.base.util.QuizManager;
import de.gallemex.mobile.footballdroid.base.util.QuizManager.QuizItem;
import de.gallemex.mobile.footballdroid.base.util.QuizOption;
import de.gallemex.mobile.footballdroid.base.view.custom.ImageToggleButton;
import de.gallemex.mobile.footballdroid.base.view.quiz.dialog.QuizDialogFragment;

public class QuizActivity extends Activity implements
		PlayercardQuizFragment.OnOptionSelectedListener,
		QuizDialogFragment.OnQuizDialogClosedListener {

	private static final String TAG = QuizActivity.class.getSimpleName();

	/**
	 * Upper bound for lives; updateLivesCounter handles only 0 to 3, so raising it needs more
	 * indicator views and cases there.
	 */
	private static final int MAX_LIVES = 3;

	private SlidingMenu menu;

	private AudioPlaybackController pbCtlWonTheRound;
	private AudioPlaybackController pbCtlLooseTheRound;
	private AudioPlaybackController pbCtlRoundDraw;
	private AudioPlaybackController pbCtlWonTheGame;
	private AudioPlaybackController pbCtlLooseTheGame;
	private AudioPlaybackController pbCtlSignal1s;

	private TextView labelRoundsCounter;

	/**
	 * Round number shown to the player; set to 1 in onStart and raised on every answer.
	 */
	private int playedRounds = 0;
	private int lives = MAX_LIVES;

	private FootballdroidApplication application;
	private PlayercardQuizFragment quizFragment;
	private QuizManager quizManager;

	private ImageView livesCounter0;
	private ImageView livesCounter1;
	private ImageView livesCounter2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz);

		application = FootballdroidApplication.get(this);

		// lawn background from game play screen
		AssetsUtil.loadBackgroundImageForView(application,
				findViewById(R.id.backbroundLawn), "img_game_lawn",
				R.dimen.game_play_lawn_img_width,
				R.dimen.game_play_lawn_img_height);

		this.labelRoundsCounter = (TextView) findViewById(R.id.roundCounter);

		// init media player control for matchplay events
		pbCtlWonTheRound = new AudioPlaybackController(
				getApplicationContext(), R.raw.won_the_round,
				"won_the_round");

		pbCtlLooseTheRound = new AudioPlaybackController(
				getApplicationContext(), R.raw.loose_the_round,
				"loose_the_round");

		pbCtlRoundDraw = new AudioPlaybackController(getApplicationContext(),
				R.raw.round_draw,
				"round_draw");

		pbCtlWonTheGame = new AudioPlaybackController(getApplicationContext(),
				R.raw.won_the_game,
				"won_the_game");

		pbCtlLooseTheGame = new AudioPlaybackController(
				getApplicationContext(), R.raw.loose_the_game,
				"loose_the_game");

		pbCtlSignal1s = new AudioPlaybackController(getApplicationContext(),
				R.raw.signal_1s, "signal_1s");

		// Hardware volume keys then adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		initializeSlidingMenu();

		livesCounter0 = (ImageView) findViewById(R.id.quizLivesCounter0);
		livesCounter1 = (ImageView) findViewById(R.id.quizLivesCounter1);
		livesCounter2 = (ImageView) findViewById(R.id.quizLivesCounter2);

		// The manager gets the application here, before onStart calls its onStart and onResume
		// reads current() from it.
		quizManager = new QuizManager();
		quizManager.onCreate(FootballdroidApplication.get(this));
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume()");
		super.onResume();

		// onResume runs after onStart, so current() is read after quizManager.onStart(). Each
		// resume replaces any previous fragment with a new one and shows the start dialog again.
		QuizItem item = quizManager.current();

		if (item == null) {
			Log.e(TAG,
					"onResume() - quiz item is null. This should not happen at this stage.");
		}

		quizFragment = PlayercardQuizFragment.newInstance(item);

		getFragmentManager().beginTransaction()
				.replace(R.id.quizItemFragment, quizFragment).commit();

		showQuizDialogAndPlaySound(QuizDialogType.START_QUIZ);

		updateRoundsCounter();
		updateLivesCounter();

	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart()");
		// Initializing here and stopping in onStop ties the sounds to the visible lifetime; each
		// onStart also resets rounds and lives, so coming back from the background restarts the
		// counts.
		pbCtlLooseTheRound.initialize();
		pbCtlWonTheRound.initialize();
		pbCtlRoundDraw.initialize();
		pbCtlLooseTheGame.initialize();
		pbCtlWonTheGame.initialize();
		pbCtlSignal1s.initialize();

		playedRounds = 1;
		lives = MAX_LIVES;

		quizManager.onStart();

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy()");
		pbCtlWonTheRound.destroy();
		pbCtlLooseTheRound.destroy();
		pbCtlRoundDraw.destroy();
		pbCtlWonTheGame.destroy();
		pbCtlLooseTheGame.destroy();
		pbCtlSignal1s.destroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop()");
		pbCtlWonTheRound.stopPlayback();
		pbCtlLooseTheGame.stopPlayback();
		pbCtlLooseTheRound.stopPlayback();
		pbCtlRoundDraw.stopPlayback();
		pbCtlSignal1s.stopPlayback();
		pbCtlWonTheGame.stopPlayback();
	}

	@Override
	public void onOptionSelected(PlayercardQuizFragment fragment,
			QuizOption option) {
		Log.d(TAG, "onOptionSelected() - option=" + option);

		// playedRounds rises on every answer, right or wrong. Example: at round 1 with three
		// lives, a wrong answer gives round 2 and two lives, and both counters are redrawn at the
		// end.
		boolean optionCorrect = quizManager.isOptionCorrect(option);
		Log.d(TAG, "onOptionSelected() - optionCorrect=" + optionCorrect);

		playedRounds++;
		
		if (optionCorrect) {

			// A correct answer to the last item ends the quiz as FINISHED; otherwise CORRECT lets
			// the dialog-close handler load the next item.
			if (!quizManager.hasNext()) {
				showQuizDialogAndPlaySound(QuizDialogType.FINISHED);
			} else {
				showQuizDialogAndPlaySound(QuizDialogType.CORRECT);
			}

		} else {

			lives--;
			
			// Example: with one life left, a wrong answer drops lives to 0, shows ALL_LIVES_LOST,
			// and updateLivesCounter then disables all three indicators.
			if (lives == 0) {
				showQuizDialogAndPlaySound(QuizDialogType.ALL_LIVES_LOST);
			} else {
				showQuizDialogAndPlaySound(QuizDialogType.WRONG);
			}

		}

		updateLivesCounter();
		updateRoundsCounter();
	}

	@Override
	public void onQuizDialogClosed(QuizDialogType type) {
		Log.d(TAG, "onQuizDialogClosed() - type=" + type);
		// Dialogs are not cancelable, so this callback is the only way out of each one and the
		// next item appears only after the player dismisses it. START_QUIZ falls to default and
		// keeps the current item.
		switch (type) {
		case CORRECT:
		case WRONG:
			
			// a wrong answer to the last card ends the quiz, there is no next card
			if (!quizManager.hasNext()) {
				finish();
				break;
			}
			QuizItem item = quizManager.next();
			// Reuses the existing fragment instead of replacing it.
			quizFragment.updatePlayerQuiz(item);
			
			break;
			
		case ALL_LIVES_LOST:
		case FINISHED:
			finish();
			break;
			
		default:
			break;
		}
	}

	/**
	 * Builds the left sliding menu over the content and wires its buttons; the card-deck button is
	 * hidden in the quiz.
	 */
	private void initializeSlidingMenu() {
		// configure the SlidingMenu
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setBehindWidth(getResources().getDimensionPixelSize(
				R.dimen.game_play_menu_behind_width));
		menu.setFadeDegree(1f);
		menu.setShadowDrawable(R.drawable.gradient_shadow);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.activity_game_menu);

		ImageButton buttonMenuBack = (ImageButton) findViewById(R.id.backToMainMenu);
		buttonMenuBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish(); // quit quiz activity
			}
		});

		ImageButton buttonToCardDeck = (ImageButton) findViewById(R.id.goToCardDeck);
		buttonToCardDeck.setVisibility(View.GONE);

		ImageButton buttonSlidingMenu = (ImageButton) findViewById(R.id.menuButton);
		buttonSlidingMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				QuizActivity.this.menu.toggle();
			}
		});

		final ImageToggleButton soundButton = (ImageToggleButton) findViewById(R.id.toggleSound);
		soundButton
				.setOnCheckedStateChangedListener(new ImageToggleButton.OnCheckedStateChangedListener() {

					@Override
					public void onCheckedStateChanged(ImageToggleButton button,
							boolean isChecked) {
						// The setting is stored on the application, which performAudioPlayback
						// reads before each sound.
						QuizActivity.this.application.setSoundEnabled(isChecked);
					}
				});
		// show the stored sound setting, as the game screen's menu does
		soundButton.setChecked(application.isSoundEnabled());
	}
	
	private void updateRoundsCounter() {
		labelRoundsCounter.setText(Integer.toString(playedRounds));
	}
	
	private void updateLivesCounter() {
		// Lives n enables the first n indicators and disables the rest, e.g. 2 enables counters 0
		// and 1; any value outside 0 to 3 throws.
		switch (lives) {
		case 0:
			livesCounter0.setEnabled(false);
			livesCounter1.setEnabled(false);
			livesCounter2.setEnabled(false);
			break;
		case 1:
			livesCounter0.setEnabled(true);
			livesCounter1.setEnabled(false);
			livesCounter2.setEnabled(false);
			break;
		case 2:
			livesCounter0.setEnabled(true);
			livesCounter1.setEnabled(true);
			livesCounter2.setEnabled(false);
			break;
		case 3:
			livesCounter0.setEnabled(true);
			livesCounter1.setEnabled(true);
			livesCounter2.setEnabled(true);
			break;
		default:
			throw new IllegalStateException("Illegal number of lives: " + lives);
		}
	}
	
	/**
	 * Every dialog uses the tag "quizDialog"; the sound is chosen by type after the dialog is
	 * shown, and types without a sound fall to default.
	 */
	private void showQuizDialogAndPlaySound(QuizDialogType dialogType) {
		Log.d(TAG, "showQuizDialogAndPlaySound() - dialogType=" + dialogType);
		
		QuizDialogFragment dialogFragment = QuizDialogFragment
				.newInstance(dialogType);

		dialogFragment.setCancelable(false);
		dialogFragment.show(getFragmentManager(),
				"quizDialog");

		switch (dialogType) {
		case START_QUIZ:
			performAudioPlayback(pbCtlSignal1s);
			break;
		case CORRECT:
			performAudioPlayback(pbCtlWonTheRound);
			break;
		case WRONG:
			performAudioPlayback(pbCtlLooseTheRound);
			break;
		case ALL_LIVES_LOST:
			performAudioPlayback(pbCtlLooseTheGame);
			break;
		case FINISHED:
			performAudioPlayback(pbCtlWonTheGame);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checked at play time, so a change in the menu takes effect from the next sound.
	 */
	private void performAudioPlayback(AudioPlaybackController audioPlaybackController) {
		if(application.isSoundEnabled()) {
			audioPlaybackController.startPlayback();
		}
	}

}
