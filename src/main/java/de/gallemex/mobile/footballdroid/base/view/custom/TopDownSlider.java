/*
 * A vertical slider whose ball can be dragged, flung or tapped between two goal images, and which
 * settles on one goal and reports it. Touches pass from onTouch to a GestureDetector. Its
 * GestureListener either drags the ball directly, starts a Scroller fling that flingAnimator plays
 * frame by frame, or animates the ball to a tapped point. When a fling or move ends, or a release
 * goes unconsumed, checkAndSnapBallPosition animates the ball to the nearer goal. The snap
 * listener tells OnPositionSelectedListener when the ball lands exactly on a goal position.
 * onMeasure scales the children to the given size, and onLayout derives the three ball positions
 * from the goal heights.
 */
package de.gallemex.mobile.footballdroid.base.view.custom;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.Scroller;

import de.gallemex.mobile.footballdroid.base.R;

/**
 * Custom slider for the positions 'goal-top' and 'goal-bottom'.
 * You can specify the position by touching on top or bottom.
 * You can fling for snapping to the top or bottom or move the ball to every position between them.
 */
public class TopDownSlider extends ViewGroup implements View.OnTouchListener {
    private static final String TAG = TopDownSlider.class.getSimpleName();
    /**
     * Fling velocity is divided by this before it reaches the Scroller; at 1 it passes through
     * unchanged.
     */
    private static final int FLING_VELOCITY_DOWNSCALE = 1;
    /**
     * Ball y positions in this view's coordinates. They stay 0 until the first layout pass with
     * changed set.
     */
    private int ballMidPosition = 0;
    private int ballTopPosition = 0;
    private int ballBottomPosition = 0;
    private ImageView background;
    private ImageView topGoal;
    private ImageView bottomGoal;
    private ImageView ball;
    /**
     * Thresholds in pixels per second from ViewConfiguration. onFling acts only on vertical
     * velocities between them.
     */
    private int minFlingTreshold;
    private int maxFlingTreshold;
    /**
     * The Scroller only computes the fling path; flingAnimator supplies the frames that read it.
     */
    private Scroller scroller;
    /**
     * Runs from 0 to 1. Its values are ignored, and each update just calls tickScroll.
     */
    private ValueAnimator flingAnimator;
    private ObjectAnimator snapToTopAnimator;
    private ObjectAnimator snapToBottomAnimator;
    private ObjectAnimator moveToPositionAnimator;
    private GestureDetector gestureDetector;
    private TopDownSlider.OnPositionSelectedListener listener;

    public TopDownSlider(Context context) {
        this(context, null);
    }

    public TopDownSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopDownSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.d(TAG, "TopDownSlider(Context, AttributeSet, int)");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches to this view, so the four image views become the direct children that onMeasure
        // and onLayout size and place.
        inflater.inflate(R.layout.custom_top_down_slider, this, true);

        setOnTouchListener(this);

        background = (ImageView) findViewById(R.id.imageViewTopDownSliderBackground);
        topGoal = (ImageView) findViewById(R.id.imageViewTopDownSliderTopGoal);
        bottomGoal = (ImageView) findViewById(R.id.imageViewTopDownSliderBottomGoal);
        ball = (ImageView) findViewById(R.id.imageViewTopDownSliderBall);
        minFlingTreshold = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        maxFlingTreshold = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();

