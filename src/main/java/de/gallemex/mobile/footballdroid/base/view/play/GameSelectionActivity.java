/*
 * Lets the player pick a game type and a difficulty, then starts GameActivity once both are known.
 * Both sliders and the optional BTB toggle report back to this activity. It stores each choice in
 * gameType or gameDifficulty and then calls startGameActivity. That method does nothing until both
 * fields are non-null, so whichever choice comes second starts the game. A later change that
 * leaves both fields set starts another game.
 */
package de.gallemex.mobile.footballdroid.base.view.play;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import de.gallemex.mobile.footballdroid.base.FootballdroidApplication;
import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.constants.GameDifficulty;
import de.gallemex.mobile.footballdroid.base.constants.GameStartMode;
import de.gallemex.mobile.footballdroid.base.constants.GameType;
import de.gallemex.mobile.footballdroid.base.view.custom.ImageToggleButton;
import de.gallemex.mobile.footballdroid.base.view.custom.TopDownSlider;
import de.gallemex.mobile.footballdroid.base.view.custom.TopDownSlider.SliderPosition;
import de.gallemex.mobile.footballdroid.base.view.shop.ShopActivity;
import de.gallemex.mobile.footballdroid.base.view.shop.ShopItem;

public class GameSelectionActivity extends Activity implements TopDownSlider.OnPositionSelectedListener, ImageToggleButton.OnCheckedStateChangedListener {
	private static final String TAG = GameSelectionActivity.class.getSimpleName();
	/**
	 * Null until a difficulty slider position or the BTB toggle sets it; unchecking the toggle
	 * clears it again.
	 */
	private GameDifficulty gameDifficulty;
	/**
	 * Null until the game type slider reports top or bottom; nothing resets it afterwards.
	 */
	private GameType gameType;
	/**
	 * Kept as a field so the BTB toggle can disable and re-enable this slider.
	 */
	private TopDownSlider sliderGameDifficulty;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup layout
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_selection);

		// display proper value for game type
		int rounds = getResources().getInteger(R.integer.game_rounds);
		TextView text = (TextView) findViewById(R.id.textView_GameTypeRounds);		
		// The label's format argument is the game_rounds resource, the same value
		// startGameActivity passes for GAMES mode.
		text.setText(getString(R.string.gameselection_label_GameTypeRounds, String.valueOf(rounds)));
				
		// add callbacks
		((TopDownSlider) findViewById(R.id.topDownSliderGameType)).setOnPositionSelectedListener(this);
		sliderGameDifficulty = (TopDownSlider) findViewById(R.id.topDownSliderDifficulty);
		sliderGameDifficulty.setOnPositionSelectedListener(this);
		
		// InAppBilling specials
		ImageToggleButton btnBtb = (ImageToggleButton) findViewById(R.id.buttonGameModeBTB);
		// The BTB toggle is shown and wired only when the application reports in-app billing;
		// otherwise it is GONE and never calls back.
		if (FootballdroidApplication.get(this).hasInAppBilling()) {
			btnBtb.setVisibility(View.VISIBLE);
			btnBtb.setOnCheckedStateChangedListener(this);
		} else {
			btnBtb.setVisibility(View.GONE);
		}		
	}
	
	@Override
	public void onCheckedStateChanged(ImageToggleButton button, boolean checked) {
		// Only an owner of ShopItem.BO can use BTB; anyone else is sent to the shop instead.
		if (FootballdroidApplication.get(this).owningShopItem(ShopItem.BO)) {
			if (checked) {
				gameDifficulty = GameDifficulty.BTB;
				// The slider is disabled so a slider move cannot overwrite BTB with EASY or HARD.
				sliderGameDifficulty.setEnabled(false);
			} else {
				// Clearing the difficulty makes the selection incomplete, so the following
				// startGameActivity only logs until a slider difficulty is chosen again.
				gameDifficulty = null;				
				sliderGameDifficulty.setEnabled(true);
			}
			// If a game type is already chosen, checking the toggle starts the game at once.
			startGameActivity();
		} else {
			Intent intent = new Intent(getApplicationContext(), ShopActivity.class);
			intent.putExtra(ShopActivity.BUNDLE_SHOP_ITEM, ShopItem.BO);
			// Request code 1; the difficulty is left as it was while the shop is open.
			startActivityForResult(intent, 1);	
		}		
	}

	@Override
	public void onPositionSelected(TopDownSlider slider, SliderPosition position) {
		// Both sliders share this callback and are told apart by view id.
		if (slider.getId() == R.id.topDownSliderGameType) {
			Log.d(TAG, "Game type changed to: " + position);
			if ( position == SliderPosition.top) {
				// Top maps to KO and bottom to GAMES; any other position leaves the previous value
				// in place.
				gameType = GameType.KO;
			} else if (position == SliderPosition.bottom) {
				gameType = GameType.GAMES;
			}	
		} else if (slider.getId() == R.id.topDownSliderDifficulty) {
			Log.d(TAG, "Game difficulty changed to: " + position);
			if ( position == SliderPosition.top) {
				gameDifficulty = GameDifficulty.EASY;
			} else if (position == SliderPosition.bottom) {
				gameDifficulty = GameDifficulty.HARD;
			}
		} else {
			// Any other slider that registers this listener is rejected.
			throw new IllegalArgumentException("Unexpected slider :" + slider);
		}
		// Runs after every position change but starts a game only if the other choice is already
		// set.
		startGameActivity();
	}
	
	private void startGameActivity() {
		// Example: the type is GAMES but no difficulty is chosen yet, so only this log line runs.
		if (! checkGameSelection()) {
			Log.d(TAG, "startGameActivity() - gameType= " + gameType + ", gameDifficulty=" + gameDifficulty);
		} else {
			Bundle gameActivityInformation = new Bundle();
			gameActivityInformation.putSerializable("bundle.game.mode", gameType);
			gameActivityInformation.putSerializable("bundle.game.difficulty", gameDifficulty);
			// Selection always starts a fresh game.
			gameActivityInformation.putSerializable("bundle.game.start.mode", GameStartMode.run_new);
			if (gameType == GameType.GAMES) {
				int rounds = getResources().getInteger(R.integer.game_rounds);
				// The round count is added only for GAMES; a KO intent carries no rounds entry.
				gameActivityInformation.putInt("bundle.game.mode.rounds", rounds);
			}
			Intent in = new Intent(getApplicationContext(), GameActivity.class);
			in.putExtras(gameActivityInformation);
			// This activity is not finished here, so its selections keep their values when the
			// user returns to it.
			startActivity(in);
		}
	}
	
	private boolean checkGameSelection() {
		// Only checks that both values are present; any combination of type and difficulty passes.
		return gameType != null && gameDifficulty != null;
	}
}
