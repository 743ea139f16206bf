/*
 * Shows the player cards whose ids arrive in the starting intent as a scrollable deck. onCreate
 * resolves the ids through the application's card deck into a CycleList, then creates one
 * PlayercardFragment per container id reported by CardDeckView and caches it in a SparseArray. The
 * view's shift callbacks move the list cursor and refill only the container that scrolled out of
 * sight, while left and right shifts take the current card out of the list or put it back. A shop
 * round trip refreshes the teaser flags, and the print button exports the centred card as a
 * bitmap.
 */
package de.gallemex.mobile.footballdroid.base.view.carddeck;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;

import de.gallemex.mobile.footballdroid.base.FootballdroidApplication;
import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.data.PlayerCard;
import de.gallemex.mobile.footballdroid.base.util.BitmapExporter;
import de.gallemex.mobile.footballdroid.base.view.carddeck.dialog.ExportPictureDialogFragment;
import de.gallemex.mobile.footballdroid.base.view.custom.CardDeckView;
import de.gallemex.mobile.footballdroid.base.view.custom.VerticalTextView;
import de.gallemex.mobile.footballdroid.base.view.play.GameActivity;
import de.gallemex.mobile.footballdroid.base.view.playercard.PlayercardFragment;
import de.gallemex.mobile.footballdroid.base.view.shop.ShopActivity;
import de.gallemex.mobile.footballdroid.base.view.shop.ShopItem;

import java.util.LinkedList;
import java.util.List;

/**
 * The card deck
 */
