/*
 * Lays out and animates a stack of card frames for a card game. Each child sits in the pixel slot
 * of its Position, and animations slide cards by animating their x between those slots. onLayout
 * fills the bounds and loc of every Position constant from the view size and the size of child 0,
 * and the animations read those loc values, so a layout with a size change must run before any
 * animation. Children are addressed by index: 0 is the next card, 1 the opponent card and 2 the
 * current card. Several animations re-add views at index 0 when they end, so these roles rotate. A
 * shared animator listener reports start and end to the registered OnGamePlayAnimationListeners,
 * this view among them, and that flips the animating flag that makes touch handling swallow
 * events.
 */
package de.gallemex.mobile.footballdroid.base.view.custom;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Property;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.view.custom.GamePlayView.LayoutParams.Position;

import java.util.ArrayList;
import java.util.List;

public class GamePlayView extends ViewGroup implements View.OnTouchListener, OnGamePlayAnimationListener {

    private static final String TAG = GamePlayView.class.getSimpleName();

    /**
     * Animates the position field of a child's GamePlayView.LayoutParams through get and set on
     * those params; the name string is only the property's label. The shuffle uses it to switch a
     * card's Position to center once its slide is done.
     */
    private Property<View, Position> propertyExtension = new PropertyExtension(Position.class, "layoutParams.position");

    /**
     * Receivers of the start and end callbacks of simpleOnGameAnimationListener, called in
     * registration order. The constructor adds this view first, and duplicates are not filtered.
     */
    private List<OnGamePlayAnimationListener> gamePlayAnimationListeners = new ArrayList<OnGamePlayAnimationListener>();
    /**
     * Frames made by the latest prepareFrames call, in creation order. That is the reverse of
     * their child order, because each frame is inserted at index 0.
     */
    private List<FrameLayout> frames = new ArrayList<FrameLayout>();

    /**
     * True from the start of the compare-in animation until animationFinishTheCardCompare runs.
     * While set, onInterceptTouchEvent keeps touches from the children, and a rightward fling
     * finishes the compare.
     */
    private boolean compareCards = false;
    /**
     * Set and cleared through this view's own OnGamePlayAnimationListener callbacks. While true,
     * every touch is consumed without reaching the gesture detector.
     */
    private boolean animating = false;

    /**
     * Callbacks for the individual animations
     */
    private OnShuffleFinishedListener listenerShuffleAnimation;
    private OnCompareAnimationListener listenerCompareAnimation;
    private OnSneakyLookAnimationFinishedListener listenerSneakyLookAnimation;
    private OnJumpCardAnimationFinishedListener listenerJumpCardAnimation;
    private OnCardTwiceAnimationFinishedListener listenerOnCardTwiceAnimation;

    /**
     * Fed by onTouch; its GestureListener turns a rightward fling into the end of a card compare.
     */
    private GestureDetector gestureDetector;

    /**
     * Last laid-out width in pixels, set by each non-edit-mode onLayout. animationCompareCards
     * compares it with two card widths to choose a layout.
     */
    private int width;
    /**
     * Both durations are read once from integer resources in the constructor and passed to
     * AnimatorSet.setDuration. That call applies the value to each child animator of a set, not to
     * the set as a whole.
     */
    private int animationDuration;
    private int shuffleAnimationDuration;
    /**
     * Kept so abortShuffleUserCardDeckAnimation can cancel the running shuffle; replaced on each
     * shuffle start.
     */
    private AnimatorSet shuffleAnimation;
    /**
     * Set by the shuffle's onAnimationCancel, which Animator.cancel calls before onAnimationEnd.
     * The end callback then skips the finished callback and resetViews. Reset to false when a
     * shuffle starts.
     */
    private boolean shuffleAnimationCancelIndicator = false;

    /**
     * The listener for common animation task, like start blocking touch events.
     */
    private Animator.AnimatorListener simpleOnGameAnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // The view registered itself in the constructor, so its callback comes first and sets
            // animating, and touches are swallowed from the first frame.
            for (OnGamePlayAnimationListener gamePlayAnimationListener : gamePlayAnimationListeners) {
                gamePlayAnimationListener.onGamePlayAnimationStarts();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Also runs after a cancel, since a cancelled Animator still gets onAnimationEnd, so
            // animating is cleared either way.
            for (OnGamePlayAnimationListener gamePlayAnimationListener : gamePlayAnimationListeners) {
                gamePlayAnimationListener.onGamePlayAnimationFinished();
            }
        }

        // Nothing to do here: the end callback that follows a cancel clears the state.
        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * All events are consumed while an animation is active.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumed and dropped, so no gesture can start or fling during an animation; the detector
        // does not see these events either.
        if (animating) {
            return true;
        }

