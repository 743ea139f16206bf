/*
 * Shows a small untitled dialog that reports how a card deck picture export turned out, and closes
 * it when its button is pressed. A caller gets an instance from newInstance, which stores the
 * chosen ExportStatus in the fragment arguments. onCreateView inflates the layout, keeps the title
 * and text views, and removes the window's title bar and background. onViewCreated then sets the
 * title and picks the message for the stored status. Because the status lives in the arguments, it
 * can be read back when the system re-creates the fragment.
 */
package de.gallemex.mobile.footballdroid.base.view.carddeck.dialog;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import de.gallemex.mobile.footballdroid.base.R;

public class ExportPictureDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Built from the class's simple name, so the key is unique to this fragment; newInstance
     * writes the status under it and onViewCreated reads it back.
     */
    private static final String BUNDLE_DIALOG_STATUS = ExportPictureDialogFragment.class.getSimpleName() + "-status";

    public static ExportPictureDialogFragment newInstance(ExportStatus status) {
        ExportPictureDialogFragment fragment = new ExportPictureDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(BUNDLE_DIALOG_STATUS, status);
        fragment.setArguments(arguments);
        return fragment;
    }

    private TextView title;
    private TextView text;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_export_picture, container, false);
        this.title = (TextView) view.findViewById(R.id.dialog_title);
        this.text = (TextView) view.findViewById(R.id.dialog_text);
        view.findViewById(R.id.dialogButton).setOnClickListener(this);
        // A window feature can only be requested before content is set. This runs in onCreateView,
        // before the inflated view is placed in the dialog.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout's own shape visible
        // around the text.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        title.setText(R.string.carddeck_export_title);
        // Each of the four ExportStatus values maps to exactly one message string in the switch
        // below.
        ExportStatus status = (ExportStatus) getArguments().getSerializable(BUNDLE_DIALOG_STATUS);
        switch (status) {
            case OK:
                text.setText(R.string.carddeck_export_success_text);
                break;
            case FAILURE:
                text.setText(R.string.carddeck_export_error_text);
                break;
            case IMPOSSIBLE:
                text.setText(R.string.carddeck_export_impossible_text);
                break;
            case PERMISSION:
                text.setText(R.string.carddeck_export_permission_text);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }


    /**
     * The outcome handed to newInstance; each value selects the dialog message.
     */
    public enum ExportStatus {
        OK,
        FAILURE,
        IMPOSSIBLE,
        PERMISSION;
    }
}
