/*
 * Shows the room-disconnected message with a single leave button. The button reports QUIT to the
 * host, the same result the quit dialog's leave button sends, and then dismisses the dialog.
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

public class RoomDisconnectedDialogFragment extends AbstractPlayDialog {
	
	public static RoomDisconnectedDialogFragment newInstance() {
		return new RoomDisconnectedDialogFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_game_one_button, container, false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		TextView title = (TextView) v.findViewById(R.id.dialog_title);
		title.setText(getString(R.string.game_dialog_game_title));
		TextView text = (TextView) v.findViewById(R.id.text);
		text.setText(R.string.game_dialog_room_disconnected);
				
		// "LEAVE GAME"
		Button leaveButton = (Button) v.findViewById(R.id.dialogButtonSelectAttribute);
		leaveButton.setText(R.string.game_dialog_game_leave);
		leaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogResultListener.onDialogResult(AbstractPlayDialog.PlayDialogResult.QUIT);
				dismiss();
			}
		});
				
		// No ads are set up in this dialog, so the inherited ad hooks have no AdView to act on.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		return v;
	}

}
