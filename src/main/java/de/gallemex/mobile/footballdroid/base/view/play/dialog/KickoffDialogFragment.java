/*
 * Announces who kicks off. For OPPONENT the message names the opponent from the GameManagement
 * read out of the fragment arguments; for USER it shows a fixed message. In both cases the single
 * button reports KICKOFF_OPPONENT or KICKOFF_USER to the host and dismisses the dialog. The player
 * comes from newInstance, while the GameManagement comes only from the arguments under
 * "game.management".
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
import android.widget.TextView;

import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.constants.CurrentPlayer;
import de.gallemex.mobile.footballdroid.base.container.GameManagement;

public class KickoffDialogFragment extends AbstractPlayDialog {
	private CurrentPlayer player;

	public static KickoffDialogFragment newInstance(CurrentPlayer player) {
		KickoffDialogFragment dialogFragment = new KickoffDialogFragment();
		dialogFragment.player = player;
		return dialogFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_game_one_button, container, false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		TextView title = (TextView) v.findViewById(R.id.dialog_title);
		title.setText(R.string.game_dialog_startgame_title);
		
		if (player == CurrentPlayer.OPPONENT) {
			TextView text = (TextView) v.findViewById(R.id.text);
			// Only this branch reads the arguments, so the caller must put a serializable
			// GameManagement under "game.management" before showing the dialog for the opponent.
			GameManagement gm = (GameManagement) getArguments().getSerializable("game.management");
			text.setText(getString(R.string.game_dialog_startgame_opponent_message, gm.getOpponentName()));
			
			Button selectionButton = (Button) v.findViewById(R.id.dialogButtonSelectAttribute);
			selectionButton.setText(R.string.game_dialog_startgame_computer_proceed);
			selectionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tells the host the opponent kicks off.
					dialogResultListener.onDialogResult(AbstractPlayDialog.PlayDialogResult.KICKOFF_OPPONENT);
					dismiss();
				}
			});
		}
		
		// The two checks are independent ifs, but a single player value matches at most one of
		// them.
		if (player == CurrentPlayer.USER) {
			TextView text = (TextView) v.findViewById(R.id.text);
			text.setText(R.string.game_dialog_startgame_user_message);
			
			Button selectionButton = (Button) v.findViewById(R.id.dialogButtonSelectAttribute);
			selectionButton.setText(R.string.game_dialog_startgame_user_proceed);
			selectionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tells the host the user kicks off.
					dialogResultListener.onDialogResult(AbstractPlayDialog.PlayDialogResult.KICKOFF_USER);
					dismiss();
				}
			});
		}

		// Shows or hides the ad container and loads an ad when ads are enabled.
		initializeAds(v);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		return v;
	}
		
}
