/*
 * Shows a one-button alert saying that either the player's own app version or the opponent's is
 * incompatible. newInstance stores which side needs the update in the arguments Bundle, and
 * onCreateView reads it back to choose the message. Pressing the button reports a null result to
 * the listener inherited from AbstractPlayDialog and then closes the dialog.
 */
package de.gallemex.mobile.footballdroid.base.view.start.dialog;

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
import de.gallemex.mobile.footballdroid.base.view.play.dialog.AbstractPlayDialog;

/**
 * Dialog Fragment to show an alert, if versions of user or opponent are incompatible.
 */
public class VersionsIncompatibleDialogFragment extends AbstractPlayDialog {

    /**
     * @param needsUpdate Enum value for user or opponent.
     * @return value to the instance of this dialog.
     */
    public static VersionsIncompatibleDialogFragment newInstance(CurrentPlayer needsUpdate) {

        VersionsIncompatibleDialogFragment dialogFragment = new VersionsIncompatibleDialogFragment();
        Bundle bundle = new Bundle();
        // This key must match the one read in onCreateView; the enum is stored as a Serializable.
        bundle.putSerializable("dialog.version.update", needsUpdate);
        dialogFragment.setArguments(bundle);

        return dialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_game_one_button, container, false);
        // The title feature has to be requested before the window receives its content, which the
        // dialog sets only after onCreateView returns; the layout has its own title view instead.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        CurrentPlayer needsUpdate = (CurrentPlayer) getArguments().getSerializable("dialog.version.update");

        TextView title = (TextView) v.findViewById(R.id.dialog_title);
        title.setText(getString(R.string.game_dialog_game_title));

        TextView text = (TextView) v.findViewById(R.id.text);
        // Only USER selects the own-version text; OPPONENT, or null when the argument is absent,
        // falls through to the opponent message.
        if (needsUpdate == CurrentPlayer.USER) {
            text.setText(getString(R.string.user_version_incompatible));
        } else {
            text.setText(getString(R.string.opponent_version_incompatible));

        }


        Button selectionButton = ((Button) v.findViewById(R.id.dialogButtonSelectAttribute));
        selectionButton.setText(R.string.multiplayer_dialog_ok_button);
        selectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified first, with no payload, so it can react before the
                // dialog is removed.
                dialogResultListener.onDialogResult(null);
                dismiss();
            }
        });

        // Clearing the window background leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return v;
    }

}
