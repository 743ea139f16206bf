package de.gallemex.mobile.footballdroid.base.util;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import de.gallemex.mobile.footballdroid.base.R;

import java.util.Locale;

public class LabelTextShrinker {

    private static final String TAG = LabelTextShrinker.class.getSimpleName();

    public static String shrinkText(Context context, TextView label, int maxWidth, String text, Integer numberOfLines) {

        // determine the number of signs that fits in the space of the label
        int countedChars = label.getPaint().breakText(text.toUpperCase(Locale.GERMAN), true, maxWidth, null);

        // multiplicate the number of lines into the chars
        countedChars = countedChars * numberOfLines;

        String shrinkedText;

        if (countedChars >= text.length()) {
            shrinkedText = text;
        } else {
            // FIXME: Check if this is the appropriate way to perform a cut
            // find the next whitespace
            int lastIndexOfSpace = text.lastIndexOf(" ", countedChars);
            // there is no space in the remaining text
            if (lastIndexOfSpace == -1) {

                int cutPosition = countedChars - 1;

                if (cutPosition > 0 && cutPosition < text.length()) {
                    shrinkedText = text.substring(0, cutPosition) + context.getString(R.string.fragment_score_three_dots);
                } else {
                    Log.w(TAG, "There seems to be a mistake in calculation for text '" + text + "'. cutPosition should be '" + cutPosition + "'");
                    shrinkedText = text;
                }
            } else {
                shrinkedText = text.substring(0, lastIndexOfSpace);
            }
        }

        return shrinkedText;
    }
}
