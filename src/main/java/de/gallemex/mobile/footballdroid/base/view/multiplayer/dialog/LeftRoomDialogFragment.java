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
 * Multiplayer only: tells the user that the opponent has left the match; its one button reports
 * OPPONENT_LEFT.
 */
public class LeftRoomDialogFragment extends AbstractPlayDialog {

	public static LeftRoomDialogFragment newInstance() {
		return new LeftRoomDialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_game_one_button, container, false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		TextView title = (TextView) v.findViewById(R.id.dialog_title);
		title.setText(R.string.game_dialog_game_title);
		TextView text = (TextView) v.findViewById(R.id.text);
		text.setText(getMessageId());

		// "OK": reports the dialog's result
		Button okButton = (Button) v.findViewById(R.id.dialogButtonSelectAttribute);
		okButton.setText(R.string.multiplayer_dialog_ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogResultListener.onDialogResult(getResult());
				dismiss();
			}
		});

		initializeAds(v);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return v;
	}

	/** The message the dialog shows. */
	protected int getMessageId() {
		return R.string.multiplayer_dialog_opponent_left;
	}

	/** What its one button reports: the match ends as the user's win. */
	protected AbstractPlayDialog.PlayDialogResult getResult() {
		return AbstractPlayDialog.PlayDialogResult.OPPONENT_LEFT;
	}

}
