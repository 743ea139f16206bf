/*
 * Shows one player card and reports which of its six attribute rows the user taps. onCreateView
 * inflates the layout and caches every view it needs. onViewCreated then reads the PlayerCard and
 * display flags from the arguments bundle and hands them to updatePlayer, which fills in the
 * images, texts, rule icons, bold marks and enabled states. Attribute taps and card-pack teaser
 * taps reach the hosting activity only if it implements the matching listener interface, which
 * onAttach checks. Two hidden tap sequences, one on the flag and one on the position label, play a
 * sound or run a text animation.
 */
package de.gallemex.mobile.footballdroid.base.view.playercard;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.audio.AudioPlaybackController;
import de.gallemex.mobile.footballdroid.base.constants.ComparingRule;
import de.gallemex.mobile.footballdroid.base.data.Nationality;
import de.gallemex.mobile.footballdroid.base.data.PlayerCard;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute;
import de.gallemex.mobile.footballdroid.base.util.AssetsUtil;
import de.gallemex.mobile.footballdroid.base.view.custom.VerticalTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Relies on onAttach running before onCreateView. The listener fields must already be set when the
 * click handlers are registered, so an activity that implements neither interface gets a card that
 * ignores attribute and teaser taps.
 */
public class PlayercardFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = PlayercardFragment.class.getSimpleName();

    private ImageView playerImageView;
    private ImageView flagImageView;

    /**
     * Overlay that darkens the whole card. updatePlayer shows it when disabledPlayerCard is true
     * and hides it otherwise.
     */
    private RelativeLayout darkPlayerCard;
    /**
     * Separate overlay for the card-pack teaser, switched only by updateTeaserState.
     */
    private RelativeLayout teaserPlayerCard;
    private ImageView cardPackImageView;

    private VerticalTextView labelName;
    private TextView labelPlayerNumber;
    private TextView labelPlayerPosition;

    /**
     * Value labels for the six attributes. The descriptionAttribute fields below hold the matching
     * names, and index N of both lists belongs to linearLayoutAttributeN.
     */
    private TextView labelAttribute0;
    private TextView labelAttribute1;
    private TextView labelAttribute2;
    private TextView labelAttribute3;
    private TextView labelAttribute4;
    private TextView labelAttribute5;

    private TextView descriptionAttribute0;
    private TextView descriptionAttribute1;
    private TextView descriptionAttribute2;
    private TextView descriptionAttribute3;
    private TextView descriptionAttribute4;
    private TextView descriptionAttribute5;
    /**
     * Card currently on display. Only updatePlayer sets it; onClick and getPlayer read it, so it
     * is null until onViewCreated has run.
     */
    private PlayerCard player;

    /**
     * Guards attribute selection: once a row is tapped, onClick ignores further rows until
     * updatePlayer or enableClick sets this back to false.
     */
    private boolean clicked = false;
    /**
     * Clickable rows, one per attribute. Each carries its Attribute object as a tag keyed by its
     * own view id, so onClick can hand the attribute to the listener without a lookup.
     */
    private LinearLayout linearLayoutAttribute0;
    private LinearLayout linearLayoutAttribute1;
    private LinearLayout linearLayoutAttribute2;
    private LinearLayout linearLayoutAttribute3;
    private LinearLayout linearLayoutAttribute4;
    private LinearLayout linearLayoutAttribute5;

    /**
     * Root of the inflated layout. It is kept so that updateAttributeRule can find the rule icons
     * on every later updatePlayer call.
     */
    private View view;
    /**
     * Set in onAttach only when the activity implements the interface, otherwise null.
     * onCreateView registers click handlers only for the listeners that are present.
     */
    private OnAttributeSelectedListener listener;
    private OnTeaserClickedListener teaserClickedListener;

    /**
     * Implemented by the hosting activity to learn which attribute row was tapped; it is called at
     * most once per card until selection is re-enabled.
     */
    public interface OnAttributeSelectedListener {
        /**
         * @param fragment current fragment
         * @param attribute the attribute that was selected
         */
        public void onAttributeSelected(PlayercardFragment fragment, Attribute attribute);
    }

    /**
     * Implemented by the hosting activity to react to the shop button on the teaser overlay. It
     * receives the card pack id of the current player.
     */
    public interface OnTeaserClickedListener {
        /**
         * @param cardPackId the cardPackId
         */
        public void onTeaserClicked(String cardPackId);
    }

    /**
     * Only builds and caches the views. The player data is filled in later by onViewCreated
     * through updatePlayer, because the argument bundle is read there.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // creates the fragment
        view = inflater.inflate(R.layout.fragment_playercard, container, false);
        // The card background and the two overlay backgrounds are all loaded at the
        // playercard_width by playercard_height size, so the overlays line up exactly with the
        // card.
        AssetsUtil.loadBackgroundImageForView(getActivity(), view, "bg_card",
                R.dimen.playercard_width, R.dimen.playercard_height);

        // Each row is both the click target and the holder of its Attribute tag.
        linearLayoutAttribute0 = (LinearLayout) view.findViewById(R.id.linearLayoutAttribute0);
        linearLayoutAttribute1 = (LinearLayout) view.findViewById(R.id.linearLayoutAttribute1);
        linearLayoutAttribute2 = (LinearLayout) view.findViewById(R.id.linearLayoutAttribute2);
        linearLayoutAttribute3 = (LinearLayout) view.findViewById(R.id.linearLayoutAttribute3);
        linearLayoutAttribute4 = (LinearLayout) view.findViewById(R.id.linearLayoutAttribute4);
        linearLayoutAttribute5 = (LinearLayout) view.findViewById(R.id.linearLayoutAttribute5);

        // overlay of darked card
        darkPlayerCard = (RelativeLayout) view.findViewById(R.id.relativeLayoutCardDisabled);
        // The darkened copy of the card background goes into the disabled overlay, which
        // updatePlayer toggles.
        AssetsUtil.loadBackgroundImageForView(getActivity(),
                view.findViewById(R.id.relativeLayoutCardDisabled),
                "bg_card_darken", R.dimen.playercard_width, R.dimen.playercard_height);
        // The teaser overlay also gets a card-sized background; it stays hidden unless showTeaser
        // is requested.
        teaserPlayerCard = (RelativeLayout) view.findViewById(R.id.relativeLayoutCardTeaser);
        AssetsUtil.loadBackgroundImageForView(getActivity(),
                view.findViewById(R.id.relativeLayoutCardTeaser),
                "bg_card_teaser", R.dimen.playercard_width, R.dimen.playercard_height);
        // The ball image is loaded at the same size in both dimensions, so it comes out square.
        AssetsUtil.loadAssetResourceIntoImageView(getActivity(),
                (ImageView) view.findViewById(R.id.imageCardPackBall),
                "img_card_pack_ball",
                R.dimen.playercard_image_cardpack_ball_size,
                R.dimen.playercard_image_cardpack_ball_size, false);

        labelName = (VerticalTextView) view.findViewById(R.id.textViewCardPlayerName);

        labelPlayerNumber = (TextView) view.findViewById(R.id.textViewCardPlayerNumber);
        labelPlayerPosition = (TextView) view.findViewById(R.id.textViewCardPlayerPostion);

        // The value views have ids named valueAttributeN, while the descriptionAttributeN fields
        // below are bound to ids named labelAttributeN.
        labelAttribute0 = (TextView) view.findViewById(R.id.valueAttribute0);
        labelAttribute1 = (TextView) view.findViewById(R.id.valueAttribute1);
        labelAttribute2 = (TextView) view.findViewById(R.id.valueAttribute2);
        labelAttribute3 = (TextView) view.findViewById(R.id.valueAttribute3);
        labelAttribute4 = (TextView) view.findViewById(R.id.valueAttribute4);
        labelAttribute5 = (TextView) view.findViewById(R.id.valueAttribute5);

        // add an easter egg
        enablePlayerPosition();

        // These fields are assigned after enablePlayerPosition has registered its listener. That
        // order works because the listener touches them only when animateAttributes runs on a
        // later tap.
        descriptionAttribute0 = (TextView) view.findViewById(R.id.labelAttribute0);
        descriptionAttribute1 = (TextView) view.findViewById(R.id.labelAttribute1);
        descriptionAttribute2 = (TextView) view.findViewById(R.id.labelAttribute2);
        descriptionAttribute3 = (TextView) view.findViewById(R.id.labelAttribute3);
        descriptionAttribute4 = (TextView) view.findViewById(R.id.labelAttribute4);
        descriptionAttribute5 = (TextView) view.findViewById(R.id.labelAttribute5);
        // shared player avatar

        playerImageView = (ImageView) view.findViewById(R.id.imageViewCardPlayerImage);
        flagImageView = (ImageView) view.findViewById(R.id.imageViewCardPlayerNationality);

        // The small card pack image, hidden for the default pack by updateCardPackImage.
        cardPackImageView = (ImageView) view.findViewById(R.id.imageViewCardPack);

        // Without an attribute listener the rows get no click handler at all, so the
        // disabled-attribute argument is skipped as well.
        if (listener != null) {
            // check for disabled attributes
            if (this.getArguments() != null
                    && this.getArguments().containsKey("bundle.disabled.attribute")) {
                // Unchecked cast: whoever builds the arguments must bundle a Serializable List of
                // Attribute under this key, or a ClassCastException follows.
                List<Attribute> listDisabledAttribute = (List<Attribute>) this.getArguments().
                        getSerializable("bundle.disabled.attribute");
                if (listDisabledAttribute != null) {
                    setAttributesEnabled(listDisabledAttribute, false);
                }
            }

            // This fragment handles all six rows itself; onClick tells them apart by view id.
            linearLayoutAttribute0.setOnClickListener(this);
            linearLayoutAttribute1.setOnClickListener(this);
            linearLayoutAttribute2.setOnClickListener(this);
            linearLayoutAttribute3.setOnClickListener(this);
            linearLayoutAttribute3.setOnClickListener(this);
            linearLayoutAttribute4.setOnClickListener(this);
            linearLayoutAttribute5.setOnClickListener(this);
        }
        // The shop button is wired only when a teaser listener exists, which is why onClick can
        // call teaserClickedListener without a null check.
        if (teaserClickedListener != null) {
            view.findViewById(R.id.buttonShopCP).setOnClickListener(this);
        }

        return view;
    }

    /**
     * Reads the arguments and performs the first updatePlayer. Every later card change goes
     * through updatePlayer directly and does not come through here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // check if player zu update view
        if (this.getArguments() == null || !this.getArguments().containsKey("bundle.player.object")) {
            // A card object is mandatory, since every update method dereferences the player.
            throw new IllegalArgumentException("Need a player card object to function properly. Ensure to bundle a bundle.player.object");
        }
        PlayerCard aPlayer = (PlayerCard) this.getArguments().getSerializable("bundle.player.object");

        Log.i(TAG, "onViewCreated() " + aPlayer);

        // The value stored under "bundle.shuffle.animation" becomes the disabledPlayerCard
        // argument, so true darkens the card. A missing key leaves it false.
        boolean disabled = false;
        if (this.getArguments().containsKey("bundle.shuffle.animation")) {
            disabled = this.getArguments().getBoolean("bundle.shuffle.animation");
        }
        // The teaser overlay is hidden unless the arguments ask for it.
        boolean showTeaser = false;
        if (this.getArguments().containsKey("bundle.show.teaser")) {
            showTeaser = this.getArguments().getBoolean("bundle.show.teaser");
        }
        // check if player was resumed
        if (this.getArguments().getBoolean("game.play.is.resume")) {
            // Resumed game: the attributes become selectable and the card is never darkened,
            // whatever the shuffle flag says. In the other branch the attributes are locked and
            // the flag alone decides the darkening. A missing resume key reads as false.
            updatePlayer(aPlayer, true, false, showTeaser);
        } else {
            updatePlayer(aPlayer, false, disabled, showTeaser);
        }
    }

    @Override
    public void onDestroyView() {
        // Only logs. The cached view fields are not cleared here; the next onCreateView replaces
        // them.
        Log.i(TAG, "onDestroyView() " + player);

        super.onDestroyView();
    }

    /**
     * Handles the teaser shop button and the six attribute rows. Any other view id that reaches
     * this handler throws.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() ==  R.id.buttonShopCP) {
            // Reports the card pack id of the card currently on display, so the teaser follows the
            // most recent updatePlayer call.
            teaserClickedListener.onTeaserClicked(player.getCardPackId());
            Log.d(TAG, "onClick() teaser clicked for " + player);
        } else {
            // once an attribute was selected, further clicks are ignored until enableClick() or updatePlayer()
            if (!clicked) {
                // The flag is set before the listener runs, so a second tap arriving before the
                // next updatePlayer or enableClick falls through and does nothing.
                clicked = true;

                // Each branch works the same way: it forwards the row's tagged Attribute, then
                // disables the row and both of its labels. The labels stay greyed until a later
                // updatePlayer with a non-darkened card re-enables them through
                // grayOutSelectedAttributes.
                if (v.getId() == R.id.linearLayoutAttribute0) {
                    listener.onAttributeSelected(this,
                            (Attribute) v.getTag(R.id.linearLayoutAttribute0));
                    linearLayoutAttribute0.setEnabled(false);

                    labelAttribute0.setEnabled(false);
                    descriptionAttribute0.setEnabled(false);
                } else if (v.getId() == R.id.linearLayoutAttribute1) {
                    listener.onAttributeSelected(this,
                            (Attribute) v.getTag(R.id.linearLayoutAttribute1));
                    linearLayoutAttribute1.setEnabled(false);

                    labelAttribute1.setEnabled(false);
                    descriptionAttribute1.setEnabled(false);
                } else if (v.getId() == R.id.linearLayoutAttribute2) {
                    listener.onAttributeSelected(this,
                            (Attribute) v.getTag(R.id.linearLayoutAttribute2));
                    linearLayoutAttribute2.setEnabled(false);

                    labelAttribute2.setEnabled(false);
                    descriptionAttribute2.setEnabled(false);
                } else if (v.getId() == R.id.linearLayoutAttribute3) {
                    listener.onAttributeSelected(this,
                            (Attribute) v.getTag(R.id.linearLayoutAttribute3));
                    linearLayoutAttribute3.setEnabled(false);

                    labelAttribute3.setEnabled(false);
                    descriptionAttribute3.setEnabled(false);
                } else if (v.getId() == R.id.linearLayoutAttribute4) {
                    listener.onAttributeSelected(this,
                            (Attribute) v.getTag(R.id.linearLayoutAttribute4));
                    linearLayoutAttribute4.setEnabled(false);

                    labelAttribute4.setEnabled(false);
                    descriptionAttribute4.setEnabled(false);
                } else if (v.getId() == R.id.linearLayoutAttribute5) {
                    listener.onAttributeSelected(this,
                            (Attribute) v.getTag(R.id.linearLayoutAttribute5));
                    linearLayoutAttribute5.setEnabled(false);

                    labelAttribute5.setEnabled(false);
                    descriptionAttribute5.setEnabled(false);
                } else {
                    // Reached only if this handler was registered on a view other than the known
                    // rows and the shop button.
                    throw new IllegalArgumentException("Unknown view element clicked: " + v);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Each listener is captured independently, so an activity may implement either interface,
        // both or neither.
        super.onAttach(activity);
        if (activity instanceof OnAttributeSelectedListener) {
            listener = (OnAttributeSelectedListener) activity;
        }
        if (activity instanceof OnTeaserClickedListener) {
            teaserClickedListener = (OnTeaserClickedListener) activity;
        }
    }

    /**
     * @param player the player for whom to show the card
     * @param gamePlayAttributesEnabled indicates if the attributes should 
     * be enabled and thus selectable by the user.
     * @param disabledPlayerCard whether the playercard should be darkened or not.
     * @param showTeaser whether tease CP which can be bought should be shown.
     */
    public void updatePlayer(PlayerCard player, boolean gamePlayAttributesEnabled, boolean
            disabledPlayerCard, boolean showTeaser) {
        // Refreshes every part of the card for the given player. Callers may reuse one fragment
        // for a sequence of cards, as long as the views from onCreateView exist.
        Log.d(TAG, "updatePlayer() - Changed player from " + this.player + " to " + player + ".");
        this.player = player;

        // The bold styles are cleared first, so a top score marked for the previous player does
        // not stay bold when the new player's best attribute differs.
        setAttributeLabelStyleNormal();
        setTopAttributeBold(player);
        // Attributes missing from the player's list keep the rule icon left by the previous card.
        this.updateAttributeRule(this.player);
        // update all views
        this.updatePlayerImage(this.player.getPlayerImageFileName());
        // Also resets the flag's hidden tap sequence, because each call replaces its tags and
        // listeners.
        this.updatePlayerFlag(this.player.getNationality());
        this.updateCardPackImage(this.player.getCardPackId());
        this.updatePlayerName(player);

        // labels attributes
        this.updateAttribute0(player);
        // Each update stores a fresh Attribute tag on its row, so later taps report the new
        // player's values.
        this.updateAttribute1(player);
        this.updateAttribute2(player);
        this.updateAttribute3(player);
        this.updateAttribute4(player);
        this.updateAttribute5(player);

        // player specific informations
        this.updatePlayerNumber(player);
        this.updatePlayerPostion(player);
        // A new card always unlocks selection, undoing any earlier tap on the previous card.
        clicked = false;
        // Enables or disables only the row layouts of the player's attributes; the label enabled
        // states are handled below.
        setAttributesEnabled(gamePlayAttributesEnabled);

        // darkens the card, or hides the overlay and restores the attribute labels
        if (!disabledPlayerCard) {
            // The labels are re-enabled only for a visible card. On a darkened card, labels greyed
            // by an earlier tap stay greyed.
            darkPlayerCard.setVisibility(View.INVISIBLE);
            grayOutSelectedAttributes(false);
        } else {
            darkPlayerCard.setVisibility(View.VISIBLE);
        }

        // The teaser state is applied last and does not depend on the darkening.
        updateTeaserState(showTeaser);
    }

    /**
     * Public so the host can show or hide the teaser without rebuilding the card. INVISIBLE keeps
     * the overlay's space in the layout.
     */
    public void updateTeaserState(boolean showTeaser) {
        if (showTeaser) {
            teaserPlayerCard.setVisibility(View.VISIBLE);
        } else {
            teaserPlayerCard.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the card last passed to updatePlayer, or null before the first update.
     */
    public PlayerCard getPlayer() {
        return player;
    }
    
    /**
     * set the rules image for the attributes
     * @param player
     */
    private void updateAttributeRule(PlayerCard player) {
        // Each attribute's type selects the ImageView it belongs to; its comparing rule then picks
        // the higher or lower icon. Any type outside the six throws.
        Attribute attribute;
        for (Iterator<Attribute> iterator = player.getAttributes().iterator(); iterator.hasNext();) {
            attribute = iterator.next();
            ComparingRule rule = attribute.getComparingRule();
            switch (attribute.getAttributeType()) {
                case ATTRIBUTE0 : {
                    ImageView imageRuleAttribute0 = (ImageView) view.findViewById(R.id.ruleAttribute0);
                    updateRuleImage(imageRuleAttribute0, rule);
                    break;
                }
                case ATTRIBUTE1 : {
                    ImageView imageRuleAttribute1 = (ImageView) view.findViewById(R.id.ruleAttribute1);
                    updateRuleImage(imageRuleAttribute1, rule);
                    break;
                }
                case ATTRIBUTE2 : {
                    ImageView imageRuleAttribute2 = (ImageView) view.findViewById(R.id.ruleAttribute2);
                    updateRuleImage(imageRuleAttribute2, rule);
                    break;
                }
                case ATTRIBUTE3 : {
                    ImageView imageRuleAttribute3 = (ImageView) view.findViewById(R.id.ruleAttribute3);
                    updateRuleImage(imageRuleAttribute3, rule);
                    break;
                }
                case ATTRIBUTE4 : {
                    ImageView imageRuleAttribute4 = (ImageView) view.findViewById(R.id.ruleAttribute4);
                    updateRuleImage(imageRuleAttribute4, rule);
                    break;
                }
                case ATTRIBUTE5 : {
                    ImageView imageRuleAttribute5 = (ImageView) view.findViewById(R.id.ruleAttribute5);
                    updateRuleImage(imageRuleAttribute5, rule);
                    break;
                }
                default : {
                    throw new IllegalArgumentException("Unknown attribute");
                }
            }
        }
    }

    /**
     * change the rule image depending on the one given rule
     * @param imageRuleAttribute ruleImage to be changed
     * @param rule the rule that indicates what comparing rule the attribute has  
     */
    private void updateRuleImage(ImageView imageRuleAttribute, ComparingRule rule) {
        // Only HIGHEST gets the higher icon; every other rule value falls back to the lower icon.
        if (rule == ComparingRule.HIGHEST) {
            setImageRuleHighest(imageRuleAttribute);
        } else {
            setImageRuleSmallest(imageRuleAttribute);
        }
    }

    /**
     * sets the image in the imageView for attributes with the highest rule
     * 
     * @param image the imageView to be set
     */
    private void setImageRuleHighest(ImageView image) {
        // Uses the single-argument Resources.getDrawable, resolved on each call.
        image.setImageDrawable(this.getResources().getDrawable(
                R.drawable.ic_card_attribute_higher));
    }

    /**
     * sets the image in the imageView for attributes with the smallest rule
     * 
     * @param image the imageView to be set
     */
    private void setImageRuleSmallest(ImageView image) {
        image.setImageDrawable(this.getResources().getDrawable(
                R.drawable.ic_card_attribute_lower));
    }

    /**
     * allows the user to select an attribute again
     */
    public void enableClick() {
        // Clears the selection lock only. The row disabled by the previous tap stays disabled
        // until updatePlayer sets it again.
        clicked = false;
    }

    /**
     * sets all labels to a normal appearance
     */
    private void setAttributeLabelStyleNormal() {
        // Resets the value and name label of every attribute. updatePlayer and animateAttributes
        // both call it before bolding anything.
        labelAttribute0.setTypeface(null, Typeface.NORMAL);
        descriptionAttribute0.setTypeface(null, Typeface.NORMAL);
        labelAttribute2.setTypeface(null, Typeface.NORMAL);
        descriptionAttribute2.setTypeface(null, Typeface.NORMAL);
        labelAttribute1.setTypeface(null, Typeface.NORMAL);
        descriptionAttribute1.setTypeface(null, Typeface.NORMAL);
        labelAttribute4.setTypeface(null, Typeface.NORMAL);
        descriptionAttribute4.setTypeface(null, Typeface.NORMAL);
        labelAttribute3.setTypeface(null, Typeface.NORMAL);
        descriptionAttribute3.setTypeface(null, Typeface.NORMAL);
        labelAttribute5.setTypeface(null, Typeface.NORMAL);
        descriptionAttribute5.setTypeface(null, Typeface.NORMAL);
    }
    
    /**
     * set the attribute which is the best to bold
     * 
     * @param player player for show the attribute
     */
    private void setTopAttributeBold(PlayerCard player) {
        // Bolds both labels of every attribute flagged as top score, so two top scores produce two
        // bold rows. A top score of unknown type throws.
        Attribute attribute;
        for (Iterator<Attribute> iterator = player.getAttributes().iterator(); iterator.hasNext();) {
            attribute = iterator.next();
            if (attribute.isTopScore()) {
                switch (attribute.getAttributeType()) {
                    case ATTRIBUTE0 : {
                        labelAttribute0.setTypeface(null, Typeface.BOLD);
                        descriptionAttribute0.setTypeface(null, Typeface.BOLD);
                        break;
                    }
                    case ATTRIBUTE1 : {
                        labelAttribute1.setTypeface(null, Typeface.BOLD);
                        descriptionAttribute1.setTypeface(null, Typeface.BOLD);
                        break;
                    }
                    case ATTRIBUTE2 : {
                        labelAttribute2.setTypeface(null, Typeface.BOLD);
                        descriptionAttribute2.setTypeface(null, Typeface.BOLD);
                        break;
                    }
                    case ATTRIBUTE3 : {
                        labelAttribute3.setTypeface(null, Typeface.BOLD);
                        descriptionAttribute3.setTypeface(null, Typeface.BOLD);
                        break;
                    }
                    case ATTRIBUTE4 : {
                        labelAttribute4.setTypeface(null, Typeface.BOLD);
                        descriptionAttribute4.setTypeface(null, Typeface.BOLD);
                        break;
                    }
                    case ATTRIBUTE5 : {
                        labelAttribute5.setTypeface(null, Typeface.BOLD);
                        descriptionAttribute5.setTypeface(null, Typeface.BOLD);
                        break;
                    }
                    default : {
                        throw new IllegalArgumentException("Unknown attribute");
                    }
                }
            }
        }
    }
    
    /**
     * sets all attributes of the current player to the given enabled state
     */
    private void setAttributesEnabled(boolean value) {
        // The player's attributes are copied into a new list and passed to the list overload, so
        // every attribute the player has receives the same state.
        List<Attribute> allAttributes = new ArrayList<Attribute>();
        allAttributes.addAll(player.getAttributes());
        setAttributesEnabled(allAttributes, value);
    }

    /** 
     * update the flag image of the fragment 
     */
    private void updatePlayerFlag(Nationality nationality) {
        // Both tags are reset to FALSE on each update, so the hidden sound sequence starts over
        // for every card.
        flagImageView.setTag(R.id.playerfragment_longclicked, Boolean.FALSE);
        flagImageView.setTag(R.id.playerfragment_shortclicked, Boolean.FALSE);
        flagImageView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The casts unbox the Boolean tags set above. The tags must hold Booleans before
                // the first long press, which the two setTag calls guarantee.
                boolean wasLongClick = (boolean) v.getTag(
                        R.id.playerfragment_longclicked);
                boolean wasShortClick = (boolean) v.getTag(
                        R.id.playerfragment_shortclicked);

                // The sound plays on the sequence long press, short tap, long press. A first long
                // press arms the sequence. A short tap before any long press leaves both branches
                // unmatched, so further long presses do nothing until the next updatePlayer.
                if (!wasLongClick && !wasShortClick) {
                    v.setTag(R.id.playerfragment_longclicked, Boolean.TRUE);
                } else if(wasLongClick && wasShortClick) {
                        // After a complete sequence the tags are not reset, so every further long
                        // press on this card plays the sound again.
                        AudioPlaybackController apc = new AudioPlaybackController(getActivity(),
                                R.raw.eastereggsound, "eastereggsound");
                        apc.initialize();
                        apc.startPlaybackAndDestroy();
                }
                // Returning true consumes the long press, so Android does not also deliver a click
                // for the same press and the short-click tag stays unchanged.
                return true;
            }

        });
        flagImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any short tap marks the short-click step, whether or not a long press came
                // before it.
                v.setTag(R.id.playerfragment_shortclicked, Boolean.TRUE);
            }
        });

        Context ctx = getActivity();
        // The flag is loaded at the nationality_flag dimensions, separately from the player image.
        AssetsUtil.loadFlagImageIntoImageView(ctx, flagImageView, nationality,
                R.dimen.playercard_nationality_flag_width, R.dimen.playercard_nationality_flag_height);
    }

    private void updatePlayerImage(String playerImage) {
        // The player image is sized to the card's image layout dimensions.
        Context ctx = getActivity();
        AssetsUtil.loadPlayerImageIntoImageView(ctx, playerImageView, playerImage,
                R.dimen.playercard_image_relativ_layout_width,
                R.dimen.playercard_image_relativ_layout_height);
    }

    private void updateCardPackImage(String cardPackId) {
        // The pack named "default" hides the pack image. Any other id loads its image and makes
        // the view visible again, undoing the hiding from an earlier card.
        if("default".equals(cardPackId)) {
            cardPackImageView.setVisibility(View.INVISIBLE);
        } else {
            Context ctx = getActivity();
            AssetsUtil.loadCardPackImageIntoImageView(ctx, cardPackImageView, cardPackId,
                R.dimen.playercard_image_cardpack_width,
                R.dimen.playercard_image_cardpack_height);
            cardPackImageView.setVisibility(View.VISIBLE);
        }
    }

    /** updates the player name displayed on the fragment */
    private void updatePlayerName(PlayerCard player) {
        // The name goes into a VerticalTextView, so it is drawn rotated on the card.
        labelName.setText(player.getName());
    }

    /** updates the first attribute */
    private void updateAttribute0(PlayerCard player) {
        // The value and the resource name both get a trailing space before display. The tag is
        // stored under the row's own id, the same key onClick uses to read it back.
        labelAttribute0.setText(player.getAttributeByType(Attribute.Type.ATTRIBUTE0).
                getStringRepresentation() + " ");
        // decription of the attribute
        descriptionAttribute0.setText(this.getResources().
                getString(R.string.player_attribute_attribute0) + " ");

        // forward the attribute as extra into the listener - we loose no
        // abstraction but can use the value only.
        linearLayoutAttribute0.setTag(R.id.linearLayoutAttribute0,
                player.getAttributeByType(Attribute.Type.ATTRIBUTE0));
    }

    /** updates the second attribute */
    private void updateAttribute1(PlayerCard player) {
        // Same pattern as updateAttribute0, for the ATTRIBUTE1 row.
        labelAttribute1.setText(player.getAttributeByType(Attribute.Type.ATTRIBUTE1).
                getStringRepresentation() + " ");
        // decription of the attribute
        descriptionAttribute1.setText(this.getResources().
                getString(R.string.player_attribute_attribute1) + " ");

        // forward the attribute as extra into the listener - we loose no
        // abstraction but can use the value only.
        linearLayoutAttribute1.setTag(R.id.linearLayoutAttribute1,
                player.getAttributeByType(Attribute.Type.ATTRIBUTE1));
    }

    /** updates the third attribute */
    private void updateAttribute2(PlayerCard player) {
        // Same pattern as updateAttribute0, for the ATTRIBUTE2 row.
        labelAttribute2.setText(player.getAttributeByType(Attribute.Type.ATTRIBUTE2).
                getStringRepresentation() + " ");
        // decription of the attribute
        descriptionAttribute2.setText(this.getResources().
                getString(R.string.player_attribute_attribute2) + " ");

        // forward the attribute as extra into the listener - we loose no
        // abstraction but can use the value only.
        linearLayoutAttribute2.setTag(R.id.linearLayoutAttribute2,
                player.getAttributeByType(Attribute.Type.ATTRIBUTE2));
    }

    /** updates the fourth attribute */
    private void updateAttribute3(PlayerCard player) {
        // Same pattern as updateAttribute0, for the ATTRIBUTE3 row.
        labelAttribute3.setText(player.getAttributeByType(Attribute.Type.ATTRIBUTE3).
                getStringRepresentation() + " ");
        // decription of the attribute
        descriptionAttribute3.setText(this.getResources().
                getString(R.string.player_attribute_attribute3) + " ");

        // forward the attribute as extra into the listener - we loose no
        // abstraction but can use the value only.
        linearLayoutAttribute3.setTag(R.id.linearLayoutAttribute3,
                player.getAttributeByType(Attribute.Type.ATTRIBUTE3));
    }

    /** updates the fifth attribute */
    private void updateAttribute4(PlayerCard player) {
        // Same pattern as updateAttribute0, for the ATTRIBUTE4 row.
        labelAttribute4.setText(player.getAttributeByType(Attribute.Type.ATTRIBUTE4).
                getStringRepresentation() + " ");
        // decription of the attribute
        descriptionAttribute4.setText(this.getResources().
                getString(R.string.player_attribute_attribute4) + " ");

        // forward the attribute as extra into the listener - we loose no
        // abstraction but can use the value only.
        linearLayoutAttribute4.setTag(R.id.linearLayoutAttribute4,
                player.getAttributeByType(Attribute.Type.ATTRIBUTE4));
    }

    /** updates the sixth attribute */
    private void updateAttribute5(PlayerCard player) {
        // Same pattern as updateAttribute0, for the ATTRIBUTE5 row.
        labelAttribute5.setText(player.getAttributeByType(Attribute.Type.ATTRIBUTE5).
                getStringRepresentation() + " ");
        // decription of the attribute
        descriptionAttribute5.setText(this.getResources().
                getString(R.string.player_attribute_attribute5) + " ");

        // forward the attribute as extra into the listener - we loose no
        // abstraction but can use the value only.
        linearLayoutAttribute5.setTag(R.id.linearLayoutAttribute5,
                player.getAttributeByType(Attribute.Type.ATTRIBUTE5));
    }

    /**  
     * set the player number for the player 
     */
    private void updatePlayerNumber(PlayerCard player) {
        // The int number is converted to a String first. Passing the int to setText would make
        // Android treat it as a resource id.
        labelPlayerNumber.setText(Integer.toString(player.getNumber()));
    }
    
    /**
     * set the player position for the player
     */
    private void updatePlayerPostion(PlayerCard player) {
        // Here the int is a string resource id on purpose, so setText resolves the localized
        // position name.
        labelPlayerPosition.setText(player.getPosition().getStringResourceId());
    }
    
    /**
     * @param attributes the attributes that should be set to the allowed value
     * @param value the value to be set. True = enabled, False = disabled
     */
        private void setAttributesEnabled(List<Attribute> attributes, boolean value) {
            // Touches only the row layouts, not the labels, so a row can be disabled while its
            // text still looks enabled. Attributes absent from the list keep their current state.
            for (Iterator<Attribute> iterator = attributes.iterator(); iterator.hasNext();) {
                Attribute attribute = iterator.next();
                switch (attribute.getAttributeType()) {
                    case ATTRIBUTE0: {
                        linearLayoutAttribute0.setEnabled(value);
                        break;
                    }
                    case ATTRIBUTE1: {
                        linearLayoutAttribute1.setEnabled(value);
                        break;
                    }
                    case ATTRIBUTE2: {
                        linearLayoutAttribute2.setEnabled(value);
                        break;
                    }
                    case ATTRIBUTE3: {
                        linearLayoutAttribute3.setEnabled(value);
                        break;
                    }
                    case ATTRIBUTE4: {
                        linearLayoutAttribute4.setEnabled(value);
                        break;
                    }
                    case ATTRIBUTE5: {
                        linearLayoutAttribute5.setEnabled(value);
                        break;
                    }
                    default: {
                        // Any attribute type outside the six rows is rejected.
                        throw new IllegalArgumentException("Unknown attribute to disable");
                    }
                }
            }
        }
    
    private void grayOutSelectedAttributes(boolean value) {
        // Only false has an effect: it re-enables all twelve labels. Passing true leaves
        // everything unchanged.
        if (!value) {
            labelAttribute0.setEnabled(true);
            descriptionAttribute0.setEnabled(true);
            labelAttribute1.setEnabled(true);
            descriptionAttribute1.setEnabled(true);
            labelAttribute2.setEnabled(true);
            descriptionAttribute2.setEnabled(true);
            labelAttribute3.setEnabled(true);
            descriptionAttribute3.setEnabled(true);
            labelAttribute4.setEnabled(true);
            descriptionAttribute4.setEnabled(true);
            labelAttribute5.setEnabled(true);
            descriptionAttribute5.setEnabled(true);
        }
    }

    /**
     * registers a timed click sequence on the player position which starts the attribute animation
     */
    private void enablePlayerPosition() {
        // The start time is stored as a long so the (long) cast in the listener can unbox it; an
        // Integer 0 stored here would make that cast throw ClassCastException.
        labelPlayerPosition.setTag(R.id.playerfragment_clicktime, (long)0);
        labelPlayerPosition.setTag(R.id.playerfragment_clickcount, 0);
        labelPlayerPosition.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current step (0 to 4) and the time of the previous accepted tap are kept in
                // the view's tags, so the sequence survives between taps without extra fields.
                int clickcount = (int) v.getTag(R.id.playerfragment_clickcount);
                long clickTime = (long) v.getTag(R.id.playerfragment_clicktime);
                // The first tap records the time without checking anything.
                if(clickcount == 0) {
                    v.setTag(R.id.playerfragment_clickcount, 1);
                    v.setTag(R.id.playerfragment_clicktime, System.currentTimeMillis());
                } else {
                    long diff = (System.currentTimeMillis() - clickTime);
                    boolean fail = false;
                    switch(clickcount) {
                        case 1:
                            // Each later step must arrive within a window after the previous
                            // accepted tap: 1 to 2 s, then 2 to 3 s, then 1 to 2 s, with both
                            // bounds exclusive. Example: taps at 0, 1500, 4000 and 5200 ms pass
                            // (gaps of 1500, 2500 and 1200), and a fifth tap at any time runs the
                            // animation.
                            if(diff > 1000 && diff < 2000) {
                                v.setTag(R.id.playerfragment_clickcount, 2);
                                v.setTag(R.id.playerfragment_clicktime,
                                        System.currentTimeMillis());
                            } else {
                                fail = true;
                            }
                            break;
                        case 2:
                            if(diff > 2000 && diff < 3000) {
                                v.setTag(R.id.playerfragment_clickcount, 3);
                                v.setTag(R.id.playerfragment_clicktime,
                                        System.currentTimeMillis());
                            } else {
                                fail = true;
                            }
                            break;
                        case 3:
                            if(diff > 1000 && diff < 2000) {
                                v.setTag(R.id.playerfragment_clickcount, 4);
                                v.setTag(R.id.playerfragment_clicktime,
                                        System.currentTimeMillis());
                            } else {
                                fail = true;
                            }
                            break;
                        // The fifth tap has no timing check. It resets the count so the sequence
                        // can run again, then starts the animation.
                        case 4:
                            Log.d(TAG, "success");
                            v.setTag(R.id.playerfragment_clickcount, 0);
                            animateAttributes();
                            
                            break;
                        default:
                            fail = true;
                            break;
                    }
                    
                    // A mistimed tap only resets the count. That tap does not start a new
                    // sequence; the next one does, with a fresh time.
                    if(fail) {
                        Log.d(TAG, "fail");
                        v.setTag(R.id.playerfragment_clickcount, 0);
                    }
                }
            }
        });
    }

    private void animateAttributes() {
        // All labels are reset to normal and only attribute 1 is bolded, whatever the card's top
        // score was. The next updatePlayer restores the real styles and texts.
        setAttributeLabelStyleNormal();
        labelAttribute1.setTypeface(null, Typeface.BOLD);
        descriptionAttribute1.setTypeface(null, Typeface.BOLD);
        
        // One LabelAnimator property object drives the text of every label below.
        Property<TextView, String> textPropertyExtension =
                new LabelAnimator.TextPropertyExtension(String.class, "text");
        String empty = "";
        // Each label's current text is captured just before its animator is built, so the flip-out
        // starts from what is on screen and ends at the empty string.
        String text = descriptionAttribute0.getText().toString();
        List<Animator> animations = new ArrayList<Animator>();
        // Twelve flip-out animators come first, alternating name labels (right to left) and value
        // labels (left to right) for rows 0 to 5. Six flip-in animators then write string
        // resources into the value labels. The name labels end up empty.
        animations.add(ObjectAnimator.ofObject(descriptionAttribute0,
                textPropertyExtension,
                new LabelAnimator.FlipTextOutTypeEvaluator(LabelAnimator.FlipDirection
                        .RIGHT_TO_LEFT, text,
                        empty),
                new String[]{text, empty}));
        text = labelAttribute0.getText().toString();
        animations.add(ObjectAnimator.ofObject(labelAttribute0,
                textPropertyExtension,
                new LabelAnimator.FlipTextOutTypeEvaluator(LabelAnimator.FlipDirection
                        .LEFT_TO_RIGHT, text,
                        empty),
                new String[]{text, empty}));
        text = descriptionAttribute1.getText().toString();
        animations.add(ObjectAnimator.ofObject(descriptionAttribute1,
                textPropertyExtension,
                new LabelAnimator.FlipTextOutTypeEvaluator(LabelAnimator.FlipDirection
                        .RIGHT_TO_LEFT, text,
                        empty),
                new String[]{descriptionAttribute1.getText().toString(),
                        empty}));
        text = labelAttribute1.getText().toString();
        animations.add(ObjectAnimator.ofObject(labelAttribute1,
                textPropertyExtension,
                new LabelAnimator.FlipTextOutTypeEvaluator(LabelAnimator.FlipDirection
                        .LEFT_TO_RIGHT, text,
                        empty),
                new String[]{text, empty}));
        text = descriptionAttribute2.getText().toString();
        animations.add(ObjectAnimator.ofObject(descriptionAttribute2,
                textPropertyExtension,
                new LabelAnimator.FlipTextOutTypeEvaluator(LabelAnimator.FlipDirection
                        .RIGHT_TO_LEFT, text,
                        empty),
                new String[]{text, empty}));
        text = labelAttribute2.getText().toString();
        animations.add(ObjectAnimator.ofObject(labelAttribute2,
                textPropertyExtension,
                new LabelAnimator.FlipTextOutTypeEvaluator(LabelAnimator.FlipDirection
                        .LEFT_TO_RIGHT, text,
                        empty),
                new String[]{text, empty}));
        text = descriptionAttribute3.getText().toString();
        animations.add(ObjectAnimator.ofObject(descriptionAttribute3,
                textPropertyExtension,
                new LabelAnimator.FlipTextOutTypeEvaluator(LabelAnimator.FlipDirection
                        .RIGHT_TO_LEFT, text,
                        empty),
                new String[]{text, empty}));
        text = labelAttribute3.getText().toString();
        animations.add(ObjectAnimator.ofObject(labelAttribute3,
                textPropertyExtension,
                new LabelAnimator.FlipTextOutTypeEvaluator(LabelAnimator.FlipDirection
                        .LEFT_TO_RIGHT, text,
                        empty),
                new String[]{text, empty}));
        text = descriptionAttribute4.getText().toString();
        animations.add(ObjectAnimator.ofObject(descriptionAttribute4,
                textPropertyExtension,
                new LabelAnimator.FlipTextOutTypeEvaluator(LabelAnimator.FlipDirection
                        .RIGHT_TO_LEFT, text,
                        empty),
                new String[]{text, empty}));
        text = labelAttribute4.getText().toString();
        animations.add(ObjectAnimator.ofObject(labelAttribute4,
                textPropertyExtension,
                new LabelAnimator.FlipTextOutTypeEvaluator(LabelAnimator.FlipDirection
                        .LEFT_TO_RIGHT, text,
                        empty),
                new String[]{text, empty}));
        text = descriptionAttribute5.getText().toString();
        animations.add(ObjectAnimator.ofObject(descriptionAttribute5,
                textPropertyExtension,
                new LabelAnimator.FlipTextOutTypeEvaluator(LabelAnimator.FlipDirection
                        .RIGHT_TO_LEFT, text,
                        empty),
                new String[]{text, empty}));
        text = labelAttribute5.getText().toString();
        animations.add(ObjectAnimator.ofObject(labelAttribute5,
                textPropertyExtension,
                new LabelAnimator.FlipTextOutTypeEvaluator(LabelAnimator.FlipDirection
                        .LEFT_TO_RIGHT, text,
                        empty),
                new String[]{text, empty}));
        
        // The flip-in texts come from string resources and run from empty to the full text on
        // value labels 0 to 5 in order.
        text = getString(R.string.fragment_easter_developedBy);
        animations.add(ObjectAnimator.ofObject(labelAttribute0,
                textPropertyExtension,
                new LabelAnimator.FlipTextInTypeEvaluator(empty, text),
                new String[]{empty, text}));
        text = getString(R.string.fragment_easter_buschmais);
        animations.add(ObjectAnimator.ofObject(labelAttribute1,
                textPropertyExtension,
                new LabelAnimator.FlipTextInTypeEvaluator(empty, text),
                new String[]{empty, text}));
        text = getString(R.string.fragment_easter_kh);
        animations.add(ObjectAnimator.ofObject(labelAttribute2,
                textPropertyExtension,
                new LabelAnimator.FlipTextInTypeEvaluator(empty, text),
                new String[]{empty, text}));
        text = getString(R.string.fragment_easter_sm);
        animations.add(ObjectAnimator.ofObject(labelAttribute3,
                textPropertyExtension,
                new LabelAnimator.FlipTextInTypeEvaluator(empty, text),
                new String[]{empty, text}));
        text = getString(R.string.fragment_easter_fk);
        animations.add(ObjectAnimator.ofObject(labelAttribute4,
                textPropertyExtension,
                new LabelAnimator.FlipTextInTypeEvaluator(empty, text),
                new String[]{empty, text}));
        text = getString(R.string.fragment_easter_ti);
        animations.add(ObjectAnimator.ofObject(labelAttribute5,
                textPropertyExtension,
                new LabelAnimator.FlipTextInTypeEvaluator(empty, text),
                new String[]{empty, text}));
        
        // playSequentially runs the eighteen animators one after another in list order, so all
        // twelve flip-outs finish before the first flip-in starts. No duration is set, so each
        // animator uses its default duration.
        AnimatorSet animationSet = new AnimatorSet();

        animationSet.playSequentially(animations);
        animationSet.start();
    }

}