public class CardDeckActivity extends Activity implements CardDeckView.OnCardDeckPositionChangedListener,
                                                          PlayercardFragment.OnTeaserClickedListener {

    /**
     * Log tag taken from the simple class name.
     */
    private static final String TAG = CardDeckActivity.class.getSimpleName();

    /**
     * The cursor of this list is the card shown in the right_center container; once
     * initializeFragments has run, the card in the left container is no longer in the list.
     */
    private CycleList<PlayerCard> playerList;

    private CardDeckView cardDeck;
    /** The cache to retrieve fragments to reused them. Only the content is changed on shift. */
    private SparseArray<PlayercardFragment> cache;
    /**
     * Fragment manager used to add every card fragment to its container in initializeFragments.
     */
    private FragmentManager fragMan;

    /** Holding the currently out card */
    private PlayerCard currentlyOut;
    private ImageButton buttonMainPlay;

    private VerticalTextView myCardsTextView;

    /**
     * Both the teaser click and the print button start the shop with this code, so
     * onActivityResult refreshes teasers after either one.
     */
    private static final int REQUEST_CODE_SHOP = 4711;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_deck);

        myCardsTextView = (VerticalTextView) findViewById(R.id.textViewCardDeckMyCards);

        buttonMainPlay = (ImageButton) findViewById(R.id.backPlayMain);
        buttonMainPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton buttonPrint = (ImageButton) findViewById(R.id.buttonPT);
        // The print button is shown and wired only when the application reports in-app billing;
        // otherwise it takes no layout space.
        if (FootballdroidApplication.get(this).hasInAppBilling()) {
            buttonPrint.setVisibility(View.VISIBLE);
            buttonPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    printCard();
                }
            });
        } else {
            buttonPrint.setVisibility(View.GONE);
        }

        // Runs only after myCardsTextView and buttonMainPlay are assigned, because it changes
        // both.
        prepareView();

        // Ensure we have the player ids
        @SuppressWarnings("unchecked") List<Integer> playerCardIds =
            (List<Integer>) getIntent().getExtras().getSerializable("bundle.player.objects");
        // The extra must be a serialized List of Integer ids; without it the activity fails to
        // start.
        if (playerCardIds == null) {
            throw new IllegalArgumentException("Ensure to bundle player ID objects within the starting intent");
        }

        List<PlayerCard> playerCards = new LinkedList<PlayerCard>();
        FootballdroidApplication application = (FootballdroidApplication) getApplication();
        // For every player id -> obtain information form the deck
        for (Integer playerId : playerCardIds) {
            // Ids are resolved in the order given, so the deck order follows the intent, and a
            // repeated id adds the same card twice.
            playerCards.add(application.getCardDeck().getPlayerCardFromId(playerId));
        }
        // CycleList copies the cards into its own list; an empty list leaves it in its EMPTY_LIST
        // state, where get returns null.
        playerList = new CycleList<PlayerCard>(playerCards);
        cache = new SparseArray<PlayercardFragment>();
        fragMan = getFragmentManager();

        // create the card deck view and listen on events
        cardDeck = (CardDeckView) findViewById(R.id.cardDeckView);
        // This activity receives the shift callbacks that keep playerList in step with the view.
        cardDeck.setOnCardDeckPositionChangedListener(this);
        // tell the card deck how many cards are available
        cardDeck.initialize(playerCards.size());
        // retrieve id and position of each card container
        // create the fragments to display the player cards
        initializeFragments(cardDeck.obtainIdsAndPositions());
    }

    /**
     * Only logs; the deck view is resumed in initializeFragments.
     */
    @Override
    protected void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();

    }

    /**
     * Advances the cursor first and then fills the recycled container with the card two ahead,
     * matching what initializeFragments put at invisible_bottom. Example: list [A,B,C,D,E] with
     * cursor on B; next moves it to C and getRelative(2) returns E. getRelative throws when fewer
     * than two cards are in the list.
     */
    @Override
    public void onShiftUp(int viewID) {
        playerList.next();
        PlayercardFragment fragment = cache.get(viewID);
        if (fragment == null) {
            throw new IllegalStateException("Can not find an fragment for id " + viewID);
        }
        // just change the content of the fragment
        PlayerCard playerCard = playerList.getRelative(2);
        fragment.updatePlayer(playerCard, true, false,
                       !FootballdroidApplication.get(this).owningPlayerCard(playerCard));
    }

    /**
     * Mirror of onShiftUp: steps the cursor back, then loads the card two behind into the
     * container, as invisible_top was filled initially.
     */
    @Override
    public void onShiftDown(int viewID) {
        playerList.previous();
        PlayercardFragment fragment = cache.get(viewID);
        if (fragment == null) {
            throw new IllegalStateException("Can not find an fragment for id " + viewID);
        }
        // just change the content of the fragment
        PlayerCard playerCard = playerList.getRelative(-2);
        fragment.updatePlayer(playerCard, true, false,
                       !FootballdroidApplication.get(this).owningPlayerCard(playerCard));
    }

    /**
     * pop removes the cursor card; the cursor then points at the following card, or at the new
     * last one if the removed card was last. Only one card is held in currentlyOut.
     */
    @Override
    public void onShiftLeft() {
        // also remember, which card is out
        currentlyOut = playerList.pop();
    }

    /**
     * push inserts at the cursor index, so get() returns the card that was out again.
     */
    @Override
    public void onShiftRight() {
        // just put the card back in the deck
        playerList.push(currentlyOut);
        currentlyOut = null;
    }

    /**
     * Maps the SKU to its shop item and opens the shop for a result handled under
     * REQUEST_CODE_SHOP.
     */
    @Override
    public void onTeaserClicked(String cardPackSku) {
        Intent shopIntent = new Intent(getApplicationContext(), ShopActivity.class);
        shopIntent.putExtra(ShopActivity.BUNDLE_SHOP_ITEM, ShopItem.findByInShopSku(this, cardPackSku));
        startActivityForResult(shopIntent, REQUEST_CODE_SHOP);
    }

    /**
     * A purchase may change which cards are owned, so every cached fragment that sits in a
     * container and has a player re-evaluates its teaser; resultCode is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
            case REQUEST_CODE_SHOP:
                for (CardDeckView.IdPerPosition idPerPosition : cardDeck.obtainIdsAndPositions()) {
                    PlayercardFragment playercardFragment = cache.get(idPerPosition.getId());
                    if(playercardFragment != null){
                        PlayerCard player = playercardFragment.getPlayer();
                        if(player != null){
                            playercardFragment.updateTeaserState(
                                !FootballdroidApplication.get(this).owningPlayerCard(player));
                        }
                    }
                }
                break;
            default:
                // do nothing
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Initialize the fragments and add them to the associated cache. */
    private void initializeFragments(List<CardDeckView.IdPerPosition> idsAndPositions) {
        // Resumes the deck view, then creates fragments in two passes: first the left card, then
        // the visible and hidden cards around the cursor.
        cardDeck.onResume();
        // put first the left card on the table
        for (final CardDeckView.IdPerPosition idPos : idsAndPositions) {

            // Only a left container is handled here; the break below stops after the first one.
            if (idPos.getLayoutPosition() != CardDeckView.LayoutParams.Position.left) {
                continue;
            }

            // Removes the cursor card from the list and places it in the left container, so the
            // positions that follow are computed from the remaining cards.
            currentlyOut = playerList.pop();
            // A cached fragment is reused as is; its arguments are set only when it is first
            // created.
            PlayercardFragment fragment = cache.get(idPos.getId());
            if (fragment == null) {
                fragment = new PlayercardFragment();
                // set fragment arguments
                Bundle arguments = new Bundle();
                arguments.putSerializable("bundle.player.object", currentlyOut);
                arguments.putBoolean("bundle.show.teaser", !FootballdroidApplication.get(this).owningPlayerCard(currentlyOut));
                fragment.setArguments(arguments);
                cache.put(idPos.getId(), fragment);
            }
            fragMan.beginTransaction().add(idPos.getId(), fragment).commit();
            Log.d(TAG, "initializeFragments: " + idPos.getLayoutPosition() + " " + currentlyOut);
            // first run is finished
            break;
        }
        // add the remaining cards to the view
        for (final CardDeckView.IdPerPosition idPos : idsAndPositions) {
            PlayerCard player = null;
            // Maps each container to an offset from the cursor. Example: ids [1..6] give list
            // [2,3,4,5,6] after the pop, with cursor on 2: right_center 2, right_bottom 3,
            // invisible_bottom 4, invisible_center 5, right_top 6, invisible_top 5. getRelative(3)
            // throws when fewer than three cards remain.
            switch (idPos.getLayoutPosition()) {
                case invisible_bottom:
                    player = playerList.getRelative(2);
                    break;
                case invisible_center:
                    player = playerList.getRelative(3);
                    break;
                case invisible_top:
                    player = playerList.getRelative(-2);
                    break;
                case right_center:
                    player = playerList.get();
                    break;
                case right_bottom:
                    player = playerList.getRelative(1);
                    break;
                case right_top:
                    player = playerList.getRelative(-1);
                    break;
                // The left position and any other position get no fragment in this pass.
                default:
                    break;
            }
            // player is null when the list is empty, so such containers stay blank.
            if (player != null) {
                PlayercardFragment fragment = cache.get(idPos.getId());
                if (fragment == null) {
                    fragment = new PlayercardFragment();
                    // set fragment arguments
                    Bundle arguments = new Bundle();
                    arguments.putSerializable("bundle.player.object", player);
                    arguments.putBoolean("bundle.show.teaser",
                                         !FootballdroidApplication.get(this).owningPlayerCard(player));
                    fragment.setArguments(arguments);
                    cache.put(idPos.getId(), fragment);
                }
                fragMan.beginTransaction().add(idPos.getId(), fragment).commit();
                Log.d(TAG, "initializeFragments: " + idPos.getLayoutPosition() + " " + player);
            }
        }
        // tell the card deck that the fragments are finished
        cardDeck.updateViewContainersFinished();
    }

    /**
     * Without the PT shop item, opens the shop to buy it. With it, renders the fragment in the
     * right_center container: unowned cards or a missing storage permission show the matching
     * dialog instead, and otherwise the view is drawn into a bitmap, exported under the player's
     * name, and the outcome is shown.
     */
    private void printCard() {
        if (FootballdroidApplication.get(this).owningShopItem(ShopItem.PT)) {
            for (CardDeckView.IdPerPosition idPerPosition : cardDeck.obtainIdsAndPositions()) {
                if (idPerPosition.getLayoutPosition() == CardDeckView.LayoutParams.Position.right_center) {
                    final PlayercardFragment playercardFragment = cache.get(idPerPosition.getId());

                    if (!FootballdroidApplication.get(this).owningPlayerCard(playercardFragment.getPlayer())) {
                        ExportPictureDialogFragment dialogFragment =
                            ExportPictureDialogFragment.newInstance(ExportPictureDialogFragment.ExportStatus.IMPOSSIBLE);
                        dialogFragment.show(getFragmentManager(), "exportPicture");
                        return;
                    }

                    // runtime permissions
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ExportPictureDialogFragment dialogFragment =
                            ExportPictureDialogFragment.newInstance(ExportPictureDialogFragment.ExportStatus.PERMISSION);
                        dialogFragment.show(getFragmentManager(), "exportPicture");
                        return;
                    }

                    if (playercardFragment.getView() == null) {
                        throw new IllegalStateException("View of fragment " + playercardFragment.getPlayer() + " is null.");
                    }
                    // Uses the view's current laid-out size; Bitmap.createBitmap rejects a width
                    // or height of zero.
                    Bitmap bitmap =
                        Bitmap.createBitmap(
                            playercardFragment.getView().getWidth(),
                            playercardFragment.getView().getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    // Draws the fragment's view hierarchy onto the bitmap through the canvas,
                    // producing a snapshot of the card as displayed.
                    playercardFragment.getView().draw(canvas);
                    boolean status = BitmapExporter.exportBitmap(this, bitmap, playercardFragment.getPlayer().getName());
                    ExportPictureDialogFragment.ExportStatus exportStatus;
                    // The export result chooses between the OK and FAILURE dialog states.
                    if (status) {
                        exportStatus = ExportPictureDialogFragment.ExportStatus.OK;
                    } else {
                        exportStatus = ExportPictureDialogFragment.ExportStatus.FAILURE;
                    }
                    ExportPictureDialogFragment dialogFragment = ExportPictureDialogFragment.newInstance(exportStatus);
                    dialogFragment.show(getFragmentManager(), "exportPicture");
                }
            }
        } else {
            // The same request code as the teaser path, so returning from the shop also refreshes
            // teasers.
            Intent shopIntent = new Intent(getApplicationContext(), ShopActivity.class);
            shopIntent.putExtra(ShopActivity.BUNDLE_SHOP_ITEM, ShopItem.PT);
            startActivityForResult(shopIntent, REQUEST_CODE_SHOP);
        }
    }

    /** Display different things, when carddeck is presented by play game or by main menu */
    private void prepareView() {
        // getCallingActivity is non-null only when this activity was started for a result; from
        // GameActivity the "my cards" label and the single-player button image are shown.
        ComponentName callingActivity = getCallingActivity();
        if (callingActivity != null && GameActivity.class.getName().equals(callingActivity.getClassName())) {
            myCardsTextView.setVisibility(View.VISIBLE);
            buttonMainPlay.setImageResource(R.drawable.selector_btn_singleplayer_carddeck);
        } else {
            myCardsTextView.setVisibility(View.INVISIBLE);
            buttonMainPlay.setImageResource(R.drawable.selector_btn_back_to_start);
        }
    }

}
