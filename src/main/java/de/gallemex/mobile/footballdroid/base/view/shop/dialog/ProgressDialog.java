package de.gallemex.mobile.footballdroid.base.view.shop.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.gallemex.mobile.footballdroid.base.R;

/**
 * Dialog Fragment showing indeterminate progress while the shop sets up In-App-Billing and fetches
 * the inventory. The shop dismisses it once the first inventory fetch has finished.
 */
public class ProgressDialog extends DialogFragment {

    /**
     * Static factory method to create a new dialog.
     *
     * @return a valid instance ready to be shown.
     */
    public static ProgressDialog newInstance() {
        return new ProgressDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_shop_progress, container, false);
    }

}