        // Returns true for each down event because GestureListener.onDown does, so this listener
        // keeps getting the rest of the gesture.
        boolean result = gestureDetector.onTouchEvent(event);
        if (!result) {
            int action = event.getAction();
            // An up event that the detector did not handle is still reported as consumed.
            if (action == MotionEvent.ACTION_UP) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends the touch to this view's own dispatch and its OnTouchListener
        // instead of the child cards. This holds while a compare waits for its fling or while any
        // animation runs.
        return compareCards || animating;
    }

    /**
     * onDown claims each gesture, and onFling checks for the swipe that ends a compare.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Without true here the down event would go unconsumed, and the later moves and the
            // fling would not arrive.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY) {
            boolean result = false;
            // Direction comes from the distance between the start and end points; velocity is not
            // used. Example: start (100,50) and end (260,80) give difX 160 and difY 30, so the
            // move counts as horizontal and rightward.
            float difX = endEvent.getX() - startEvent.getX();
            float difY = endEvent.getY() - startEvent.getY();
            if (Math.abs(difX) > Math.abs(difY)) {
                // A leftward fling, or one outside a compare, is ignored and returns false.
                if (difX > 0 && compareCards) {
                    animationFinishTheCardCompare();
                    result = true;
                }
            }
            return result;
        }
    }

    @SuppressWarnings("unused")
    public GamePlayView(Context context) {
        this(context, null);
    }

    @SuppressWarnings("unused")
    public GamePlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the custom_game_play layout as children of this view, then wires touch handling and
     * reads the two animation durations. The view registers itself as the first animation
     * listener, so its animating flag follows each animation reported through
     * simpleOnGameAnimationListener.
     */
    public GamePlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.i(TAG, "GamePlayView(...)");

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the inflated views become children of this view.
        inflater.inflate(R.layout.custom_game_play, this, true);

