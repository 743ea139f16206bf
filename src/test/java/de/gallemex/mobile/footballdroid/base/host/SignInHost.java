package de.gallemex.mobile.footballdroid.base.host;

import android.app.Activity;

import de.gallemex.mobile.footballdroid.base.util.GameHelper;

/**
 * Test host: the first activity the application's GameHelper is set up with, standing in for the
 * start screen; it ignores the sign-in reports.
 */
public class SignInHost extends Activity implements GameHelper.GameHelperListener {

    @Override
    public void onSignInFailed() {
    }

    @Override
    public void onSignInSucceeded() {
    }

    @Override
    public void onConnected() {
    }
}
