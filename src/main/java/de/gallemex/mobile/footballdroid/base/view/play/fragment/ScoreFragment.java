/*
 * Shows both players' remaining card counts along with their names. onCreateView reads the
 * GameManagement from the arguments and fills both counters at once, but it sets the names only
 * when both label widths are known, so on first creation a one-shot global layout listener
 * measures them and then calls setLabels. Shortened names are cached in fields, so each name is
 * shrunk at most once per fragment instance, and a new view reuses the cached text. updateScore
 * later refreshes only the counters and needs onCreateView to have run first.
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
public class ScoreFragment extends Fragment {

    private static final String TAG = ScoreFragment.class.getSimpleName();

    private TextView scoreCardDeckUser;
    private TextView scoreCardDeckOpponent;
    private TextView labelOpponent;
    private TextView labelPlayer;

    /**
     * -1 means not yet measured; both widths are set together after the first layout.
     */
    private int playersWidth = -1;
    private int opponentsWidth = -1;

    /**
     * Stays null until setLabels first shrinks the name. After that, later calls reuse it even if
     * the width has changed.
     */
    private String shortendOpponentName;
    private String shortendPlayerName;

    private GameManagement gm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.fragment_score, container, false);

        // Throws unless the fragment got its GameManagement under "game.management".
        if (getArguments() == null || !getArguments().containsKey("game.management")) {
            throw new IllegalStateException("Bundle GameManagement in arguments.");
        }

        gm = (GameManagement) getArguments().getSerializable("game.management");

        scoreCardDeckUser = (TextView) view.findViewById(R.id.cardDeckCounterUser);
        scoreCardDeckOpponent = (TextView) view.findViewById(R.id.cardDeckCounterComputer);
        labelOpponent = (TextView) view.findViewById(R.id.textViewComputerLabel);
        labelPlayer = (TextView) view.findViewById(R.id.textViewUserLabel);

        scoreCardDeckUser.setText(String.valueOf(gm.getUserCardDeckSize()));
        scoreCardDeckOpponent.setText(String.valueOf(gm.getOpponentCardDeckSize()));

        // If either width is still -1, the names wait for layout. Widths kept from an earlier view
        // of this instance let them be set right away.
        if (playersWidth == -1 || opponentsWidth == -1) {
            final View observedView = view;
            observedView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    final ViewTreeObserver observer = observedView.getViewTreeObserver();
                    // Runs once, because the listener unregisters itself: it uses the Jelly Bean
                    // method where available and the older method name before that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        observer.removeOnGlobalLayoutListener(this);
                    } else {
                        observer.removeGlobalOnLayoutListener(this);
                    }
                    // The widths are read here because getWidth() returns 0 before the first
                    // layout pass.
                    setLabelSizes(labelPlayer.getWidth(), labelOpponent.getWidth());
                    setLabels();
                }
            });
        } else {
            setLabels();
        }

        return view;
    }

    /**
     * Reads the sizes from the passed GameManagement and leaves the stored gm field unchanged. It
     * writes to the views found in onCreateView, so calling it earlier fails on null fields.
     */
    public void updateScore(GameManagement gm) {
        this.scoreCardDeckUser.setText(String.valueOf(gm.getUserCardDeckSize()));
        this.scoreCardDeckOpponent.setText(String.valueOf(gm.getOpponentCardDeckSize()));
    }

    private void setLabelSizes(int playersWidth, int opponentsWidth) {
        Log.d(TAG, "setLabelSizes(" + playersWidth + ", " + opponentsWidth + ")");
        this.playersWidth = playersWidth;
        this.opponentsWidth = opponentsWidth;
    }

    private void setLabels() {
        if (shortendPlayerName == null) {
            // Shrinks the player's name to the measured width, within
            // number_of_lines_in_score_fragment lines.
            shortendPlayerName =
                    LabelTextShrinker.shrinkText(getActivity().getApplicationContext(), labelPlayer, playersWidth,
                            gm.getPlayerName(), getResources().getInteger(R.integer.number_of_lines_in_score_fragment));
        }
        labelPlayer.setText(shortendPlayerName);

        if (shortendOpponentName == null) {
            shortendOpponentName =
                    LabelTextShrinker.shrinkText(getActivity().getApplicationContext(), labelOpponent, opponentsWidth,
                            gm.getOpponentName(), getResources().getInteger(R.integer.number_of_lines_in_score_fragment));
        }
        labelOpponent.setText(shortendOpponentName);
    }
}
