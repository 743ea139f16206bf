/*
 * Shows the dialog for a won round. newInstance stores a GameManagement in the arguments, and
 * onCreateView reads it back to find the compared attribute and both played cards in the
 * application's card deck. It then fills a two-button layout with the win title and a message that
 * holds the attribute's name and both card values. Each button reports its own PlayDialogResult to
 * the inherited dialogResultListener and then dismisses the dialog, so that listener must be set
 * before a button can be tapped.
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

import de.gallemex.mobile.footballdroid.base.FootballdroidApplication;
import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.container.GameManagement;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute;

public class UserWinDialogFragment extends AbstractPlayDialog {

    /**
     * The GameManagement is stored as a Serializable under "game.management", the key that
     * onCreateView checks, so the dialog has to be built this way or onCreateView throws.
     */
    public static UserWinDialogFragment newInstance(final GameManagement gm) {
        UserWinDialogFragment dialogFragment = new UserWinDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("game.management", gm);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.dialog_game_two_button, container, false);

        // Set this flag to hide the dialog window title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        FootballdroidApplication application = (FootballdroidApplication) this.getActivity().getApplication();

        // Stops with IllegalStateException when the arguments lack the game state, because every
        // later step reads from it.
        if (getArguments() == null || !getArguments().containsKey("game.management")) {
            throw new IllegalStateException(
                    "Missing argument with key: game.management");
        }

        GameManagement gm = (GameManagement) getArguments().getSerializable("game.management");

        // The result's attribute decides which value is read from each card below and which label
        // names it in the message.
        Attribute.Type attribute = gm.getResult().getAttribute();

        // Each card is looked up by the id stored in the result, and both the user's and the
        // opponent's values are taken for the same attribute as display strings.
        String userPlayerCardValue = application.getCardDeck().getPlayerCardFromId(gm.getResult().getUserPlayerCardId()).getAttributeByType(attribute).getStringRepresentation();
        String computerPlayerCardValue = application.getCardDeck().getPlayerCardFromId(gm.getResult().getOpponentPlayerCardId()).getAttributeByType(attribute).getStringRepresentation();

        TextView title = (TextView) v.findViewById(R.id.dialog_title);
        title.setText(R.string.game_dialog_result_win_title);

        TextView text = (TextView) v.findViewById(R.id.text);
        // The format arguments go in the order attribute name, user value, opponent value, so the
        // placeholders in game_dialog_result_message must follow that order.
        text.setText(getString(R.string.game_dialog_result_message, getString(attribute.getStringResourceId()), userPlayerCardValue, computerPlayerCardValue));

        Button compareButton = (Button) v.findViewById(R.id.dialogLeftButton);
        compareButton.setText(R.string.game_dialog_result_win_compare);
        compareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the choice before dismiss() closes the dialog.
                dialogResultListener.onDialogResult(PlayDialogResult.WON_COMPARE);
                dismiss();
            }
        });

        Button nextRoundButton = (Button) v.findViewById(R.id.dialogRightButton);
        nextRoundButton.setText(R.string.game_dialog_result_win_next_round);
        nextRoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogResultListener.onDialogResult(PlayDialogResult.WON_NEXT);
                dismiss();
            }
        });

        initializeAds(v);

        // With a transparent window background, only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return v;
    }
}
