/*
 * Drives MultiplayHandler from the local player's side, with the other player simulated through
 * PlayGamesHost. setUp signs in and picks the other player, so the handler holds a connected room
 * as host. Tests then inject messages with otherPlayerSends and read the handler's reply with
 * lastSentPurpose. The class implements both listener interfaces itself, and only
 * onVersionsIncompatible and onAttributeReceived record anything into heard, so heard holds
 * version reports and attributes in the order they arrived.
 */
package de.gallemex.mobile.footballdroid.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.PlayGamesHost;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;

import de.gallemex.mobile.footballdroid.base.FootballdroidApplication;
import de.gallemex.mobile.footballdroid.base.constants.CurrentPlayer;
import de.gallemex.mobile.footballdroid.base.constants.GameDialogType;
import de.gallemex.mobile.footballdroid.base.constants.MessagePurpose;
import de.gallemex.mobile.footballdroid.base.container.GameManagement;
import de.gallemex.mobile.footballdroid.base.container.MultiplayerMessage;
import de.gallemex.mobile.footballdroid.base.container.Player;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute;
import de.gallemex.mobile.footballdroid.base.host.SignInHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultiplayHandlerTest implements MultiplayHandler.OnGamePreparingListener, MultiplayHandler.OnMultiplayHandlerListener {

    private FootballdroidApplication app;
    private MultiplayHandler handler;
    /**
     * Shared by the recording callbacks and compared as a whole list; JUnit creates a new test
     * instance per test, so it starts empty each time.
     */
    private final List<Object> heard = new ArrayList<>();

    /** The user, signed in, picked the other player, whose room is created and connected. */
    @Before
    public void setUp() {
        // PlayGamesHost is used only through static calls, so its state outlives a test instance;
        // reset runs first so that sent messages from an earlier test cannot leak into
        // lastSentPurpose.
        PlayGamesHost.reset();
        SignInHost host = Robolectric.buildActivity(SignInHost.class).create().get();
        app = FootballdroidApplication.get(host);
        // The helper is created before sign-in begins, and the handler is created afterwards with
        // this test as its game-preparing listener.
        app.initializeGameHelper(host);
        app.getGameHelper().beginUserInitiatedSignIn();
        app.initializeMultiplayHandler(this);
        handler = app.getMultiplayHandler();
        handler.setOnMultiplayHandlerListener(this);
        // Hands the handler the result the player picker returns: RESULT_OK with a "players" list
        // holding only the other player's id. The aFailedRoomConnection test relies on this making
        // the handler the host.
        handler.onActivityResult(Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("players", new ArrayList<>(Arrays.asList(PlayGamesHost.OTHER_PLAYER_ID))));
    }

    private void otherPlayerSends(MessagePurpose purpose, Object data) {
        PlayGamesHost.otherPlayerSends(MessageWrapper.serialize(new MultiplayerMessage<>(purpose, data)));
    }

    private MessagePurpose lastSentPurpose() {
        List<RealTimeMessage> sent = PlayGamesHost.getSentMessages();
        // The last entry of the sent list is the handler's most recent reply; only its purpose is
        // checked.
        return MessageWrapper.deserialize(sent.get(sent.size() - 1).getMessageData()).getPurpose();
    }

    @Test
    public void aCompatibleVersionIsAnsweredOk() {
        // A version 10 above the local one is accepted: the reply is MESSAGE_VERSION_OK and no
        // listener call is made.
        otherPlayerSends(MessagePurpose.MESSAGE_APP_VERSION, app.getVersionCode() + 10);

        assertEquals(MessagePurpose.MESSAGE_VERSION_OK, lastSentPurpose());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void anOlderVersionIsAnsweredIncompatibleAndReported() {
        // A version 100 below the local one is answered MESSAGE_VERSION_INCOMPATIBLE and reported
        // to the listener exactly once, with CurrentPlayer.OPPONENT.
        otherPlayerSends(MessagePurpose.MESSAGE_APP_VERSION, app.getVersionCode() - 100);

        assertEquals(MessagePurpose.MESSAGE_VERSION_INCOMPATIBLE, lastSentPurpose());
        assertEquals(Arrays.<Object>asList(CurrentPlayer.OPPONENT), heard);
    }

    @Test
    public void anIncomingAttributeGoesToTheListener() {
        // A real attribute of card 1 from the app's deck. It travels through serialize and
        // deserialize, so the listener receives a different object, and the test compares its type
        // rather than identity.
        Attribute attribute = app.getCardDeck().getPlayerCardFromId(1).getAttributeByType(Attribute.Type.ATTRIBUTE2);

        otherPlayerSends(MessagePurpose.MESSAGE_ATTRIBUTE, attribute);

        assertEquals(Attribute.Type.ATTRIBUTE2, ((Attribute) heard.get(0)).getAttributeType());
    }

    @Test
    public void aFailedRoomConnectionKeepsTheRoomItHas() {
        // the status the service reports when a room fails to connect, with no room
        handler.onRoomConnected(7000, null);

        // isHost still being true after a failure status with a null room shows that the handler
        // keeps the state setUp gave it.
        assertTrue(handler.isHost());
    }

    @Override
    public void onVersionsIncompatible(CurrentPlayer app) {
        heard.add(app);
    }

    @Override
    public void onAttributeReceived(Attribute att) {
        heard.add(att);
    }

    /**
     * The callbacks below are left empty because no test here checks them.
     */
    @Override
    public void onOpponentInvited(Room room) {
    }

    @Override
    public void onInvitationReceived() {
    }

    @Override
    public void onGamePrepared(GameManagement gameManagement, Player opponent) {
    }

    @Override
    public void onOpponentUsedJoker(GameJoker joker, List<Integer> opponentCardIds) {
    }

    @Override
    public void onScreenFlagNeeded() {
    }

    @Override
    public void onScreenFlagUnnecessary() {
    }

    @Override
    public void onDialogRequired(GameDialogType type) {
    }
}
