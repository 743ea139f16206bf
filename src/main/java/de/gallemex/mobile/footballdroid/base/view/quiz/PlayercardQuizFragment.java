/*
 * Shows one quiz question on a player card: the card's photo, flag, card-pack badge, name, number
 * and position, plus a question and three answer labels. The QuizItem arrives through the
 * arguments bundle via newInstance and is read in onViewCreated, after onCreateView has bound
 * every view field. The host can later show another item in the same fragment through the public
 * updatePlayerQuiz. Each answer label carries its QuizOption as its tag, so one onClick handler
 * forwards whichever option was tapped to the listener captured in onAttach.
 */
package de.gallemex.mobile.footballdroid.base.view.quiz;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.data.Nationality;
import de.gallemex.mobile.footballdroid.base.data.PlayerCard;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute;
import de.gallemex.mobile.footballdroid.base.util.AssetsUtil;
import de.gallemex.mobile.footballdroid.base.util.QuizManager.QuizItem;
import de.gallemex.mobile.footballdroid.base.util.QuizOption;
import de.gallemex.mobile.footballdroid.base.view.custom.VerticalTextView;

public class PlayercardQuizFragment extends Fragment implements View.OnClickListener {

	/**
	 * Callback the host implements to learn which answer was tapped; the fragment passes itself so
	 * the host can tell which fragment fired.
	 */
	public interface OnOptionSelectedListener {

		void onOptionSelected(PlayercardQuizFragment fragment, QuizOption option);

	}

	/**
	 * Key under which newInstance stores the item and onViewCreated reads it back; the class-name
	 * prefix keeps it apart from other argument keys.
	 */
	private static final String BUNDLE_QUIZ_ITEM = PlayercardQuizFragment.class
			.getSimpleName() + "-quiz_item";

	/**
	 * Stores the item as a Serializable argument rather than in a field, so the framework hands
	 * the same arguments back if it recreates the fragment; the views are filled later, in
	 * onViewCreated.
	 */
	public static PlayercardQuizFragment newInstance(QuizItem item) {
		PlayercardQuizFragment fragment = new PlayercardQuizFragment();

		Bundle arguments = new Bundle();
		arguments.putSerializable(BUNDLE_QUIZ_ITEM, item);
		fragment.setArguments(arguments);

		return fragment;
	}

	private TextView labelPlayerNumber;
	private VerticalTextView labelName;
	private TextView labelPlayerPosition;
	
	private TextView labelOption0;
	private TextView labelOption1;
	private TextView labelOption2;
	private TextView labelQuestion;

	private ImageView playerImageView;
	private ImageView flagImageView;
	private ImageView cardPackImageView;

	private OnOptionSelectedListener listener;

	/**
	 * Card currently on display, replaced by each updatePlayerQuiz call.
	 */
	private PlayerCard player;

	/**
	 * Empty public constructor, which the framework needs to recreate the fragment; data goes in
	 * only through newInstance.
	 */
	public PlayercardQuizFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		View view = inflater.inflate(R.layout.fragment_playercard_quiz,
				container, false);

		AssetsUtil.loadBackgroundImageForView(getActivity(), view,
				"bg_card_quiz", R.dimen.playercard_width,
				R.dimen.playercard_height);

		labelName = (VerticalTextView) view
				.findViewById(R.id.textViewCardPlayerName);

		labelPlayerNumber = (TextView) view
				.findViewById(R.id.textViewCardPlayerNumber);

		labelPlayerPosition = (TextView) view
				.findViewById(R.id.textViewCardPlayerPostion);

		labelOption0 = (TextView) view.findViewById(R.id.quizOption0);
		labelOption0.setOnClickListener(this);
		// The tag ties each label to its option, so onClick can map any tapped view back to an
		// option without comparing view ids.
		labelOption0.setTag(QuizOption.OPTION0);
		
		labelOption1 = (TextView) view.findViewById(R.id.quizOption1);
		labelOption1.setOnClickListener(this);
		labelOption1.setTag(QuizOption.OPTION1);
		
		labelOption2 = (TextView) view.findViewById(R.id.quizOption2);
		labelOption2.setOnClickListener(this);
		labelOption2.setTag(QuizOption.OPTION2);
		
		labelQuestion = (TextView) view.findViewById(R.id.quizQuestion);

		playerImageView = (ImageView) view
				.findViewById(R.id.imageViewCardPlayerImage);

		flagImageView = (ImageView) view
				.findViewById(R.id.imageViewCardPlayerNationality);

		cardPackImageView = (ImageView) view
				.findViewById(R.id.imageViewCardPack);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// Runs after onCreateView, so all label and image fields are already bound when
		// updatePlayerQuiz writes to them; missing arguments or a missing key fail at once with an
		// exception.
		if (getArguments() == null
				|| !getArguments().containsKey(BUNDLE_QUIZ_ITEM)) {
			throw new IllegalArgumentException(
					"Need a player card object to function properly. Ensure to bundle a bundle.player.object");
		}

