/*
 * Asks whether to leave or to interrupt the running game. The left button reports QUIT and the
 * right button reports INTERRUPT to the host listener, then each dismisses the dialog. The
 * fragment holds no state of its own.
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

public class QuitTheCurrentGameDialogFragment extends AbstractPlayDialog {
	public static QuitTheCurrentGameDialogFragment newInstance() {
		return new QuitTheCurrentGameDialogFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_game_two_button, container, false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		TextView title = (TextView) v.findViewById(R.id.dialog_title);
		title.setText(R.string.game_dialog_game_title);
		TextView text = (TextView) v.findViewById(R.id.text);
		text.setText(R.string.game_dialog_game_message);
		
		// LEFT BUTTON: LEAVE GAME
		Button leaveButton = (Button) v.findViewById(R.id.dialogLeftButton);
		leaveButton.setText(R.string.game_dialog_game_leave);
		leaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// QUIT is sent for leaving the game.
				dialogResultListener.onDialogResult(AbstractPlayDialog.PlayDialogResult.QUIT);
				dismiss();
			}
		});
		
		// RIGHT BUTTON: INTERRUPT GAME
		Button interruptButton = (Button) v.findViewById(R.id.dialogRightButton);
		interruptButton.setText(R.string.game_dialog_game_interrupt);
		interruptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// INTERRUPT is sent for interrupting the game.
				dialogResultListener.onDialogResult(AbstractPlayDialog.PlayDialogResult.INTERRUPT);
				dismiss();
			}
		});

		// initializeAds is never called here, so adView stays null and the inherited lifecycle
		// hooks skip it.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return v;
	}
		
}
