package de.gallemex.mobile.footballdroid.base.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;

import de.gallemex.mobile.footballdroid.base.FootballdroidApplication;
import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.constants.GamePlayMode;

/**
 * The app's connection to Play Games: signs the user in and out, holds the invitation to accept
 * and keeps the user's score.
 * <p>
 * The score is the running total of all earned scores. It is kept in the offline score
 * preference, so it survives while the user is signed out, and while signed in it is submitted
 * to the leaderboard of the play mode.
 */
public class GameHelper {

    private static final String TAG = GameHelper.class.getSimpleName();

    /** Request code of a sign-in resolution. */
    private static final int RC_RESOLVE = 9001;

    /**
     * Told about the outcome of a sign-in.
     */
    public interface GameHelperListener {

        void onSignInFailed();

        void onSignInSucceeded();

        /** Connected with an invitation to accept, see {@link #getInvitationId()}. */
        void onConnected();
    }

    private final GoogleApiClient apiClient = new GoogleApiClient();
    private Activity activity;
    private GameHelperListener listener;
    private Invitation invitation;

    public GameHelper(Activity activity) {
        this.activity = activity;
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    /**
     * Connects again if the user is signed in from before; a user who is not stays signed out
     * without a report.
     */
    public void onStart(Activity activity) {
        this.activity = activity;
        if (!apiClient.isConnected()) {
            apiClient.connect();
            if (apiClient.isConnected()) {
                onSignedIn();
            }
        }
    }

    public void onStop() {
        apiClient.disconnect();
    }

    public boolean isSignedIn() {
        return apiClient.isConnected();
    }

    public void beginUserInitiatedSignIn() {
        apiClient.signIn();
        if (apiClient.isConnected()) {
            onSignedIn();
        } else {
            Log.w(TAG, "beginUserInitiatedSignIn() - sign-in failed");
            listener.onSignInFailed();
        }
    }

    public void signOut() {
        apiClient.signOut();
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    /**
     * A successful sign-in resolution signs the user in.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (requestCode == RC_RESOLVE && responseCode == Activity.RESULT_OK) {
            beginUserInitiatedSignIn();
        }
    }

    public String getInvitationId() {
        return invitation != null ? invitation.getInvitationId() : null;
    }

    public void setInvitation(Invitation invitation) {
        this.invitation = invitation;
    }

    /**
     * Adds the earned score to the user's total and, while signed in, submits the total to the
     * leaderboard of the play mode.
     */
    public void updateUserScore(int earnedScore, GamePlayMode gamePlayMode) {
        FootballdroidApplication application = FootballdroidApplication.get(activity);
        int userScore = application.getOfflineScore() + earnedScore;
        application.setOfflineScore(userScore);
        Log.d(TAG, "updateUserScore() - earnedScore=" + earnedScore + " userScore=" + userScore);

        if (isSignedIn()) {
            int leaderboardId = gamePlayMode == GamePlayMode.MULTIPLAYER ? R.string.leaderboard_multiplayer : R.string.leaderboard_singleplayer;
            Games.Leaderboards.submitScore(apiClient, activity.getString(leaderboardId), userScore);
        }
    }

    /**
     * Submits the stored total to the single player leaderboard, as scores earned while signed
     * out can only come from single player games.
     */
    public void synchronizeOfflineScore() {
        int userScore = FootballdroidApplication.get(activity).getOfflineScore();
        Games.Leaderboards.submitScore(apiClient, activity.getString(R.string.leaderboard_singleplayer), userScore);
    }

    /**
     * Reports the sign-in and, if the connection came with an invitation, that one to accept.
     */
    private void onSignedIn() {
        listener.onSignInSucceeded();
        Invitation connectionInvitation = apiClient.getConnectionInvitation();
        if (connectionInvitation != null) {
            invitation = connectionInvitation;
            listener.onConnected();
        }
    }
}
