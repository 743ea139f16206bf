package de.gallemex.mobile.footballdroid.base.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.graphics.Rect;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** What a user sees of a dialog's texts, as Robolectric laid its window out. */
public final class DialogTexts {

    private DialogTexts() {
    }

    /**
     * Asserts that every text shown in the dialog, buttons included, has room for all its lines,
     * and lies whole within the dialog, once the dialog's window is laid out.
     */
    public static void assertWholeTextShown(DialogFragment dialog) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getView();
        Rect window = new Rect(0, 0, root.getWidth(), root.getHeight());
        check(root, root, window);
    }

    private static void check(View view, View root, Rect window) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            Layout layout = text.getLayout();
            int room = text.getHeight() - text.getCompoundPaddingTop() - text.getCompoundPaddingBottom();
            assertTrue("'" + text.getText() + "' needs " + layout.getHeight() + " px, has " + room,
                    layout.getHeight() <= room);
            Rect bounds = new Rect(0, 0, text.getWidth(), text.getHeight());
            ((ViewGroup) root).offsetDescendantRectToMyCoords(text, bounds);
            assertTrue("'" + text.getText() + "' lies outside the dialog", window.contains(bounds));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(((ViewGroup) view).getChildAt(i), root, window);
            }
        }
    }
}