        // Shared by the fling and both snap animators. It reports only when the ball's final y
        // equals a goal position exactly; a stop anywhere else reports nothing.
        AnimatorListener snapBallListener = new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                //nothing to do
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                //nothing to do
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    if (ball.getY() == ballTopPosition) {
                        listener.onPositionSelected(TopDownSlider.this, TopDownSlider.SliderPosition.top);
                    } else if (ball.getY() == ballBottomPosition) {
                        listener.onPositionSelected(TopDownSlider.this, TopDownSlider.SliderPosition.bottom);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                //nothing to do
            }
        };
        // Used by the fling and tap-move animators, so each of those motions ends with a snap
        // unless the ball already sits on a goal.
        AnimatorListener moveBallListener = new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                //nothing to do
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                //nothing to do
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                checkAndSnapBallPosition();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                //nothing to do
            }
        };
        scroller = new Scroller(context, new AccelerateDecelerateInterpolator(), true);
        flingAnimator = ValueAnimator.ofFloat(0f, 1f);
        flingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                tickScroll();
            }
        });
        // Listeners run in the order they were added. A fling that stops between goals first
        // starts a snap, and the report comes from that snap's end. A fling that stops exactly on
        // a goal is reported here directly.
        flingAnimator.addListener(moveBallListener);
        flingAnimator.addListener(snapBallListener);
        // All three ObjectAnimators drive the ball's "y" property. Their start and end values are
        // set just before each start.
        snapToBottomAnimator = new ObjectAnimator();
        snapToBottomAnimator.setInterpolator(new AccelerateInterpolator());
        snapToBottomAnimator.setTarget(ball);
        snapToBottomAnimator.setPropertyName("y");
        snapToBottomAnimator.addListener(snapBallListener);
        snapToTopAnimator = new ObjectAnimator();
        snapToTopAnimator.setInterpolator(new AccelerateInterpolator());
        snapToTopAnimator.setTarget(ball);
        snapToTopAnimator.setPropertyName("y");
        snapToTopAnimator.addListener(snapBallListener);
        moveToPositionAnimator = new ObjectAnimator();
        moveToPositionAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        moveToPositionAnimator.setTarget(ball);
        moveToPositionAnimator.setPropertyName("y");
        moveToPositionAnimator.addListener(moveBallListener);


        gestureDetector = new GestureDetector(context, new GestureListener());
        // With long press off, holding the finger still before dragging does not stop the detector
        // from delivering scroll events.
        gestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Passes the enabled state on to the background and ball images so their drawables can
        // show it.
        background.setEnabled(enabled);
        ball.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    @Override
    protected void onLayout(boolean changed, int fromLeft, int fromTop, int toRight, int toBottom) {
        int width = toRight - fromLeft;
        int height = toBottom - fromTop;

        int topGoalWidth = topGoal.getMeasuredWidth();
        int topGoalHeight = topGoal.getMeasuredHeight();
        topGoal.layout(0, 0, topGoalWidth, topGoalHeight);

        int bottomGoalWidth = bottomGoal.getMeasuredWidth();
        int bottomGoalHeight = bottomGoal.getMeasuredHeight();
        // Keeps the bottom goal flush with this view's bottom edge.
        int bottomGoalFromTopPosition = height - bottomGoalHeight;
        bottomGoal.layout(0, bottomGoalFromTopPosition, bottomGoalWidth, bottomGoalFromTopPosition + bottomGoalHeight);

        int backgroundWidth = background.getMeasuredWidth();
        int backgroundPaddingWith = (width - backgroundWidth) / 2;
        // Centres the background horizontally and stretches it over the gap between the two goals.
        background.layout(backgroundPaddingWith, topGoalHeight, backgroundPaddingWith + backgroundWidth, bottomGoalFromTopPosition);

        int ballWidth = ball.getMeasuredWidth();
        int ballHeight = ball.getMeasuredHeight();
        int ballPaddingWith = (width - ballWidth) / 2;
        // Example: top goal 100 high, view 600 high, ball 40 high, bottom goal 100 high gives
        // top=50, mid=300-20=280 and bottom=500+50-40=510. At the top position the ball's top edge
        // is halfway into the top goal; at the bottom position its bottom edge is halfway into the
        // bottom goal.
        if (changed) {
            ballTopPosition = topGoalHeight / 2;
            ballMidPosition = height / 2 - ballHeight / 2;
            ballBottomPosition = bottomGoalFromTopPosition + bottomGoalHeight / 2 - ballHeight;
        }
        // Layout always places the ball at the middle. Later moves go through setY, which offsets
        // it from this spot.
        ball.layout(ballPaddingWith, ballMidPosition, ballPaddingWith + ballWidth, ballMidPosition + ballHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        // Children are first measured at their natural size; the modes below decide whether to
        // rescale them.
        measureChildren(MeasureSpec.makeMeasureSpec(wSize, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(hSize, MeasureSpec.UNSPECIFIED));

        final int wMode = MeasureSpec.getMode(widthMeasureSpec);
        final int hMode = MeasureSpec.getMode(heightMeasureSpec);
        boolean wScale = false;
        boolean hScale = false;
        float wScaleFactor = 1;
        float hScaleFactor = 1;

        int width = topGoal.getMeasuredWidth();
        // AT_MOST falls through to EXACTLY only when the content is too wide. Example: a top goal
        // 200 wide with AT_MOST 150 gives factor 0.75 and width 150; with AT_MOST 300 it stays
        // 200.
        switch (wMode) {
            case MeasureSpec.AT_MOST:
                if (width <= wSize) {
                    break;
                }
            case MeasureSpec.EXACTLY:
                wScaleFactor = (wSize * 1.0f) / (width * 1.0f);
                if (wScaleFactor != 1) {
                    wScale = true;
                    width = wSize;
                }
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
            default:
                throw new IllegalArgumentException("Unknown measure spec mode: " + wMode);
        }

        // The total height is the two goals plus the background; the ball is left out because it
        // sits over them.
        int height = 0;
        height += topGoal.getMeasuredHeight();
        height += bottomGoal.getMeasuredHeight();
        height += background.getMeasuredHeight();
        switch (hMode) {
            case MeasureSpec.AT_MOST:
                if (height <= hSize) break;
            case MeasureSpec.EXACTLY:
                hScaleFactor = (hSize * 1.0f) / (height * 1.0f);
                if (hScaleFactor != 1) {
                    hScale = true;
                    height = hSize;
                }
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
            default:
                throw new IllegalArgumentException("Unknown measure spec mode: " + wMode);
        }

        // Every child is remeasured exactly at its size times the two factors, and an unscaled
        // axis uses factor 1. Example: a 40x40 child with hScaleFactor 0.5 becomes 40 wide and 20
        // high, so the aspect ratio can change.
        if (hScale || wScale) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int newHeight = Math.round(child.getMeasuredHeight() * hScaleFactor);
                int newWidth = Math.round(child.getMeasuredWidth() * wScaleFactor);
                int childHMeasureSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);
                int childWMeasureSpec = MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY);
                child.measure(childWMeasureSpec, childHMeasureSpec);
            }
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Passes touches to the gesture detector; a release it didn't consume snaps the ball to a goal.
     *
     * @param view  touched view
     * @param event event that has been caused touch
     * @return <code>true</code> if event has been consumed, <code>false</code> otherwise.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean result = gestureDetector.onTouchEvent(event);
        // The detector leaves a release after a plain drag unconsumed, so that case snaps here.
        // Taps and in-range flings are consumed by the listener instead.
        if (!result && event.getAction() == MotionEvent.ACTION_UP) {
            result = true; //handle TOUCH_UP event

            // A running fling or tap-move snaps when it ends, so a snap is started here only if
            // neither is running.
            if (!flingAnimator.isStarted() && !moveToPositionAnimator.isStarted()) {
                checkAndSnapBallPosition();
            }
        }
        return result;
    }

    public void setOnPositionSelectedListener(OnPositionSelectedListener onPositionSelectedListener) {
        listener = onPositionSelectedListener;
    }

    /**
     * Called on every animator frame. Once the Scroller is done, cancelling the animator ends it
     * and runs its end listeners, which snap or report.
     */
    private void tickScroll() {
        if (!scroller.isFinished()) {
            scroller.computeScrollOffset();
            ball.setY(scroller.getCurrY());
        } else {
            flingAnimator.cancel();
        }
    }

    private void checkAndSnapBallPosition() {
        float y = ball.getY();
        // The check skips balls already on a goal, so no second report follows. A ball exactly at
        // mid goes to the top, because only y greater than mid chooses the bottom.
        if (y != ballTopPosition && y != ballBottomPosition) {
            if (y > ballMidPosition) {
                snapBall(SliderPosition.bottom);
            } else {
                snapBall(SliderPosition.top);
            }
        }
    }

    private void snapBall(SliderPosition position) {
        switch (position) {
            case top:
                snapToTopAnimator.setFloatValues(ball.getY(), ballTopPosition);
                snapToTopAnimator.start();
                break;
            case bottom:
                snapToBottomAnimator.setFloatValues(ball.getY(), ballBottomPosition);
                snapToBottomAnimator.start();
                break;
            default:
                throw new IllegalArgumentException("Unexpected position: " + position);
        }
    }

    public interface OnPositionSelectedListener {
        void onPositionSelected(TopDownSlider slider, SliderPosition position);
    }

    public enum SliderPosition {
        top,
        bottom
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Any new touch stops running motion so the finger takes over the ball. A fling or tap
            // move ends in a snap, so those stop first and the snaps after them.
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
            }
            if (flingAnimator.isStarted()) {
                flingAnimator.cancel();
            }
            if (moveToPositionAnimator.isStarted()) {
                moveToPositionAnimator.cancel();
            }
            if (snapToBottomAnimator.isStarted()) {
                snapToBottomAnimator.cancel();
            }
            if (snapToTopAnimator.isStarted()) {
                snapToTopAnimator.cancel();
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY) {
            boolean handled = false;
            // Positive velocityY means downward. Scroller.fling bounds the resulting y between the
            // top and bottom positions.
            if (minFlingTreshold <= Math.abs(velocityY) && Math.abs(velocityY) <= maxFlingTreshold) {
                scroller.fling(0, Math.round(ball.getY()), 0, Math.round(((velocityY) / FLING_VELOCITY_DOWNSCALE)),
                        0, 0,
                        ballTopPosition, ballBottomPosition);
                // The animator runs for the Scroller's computed duration, and tickScroll also
                // stops it as soon as the Scroller finishes.
                flingAnimator.setDuration(scroller.getDuration());
                flingAnimator.start();
                handled = true;
            }
            return handled;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float y = ball.getY();
            // distanceY is the previous y minus the current y, so subtracting it makes the ball
            // follow the finger. A step that would pass a goal position is dropped whole rather
            // than clamped.
            float newY = y - distanceY;
            if (newY <= ballBottomPosition && newY >= ballTopPosition) {
                ball.setY(newY);
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Centres the ball on the tap point. Example: ball 40 high, tap at y=300 gives
            // newY=280. Taps that would put the ball beyond a goal position are ignored.
            float newY = e.getY() - ball.getMeasuredHeight() / 2;
            if (newY <= ballBottomPosition && newY >= ballTopPosition) {
                moveToPositionAnimator.setFloatValues(ball.getY(), newY);
                moveToPositionAnimator.start();
            }
            return true;
        }
    }
}