		QuizItem quizItem = (QuizItem) getArguments().getSerializable(
				BUNDLE_QUIZ_ITEM);

		// The key can be present yet map to null, for example when newInstance was given a null
		// item, and that case is rejected as well.
		if (quizItem == null) {
			throw new IllegalArgumentException("Ensure to bundle a "
					+ BUNDLE_QUIZ_ITEM + " with the fragment.");
		}

		updatePlayerQuiz(quizItem);
	}

	@Override
	public void onClick(View v) {
		// Views without a QuizOption tag are ignored.
		if(v.getTag() instanceof QuizOption){
			listener.onOptionSelected(this, (QuizOption)v.getTag());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The listener is only assigned when the host activity implements the interface.
		if (activity instanceof OnOptionSelectedListener) {
			listener = (OnOptionSelectedListener) activity;
		}
	}

	/**
	 * Does the actual view updates from plain values; the public overload turns a QuizItem into
	 * these strings.
	 */
	private void updatePlayerQuiz(PlayerCard player, String question,
			String option0, String option1, String option2) {
		this.player = player;

		updatePlayerImage(this.player.getPlayerImageFileName());
		updatePlayerFlag(this.player.getNationality());
		updateCardPackImage(this.player.getCardPackId());
		labelQuestion.setText(question);
		labelOption0.setText(option0);
		labelOption1.setText(option1);
		labelOption2.setText(option2);
		updatePlayerName(player);
		updatePlayerNumber(player);
		updatePlayerPostion(player);
	}

	/**
	 * Used both for the first display and by the host to show the next item without replacing the
	 * fragment. The question is the item's question resource formatted with the player's name as
	 * its argument, and each label shows the string representation of the attribute stored under
	 * that option, so the options map must hold all three keys.
	 */
	public void updatePlayerQuiz(QuizItem quizItem) {
		PlayerCard playerCard = quizItem.getPlayerCard();
		
		Attribute option0 = quizItem.getOptions().get(QuizOption.OPTION0);
		Attribute option1 = quizItem.getOptions().get(QuizOption.OPTION1);
		Attribute option2 = quizItem.getOptions().get(QuizOption.OPTION2);
		
		updatePlayerQuiz(quizItem.getPlayerCard(), 
				getString(quizItem.getQuestion().getResourceId(), playerCard.getName()), 
				option0.getStringRepresentation(), 
				option1.getStringRepresentation(), 
				option2.getStringRepresentation());
	}

	/**
	 * 
	 * Update the flag image with the corresponding national flag.
	 */
	private void updatePlayerFlag(Nationality nationality) {

		Context ctx = getActivity();

		AssetsUtil.loadFlagImageIntoImageView(ctx, flagImageView, nationality,
				R.dimen.playercard_nationality_flag_width,
				R.dimen.playercard_nationality_flag_height);
	}

	/**
	 * 
	 * Update the player image with the given player image name. <br />
	 * Note: The image dimensions are from playercard_image_relative_layout.
	 * Not from the actual image
	 */
	private void updatePlayerImage(String playerImage) {
		Context ctx = getActivity();

		AssetsUtil.loadPlayerImageIntoImageView(ctx, playerImageView,
				playerImage, R.dimen.playercard_image_relativ_layout_width,
				R.dimen.playercard_image_relativ_layout_height);
	}

	/**
	 * 
	 * Update the cardpack image with the given cardpackId.
	 */
	private void updateCardPackImage(String cardPackId) {
		// A card pack id of "default" means no badge; INVISIBLE rather than GONE keeps its space
		// in the layout. Visibility is set on both branches because a reused fragment may switch
		// from a pack card to a default one.
		if ("default".equals(cardPackId)) {
			// do not show any card pack image in the left upper corner
			cardPackImageView.setVisibility(View.INVISIBLE);
		} else {
			Context ctx = getActivity();

			AssetsUtil.loadCardPackImageIntoImageView(ctx, cardPackImageView,
					cardPackId, R.dimen.playercard_image_cardpack_width,
					R.dimen.playercard_image_cardpack_height);
			
			cardPackImageView.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Updates the name of the player from the given {@code player} object.
	 */
	private void updatePlayerName(PlayerCard player) {
		labelName.setText(player.getName());
	}

	/**
	 * Updates the playernumber from the given {@code player} object.
	 */
	private void updatePlayerNumber(PlayerCard player) {
		// The number is converted to text first, because passing a bare int to setText would be
		// taken as a string resource id.
		labelPlayerNumber.setText(Integer.toString(player.getNumber()));
	}

	/**
	 * Updates the player postion from the given {@code player} object.
	 */
	private void updatePlayerPostion(PlayerCard player) {
		// Here the int is a string resource id, so setText looks up the localized position name.
		labelPlayerPosition.setText(player.getPosition().getStringResourceId());
	}
}
