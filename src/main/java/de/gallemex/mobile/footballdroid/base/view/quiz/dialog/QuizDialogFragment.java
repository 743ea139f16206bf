/*
 * Shows a quiz status dialog whose heading and text depend on a QuizDialogType passed in the
 * fragment arguments. It reports that type back to the hosting activity when the dialog button is
 * pressed. newInstance stores the type, and onCreateView builds the views and removes the window
 * title and background. onViewCreated fills in the texts, and onAttach binds the activity as the
 * listener, so only an activity implementing OnQuizDialogClosedListener can host the dialog.
 */
package de.gallemex.mobile.footballdroid.base.view.quiz.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.constants.QuizDialogType;

public class QuizDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Argument key for the serialized QuizDialogType; both onViewCreated and onClick read it back.
     */
    private static final String BUNDLE_DIALOG_TYPE = QuizDialogFragment.class.getSimpleName()+"-type";

    private TextView title, text;

    private OnQuizDialogClosedListener listener;

    public QuizDialogFragment() {
    }

    /**
     * Create the dialog through this factory: the type is kept in the arguments bundle, which the
     * framework restores when it recreates the fragment.
     */
    public static QuizDialogFragment newInstance(QuizDialogType type) {
        QuizDialogFragment fragment = new QuizDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(BUNDLE_DIALOG_TYPE, type);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_quiz, container, false);
        title = (TextView) v.findViewById(R.id.dialog_title);
        text = (TextView) v.findViewById(R.id.dialog_text);
        v.findViewById(R.id.dialogButton).setOnClickListener(this);

        // requestFeature must run before the dialog window gets its content, so it cannot move to
        // onViewCreated. The transparent background leaves the inflated layout as the only visible
        // shape.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        QuizDialogType type = (QuizDialogType) getArguments().getSerializable(BUNDLE_DIALOG_TYPE);

        // Each of the five types maps to one heading string and one text string.
        switch (type) {
            case START_QUIZ:
                title.setText(R.string.quiz_dialog_start_heading);
                text.setText(R.string.quiz_dialog_start_text);
                break;
            case CORRECT:
                title.setText(R.string.quiz_dialog_roundwon_heading);
                text.setText(R.string.quiz_dialog_roundwon_text);
                break;
            case WRONG:
                title.setText(R.string.quiz_dialog_roundlost_heading);
                text.setText(R.string.quiz_dialog_roundlost_text);
                break;
            case ALL_LIVES_LOST:
                title.setText(R.string.quiz_dialog_gamelost_heading);
                text.setText(R.string.quiz_dialog_gamelost_text);
                break;
            case FINISHED:
                title.setText(R.string.quiz_dialog_gamewon_heading);
                text.setText(R.string.quiz_dialog_gamewon_text);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing at attach time lets onClick call the listener without a null check.
        if (activity instanceof OnQuizDialogClosedListener) {
            listener = (OnQuizDialogClosedListener) activity;
        } else {
            throw new IllegalStateException("Attaching activity must implement " + OnQuizDialogClosedListener.class.getName());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the dialog button reports the type back, but any click dismisses the dialog.
        if(v.getId() == R.id.dialogButton) {
            listener.onQuizDialogClosed((QuizDialogType) getArguments().getSerializable(BUNDLE_DIALOG_TYPE));
        }
        QuizDialogFragment.this.dismiss();
    }

    public interface OnQuizDialogClosedListener {
        void onQuizDialogClosed(QuizDialogType type);
    }
}
