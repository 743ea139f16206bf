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
 * Multiplayer only: tells the user, after the waiting room was left or cancelled, that the
 * multiplayer game will not start; its one button reports LEFT_MULTIPLAYER_GAME.
 */
public class LeftWaitingRoomDialogFragment extends AbstractPlayDialog {

	public static LeftWaitingRoomDialogFragment newInstance() {
		LeftWaitingRoomDialogFragment dialogFragment = new LeftWaitingRoomDialogFragment();
		return dialogFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_game_one_button, container, false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		TextView title = (TextView) v.findViewById(R.id.dialog_title);
		title.setText(R.string.game_dialog_game_title);
		TextView text = (TextView) v.findViewById(R.id.text);
		text.setText(R.string.multiplayer_dialog_left_waiting_room);

		// "OK": the host closes its progress
		Button okButton = (Button) v.findViewById(R.id.dialogButtonSelectAttribute);
		okButton.setText(R.string.multiplayer_dialog_ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogResultListener.onDialogResult(AbstractPlayDialog.PlayDialogResult.LEFT_MULTIPLAYER_GAME);
				dismiss();
			}
		});

		initializeAds(v);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return v;
	}

}
