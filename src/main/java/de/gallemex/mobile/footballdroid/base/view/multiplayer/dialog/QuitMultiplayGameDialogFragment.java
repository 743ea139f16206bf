/*
 * Builds a two-button game dialog with a fixed title and message. The left button hands its result
 * to the dialogResultListener inherited from AbstractPlayDialog, then dismisses. The right button
 * only dismisses. The window loses its title bar before the content is shown, and its background
 * is made transparent.
 */
package de.gallemex.mobile.footballdroid.base.view.multiplayer.dialog;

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
import de.gallemex.mobile.footballdroid.base.view.play.dialog.AbstractPlayDialog;

/**
 * Multiplayer only: asks whether to leave the match (LEFT_MULTIPLAYER_GAME) or to keep playing,
 * which just closes the dialog; no ads are loaded in this dialog.
 */
public class QuitMultiplayGameDialogFragment extends AbstractPlayDialog {

	public static QuitMultiplayGameDialogFragment newInstance() {
		return new QuitMultiplayGameDialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_game_two_button, container, false);
		// A window feature must be requested before the dialog's content is set, so this happens
		// here in onCreateView.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		TextView title = (TextView) v.findViewById(R.id.dialog_title);
		title.setText(R.string.game_dialog_game_title);
		TextView text = (TextView) v.findViewById(R.id.text);
		text.setText(R.string.multiplayer_dialog_quit_message);

		// LEFT BUTTON: LEAVE THE MATCH
		Button leaveButton = (Button) v.findViewById(R.id.dialogLeftButton);
		leaveButton.setText(R.string.game_dialog_game_leave);
		leaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is reported before dismiss(), so the listener hears it while the
				// dialog is still shown.
				dialogResultListener.onDialogResult(AbstractPlayDialog.PlayDialogResult.LEFT_MULTIPLAYER_GAME);
				dismiss();
			}
		});

		// RIGHT BUTTON: KEEP PLAYING, nothing to report
		Button stayButton = (Button) v.findViewById(R.id.dialogRightButton);
		stayButton.setText(R.string.multiplayer_dialog_stay_button);
		stayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// With the window background transparent, only the inflated layout's own background is
		// visible.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return v;
	}

}
