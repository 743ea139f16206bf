/*
 * Checks the start screen by the intents its buttons start and the dialogs they show.
 * PlayGamesHost is reset before and after every test so that sign-in state and sent messages do
 * not carry over. Multiplayer tests feed results for the player picker, waiting room and
 * invitation inbox through ShadowActivity. They then inject the other player's messages with
 * otherPlayerSends and read what the app sent back. Other tests cover the quiz's shop redirect,
 * quick game sign-in, resuming a saved game and the sound toggle.
 */
package de.gallemex.mobile.footballdroid.base.view.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.games.PlayGamesHost;

import de.gallemex.mobile.footballdroid.base.FootballdroidApplication;
import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.constants.CurrentPlayer;
import de.gallemex.mobile.footballdroid.base.constants.GameDifficulty;
import de.gallemex.mobile.footballdroid.base.constants.GamePlayMode;
import de.gallemex.mobile.footballdroid.base.constants.GameType;
import de.gallemex.mobile.footballdroid.base.constants.MessagePurpose;
import de.gallemex.mobile.footballdroid.base.container.MultiplayerMessage;
import de.gallemex.mobile.footballdroid.base.container.Player;
import de.gallemex.mobile.footballdroid.base.host.LaunchApp;
import de.gallemex.mobile.footballdroid.base.util.MessageWrapper;
import de.gallemex.mobile.footballdroid.base.util.iab.IabTestTools;
import de.gallemex.mobile.footballdroid.base.util.iab.Inventory;
import de.gallemex.mobile.footballdroid.base.view.carddeck.CardDeckActivity;
import de.gallemex.mobile.footballdroid.base.view.information.InformationActivity;
import de.gallemex.mobile.footballdroid.base.view.play.GameActivity;
import de.gallemex.mobile.footballdroid.base.view.play.GameSelectionActivity;
import de.gallemex.mobile.footballdroid.base.view.quiz.QuizActivity;
import de.gallemex.mobile.footballdroid.base.view.shop.ShopActivity;
import de.gallemex.mobile.footballdroid.base.view.shop.ShopItem;
import de.gallemex.mobile.footballdroid.base.view.start.dialog.VersionsIncompatibleDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * The same application object the activity uses, so inventory, game management and sound
     * changes made here are seen by later clicks.
     */
    private FootballdroidApplication app;
    /**
     * Set by start and replaced when a test builds a new activity; every helper works on the
     * latest one.
     */
    private StartActivity activity;

    @Before
    public void setUp() {
        LaunchApp.registerSounds();
        PlayGamesHost.reset();
        app = (FootballdroidApplication) RuntimeEnvironment.getApplication();
        // With the splash screen off, setup lands on the start screen itself.
        app.setShowSplashScreen(false);
    }

    @After
    public void tearDown() {
        PlayGamesHost.reset();
    }

    private ShadowActivity start() {
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        return shadowOf(activity);
    }

    /**
     * After the click, flushes fragment transactions and idles the main looper, so dialogs and
     * started activities from it are visible to the next assertion.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next started intent from the queue. It returns the class name for an explicit
     * intent, the action for an implicit one such as the Play Games screens, or null if nothing
     * was started. Each call uses up one intent, so each click is checked right after it.
     */
    private String nextScreen() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    /**
     * Returns null when no dialog with that tag is showing.
     */
    private DialogFragment dialog(String tag) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void eachButtonReachesItsScreen() {
        start();
        click(R.id.buttonInformation);
        assertEquals(InformationActivity.class.getName(), nextScreen());
        click(R.id.buttonCardDeck);
        assertEquals(CardDeckActivity.class.getName(), nextScreen());
        click(R.id.button_shop);
        assertEquals(ShopActivity.class.getName(), nextScreen());

        // the quiz leads to the shop at the quiz until the user owns it
        click(R.id.buttonQuiz);
        // Without an owned quiz, the button opens the shop with QZ as its item extra.
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopItem.QZ, shop.getSerializableExtra(ShopActivity.BUNDLE_SHOP_ITEM));
        // Owning the quiz is modelled by an inventory holding a purchase of its SKU with an empty
        // payload; after setInventory the same button opens the quiz itself.
        Inventory inventory = IabTestTools.createEmptyInventory();
        inventory.addPurchase(IabTestTools.createPurchase(app, ShopItem.getSku(app, ShopItem.QZ), ""));
        app.setInventory(inventory);
        click(R.id.buttonQuiz);
        assertEquals(QuizActivity.class.getName(), nextScreen());

        // achievements and leaderboards ask for sign-in, then open their Play Games screens
        click(R.id.buttonAchievement);
        assertNotNull(dialog("dialogSignInAchievements"));
        // Signing in from the dialog opens achievements. The leaderboards click then goes straight
        // to its screen with no dialog, because the user is signed in.
        dialog("dialogSignInAchievements").getView().findViewById(R.id.signinDialogButtonSignIn).performClick();
        assertEquals(PlayGamesHost.ACTION_ACHIEVEMENTS, nextScreen());
        click(R.id.buttonLeaderboard);
        assertEquals(PlayGamesHost.ACTION_LEADERBOARDS, nextScreen());
    }

    @Test
    public void quickGameOffersSignInThenStartsOrResumesAGame() {
        start();
        click(R.id.buttonQuickGame);
        // Declining sign-in still starts a quick game, easy and of type GAMES, and leaves the user
        // signed out.
        dialog("dialogSignInAchievements").getView().findViewById(R.id.signinDialogButtonNoSignIn).performClick();

        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(GameType.GAMES, game.getSerializableExtra("bundle.game.mode"));
        assertEquals(GameDifficulty.EASY, game.getSerializableExtra("bundle.game.difficulty"));
        assertFalse(PlayGamesHost.isSignedIn());

        // no second offer; a saved game is resumed
        click(R.id.buttonGameSelection);
        assertEquals(GameSelectionActivity.class.getName(), nextScreen());
        // A game management set on the shared app counts as a saved game, so a newly built
        // StartActivity shows the resume text.
        app.setGameManagement(app.initializeGameManagement(GameDifficulty.EASY, GameType.GAMES, 10, GamePlayMode.SINGLEPLAYER, null, null));
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.cycleResumeGameText).getVisibility());
    }

    @Test
    public void theSoundToggleStoresTheSetting() {
        start();
        assertTrue(app.isSoundEnabled());

        // Sound starts enabled, and one click turns it off in the application.
        click(R.id.toggleSound);

        assertFalse(app.isSoundEnabled());
    }

    /** Signed in, the user picks the other player, the waiting room ends with OK: the version goes out. */
    private void startMultiplayer() {
        PlayGamesHost.setSignedIn(true);
        ShadowActivity shadow = start();
        click(R.id.buttonMultiplayer);
        // The picker result carries the other player's id under "players". The app then opens the
        // waiting room, and its OK result makes the app send its version.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("players", new ArrayList<>(Arrays.asList(PlayGamesHost.OTHER_PLAYER_ID))));
        Intent waitingRoom = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PlayGamesHost.ACTION_WAITING_ROOM, waitingRoom.getAction());
        shadow.receiveResult(waitingRoom, Activity.RESULT_OK, new Intent());
        // Message 0 is the first one sent after the waiting room closes, and its purpose must be
        // MESSAGE_APP_VERSION.
        byte[] sent = PlayGamesHost.getSentMessages().get(0).getMessageData();
        assertEquals(MessagePurpose.MESSAGE_APP_VERSION, MessageWrapper.deserialize(sent).getPurpose());
    }

    private void otherPlayerSends(MessagePurpose purpose, Object data) {
        // Delivers a serialized message as if it came from the other player, then flushes fragment
        // transactions so any dialog it opens can be found by tag.
        PlayGamesHost.otherPlayerSends(MessageWrapper.serialize(new MultiplayerMessage<>(purpose, data)));
        activity.getFragmentManager().executePendingTransactions();
    }

    @Test
    public void aCompatibleVersionStartsAMultiplayerMatch() {
        startMultiplayer();

        // An OK answer to the version check must start a multiplayer GameActivity with the other
        // player's name as opponent.
        otherPlayerSends(MessagePurpose.MESSAGE_VERSION_OK, null);

        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(GamePlayMode.MULTIPLAYER, game.getSerializableExtra("bundle.game.multiplayer"));
        assertEquals(PlayGamesHost.OTHER_PLAYER_NAME, ((Player) game.getSerializableExtra("bundle.player.opponent")).getName());
    }

    @Test
    public void anIncompatibleVersionShowsItsDialog() {
        startMultiplayer();

        // CurrentPlayer.USER as data selects the text for the user's own version being
        // incompatible.
        otherPlayerSends(MessagePurpose.MESSAGE_VERSION_INCOMPATIBLE, CurrentPlayer.USER);

        DialogFragment shown = dialog("dialogFragVersionsIncompatible");
        assertTrue(shown instanceof VersionsIncompatibleDialogFragment);
        assertEquals(app.getString(R.string.user_version_incompatible), ((TextView) shown.getView().findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void anAcceptedInvitationJoinsTheRoom() {
        PlayGamesHost.setSignedIn(true);
        ShadowActivity shadow = start();

        // An invitation opens the inbox for a result, and its OK result joins the room.
        PlayGamesHost.otherPlayerInvites();
        Intent inbox = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PlayGamesHost.ACTION_INVITATION_INBOX, inbox.getAction());
        shadow.receiveResult(inbox, Activity.RESULT_OK, new Intent());

        // in the room, the user answers the inviting host's version check
        otherPlayerSends(MessagePurpose.MESSAGE_APP_VERSION, app.getVersionCode());
        byte[] answer = PlayGamesHost.getSentMessages().get(0).getMessageData();
        assertEquals(MessagePurpose.MESSAGE_VERSION_OK, MessageWrapper.deserialize(answer).getPurpose());
    }
}
