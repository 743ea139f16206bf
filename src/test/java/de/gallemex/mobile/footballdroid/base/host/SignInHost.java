package de.gallemex.mobile.footballdroid.base.host;

import android.app.Activity;

import com.google.android.gms.games.multiplayer.realtime.Room;

import de.gallemex.mobile.footballdroid.base.constants.CurrentPlayer;
import de.gallemex.mobile.footballdroid.base.container.GameManagement;
import de.gallemex.mobile.footballdroid.base.container.Player;
import de.gallemex.mobile.footballdroid.base.util.GameHelper;
import de.gallemex.mobile.footballdroid.base.util.MultiplayHandler;

/**
 * Test host: the first activity the application's GameHelper and MultiplayHandler are set up
 * with, standing in for the start screen; it ignores the sign-in and game preparing reports.
 */
public class SignInHost extends Activity implements GameHelper.GameHelperListener, MultiplayHandler.OnGamePreparingListener {

    @Override
    public void onSignInFailed() {
    }

    @Override
    public void onSignInSucceeded() {
    }

    @Override
    public void onConnected() {
    }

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
    public void onVersionsIncompatible(CurrentPlayer needsUpdate) {
    }
}
