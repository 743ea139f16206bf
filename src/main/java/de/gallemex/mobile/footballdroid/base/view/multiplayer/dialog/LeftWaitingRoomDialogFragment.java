package de.gallemex.mobile.footballdroid.base.view.multiplayer.dialog;

import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.view.play.dialog.AbstractPlayDialog;

/**
 * Multiplayer only: tells the user, after the waiting room was left or cancelled, that the
 * multiplayer game will not start; its one button reports LEFT_MULTIPLAYER_GAME, on which the host
 * closes its progress.
 */
public class LeftWaitingRoomDialogFragment extends LeftRoomDialogFragment {

	public static LeftWaitingRoomDialogFragment newInstance() {
		return new LeftWaitingRoomDialogFragment();
	}

	@Override
	protected int getMessageId() {
		return R.string.multiplayer_dialog_left_waiting_room;
	}

	@Override
	protected AbstractPlayDialog.PlayDialogResult getResult() {
		return AbstractPlayDialog.PlayDialogResult.LEFT_MULTIPLAYER_GAME;
	}
}
