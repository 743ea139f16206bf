/*
 * Shows one text label that names the opponent, shortened to fit the label's width. That width is
 * known only after layout, so on first creation a one-shot global layout listener measures the
 * TextView, stores the width in labelWidth and only then sets the text. A later onCreateView on
 * the same instance, with the width already stored, sets the text at once.
 */
package de.gallemex.mobile.footballdroid.base.view.play.fragment;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.container.GameManagement;
import de.gallemex.mobile.footballdroid.base.util.LabelTextShrinker;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class OpponentWaitFragment extends Fragment {

    private static final String TAG = OpponentWaitFragment.class.getSimpleName();

    private GameManagement gm;

    private TextView waitFragmentText;

    /**
     * -1 marks a width not yet measured; any other value is the label's pixel width from a
     * finished layout.
     */
    private int labelWidth = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        final View view = inflater.inflate(R.layout.fragment_opponentwait, container, false);

        waitFragmentText = (TextView) view.findViewById(R.id.opponentWait);

        // Expects the arguments to hold the GameManagement under "game.management"; setLabels
        // takes the opponent name from it.
        gm = (GameManagement) getArguments().getSerializable("game.management");

        if (labelWidth == -1) {
            final View observedView = view;
            observedView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    final ViewTreeObserver observer = observedView.getViewTreeObserver();
                    // The listener removes itself on its first call, so the measuring runs once.
                    // removeOnGlobalLayoutListener exists from Jelly Bean on, and older releases
                    // only have removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        observer.removeOnGlobalLayoutListener(this);
                    } else {
                        observer.removeGlobalOnLayoutListener(this);
                    }
                    setLabelSizes(waitFragmentText.getWidth());
                    setLabels();
                }
            });
        } else {
            setLabels();
        }

        return view;
    }

    private void setLabels() {
        // The opponent name is first put into game_flip_board_waiting. The whole formatted string
        // is then shrunk to the measured width, within the line count from
        // number_of_lines_in_wait_fragment.
        String shortenedText = LabelTextShrinker.shrinkText(getActivity().getApplicationContext(), waitFragmentText, labelWidth, getString(R.string.game_flip_board_waiting, gm.getOpponentName()), getResources().getInteger(R.integer.number_of_lines_in_wait_fragment));
        Log.d("Shrinked: ", shortenedText);
        waitFragmentText.setText(shortenedText);
    }

    private void setLabelSizes(int labelWidth) {
        this.labelWidth = labelWidth;
    }

}
