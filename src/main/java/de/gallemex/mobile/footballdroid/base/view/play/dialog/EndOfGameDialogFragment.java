/*
 * Shows the end-of-game dialog. Its message and image are chosen from the GameEndResult, and it
 * offers a back-to-menu button plus, outside multiplayer, a play-again button. Each button reports
 * its PlayDialogResult to the host through the listener that AbstractPlayDialog.onAttach casts
 * from the activity, then dismisses the dialog. newInstance writes the mode and result straight
 * into fields, and onCreateView reads them when it builds the view.
 */
package de.gallemex.mobile.footballdroid.base.view.play.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.constants.GameEndResult;
import de.gallemex.mobile.footballdroid.base.constants.GamePlayMode;
import de.gallemex.mobile.footballdroid.base.util.AssetsUtil;

public class EndOfGameDialogFragment extends AbstractPlayDialog {
	private GamePlayMode gamePlayMode;
	private GameEndResult result;
	
	/**
	 * Both values are stored as plain fields, not in an arguments bundle.
	 */
	public static EndOfGameDialogFragment newInstance(GamePlayMode gamePlayMode, GameEndResult result) {
		EndOfGameDialogFragment dialogFragment = new EndOfGameDialogFragment();
		
		// Configure the RESULT
		dialogFragment.gamePlayMode = gamePlayMode;
		dialogFragment.result = result;
		return dialogFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_game_image_two_button, container, false);
		// The title bar is removed while the window has no content yet; Window.requestFeature is
		// refused once content has been added.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		TextView title = (TextView) v.findViewById(R.id.dialog_title);
		title.setText(R.string.game_dialog_endgame_title);
		
		// DRAWN and LOSE get their own message; any other result takes the win branch. The draw
		// and win branches use the same image asset.
		if (result == GameEndResult.DRAWN) {
			TextView text = (TextView) v.findViewById(R.id.text);
			text.setText(R.string.game_dialog_endgame_draw_message);

			ImageView image = (ImageView) v.findViewById(R.id.image);
			AssetsUtil.loadAssetResourceIntoImageView(getActivity(), image, "img_game_result_win", R.dimen.game_play_game_result_img_width, R.dimen.game_play_game_result_img_height, false);
			
		} else if (result == GameEndResult.LOSE) {
			TextView text = (TextView) v.findViewById(R.id.text);
			text.setText(R.string.game_dialog_endgame_lose_message);

			ImageView image = (ImageView) v.findViewById(R.id.image);
			AssetsUtil.loadAssetResourceIntoImageView(getActivity(), image, "img_game_result_lose", R.dimen.game_play_game_result_img_width, R.dimen.game_play_game_result_img_height, false);
		} else {
			TextView text = (TextView) v.findViewById(R.id.text);
			text.setText(R.string.game_dialog_endgame_win_message);

			ImageView image = (ImageView) v.findViewById(R.id.image);
			AssetsUtil.loadAssetResourceIntoImageView(getActivity(), image, "img_game_result_win", R.dimen.game_play_game_result_img_width, R.dimen.game_play_game_result_img_height, false);
		}
		

		// back to menu button
		Button backMenuButton = (Button) v.findViewById(R.id.dialogButtonBackMenu);
		backMenuButton.setText(R.string.game_dialog_endgame_back);
		backMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is called before dismiss, so the host handles the result while this
				// fragment is still attached.
				dialogResultListener.onDialogResult(AbstractPlayDialog.PlayDialogResult.BACK_START);
				dismiss();
			}
		});
		
		// play again
		Button playAgainButton = (Button) v.findViewById(R.id.dialogButtonPlayAgain);
		// In multiplayer the play-again button is removed, leaving only the back-to-menu button.
		if (gamePlayMode == GamePlayMode.MULTIPLAYER) {
			playAgainButton.setVisibility(View.GONE);
		} else {
			playAgainButton.setText(R.string.game_dialog_endgame_next);
			playAgainButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogResultListener.onDialogResult(AbstractPlayDialog.PlayDialogResult.PLAY_AGAIN);
					dismiss();
				}
			});
		}
		// Shows or hides the ad container according to the application's ad setting. The inherited
		// lifecycle hooks resume, pause and destroy the AdView loaded here.
		initializeAds(v);
		
		// A transparent window background means only the inflated layout's own drawing is visible.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return v;
	}

}