        setOnTouchListener(this);
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
        animationDuration = getResources().getInteger(R.integer.game_play_animation_duration);
        shuffleAnimationDuration = getResources().getInteger(R.integer.game_play_shuffle_animation_duration);
        addOnGamePlayAnimationListener(this);
    }

    /**
     * Creates numberOfFrames empty FrameLayouts with generated IDs and inserts each at child index
     * 0, so the last one created ends at index 0, the next card. With center, every frame is
     * placed at center; with shuffle, even i gets right and odd i gets left. Example: 3 frames
     * under shuffle give i0 right, i1 left, i2 right, in child order i2, i1, i0.
     */
    public void prepareFrames(PrepareState state, int numberOfFrames) {
        Log.d(TAG, "prepareFrameLayouts(" + state + ", " + numberOfFrames + ")");
        // Only the list is cleared; earlier frames remain children of this view.
        frames.clear();
        for (int i = 0; i < numberOfFrames; i++) {
            FrameLayout frame = new FrameLayout(getContext());
            frame.setId(generateViewId());
            // Default params are WRAP_CONTENT and center; the branch below overwrites the
            // position.
            LayoutParams lParams = (LayoutParams) generateDefaultLayoutParams();
            if (state == PrepareState.center) {
                lParams.position = Position.center;
            } else if (i % 2 == 0) {
                lParams.position = Position.right;
            } else {
                lParams.position = Position.left;
            }
            frame.setLayoutParams(lParams);
            addView(frame, 0);
            frames.add(frame);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions children only outside edit mode. On a size change it recomputes every
        // Position's bounds and loc from this view's size, its padding and the measured size of
        // child 0, which must exist. It then lays each child out at its Position's bounds.
        if (!isInEditMode()) {
            Log.d(TAG, "onLayout(" + changed + ", " + l + ", " + t + ", " + r + ", " + b + ")");
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();

            // Stored for animationCompareCards.
            width = r - l;
            int height = b - t;

            int childCount = getChildCount();

            // Position constants are enum singletons, so these bounds are shared by all
            // GamePlayView instances and keep the values from the last layout that changed size.
            if (changed) {
                final int childWidth = getChildAt(0).getMeasuredWidth();
                final int childHeight = getChildAt(0).getMeasuredHeight();

                // Example with width 1000, height 600, a 200x300 card, paddingTop 10 and
                // paddingBottom 20. The three base slots get fromTop (600-300)/2-10+20 = 160, and
                // the four in-between slots get (600-300)/2-10 = 140. Left x is -200 and right x
                // is 1200, both off screen, and center x is 400.
                for (Position position : Position.values()) {
                    switch (position) {

                        case left:
                            // One card width past the left edge, so the card's right edge sits on
                            // x 0.
                            position.fromLeft = 0 - childWidth;
                            position.toRight = position.fromLeft + childWidth;
                            position.fromTop = (height - childHeight) / 2 - paddingTop + paddingBottom;
                            position.toBottom = position.fromTop + childHeight;
                            Position.left.loc.x = position.fromLeft;
                            Position.left.loc.y = position.fromTop;
                            break;

                        case right:
                            // Starts a full card width past the right edge rather than at it: 1200
                            // for width 1000 and card 200.
                            position.fromLeft = width + childWidth;
                            position.toRight = position.fromLeft + childWidth;
                            position.fromTop = (height - childHeight) / 2 - paddingTop + paddingBottom;
                            position.toBottom = position.fromTop + childHeight;
                            Position.right.loc.x = position.fromLeft;
                            Position.right.loc.y = position.fromTop;
                            break;

                        case center:
                            // The two halves round down separately: width 1001 and card 201 give
                            // 500 - 100 = 400.
                            position.fromLeft = width / 2 - childWidth / 2;
                            position.toRight = position.fromLeft + childWidth;
                            position.fromTop = (height - childHeight) / 2 - paddingTop + paddingBottom;
                            position.toBottom = position.fromTop + childHeight;
                            Position.center.loc.x = position.fromLeft;
                            Position.center.loc.y = position.fromTop;
                            break;

                        case cardFromRightToCenter:
                            // Right edge flush with the view edge: 800 in the example. toRight
                            // here lies one card width left of fromLeft, and loc.x takes fromLeft.
                            position.fromLeft = width - childWidth;
                            position.toRight = position.fromLeft - childWidth;
                            position.fromTop = (height - childHeight) / 2 - paddingTop;
                            position.toBottom = position.fromTop + childHeight;
                            Position.cardFromRightToCenter.loc.x = position.fromLeft;
                            Position.cardFromRightToCenter.loc.y = position.fromTop;
                            break;

                        case cardFromCenterToLeft:
                            // Two card widths in from the right edge, directly left of
                            // cardFromRightToCenter: 600 in the example.
                            position.fromLeft = width - childWidth - childWidth;
                            position.toRight = position.fromLeft;
                            position.fromTop = (height - childHeight) / 2 - paddingTop;
                            position.toBottom = position.fromTop + childHeight;
                            Position.cardFromCenterToLeft.loc.x = position.toRight;
                            Position.cardFromCenterToLeft.loc.y = position.fromTop;
                            break;

                        case cardFromLeftToCenter:
                            // One card width left of the middle, so its right edge meets the
                            // middle: 300 in the example, beside cardFromCenterToRight.
                            position.fromLeft = width / 2 - childWidth;
                            position.toRight = position.fromLeft;
                            position.fromTop = (height - childHeight) / 2 - paddingTop;
                            position.toBottom = position.fromTop + childHeight;
                            Position.cardFromLeftToCenter.loc.x = position.toRight;
                            Position.cardFromLeftToCenter.loc.y = position.fromTop;
                            break;

                        case cardFromCenterToRight:
                            // Left edge on the middle: 500 in the example.
                            position.fromLeft = width / 2;
                            position.toRight = position.fromLeft;
                            position.fromTop = (height - childHeight) / 2 - paddingTop;
                            position.toBottom = position.fromTop + childHeight;
                            Position.cardFromCenterToRight.loc.x = position.toRight;
                            Position.cardFromCenterToRight.loc.y = position.fromTop;
                            break;

                        default:
                            throw new IllegalStateException("Unexpected position found: " + position);
                    }
                }
            }
            // Frames added since the last size change get their slot too; cards already placed keep
            // their bounds, which their animated x builds on.
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                // Only the int bounds of the Position are used here; the animations read loc
                // instead.
                if (changed || child.getWidth() == 0) {
                    LayoutParams lParams = (LayoutParams) child.getLayoutParams();
                    child.layout(lParams.position.fromLeft, lParams.position.fromTop, lParams.position.toRight, lParams.position.toBottom);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes this view from the spec and the measured size of child 0, or from the card
        // dimension resources in edit mode. It then remeasures every child with AT_MOST of the
        // chosen size.
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // This first pass, with UNSPECIFIED, lets child 0 report its natural card size before the
        // view picks its own size.
        measureChildren(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED));

        int childHeight;
        int childWidth;
        if (isInEditMode()) {
            childHeight = getResources().getDimensionPixelSize(R.dimen.playercard_height);
            childWidth = getResources().getDimensionPixelSize(R.dimen.playercard_width);
        } else {
            childHeight = getChildAt(0).getMeasuredHeight();
            childWidth = getChildAt(0).getMeasuredWidth();
        }

        int width;
        int height;

        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                // With AT_MOST the view shrinks to one card: AT_MOST 1080 with a 300-wide card
                // gives 300.
                width = Math.min(widthSize, childWidth);
                break;
            case MeasureSpec.UNSPECIFIED:
                // UNSPECIFIED takes the larger of the hint and the card size.
                width = Math.max(widthSize, childWidth);
                break;
            case MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            default:
                throw new IllegalArgumentException("Unknown measure spec: " + widthMode);
        }

        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                height = Math.min(heightSize, childHeight);
                break;
            case MeasureSpec.UNSPECIFIED:
                height = Math.max(heightSize, childHeight);
                break;
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            default:
                throw new IllegalArgumentException("Unknown measure spec: " + heightMode);
        }

        // The second pass caps every child at the size chosen above.
        int widthChildSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        int heightChildSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthChildSpec, heightChildSpec);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams count as valid, since the layout and animation code casts
        // child params to it.
        return (p instanceof LayoutParams);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Used by prepareFrames and by addView calls without params: wrap_content size at center.
        LayoutParams parameter = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        parameter.position = Position.center;
        return parameter;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Reads the card_position attribute from a child's XML, defaulting to 0, which getPosition
        // maps to left. A value outside 0 to 6 throws IllegalArgumentException.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.GamePlayView);
        int positionValue = array.getInt(R.styleable.GamePlayView_card_position, 0 /*default to left*/);
        array.recycle();
        LayoutParams parameter = new LayoutParams(getContext(), attrs);
        parameter.position = Position.getPosition(positionValue);
        return parameter;
    }


    /**
     * animation for start case. No need to take care about the already added view.
     */
    public void animationShuffleUserCardDeck() {
        // Every child must be at left or right, as prepareFrames with shuffle leaves them. Any
        // other position, such as center after a center prepare, throws IllegalStateException.
        int childCount = getChildCount();
        List<Animator> animations = new ArrayList<Animator>();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            LayoutParams lParams = (LayoutParams) child.getLayoutParams();
            Position newPosition;
            Log.d(TAG, "lParams.position: " + lParams.position + " FrameId: " + child.getId());
            switch (lParams.position) {
                case left:
                    newPosition = Position.center;
                    break;
                case right:
                    newPosition = Position.center;
                    break;
                default:
                    throw new IllegalStateException("Unknown position: " + lParams.position);
            }

            // x goes from wherever the card is to center.loc.x; the second animator then switches
            // the stored Position to center.
            animations.add(ObjectAnimator.ofFloat(child, "x", child.getX(), newPosition.loc.x));
            // LayoutTypeEvaluator keeps the old Position until the last frame, so the params
            // change only once that animator finishes.
            animations.add(ObjectAnimator.ofObject(child, propertyExtension, new LayoutTypeEvaluator(), lParams.position, newPosition));
        }

        shuffleAnimation = new AnimatorSet();
        // Sequential play, with the duration set on each child animator, makes the total 2 ×
        // children × shuffleAnimationDuration. For example, 4 children at 250 ms take 2000 ms,
        // moving one card after another.
        shuffleAnimation.setDuration(shuffleAnimationDuration);
        shuffleAnimation.playSequentially(animations);
        // Listeners run in the order they were added, so animating is cleared before the
        // shuffle-end callback below runs.
        shuffleAnimation.addListener(simpleOnGameAnimationListener);
        shuffleAnimation.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d(TAG, "shuffle onAnimationStart()");
                shuffleAnimationCancelIndicator = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled shuffle also reaches here, after onAnimationCancel set the flag; in
                // that case neither the callback nor resetViews runs.
                if (shuffleAnimationCancelIndicator) {
                    Log.d(TAG, "shuffle onAnimationEnd() but animation was canceled");
                } else {
                    Log.d(TAG, "shuffle onAnimationEnd()");
                    // inform the upper activity
                    if (listenerShuffleAnimation != null) {
                        listenerShuffleAnimation.onShuffleFinished();
                    }
                    // Drops every child from index 3 on, keeping the three role cards at indices 0
                    // to 2.
                    resetViews();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.d(TAG, "shuffle onAnimationCancel()");
                shuffleAnimationCancelIndicator = true;
            }
        });
        shuffleAnimation.start();
    }

    public void abortShuffleUserCardDeckAnimation() {
        // Only a started set is cancelled; a null or finished shuffle is left alone. The cancel
        // path ends in onAnimationEnd, which skips the finished work because of
        // shuffleAnimationCancelIndicator.
        if (shuffleAnimation != null && shuffleAnimation.isStarted()) {
            shuffleAnimation.cancel();
        }
    }

    /**
     * animation for end case
     */
    public void animationAppendOpponentCardToUserCardDeck() {
        // Plays three stages in sequence. First the current and opponent cards slide side by side,
        // then both leave to the right, then both return to center beneath the next card. At the
        // end, the played cards move to the bottom of the child order.
        final View currentCard = getCurrentPlayerCard();
        final View currentOpponentCard = getOpponentPlayerCard();
        final View nextRoundCard = getNextPlayerCard();
        // bring the views to front, so they do not be hidden by other views
        currentOpponentCard.bringToFront();
        currentCard.bringToFront();

        final List<Animator> animation = new ArrayList<Animator>();
        final AnimatorSet mainSet = new AnimatorSet();

        List<Animator> animations = new ArrayList<Animator>();
        // Example values: opponent 1200 to 800 and current 400 to 600, so the cards meet edge to
        // edge at the right.
        animations.add(ObjectAnimator.ofFloat(currentOpponentCard, "x", Position.right.loc.x, Position.cardFromRightToCenter.loc.x));
        animations.add(ObjectAnimator.ofFloat(currentCard, "x", Position.center.loc.x, Position.cardFromCenterToLeft.loc.x));
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(animationDuration);

        List<Animator> animation2 = new ArrayList<Animator>();
        animation2.add(ObjectAnimator.ofFloat(currentCard, "x", Position.cardFromCenterToLeft.loc.x, Position.right.loc.x));
        animation2.add(ObjectAnimator.ofFloat(currentOpponentCard, "x", Position.cardFromRightToCenter.loc.x, Position.right.loc.x));
        final AnimatorSet animSet2 = new AnimatorSet();
        animSet2.setDuration(animationDuration);
        animSet2.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Re-adding the next card and then bringing it to front makes it the last child
                // and topmost, so the cards of stage three slide in under it.
                removeView(nextRoundCard);
                addView(nextRoundCard, 0);
                nextRoundCard.bringToFront();
            }
        });

        List<Animator> animation3 = new ArrayList<Animator>();
        animation3.add(ObjectAnimator.ofFloat(currentCard, "x", Position.right.loc.x, Position.center.loc.x));
        animation3.add(ObjectAnimator.ofFloat(currentOpponentCard, "x", Position.right.loc.x, Position.center.loc.x));
        AnimatorSet animSet3 = new AnimatorSet();
        animSet3.setDuration(animationDuration);
        animSet3.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The order before is opponent, current, next. Adding the opponent and then the
                // current card at index 0 gives current, opponent, next. The old next card becomes
                // index 2, the current card, and the old current card becomes index 0, the next
                // card.
                removeView(currentCard);
                removeView(currentOpponentCard);
                addView(currentOpponentCard, 0);
                addView(currentCard, 0);
            }
        });

        animSet.playTogether(animations);
        animSet2.playTogether(animation2);
        animSet3.playTogether(animation3);

        animation.add(animSet);
        animation.add(animSet2);
        animation.add(animSet3);
        mainSet.playSequentially(animation);

        // Only the outer set reports start and end, so animating stays true across all three
        // stages.
        mainSet.addListener(simpleOnGameAnimationListener);
        mainSet.start();
    }

    /**
     * Animation to pop the user card
     */
    public void animationPopUserCard() {
        // Slides the current card from center to the off-screen right slot; its child index and
        // position params do not change.
        final View currentCard = getCurrentPlayerCard();
        List<Animator> animations = new ArrayList<Animator>();
        animations.add(ObjectAnimator.ofFloat(currentCard, "x", Position.center.loc.x, Position.right.loc.x));
        final AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(animationDuration);
        animSet.playSequentially(animations);
        animSet.addListener(simpleOnGameAnimationListener);
        animSet.start();
    }

    /**
     * animation when event card is post to its twice
     */
    public void animationCardTwice() {
        // The next card slides out to the left slot and back to center, passing over the current
        // card on its way back. Then the three cards are reordered as in the other rotations.
        final View currentCard = getCurrentPlayerCard();
        final View nextRoundCard = getNextPlayerCard();
        final View opponentPlayerCard = getOpponentPlayerCard();
        // bring the views to front, so they do not be hidden by other views
        nextRoundCard.bringToFront();
        currentCard.bringToFront();

        List<Animator> animations = new ArrayList<Animator>(2);
        final ObjectAnimator animation1 = ObjectAnimator.ofFloat(nextRoundCard, "x", Position.center.loc.x, Position.left.loc.x);
        animation1.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Raises the next card above the current one before it slides back, so it covers
                // the current card at center.
                nextRoundCard.bringToFront();
            }
        });
        animations.add(animation1);
        animations.add(ObjectAnimator.ofFloat(nextRoundCard, "x", Position.left.loc.x, Position.center.loc.x));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animations);
        animatorSet.setDuration(animationDuration);
        animatorSet.addListener(simpleOnGameAnimationListener);
        animatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing all three, then adding next, opponent and current at index 0 in that
                // order, yields current, opponent, next. With three children, the old next card
                // ends at index 2 and the old current card at index 0; bringToFront keeps the next
                // card last.
                removeView(currentCard);
                removeView(nextRoundCard);
                removeView(opponentPlayerCard);
                addView(nextRoundCard, 0);
                addView(opponentPlayerCard, 0);
                addView(currentCard, 0);
                // make sure that the next card is in the foreground and not below one of the other cards
                nextRoundCard.bringToFront();
                // inform listener
                if (listenerOnCardTwiceAnimation != null) {
                    listenerOnCardTwiceAnimation.onCardTwiceAnimationFinished();
                }
            }
        });
        animatorSet.start();
    }


    /**
     * animation when event card is jump over one round
     */
    public void animationJumpUserCard() {
        // Same shape as animationCardTwice, but here the current card makes the round trip. It
        // slides out to the left slot, the next card is raised above it, and it slides back to
        // center beneath the next card.
        final View currentCard = getCurrentPlayerCard();
        final View nextRoundCard = getNextPlayerCard();
        final View opponentPlayerCard = getOpponentPlayerCard();
        // bring the views to front, so they do not be hidden by other views
        nextRoundCard.bringToFront();
        currentCard.bringToFront();

        List<Animator> animations = new ArrayList<Animator>(2);
        final ObjectAnimator animation1 = ObjectAnimator.ofFloat(currentCard, "x", Position.center.loc.x, Position.left.loc.x);
        animation1.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                nextRoundCard.bringToFront();
            }
        });
        animations.add(animation1);
        animations.add(ObjectAnimator.ofFloat(currentCard, "x", Position.left.loc.x, Position.center.loc.x));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animations);
        animatorSet.setDuration(animationDuration);
        animatorSet.addListener(simpleOnGameAnimationListener);
        animatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Same reorder as animationCardTwice; the listener called afterwards is the jump
                // one.
                removeView(currentCard);
                removeView(nextRoundCard);
                removeView(opponentPlayerCard);
                addView(nextRoundCard, 0);
                addView(opponentPlayerCard, 0);
                addView(currentCard, 0);
                // make sure that the next card is in the foreground and not below one of the other cards
                nextRoundCard.bringToFront();
                // inform listener
                if (listenerJumpCardAnimation != null) {
                    listenerJumpCardAnimation.onJumpCardAnimationFinished();
                }
            }
        });
        animatorSet.start();
    }

    /**
     * the card compare animation starts
     */
    public void animationCompareCards() {
        // Moves both cards into a compare layout and then sets compareCards, which holds until a
        // rightward fling or a direct call to animationFinishTheCardCompare.
        final View currentCard = getCurrentPlayerCard();
        final View currentComputerCard = getOpponentPlayerCard();

        currentComputerCard.bringToFront();
        currentCard.bringToFront();

        List<Animator> animations = new ArrayList<Animator>();
        // The card width here comes from the dimension resource, not from a measured child.
        final int playerCardWidth = (int) getResources().getDimension(R.dimen.playercard_width);
        final int twoPlayerCardWidth = 2 * playerCardWidth;
        // If the view fits two cards, they meet at the middle (example: opponent 1200 to 500,
        // current 400 to 300). Otherwise the opponent goes flush right and the current card
        // directly left of it.
        if (twoPlayerCardWidth < width) {
            animations.add(ObjectAnimator.ofFloat(currentComputerCard, "x", Position.right.loc.x, Position.cardFromCenterToRight.loc.x));
            animations.add(ObjectAnimator.ofFloat(currentCard, "x", Position.center.loc.x, Position.cardFromLeftToCenter.loc.x));
        } else {
            animations.add(ObjectAnimator.ofFloat(currentComputerCard, "x", Position.right.loc.x, Position.cardFromRightToCenter.loc.x));
            animations.add(ObjectAnimator.ofFloat(currentCard, "x", Position.center.loc.x, Position.cardFromCenterToLeft.loc.x));
        }

        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(animationDuration);
        animSet.playTogether(animations);
        animSet.addListener(simpleOnGameAnimationListener);
        animSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listenerCompareAnimation != null) {
                    listenerCompareAnimation.onCompareInAnimationStarted();
                }
            }
        });
        animSet.start();
        // Set after start. The fling detector can act only after the compare-in animation ends,
        // because until then animating swallows touches.
        compareCards = true;
    }

    /**
     * animation for the result of the card compare
     */
    public void animationFinishTheCardCompare() {
        // Cleared first, so the fling path cannot start this again, and interception now depends
        // only on animating.
        compareCards = false;

        final List<Animator> animation = new ArrayList<Animator>();
        final AnimatorSet mainSet = new AnimatorSet();

        final View currentCard = getCurrentPlayerCard();
        final View currentComputerCard = getOpponentPlayerCard();
        final View nextRoundCard = getNextPlayerCard();
        // bring the views to front, so they do not be hidden by other views
        currentComputerCard.bringToFront();
        currentCard.bringToFront();

        // the cards leave from where the compare put them, side by side or overlapping
        List<Animator> animation2 = new ArrayList<Animator>();
        animation2.add(ObjectAnimator.ofFloat(currentCard, "x", currentCard.getX(), Position.right.loc.x));
        animation2.add(ObjectAnimator.ofFloat(currentComputerCard, "x", currentComputerCard.getX(), Position.right.loc.x));

        AnimatorSet animSet2 = new AnimatorSet();
        animSet2.setDuration(animationDuration);
        animSet2.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listenerCompareAnimation != null) {
                    listenerCompareAnimation.onCompareOutAnimationStarted();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // As in the append animation, the next card becomes topmost, so the returning
                // cards slide under it.
                removeView(nextRoundCard);
                addView(nextRoundCard, 0);
                // make sure the next card is not hidden by other cards
                nextRoundCard.bringToFront();
            }
        });

        List<Animator> animation3 = new ArrayList<Animator>();
        animation3.add(ObjectAnimator.ofFloat(currentCard, "x", Position.right.loc.x, Position.center.loc.x));
        animation3.add(ObjectAnimator.ofFloat(currentComputerCard, "x", Position.right.loc.x, Position.center.loc.x));
        AnimatorSet animSet3 = new AnimatorSet();
        animSet3.setDuration(animationDuration);
        animSet3.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Leaves the order current, opponent, next with three children, rotating the old
                // next card into index 2. onCompareOutAnimationFinished follows the reorder, so
                // the listener sees the new roles.
                removeView(currentCard);
                removeView(currentComputerCard);
                addView(currentComputerCard, 0);
                addView(currentCard, 0);
                if (listenerCompareAnimation != null) {
                    listenerCompareAnimation.onCompareOutAnimationFinished();
                }
            }
        });

        animSet2.playTogether(animation2);
        animSet3.playTogether(animation3);

        animation.add(animSet2);
        animation.add(animSet3);
        mainSet.playSequentially(animation);

        mainSet.addListener(simpleOnGameAnimationListener);
        mainSet.start();
    }

    /**
     * Animation for user starts a sneaky look on the opponent DeckCard
     */
    public void animationSneakyLookIn() {
        // Slides the opponent card to cardFromRightToCenter and the current card to
        // cardFromLeftToCenter, for example 1200 to 800 and 400 to 300. No child order changes,
        // and animationSneakyLookOut reverses the moves.
        View currentCard = getCurrentPlayerCard();
        View currentComputerCard = getOpponentPlayerCard();
        // bring the views to front, so they do not be hidden by other views
        currentComputerCard.bringToFront();
        currentCard.bringToFront();
        List<Animator> animations = new ArrayList<Animator>();
        animations.add(ObjectAnimator.ofFloat(currentComputerCard, "x", Position.right.loc.x, Position.cardFromRightToCenter.loc.x));
        animations.add(ObjectAnimator.ofFloat(currentCard, "x", Position.center.loc.x, Position.cardFromLeftToCenter.loc.x));
        final AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.addListener(simpleOnGameAnimationListener);
        animatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                if (listenerSneakyLookAnimation != null) {
                    listenerSneakyLookAnimation.onSneakyLookInFinished();
                }
            }
        });
        animatorSet.setDuration(animationDuration);
        animatorSet.playTogether(animations);
        animatorSet.start();
    }

    /**
     * Animation for user ends a sneaky look on the opponent DeckCard
     */
    public void animationSneakyLookOut() {
        // Starts from the fixed slots where animationSneakyLookIn ends, not from the cards'
        // current x, and does not raise either card.
        View currentCard = getCurrentPlayerCard();
        View currentComputerCard = getOpponentPlayerCard();
        List<Animator> animations = new ArrayList<Animator>();
        animations.add(ObjectAnimator.ofFloat(currentComputerCard, "x", Position.cardFromRightToCenter.loc.x, Position.right.loc.x));
        animations.add(ObjectAnimator.ofFloat(currentCard, "x", Position.cardFromLeftToCenter.loc.x, Position.center.loc.x));
        final AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.addListener(simpleOnGameAnimationListener);
        animatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                if (listenerSneakyLookAnimation != null) {
                    listenerSneakyLookAnimation.onSneakyLookOutFinished();
                }
            }
        });
        animatorSet.setDuration(animationDuration);
        animatorSet.playTogether(animations);
        animatorSet.start();
    }

    public int getCurrentPlayerCardID() {
        return getCurrentPlayerCard().getId();
    }

    /**
     * Index 2 holds the current card; the rotations above keep this role by re-adding views at
     * index 0.
     */
    private View getCurrentPlayerCard() {
        return getChildAt(2);
    }

    public int getOpponentPlayerCardID() {
        return getOpponentPlayerCard().getId();
    }

    /**
     * Index 1 holds the opponent card.
     */
    private View getOpponentPlayerCard() {
        return getChildAt(1);
    }

    public int getNextPlayerCardID() {
        return getNextPlayerCard().getId();
    }

    /**
     * Index 0 holds the next card, drawn first and so lowest unless raised.
     */
    private View getNextPlayerCard() {
        return getChildAt(0);
    }


    /**
     * IDs of the latest prepared frames, in creation order, which is the reverse of their child
     * order.
     */
    public List<Integer> obtainViewIDs() {
        List<Integer> list = new ArrayList<Integer>();
        for (FrameLayout layout : frames) {
            list.add(layout.getId());
        }
        return list;
    }

    /**
     * Each setter replaces the single listener of its kind; null turns the callback off, since
     * every call site checks for null.
     */
    public void setOnShuffleFinishedListener(OnShuffleFinishedListener finishedListener) {
        this.listenerShuffleAnimation = finishedListener;
    }

    public void setOnCompareAnimationFinishedListener(OnCompareAnimationListener finishedListener) {
        this.listenerCompareAnimation = finishedListener;
    }

    public void setOnSneakyLookAnimationListener(OnSneakyLookAnimationFinishedListener listener) {
        this.listenerSneakyLookAnimation = listener;
    }

    public void setOnJumpCardAnimationListener(OnJumpCardAnimationFinishedListener listener) {
        this.listenerJumpCardAnimation = listener;
    }

    public void setOnCardTwiceAnimationListener(OnCardTwiceAnimationFinishedListener listener) {
        this.listenerOnCardTwiceAnimation = listener;
    }

    /**
     * Appends without a duplicate check, so a listener added twice is called twice per event.
     */
    public void addOnGamePlayAnimationListener(OnGamePlayAnimationListener listener) {
        gamePlayAnimationListeners.add(listener);
    }

    @Override
    public void onGamePlayAnimationFinished() {
        animating = false;
    }

    @Override
    public void onGamePlayAnimationStarts() {
        animating = true;
    }

    private void resetViews() {
        // Keeps the first three children and removes the rest.
        int childCount = getChildCount();
        Log.d(TAG, "resetViews() for childCount=" + childCount + " removing=" + (childCount - 3));
        removeViews(3, childCount - 3);
        Log.d(TAG, "resetViews() removed views, childCount= " + getChildCount());
    }

    /**
     * Adds the Position a child is laid out at. The layout, shuffle and PropertyExtension code
     * cast each child's params to this class.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public Position position;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * Pixel origin of a slot, copied from the int bounds in onLayout; animations read x.
         */
        public static class Location {
            public float x;
            public float y;
        }

        /**
         * Declaration order matches the integer codes 0 to 6 in getPosition. Each constant carries
         * mutable bounds that start at 0 and hold real values only after an onLayout with a size
         * change.
         */
        public enum Position {
            left, right, center,
            cardFromCenterToLeft, cardFromRightToCenter, cardFromLeftToCenter, cardFromCenterToRight;

            public int fromTop = 0;
            public int fromLeft = 0;
            public int toBottom = 0;
            public int toRight = 0;
            public Location loc = new Location();

            /**
             * Maps the card_position attribute value to a constant; values outside 0 to 6 throw
             * IllegalArgumentException.
             */
            public static Position getPosition(int intValue) {
                Position position;
                switch (intValue) {
                    case 0:
                        position = Position.left;
                        break;
                    case 1:
                        position = Position.right;
                        break;
                    case 2:
                        position = Position.center;
                        break;
                    case 3:
                        position = Position.cardFromCenterToLeft;
                        break;
                    case 4:
                        position = Position.cardFromRightToCenter;
                        break;
                    case 5:
                        position = Position.cardFromLeftToCenter;
                        break;
                    case 6:
                        position = Position.cardFromCenterToRight;
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown integer value '" + intValue + "' for position.");
                }
                return position;
            }
        }

    }

    public interface OnJumpCardAnimationFinishedListener {
        /**
         * The animation to show the touch action jump an card  to indicate a event action is finished.
         */
        void onJumpCardAnimationFinished();
    }

    public interface OnCardTwiceAnimationFinishedListener {
        /**
         * The animation to show the touch action twice an card to indicate a event action is finished.
         */
        void onCardTwiceAnimationFinished();
    }

    public interface OnSneakyLookAnimationFinishedListener {
        /**
         * The animation to show a sneaky look in the DeckCard to indicate a event action is finished.
         */
        void onSneakyLookInFinished();

        /**
         * The animation to show a sneaky look out of the DeckCard to indicate a event action is finished.
         */
        void onSneakyLookOutFinished();
    }

    /**
     * Start of the compare-in, then start and end of the compare-out; the end call comes after the
     * cards are reordered.
     */
    public interface OnCompareAnimationListener {
        void onCompareInAnimationStarted();

        void onCompareOutAnimationStarted();

        void onCompareOutAnimationFinished();
    }

    /**
     * Called only when the shuffle ends without a cancel, before the extra children are removed.
     */
    public interface OnShuffleFinishedListener {
        void onShuffleFinished();
    }

    /**
     * shuffle alternates right and left by frame index; center puts every frame at center.
     */
    public enum PrepareState {
        shuffle, center
    }

    /**
     * Reads and writes a child's position field, assuming the child's params are this class's
     * LayoutParams.
     */
    private final class PropertyExtension extends Property<View, Position> {

        private PropertyExtension(Class<Position> type, String name) {
            super(type, name);
        }

        @Override
        public Position get(View object) {
            LayoutParams layoutParams = (LayoutParams) object.getLayoutParams();
            return layoutParams.position;
        }

        @Override
        public void set(View object, Position value) {
            LayoutParams layoutParams = (LayoutParams) object.getLayoutParams();
            layoutParams.position = value;
        }
    }

    /**
     * No-op adapter, so each animation overrides only the callbacks it needs.
     */
    private abstract class SimpleAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Discrete evaluator: it returns the start Position until the fraction is exactly 1, then the
     * end. Example: start left and end center give left at 0.99 and center at 1.
     */
    private class LayoutTypeEvaluator implements TypeEvaluator<Position> {

        @Override
        public Position evaluate(float fraction, Position startValue, Position endValue) {
            if (fraction == 1f) {
                return endValue;
            } else {
                return startValue;
            }

        }
    }

}
