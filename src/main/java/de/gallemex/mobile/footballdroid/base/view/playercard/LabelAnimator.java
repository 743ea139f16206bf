package de.gallemex.mobile.footballdroid.base.view.playercard;

import android.animation.TypeEvaluator;
import android.util.Property;
import android.widget.TextView;

/**
 * Helpers for animating a TextView's text as a string that grows from or shrinks to empty.
 */
public final class LabelAnimator {

    // Animate a string from an empty starting value to the ending value, revealing it from its end
    public static class FlipTextInTypeEvaluator implements TypeEvaluator<String> {

        private final String start;
        private final String end;

        /**
         * Only an empty start is accepted, because evaluate derives each frame from the end string
         * alone.
         */
        public FlipTextInTypeEvaluator(String start, String end) {
            this.end = end;
            if (!"".equals(start))
                throw new IllegalArgumentException("startValue need to be an empty String: \"\"");
            this.start = start;
        }

        @Override
        public String evaluate(float fraction, String startValue, String endValue) {
            // The evaluator is bound to the strings given at construction and rejects any other
            // pair.
            if (!startValue.equals(start) || !endValue.equals(end)) {
                throw new IllegalArgumentException("startValue need to be '" + start +"' and endValue need to be '" + endValue + "'");
            }
            if (fraction == 0f) {
                return start;
            } else if (fraction == 1.0f) {
                return end;
            } else {
                // The suffix of end grows with fraction; for end "GOAL" and fraction 0.5, two
                // characters appear, giving "AL".
                int upToPosition = Math.round((end.length() * fraction));
                final int endLength = end.length();
                return end.substring(endLength - upToPosition, endLength);
            }
        }
    }

    // Animate a string from this value to an empty string in the given flip direction
    public static class FlipTextOutTypeEvaluator implements TypeEvaluator<String> {

        private final String start;
        private final String end;
        private final FlipDirection flipDirection;

        public FlipTextOutTypeEvaluator(final FlipDirection fd, final String start, final String end) {
            this.start = start;
            if (!"".equals(end))
                throw new IllegalArgumentException("endValue need to be an empty String: \"\"");
            this.end = end;
            this.flipDirection = fd;
        }

        @Override
        public String evaluate(float fraction, String startValue, String endValue) {
            if (!startValue.equals(start) || !endValue.equals(end)) {
                throw new IllegalArgumentException("startValue need to be '" + start +"' and endValue need to be '" + endValue + "'");
            }
            // The fraction is inverted so the visible length falls from full to zero as the
            // animation runs.
            fraction = 1 - fraction;
            if (fraction == 0f) {
                return end;
            } else if (fraction == 1.0f) {
                return start;
            } else {
                // For start "GOAL" at original fraction 0.25, 0.75 remains and three characters
                // show: "GOA" right to left, "OAL" otherwise.
                int upToPosition =Math.round(start.length() * fraction);
                return flipDirection == FlipDirection.RIGHT_TO_LEFT ? start.substring(0, upToPosition) : start.substring(start.length() - upToPosition, start.length());
            }
        }
    }

    /**
     * Lets an animator write String values into a TextView through setText.
     */
    public static class TextPropertyExtension extends Property<TextView, String> {

        /**
         * A constructor that takes the {@link Class} of the property type, and a String name used for
         * debugging purposes.
         *
         * @param type the Class that this property is backed by
         * @param name the name of this property
         */
        public TextPropertyExtension(Class<String> type, String name) {
            super(type, name);
        }

        @Override
        public String get(TextView object) {
            // Reading always yields null, so an animation using this property needs explicit start
            // and end values.
            return null;
        }

        @Override
        public void set(TextView object, String value) {
            object.setText(value);
        }
    }

    public enum FlipDirection {
        LEFT_TO_RIGHT, RIGHT_TO_LEFT;
    }
}
