package de.gallemex.mobile.footballdroid.base.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.widget.TextView;

import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.view.custom.GamePlayView;
import de.gallemex.mobile.footballdroid.base.view.play.GameActivity;
import de.gallemex.mobile.footballdroid.base.view.playercard.PlayercardFragment;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/** What the game screen tests read and tap on the game screen and its dialogs. */
public final class GameScreen {

    private GameScreen() {
    }

    /** Lets the main looper run for the given time, so that animations and delays play out. */
    public static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** @return the dialog shown under the tag, or null when none is. */
    public static DialogFragment dialog(Activity activity, String tag) {
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return dialog != null && dialog.isAdded() ? dialog : null;
    }

    public static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a dialog's button and lets the animations that follow run. */
    public static void click(DialogFragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        idle(3000);
    }

    /** The user's card in play. */
    public static PlayercardFragment currentCard(GameActivity activity) {
        GamePlayView view = (GamePlayView) activity.findViewById(R.id.customView);
        return (PlayercardFragment) activity.getFragmentManager().findFragmentById(view.getCurrentPlayerCardID());
    }
}
