package de.gallemex.mobile.footballdroid.base.view.googleplayservices;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.constants.ActivityFromDialog;

/**
 * Asks the user to sign in to the games service. Both buttons report to the host activity with
 * the dialog type the dialog was made for, so the host can go on with what the user wanted.
 */
public class SignInDialogFragment extends DialogFragment {

    private static final String BUNDLE_DIALOG_TYPE = "dialog.signin.type";
    private static final String BUNDLE_HINT_RESOURCE_ID = "dialog.signin.hint";

    private SignInButtonClickedListener listener;

    /**
     * Callback of the host activity.
     */
    public interface SignInButtonClickedListener {
        void onSignInButtonClicked(ActivityFromDialog dialogType);

        void onSignInButtonNotClicked(ActivityFromDialog dialogType);
    }

    /**
     * @param dialogType The type of the dialog, handed back to the listener.
     * @param hintResourceId String resource of a hint shown below the text, or -1 for no hint.
     * @return a new instance of this dialog.
     */
    public static SignInDialogFragment newInstance(ActivityFromDialog dialogType, int hintResourceId) {
        SignInDialogFragment dialogFragment = new SignInDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_DIALOG_TYPE, dialogType);
        bundle.putInt(BUNDLE_HINT_RESOURCE_ID, hintResourceId);
        dialogFragment.setArguments(bundle);

        return dialogFragment;
    }

    /**
     * Fails fast when the host does not implement SignInButtonClickedListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (SignInButtonClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + SignInButtonClickedListener.class + ".");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_signin, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final ActivityFromDialog dialogType = (ActivityFromDialog) getArguments().getSerializable(BUNDLE_DIALOG_TYPE);
        int hintResourceId = getArguments().getInt(BUNDLE_HINT_RESOURCE_ID, -1);

        if (hintResourceId != -1) {
            TextView hint = (TextView) v.findViewById(R.id.signinDialogHint);
            hint.setText(hintResourceId);
            hint.setVisibility(View.VISIBLE);
        }

        v.findViewById(R.id.signinDialogButtonSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSignInButtonClicked(dialogType);
                dismiss();
            }
        });

        v.findViewById(R.id.signinDialogButtonNoSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSignInButtonNotClicked(dialogType);
                dismiss();
            }
        });

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return v;
    }
}
