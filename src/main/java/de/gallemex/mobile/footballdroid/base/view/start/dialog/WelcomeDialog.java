/*
 * Shows a welcome screen with a progress bar on a titleless, transparent window. The bar's maximum
 * is fixed when the dialog is created, and callers then advance it step by step through
 * incrementProgressBy.
 */
package de.gallemex.mobile.footballdroid.base.view.start.dialog;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import de.gallemex.mobile.footballdroid.base.R;

public class WelcomeDialog extends DialogFragment {

    private ProgressBar bar;
    private int maxProgress;

    public static WelcomeDialog newInstance(int maxProgress) {
        WelcomeDialog wd = new WelcomeDialog();
        // maxProgress is kept in the arguments too, so a dialog recreated by the framework keeps
        // its maximum.
        wd.maxProgress = maxProgress;
        Bundle arguments = new Bundle();
        arguments.putInt("welcome.max.progress", maxProgress);
        wd.setArguments(arguments);
        return wd;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_start_welcome_and_progress, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        bar = (ProgressBar) v.findViewById(R.id.progressBar_welcomeDialog);
        // Reading from the arguments rather than the field covers an instance rebuilt by the
        // framework through the no-argument constructor, where the field would still be zero.
        maxProgress = getArguments().getInt("welcome.max.progress");
        bar.setMax(maxProgress);

        return v;
    }

    /**
     * Works only after onCreateView has assigned bar; ProgressBar clamps the result to the range
     * from zero to the maximum.
     */
    public void incrementProgressBy(int value) {
        bar.incrementProgressBy(value);
    }
}
