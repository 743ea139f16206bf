/*
 * Shows the outcome of one round: the compared attribute and that attribute's value on the user's
 * card and on the opponent's card. Both cards are looked up in the application's card deck by the
 * ids held in gm's result. The title and the single button depend on the winner. An opponent win
 * reports LOSE and a draw reports DRAW to the host listener, then dismisses. newInstance sets gm
 * and winner, and onCreateView reads them.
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
import de.gallemex.mobile.footballdroid.base.constants.CurrentPlayer;
import de.gallemex.mobile.footballdroid.base.container.GameManagement;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute;

public class GameRoundDialogFragment extends AbstractPlayDialog {
	private GameManagement gm;
	private CurrentPlayer winner;
	
	/**
	 * The caller's GameManagement reference and winner are kept in fields for onCreateView.
	 */
	public static GameRoundDialogFragment newInstance(GameManagement gm, CurrentPlayer winner) {
		GameRoundDialogFragment dialogFragment = new GameRoundDialogFragment();
		dialogFragment.winner = winner;
		dialogFragment.gm = gm;
		return dialogFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_game_one_button, container, false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// Basic Determinations
		FootballdroidApplication application = (FootballdroidApplication) getActivity().getApplication();
		// Both card values below are read for this one attribute type, so the dialog compares like
		// with like.
		Attribute.Type attribute = gm.getResult().getAttribute();
		// Card id to card, card to attribute, attribute to its display string; the same chain is
		// used for the opponent's card.
		String userPlayerCardValue = application.getCardDeck().getPlayerCardFromId(gm.getResult().getUserPlayerCardId()).getAttributeByType(attribute).getStringRepresentation();		
		String computerPlayerCardValue = application.getCardDeck().getPlayerCardFromId(gm.getResult().getOpponentPlayerCardId()).getAttributeByType(attribute).getStringRepresentation();
		
		TextView text = (TextView) v.findViewById(R.id.text);
		// The format receives three arguments in order: the attribute's name from its string
		// resource, the user's value and the opponent's value.
		text.setText(getString(R.string.game_dialog_result_message, getString(attribute.getStringResourceId()), userPlayerCardValue, computerPlayerCardValue));
								
		if (winner == CurrentPlayer.OPPONENT) {
			TextView title = (TextView) v.findViewById(R.id.dialog_title);
			title.setText(R.string.game_dialog_result_lose_title);
			// next round button
			Button selectionButton = (Button) v.findViewById(R.id.dialogButtonSelectAttribute);
			selectionButton.setText(R.string.game_dialog_result_lose_next_round);
			selectionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// LOSE is reported when the opponent won the round.
					dialogResultListener.onDialogResult(AbstractPlayDialog.PlayDialogResult.LOSE);
					dismiss();
				}
			});
		} else if (winner == CurrentPlayer.GAMEWASADRAW) {
			TextView title = (TextView) v.findViewById(R.id.dialog_title);
			title.setText(R.string.game_dialog_result_draw_title);
			// next round button
			Button selectionButton = (Button) v.findViewById(R.id.dialogButtonSelectAttribute);
			selectionButton.setText(R.string.game_dialog_result_draw_next_round);
			selectionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// DRAW is reported for a drawn round.
					dialogResultListener.onDialogResult(AbstractPlayDialog.PlayDialogResult.DRAW);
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
