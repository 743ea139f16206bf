/*
 * Arranges up to six child frames as a deck of cards that turn about one shared pivot to the right
 * of the view, with one card able to sit alone in a left slot, and moves them by touch gestures.
 * Touches reach two GestureDetectors through onInterceptTouchEvent and onTouch. A fling picks a
 * direction, calculateNewPostion maps each card's slot to its next one, getFlingAnimator builds
 * the rotation, translation and pivot animators, and animateFling plays them together and notifies
 * an OnCardDeckPositionChangedListener when they end. The geometry of each slot lives in public
 * fields of the LayoutParams.Position enum constants: onLayout fills them and
 * updateLayoutParameterProperties rewrites them, and as enum constants they are shared by every
 * CardDeckView instance. initialize creates the frames, and outside edit mode onMeasure throws
 * unless updateViewContainersFinished has been called since construction or since the latest
 * onResume.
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
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.util.IdUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Zeigt sechs Ansichten Detailansichten (maximal) an, wobei nur die äusserste komplett visible ist.
 * Die weiteren Ansichten sind dahinter gestaffelt.
 */
public class CardDeckView extends ViewGroup implements View.OnTouchListener {

    /**
     * Upper bound on childCount; initialize clamps to it. With this many cards the circle holds at
     * least five, and for five or six the slot angles do not depend on the count, so animateFling
     * skips recalculating them.
     */
    private static final int MAX_CARD_COUNT = 6;
    /**
     * Fraction of the gap between right_center and its neighbouring slot that the front card must
     * be dragged past before animateSnapToNextPosition completes the move; below it the deck
     * springs back. With right_top at 9.37° the threshold is about 4.69°.
     */
    private static final float CHILD_SNAP_FACTOR = 0.5f;
    /**
     * Sentinel that calculateRotation returns for a slot that has no place on a circle of the
     * given size. Being negative, it lies outside the 0 to 360 range that RotationTypeEvaluator
     * accepts, so a card must never be animated toward such a slot.
     */
    private static final float UNUSED_ROTATION = -4711f;

    private static final String TAG = CardDeckView.class.getSimpleName();

    /**
     * True while one card sits in the left slot, off the circle. onLayout sets it when it finds a
     * child holding the left position, ChangeIsLeftVisibleAnimatorListener sets or clears it when
     * a left or right fling ends, and initialize clears it. calculateNewPostion and the circle
     * size both depend on it.
     */
    private boolean isLeftVisible = false;
    /**
     * Number of cards, set only by initialize. Every loop over cards uses this value rather than
     * getChildCount, so it stays 0 until initialize runs and any extra children are skipped.
     */
    private int childCount;
    /**
     * Cached by onLayout so that updateLayoutParameterProperties can recompute the pivot during a
     * fling without a layout pass.
     */
    private int paddingRight;
    /**
     * Scaled fling velocity limits from ViewConfiguration. GestureListener.onFling ignores flings
     * outside this range, so onTouch handles that release as unhandled and snaps instead.
     */
    private int minFlingTreshold;
    private int maxFlingTreshold;

    /**
     * One reusable listener per target value. Left flings attach the one that sets isLeftVisible
     * to true, and right flings attach the one that sets it to false.
     */
    private ChangeIsLeftVisibleAnimatorListener isLeftVisibleTrue = new ChangeIsLeftVisibleAnimatorListener(true);
    private ChangeIsLeftVisibleAnimatorListener isLeftVisibleFalse = new ChangeIsLeftVisibleAnimatorListener(false);

    private OnCardDeckPositionChangedListener onCardDeckPositionChangedListener;
    /**
     * gestureDetector turns the touches this view handles itself into scrolls and flings.
     * interceptGestureDetector only decides when to take the touch stream away from the child
     * views.
     */
    private GestureDetector gestureDetector;
    private GestureDetector interceptGestureDetector;
    /**
     * The most recently started fling or snap animation, null before the first one. onTouch and
     * GestureListener.onDown check isStarted on it, so no snap or new gesture begins while one is
     * running.
     */
    private AnimatorSet flingAnimator;

    /**
     * Gate for onMeasure with three states. It is null after construction and after onResume, and
     * true after updateViewContainersFinished; the shown code never assigns false.
     */
    private Boolean updateViewContainersFinished = null;

    /**
     * Inflates custom_card_deck into this view, then registers the view as its own touch listener
     * so that onTouch can feed gestureDetector. The fling limits are read from the same context's
     * ViewConfiguration.
     */
    public CardDeckView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Log.i(TAG, "CardDeckView()");

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_card_deck, this, true);

        setOnTouchListener(this);
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
        interceptGestureDetector = new GestureDetector(getContext(), new InterceptGestureListener());
        minFlingTreshold = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        maxFlingTreshold = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    /**
     * Both shorter constructors end up in the three-argument one, so the inflation and the
     * detector setup run however the view is created.
     */
    public CardDeckView(Context context) {
        this(context, null);
    }

    public CardDeckView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Does its work only when the bounds changed; otherwise the children keep their earlier
     * layout, rotation and translation. It fills each Position constant with a rectangle, an angle
     * and the shared radius. It then lays each card out in its own slot's rectangle and sets its
     * pivot and rotation, so the circle comes from rotating cards about a point to their right,
     * not from placing them at different coordinates. It throws when there is no child at all.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!isInEditMode()) {
            Log.d(TAG, "onLayout(" + changed + ", " + left + ", " + top + ", " + right + ", " + bottom + ")");

            if (changed) {
                int paddingTop = getPaddingTop();
                paddingRight = getPaddingRight();
                int paddingLeft = getPaddingLeft();

                int width = right - left;
                int height = bottom - top;

                View child0 = getChildAt(0);
                if (child0 == null) {
                    throw new IllegalStateException("No children found to layout.");
                } else {
                    // The first child's measured size stands for every card, matching what
                    // onMeasure did.
                    final int childWidth = child0.getMeasuredWidth();
                    final int childHeight = child0.getMeasuredHeight();

                    // Centres the card vertically, less paddingTop, and right-aligns it against
                    // paddingRight. Example: height 600, childHeight 200 and paddingTop 20 give
                    // fromTop 180 and toBottom 380.
                    final int fromTop = (height - childHeight) / 2 - paddingTop;
                    final int toBottom = fromTop + childHeight;
                    final int toRight = width - paddingRight;
                    final int fromLeft = toRight - childWidth;

                    // A card in the left slot is not on the circle, so the pivot is sized for one
                    // card fewer. For example, four cards with the left slot taken form a
                    // three-card circle with slots 120° apart.
                    int circleCount = isLeftVisible ? childCount - 1 : childCount;
                    // The result is a distance from a card's left edge. It serves both as the
                    // pivotX of every card and as the circle radius stored in each slot.
                    final float circleRadius = calculatePivotX(childWidth, childHeight, paddingRight, circleCount);

                    // Gives every slot its geometry, including slots no card holds right now,
                    // because later flings read the target slot's x, y, rotationAngle and radius
                    // without another layout.
                    for (LayoutParams.Position p : LayoutParams.Position.values()) {
                        switch (p) {
                            case left: {
                                p.fromTop = fromTop;
                                p.toBottom = toBottom;
                                // The left slot sits one card width plus both paddings in from the
                                // view's right edge, and the card extends one width to the left of
                                // that. Example: width 1000, childWidth 300 and both paddings 20
                                // give toRight 660 and fromLeft 360, while the circle slots span
                                // 680 to 980.
                                p.toRight = width - childWidth - paddingLeft - paddingRight;
                                p.fromLeft = p.toRight - childWidth;
                                break;
                            }
                            case right_center:
                            case right_top:
                            case right_bottom:
                            case invisible_top:
                            case invisible_bottom:
                            case invisible_center: {
                                // All circle slots share one rectangle; they differ only by
                                // rotationAngle about the pivot.
                                p.fromTop = fromTop;
                                p.toBottom = toBottom;
                                p.fromLeft = fromLeft;
                                p.toRight = toRight;
                                break;
                            }
                            default:
                                break;
                        }

                        // x and y are the targets of the x and y animators in getFlingAnimator
                        // when a card moves into or out of the left slot.
                        p.x = p.fromLeft;
                        p.y = p.fromTop;
                        p.rotationAngle = calculateRotation(p, circleCount, circleRadius, childWidth, childHeight);
                        p.radius = circleRadius;

                        Log.d(TAG, "layout of " + p + ": rotation=" + Math.round(p.rotationAngle) + " fromTop=" + p.fromTop + " toBottom=" + p.toBottom + " fromLeft=" + p.fromLeft + " toRight=" + p.toRight + " x=" + p.x + " y=" + p.y);
                    }

                    // The pivot lies circleRadius to the right of each card's left edge, at half
                    // its height, so every card on the circle turns about the same point.
                    float pivotX = circleRadius;
                    float pivotY = childHeight / 2;

                    // Lays out only the first childCount children; any other child is not placed
                    // here.
                    for (int i = 0; i < childCount; i++) {
                        View child = getChildAt(i);
                        LayoutParams lParams = (LayoutParams) child.getLayoutParams();

                        // A card in the left slot is placed there directly by its rectangle, while
                        // the other cards get their place on the circle from the rotation below.
                        child.layout(lParams.position.fromLeft, lParams.position.fromTop, lParams.position.toRight, lParams.position.toBottom);

                        child.setPivotX(pivotX);
                        child.setPivotY(pivotY);

                        // Set absolute rotation
                        child.setRotation(lParams.position.rotationAngle);
                        // Finding a card already in the left slot sets the flag that later flings
                        // and the next layout read.
                        if (lParams.position == LayoutParams.Position.left) {
                            isLeftVisible = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Measures in two passes. First every child is measured without limits so that the first
     * card's natural size can set the deck size. Then each of the childCount cards is measured
     * again, capped at the deck size minus paddings. These paddings come from dimension resources,
     * not from the view padding that onLayout uses.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isInEditMode()) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        } else {
            // The null check comes first so the Boolean is never unboxed while null. Either state
            // means updateViewContainersFinished has not run since construction or the last
            // onResume.
            if (updateViewContainersFinished == null || updateViewContainersFinished == false) {
                throw new IllegalStateException("The child view containers of this view have not been updated yet. Update the container views and call updateViewContainersFinished() afterwards.");
            }

            final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            Log.d(TAG, "onMeasure(" + widthSize + ", " + heightSize + ")");

            // Measure all children so that even invisible views can be layouted correctly with no meaningful values
            measureChildren(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED));

            int paddingTop = getResources().getDimensionPixelSize(R.dimen.custom_carddeckview_top_padding);
            int paddingBottom = getResources().getDimensionPixelSize(R.dimen.custom_carddeckview_bottom_padding);
            int paddingLeft = getResources().getDimensionPixelSize(R.dimen.custom_carddeckview_left_padding);

            // Die Größe des ersten Kindes bestimmt die Größe aller Kinder
            int childHeight = getChildAt(0).getMeasuredHeight();
            int childWidth = getChildAt(0).getMeasuredWidth();
            int width;
            int height;

            // Width measurement
            switch (widthMode) {
                // Example: a card 300 wide with left padding 40 needs 340. UNSPECIFIED with size 0
                // gives max(0, 340) = 340, and AT_MOST 1080 gives min(1080, 340) = 340.
                case MeasureSpec.UNSPECIFIED:
                    // rechts bis zum Rand
                    width = Math.max(widthSize, childWidth + paddingLeft);
                    break;
                case MeasureSpec.AT_MOST:
                    // rechts bis zum Rand
                    width = Math.min(widthSize, childWidth + paddingLeft);
                    break;
                case MeasureSpec.EXACTLY:
                    width = widthSize;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown measure spec: " + widthMode);
            }

            // Height measurement
            switch (heightMode) {
                case MeasureSpec.UNSPECIFIED:
                    // So hoch wie das Kind + top_padding + bottom_padding ist
                    height = Math.max(heightSize, childHeight + paddingTop + paddingBottom);
                    break;
                case MeasureSpec.AT_MOST:
                    // Mit wrap_content

                    // entweder So hoch wie das Kind + top_padding + bottom_padding ist
                    // oder die vorgegebene Höhe -> welches ist kleiner
                    height = Math.min(heightSize, childHeight + paddingTop + paddingBottom);
                    break;
                case MeasureSpec.EXACTLY:
                    // Mit match_parent, oder einer bestimmten px-Zahl
                    height = heightSize;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown measure spec: " + heightMode);
            }

            // Caps each card at the deck size minus paddings. With width 340 and paddingLeft 40,
            // each card gets AT_MOST 300; the second pass measures only the first childCount
            // children.
            int childWidthSpec = MeasureSpec.makeMeasureSpec(width - paddingLeft, MeasureSpec.AT_MOST);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(height - paddingTop - paddingBottom, MeasureSpec.AT_MOST);

            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                child.measure(childWidthSpec, childHeightSpec);
            }

            Log.d(TAG, "setMeasuredDimension(" + width + ", " + height + ")");
            setMeasuredDimension(width, height);
        }
    }

    /**
     * Used for children inflated from XML. The layout_position attribute is read as an integer and
     * mapped by Position.getPosition, and a missing attribute falls back to 1, which maps to
     * invisible_center. The typed array is recycled before the params are built.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CardDeckView);
        int positionValue = array.getInt(R.styleable.CardDeckView_layout_position, 1);
        array.recycle();
        LayoutParams parameter = new LayoutParams(getContext(), attrs);
        parameter.position = LayoutParams.Position.getPosition(positionValue);

        return parameter;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams carry a position, and the casts in onLayout and in the
        // animation code depend on that type.
        return p instanceof LayoutParams;
    }

    /**
     * Children added in code start at right_center; initialize then overrides the position of each
     * frame.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        LayoutParams parameter = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        parameter.position = LayoutParams.Position.right_center;
        return parameter;
    }

    /**
     * Feeds every event to gestureDetector. An ACTION_UP the detector did not handle is still
     * consumed and ends the drag by snapping the front card, unless a fling is already animating;
     * this covers a fling outside the velocity range and one that found nothing to animate.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = gestureDetector.onTouchEvent(event);
        if (!result && event.getAction() == MotionEvent.ACTION_UP) {
            result = true;
            if (flingAnimator == null || !flingAnimator.isStarted()) {
                animateSnapToNextPosition();
            }
        }
        return result;
    }

    /**
     * Passes the down event to the children so their buttons keep working. Once
     * interceptGestureDetector reports a scroll or fling on a later event, the deck takes over the
     * gesture; the down is still fed to that detector so it can recognise the scroll that follows.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = interceptGestureDetector.onTouchEvent(ev);

        // Halte die Ereignisse onDown des deckView nicht auf, da diese vorallem beim bedienen der Buttons stören
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            intercept = false;
        }

        Log.d(TAG, "onInterceptTouchEvent() -> " + intercept);
        return intercept;
    }

    /**
     * Muss in der onResume-Methode der enthaltenden View aufgerufen werden.
     * <p/>
     * Diese Methode muss aufgerufen werden, bevor die Views und Ids ausgetauscht und damit die
     * LayoutParameter der CardDeckView aktualisiert werden.
     */
    public void onResume() {
        Log.i(TAG, "onResume()");
        // Resetting to null both blocks onMeasure and allows updateViewContainersFinished to be
        // called once more.
        updateViewContainersFinished = null;
    }

    /**
     * Snapshots each card's view id together with its current slot, in child order. Positions
     * change only at the end of a fling animation, so the list reflects the last finished move; it
     * is empty before initialize.
     */
    public List<IdPerPosition> obtainIdsAndPositions() {
        List<IdPerPosition> viewIds = new ArrayList<>(childCount);
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            viewIds.add(new IdPerPosition(child.getId(), ((LayoutParams) child.getLayoutParams()).position));
        }
        return viewIds;
    }

    /**
     * Muss aufgerufen werden, nachdem die enthaltenen Views gegen auflösungsspezifische Views
     * ausgetauscht wurden. Erst dann darf wieder eine onMeasure-Methode aufgerufen werden.
     */
    public void updateViewContainersFinished() {
        // A second call without an onResume in between throws, so each update cycle is marked
        // finished exactly once.
        if (updateViewContainersFinished != null) {
            throw new IllegalStateException("updateViewContainersFinished() can't be called twice. Make sure to call onResume() before updating the views again.");
        }
        updateViewContainersFinished = true;
    }

    public void setOnCardDeckPositionChangedListener(OnCardDeckPositionChangedListener listener) {
        // Only one listener is held: a new one replaces the old, and null turns off notifications.
        this.onCardDeckPositionChangedListener = listener;
    }

    /**
     * Initialisiert das Cardeck mit leeren FrameLayouts
     *
     * @param cardCount Anzahl der Karten, die später gestapelt werden sollen. Es können maximal 6 sein.
     */
    public void initialize(int cardCount) {
        // Removes all existing cards first, so calling this again replaces the deck instead of
        // adding to it; the new deck starts with its left slot empty.
        this.removeAllViews();
        isLeftVisible = false;

        // Larger requests are clamped, so 9 yields 6 frames; a zero or negative count creates no
        // frames.
        childCount = (cardCount <= MAX_CARD_COUNT) ? cardCount : MAX_CARD_COUNT;

        Log.d(TAG, "initialize(" + cardCount + ") set child count to " + childCount);

        // Card i takes the i-th slot in fill order: front, above, below, then the hidden top,
        // bottom and back slots. With four cards the circle is right_center, right_top,
        // right_bottom and invisible_top.
        for (int i = 0; i < childCount; i++) {
            LayoutParams.Position position;
            switch (i) {
                case 0:
                    position = LayoutParams.Position.right_center;
                    break;
                case 1:
                    position = LayoutParams.Position.right_top;
                    break;
                case 2:
                    position = LayoutParams.Position.right_bottom;
                    break;
                case 3:
                    position = LayoutParams.Position.invisible_top;
                    break;
                case 4:
                    position = LayoutParams.Position.invisible_bottom;
                    break;
                case 5:
                    position = LayoutParams.Position.invisible_center;
                    break;
                default:
                    throw new IllegalStateException("Illegale number of children detected: " + i);
            }
            LayoutParams lParams = generateDefaultLayoutParams();
            lParams.position = position;

            FrameLayout frame = new FrameLayout(getContext());
            // Each frame gets a fresh id from IdUtil; obtainIdsAndPositions and the
            // position-changed listener report these ids.
            frame.setId(IdUtil.generateViewID());
            frame.setLayoutParams(lParams);

            Log.d(TAG, "Added frame for: " + position + " with id=" + frame.getId());

            addView(frame);
        }
    }

    /**
     * Berechnet die Rotation im Verhältnis zur anderen Position
     *
     * @param position Position
     * @return Liefert die berechnete Rotation. Ist UNUSED_ROTATION wenn die Ansicht nicht benutzt
     * wird.
     */
    private float calculateRotation(LayoutParams.Position position, int circleItems, float radius, float width, float height) {
        // Gives a slot's angle about the pivot for a circle of circleItems cards. For 2 to 4
        // cards, 360° is divided evenly: right_top 180 for two; 120 and 240 for three; 90, 180 and
        // 270 for four. For five or six the spacing α comes from calculateAngle, the slots sit at
        // ±α and ±2α, and the same angles serve both counts; with α = 9.37, invisible_top is 18.74
        // and invisible_bottom 341.26. right_center and left are always 0 and invisible_center
        // always 180.
        float rotation = 0f;
        if (position == LayoutParams.Position.right_center || position == LayoutParams.Position.left) {
            rotation = 0f;
        } else if (position == LayoutParams.Position.invisible_center) {
            rotation = 180f;
        } else {
            switch (position) {
                case right_top: {
                    switch (circleItems) {
                        case 2:
                            rotation = 180f;
                            break;
                        case 3:
                            rotation = 120f;
                            break;
                        case 4:
                            rotation = 90f;
                            break;
                        case 5:
                        case 6:
                            rotation = calculateAngle(radius, width, height);
                            break;
                        default:
                            rotation = UNUSED_ROTATION;
                            break;
                    }
                    break;
                }
                case right_bottom: {
                    switch (circleItems) {
                        case 3:
                            rotation = 240f;
                            break;
                        case 4:
                            rotation = 270f;
                            break;
                        case 5:
                        case 6:
                            rotation = 360f - calculateAngle(radius, width, height);
                            break;
                        default:
                            rotation = UNUSED_ROTATION;
                            break;
                    }
                    break;
                }
                case invisible_top: {
                    switch (circleItems) {
                        case 4:
                            rotation = 180f;
                            break;
                        case 5:
                        case 6:
                            rotation = calculateAngle(radius, width, height) * 2;
                            break;
                        default:
                            rotation = UNUSED_ROTATION;
                            break;
                    }
                    break;
                }
                case invisible_bottom: {
                    switch (circleItems) {
                        case 5:
                        case 6:
                            rotation = 360f - calculateAngle(radius, width, height) * 2;
                            break;
                        default:
                            rotation = UNUSED_ROTATION;
                            break;
                    }
                    break;
                }
                default:
                    throw new IllegalArgumentException("Unexpected position: " + position);
            }
        }
        return rotation;
    }

    private float calculateAngle(float radius, float width, float height) {
        // a is the distance from the pivot to the card edge nearest it (the pivot lies radius from
        // the left edge, so radius − width from the right edge), and b is half the card height.
        // atan(b/a) is the angle that edge's corner makes with the card's centre line; twice that
        // is the spacing at which the near corners of neighbouring cards meet. Example: radius
        // 1520, width 300 and height 200 give a = 1220, b = 100 and α ≈ 9.37°.
        float a = radius - width;
        float b = height / 2;

        double alpha = Math.toDegrees(Math.atan(b / a)) * 2;

        Log.d(TAG, "r=" + radius + " w=" + width + " h=" + height + " α=" + alpha);
        return (float) alpha;
    }

    /**
     * Calculates the PivotX (the turning point) of the children for the given number of items in the circle.
     *
     * @param childWith   width of the view, that have to be turned
     * @param childHeight height of the view, that have to be turned
     * @param paddingEnd  the padding to the right end of the deckView
     * @param circleItems number of views placed on the circle
     * @return the distance of the turning point from the left edge of the children
     */
    private float calculatePivotX(float childWith, float childHeight, float paddingEnd, int circleItems) {
        // Puts the pivot paddingEnd beyond the card's right edge, plus an offset that lets n cards
        // spaced 360/n apart meet at their near corners. The offset is b/tan(180°/n), with b half
        // the card height: 0 for two cards, b/√3 for three and b for four. Example with width 300,
        // height 200 and paddingEnd 20: two cards give 320, three about 377.7, four 420. Any other
        // count, including 0, takes the default branch and gives 1520. One card turns about its
        // own centre, width/2.
        float pivotX = paddingEnd + childWith;
        switch (circleItems) {
            case 1:
                pivotX = childWith / 2;
                break;
            case 2:
                pivotX = paddingEnd + childWith;
                break;
            case 3:
                // a²=b²+c²
                // b : is half of the childHeight, because of the 60° they split the height into two smaller triangles
                float c = (float) ((childHeight / 2) * Math.sqrt(3)) / 3;
                pivotX += c;
                break;
            case 4:
                // = deckViewWidth / 2 + deckViewHeight / 2
                pivotX += childHeight / 2;
                break;
            default:
                // is paddingEnd + 5 * childWidth
                pivotX += 4 * childWith;
        }
        return pivotX;
    }

    /**
     * Builds one AnimatorSet for a move in the given direction and starts it. With
     * changeLayoutPositionAfterAnimation false, the cards only turn back to their current slot's
     * angle, which is how animateSnapToNextPosition undoes a partial drag; with true, each card
     * also takes its new slot at the end. Returns false and starts nothing when no card has
     * anything to animate, for example a left fling while the left slot is already taken;
     * flingAnimator then stays unchanged.
     */
    private boolean animateFling(MoveDirection direction, boolean changeLayoutPositionAfterAnimation) {
        Set<Animator> animations = new HashSet<>();
        View top = null;
        View bottom = null;
        View center = null;
        View left = null;
        View rightCenter = null;

        boolean rotationValuesMustChange = false;
        // With 6 cards the circle always holds at least 5, where the spacing does not depend on
        // the count, so nothing needs recalculating. With fewer cards, showing or hiding the left
        // card changes the circle count, and all shared angles and radii must be updated before
        // the target values are read. A single card never leaves the circle, so it changes nothing.
        if (childCount > 1 && childCount < MAX_CARD_COUNT) {
            if ((direction == MoveDirection.left && !isLeftVisible) || (direction == MoveDirection.right && isLeftVisible)) {
                rotationValuesMustChange = true;
                View childZero = getChildAt(0);
                updateLayoutParameterProperties(direction, childZero.getWidth(), childZero.getHeight());
            }
        }
        Log.d(TAG, "animateFling(" + direction + ", " + changeLayoutPositionAfterAnimation + ", " + rotationValuesMustChange + ")");

        // The slot lookups below read each card's position before this move, because the position
        // animator writes the new slot only at the end.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            animations.addAll(getFlingAnimator(child, direction, changeLayoutPositionAfterAnimation, rotationValuesMustChange));
            LayoutParams.Position p = ((LayoutParams) child.getLayoutParams()).position;
            switch (p) {
                case left:
                    left = child;
                    break;
                case right_center:
                    rightCenter = child;
                    break;
                case invisible_top:
                    top = child;
                    break;
                case invisible_bottom:
                    bottom = child;
                    break;
                case invisible_center:
                    center = child;
                    break;
            }
        }

        boolean animationStarted = false;
        if (!animations.isEmpty()) {
            flingAnimator = new AnimatorSet();
            flingAnimator.playTogether(animations);

            CallOnCardDeckPositionChangedListenerAnimationListener flingAnimationAnimatorListener = null;
            Animator.AnimatorListener isLeftVisibleAnimationListener = null;
            // The left-visibility listener is attached for left and right flings, even when slots
            // do not change. The position-changed listener names the front card for a left fling
            // and the left card for a right fling. For up and down it is attached only with six
            // cards: it names the card in the back slot (invisible_center), or, with the left slot
            // taken, the card at invisible_top for up and at invisible_bottom for down.
            switch (direction) {
                case left: {
                    isLeftVisibleAnimationListener = isLeftVisibleTrue;
                    flingAnimationAnimatorListener = new CallOnCardDeckPositionChangedListenerAnimationListener(rightCenter.getId(), direction);
                    break;
                }
                case right: {
                    isLeftVisibleAnimationListener = isLeftVisibleFalse;
                    flingAnimationAnimatorListener = new CallOnCardDeckPositionChangedListenerAnimationListener(left.getId(), direction);
                    break;
                }
                case up: {
                    if (childCount == MAX_CARD_COUNT) {
                        if (isLeftVisible) {
                            flingAnimationAnimatorListener = new CallOnCardDeckPositionChangedListenerAnimationListener(top.getId(), direction);
                        } else {
                            flingAnimationAnimatorListener = new CallOnCardDeckPositionChangedListenerAnimationListener(center.getId(), direction);
                        }
                    }
                    break;
                }
                case down: {
                    if (childCount == MAX_CARD_COUNT) {
                        if (isLeftVisible) {
                            flingAnimationAnimatorListener = new CallOnCardDeckPositionChangedListenerAnimationListener(bottom.getId(), direction);
                        } else {
                            flingAnimationAnimatorListener = new CallOnCardDeckPositionChangedListenerAnimationListener(center.getId(), direction);
                        }
                    }
                    break;
                }
            }
            if (isLeftVisibleAnimationListener != null) {
                flingAnimator.addListener(isLeftVisibleAnimationListener);
            }
            // Notifies only for a move that changes slots; a spring-back never reaches the outside
            // listener.
            if (flingAnimationAnimatorListener != null && changeLayoutPositionAfterAnimation) {
                flingAnimator.addListener(flingAnimationAnimatorListener);
            }
            flingAnimator.start();
            animationStarted = true;
        }
        return animationStarted;
    }

    /**
     * Treats the finger's vertical travel as an arc on the circle of radius r and turns it into
     * degrees, 180·d/(π·r). Example: d = 30 px with r = 1520 adds about 1.13°. Every card except
     * the left one turns by the same amount, so the circle moves as one.
     */
    private void animateScrollVertically(float deltaY) {
        // Reading the radius from right_center is enough, because onLayout and
        // updateLayoutParameterProperties give every slot the same radius.
        float r = LayoutParams.Position.right_center.radius;
        float newRotation = (float) (180 * deltaY / (r * Math.PI));
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            LayoutParams.Position p = ((LayoutParams) child.getLayoutParams()).position;

            if (p != LayoutParams.Position.left) {
                float rotation = child.getRotation();

                rotation += newRotation;

                // Wraps the angle back into 0 to 360, because RotationTypeEvaluator rejects
                // anything outside that range when a snap starts from this rotation. An angle of
                // exactly 360 is kept.
                if (rotation > 360) {
                    rotation -= 360f;
                } else if (rotation < 0) {
                    rotation += 360f;
                }

                child.setRotation(rotation);
            }
        }
    }

    /**
     * Decides, from how far the front card has been dragged, whether to complete a move or spring
     * back. Between right_top's angle and 180, or between 180 and right_bottom's angle, the move
     * completes (up or down). Within the gap next to the front slot, it completes only past
     * CHILD_SNAP_FACTOR of that gap. Example with right_top at 9.37° and right_bottom at 350.63°:
     * 6° completes up and 3° springs back down, while 356° springs back up across 360 and 353°
     * completes down. A rotation of 0 does nothing.
     */
    private void animateSnapToNextPosition() {
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            LayoutParams.Position p = ((LayoutParams) child.getLayoutParams()).position;
            if (p == LayoutParams.Position.right_center) {
                float rotation = child.getRotation();
                if (rotation != 0) {
                    // Compares against the slot constants' current angles, so the thresholds
                    // follow the present circle size.
                    if (rotation < LayoutParams.Position.invisible_center.rotationAngle && rotation > LayoutParams.Position.right_top.rotationAngle) {
                        animateFling(MoveDirection.up, true);
                    } else if (rotation <= LayoutParams.Position.right_top.rotationAngle) {
                        if (rotation > LayoutParams.Position.right_top.rotationAngle * CHILD_SNAP_FACTOR) {
                            animateFling(MoveDirection.up, true);
                        } else {
                            animateFling(MoveDirection.down, false);
                        }
                    } else if (rotation > LayoutParams.Position.invisible_center.rotationAngle && rotation < LayoutParams.Position.right_bottom.rotationAngle) {
                        animateFling(MoveDirection.down, true);
                    } else if (rotation >= LayoutParams.Position.right_bottom.rotationAngle) {
                        if (rotation >= (360 - LayoutParams.Position.right_bottom.rotationAngle) * CHILD_SNAP_FACTOR + LayoutParams.Position.right_bottom.rotationAngle) {
                            animateFling(MoveDirection.up, false);
                        } else {
                            animateFling(MoveDirection.down, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the animators for one card, or an empty immutable list when the card keeps its slot
     * and nothing needs recalculating. A card entering or leaving the left slot moves by x and y
     * to the target slot's coordinates; cards on the circle turn about the pivot in the direction
     * of the move. The last animator writes the new slot into the layout params only when the move
     * is complete.
     */
    private List<Animator> getFlingAnimator(View view, MoveDirection fdir, boolean animateToNewPosition, boolean recalculateRotationAngle) {
        LayoutParams lParams = (LayoutParams) view.getLayoutParams();
        LayoutParams.Position oldPosition = lParams.position;

        LayoutParams.Position newPosition = null;
        if (animateToNewPosition) {
            newPosition = calculateNewPostion(fdir, oldPosition);
        } else {
            newPosition = oldPosition;
        }
        // A card that keeps its slot during a left or right fling still needs that slot's
        // recalculated angle and pivot, so it animates toward its own slot.
        if (newPosition == null && recalculateRotationAngle) {
            newPosition = oldPosition;
        }

        List<Animator> animations = Collections.emptyList();
        if (newPosition != null) {
            animations = new ArrayList<>();
            if (fdir == MoveDirection.left) {
                if (oldPosition == LayoutParams.Position.right_center) {
                    animations.add(ObjectAnimator.ofFloat(view, "x", view.getX(), newPosition.x));
                    animations.add(ObjectAnimator.ofFloat(view, "y", view.getY(), newPosition.y));
                    // Turns the front card back to 0 the short way: down from below 180, and up
                    // across 360 from above 180. At exactly 0 or 180 it adds no rotation animator.
                    if (view.getRotation() < 180f && view.getRotation() > 0) {
                        animations.add(ObjectAnimator.ofObject(view, rotationPropertyExtension, new RotationTypeEvaluator(MoveDirection.down), view.getRotation(), 0f));
                    } else if (view.getRotation() > 180f) {
                        animations.add(ObjectAnimator.ofObject(view, rotationPropertyExtension, new RotationTypeEvaluator(MoveDirection.up), view.getRotation(), 0f));
                    }
                } else {
                    // The other cards turn up toward their new slot. When the circle size changes,
                    // pivotX also animates to the slot's new radius at the same time.
                    animations.add(ObjectAnimator.ofObject(view, rotationPropertyExtension, new RotationTypeEvaluator(MoveDirection.up), view.getRotation(), newPosition.rotationAngle));
                    if (recalculateRotationAngle) {
                        Log.d(TAG, "count of items in circle changes.");
                        animations.add(ObjectAnimator.ofFloat(view, "pivotX", view.getPivotX(), newPosition.radius));
                    }
                }
            } else if (fdir == MoveDirection.right) {
                if (oldPosition == LayoutParams.Position.left) {
                    animations.add(ObjectAnimator.ofFloat(view, "x", view.getX(), newPosition.x));
                    animations.add(ObjectAnimator.ofFloat(view, "y", view.getY(), newPosition.y));
                } else {
                    // Cards on the circle turn down toward their slot. Here the pivot animation,
                    // when needed, also covers the card returning from the left slot.
                    animations.add(ObjectAnimator.ofObject(view, rotationPropertyExtension, new RotationTypeEvaluator(MoveDirection.down), view.getRotation(), newPosition.rotationAngle));
                }
                if (recalculateRotationAngle) {
                    Log.d(TAG, "count of items in circle changes.");
                    animations.add(ObjectAnimator.ofFloat(view, "pivotX", view.getPivotX(), newPosition.radius));
                }
            } else if (fdir == MoveDirection.up) {
                // The left card never turns, so it gets no animator for up or down.
                if (oldPosition != LayoutParams.Position.left) {
                    animations.add(ObjectAnimator.ofObject(view, rotationPropertyExtension, new RotationTypeEvaluator(MoveDirection.up), view.getRotation(), newPosition.rotationAngle));
                }
            } else if (fdir == MoveDirection.down) {
                if (oldPosition != LayoutParams.Position.left) {
                    animations.add(ObjectAnimator.ofObject(view, rotationPropertyExtension, new RotationTypeEvaluator(MoveDirection.down), view.getRotation(), newPosition.rotationAngle));
                }
            }
            if (animateToNewPosition) {
                // PositionTypeEvaluator keeps the start slot until fraction 1.0, so this animator
                // writes the new slot into the layout params only at the end.
                animations.add(ObjectAnimator.ofObject(view, positionPropertyExtension, new PositionTypeEvaluator(), oldPosition, newPosition));
            }
        }
        return animations;
    }

    /**
     * Transition table from a card's current slot to its slot after one move, depending on
     * childCount and isLeftVisible; null means the card stays. Up moves each card one slot forward
     * around the circle. For example, with six cards and the left slot empty: right_center →
     * right_top → invisible_top → invisible_center → invisible_bottom → right_bottom →
     * right_center. Slot and count pairs that cannot occur throw IllegalArgumentException.
     */
    private LayoutParams.Position calculateNewPostion(MoveDirection direction, LayoutParams.Position position) {
        LayoutParams.Position newPosition = null;
        switch (direction) {
            case up: {
                switch (position) {
                    case left:
                        // Nichts zu tun.
                        break;
                    case right_center: {
                        switch (childCount) {
                            case 1:
                                // Nichts zu tun.
                                break;
                            case 2:
                                // With two cards and the left slot taken, the front card is alone
                                // on the circle and stays.
                                if (!isLeftVisible) {
                                    newPosition = LayoutParams.Position.right_top;
                                }
                                break;
                            case 3:
                            case 4:
                            case 5:
                            case MAX_CARD_COUNT:
                                newPosition = LayoutParams.Position.right_top;
                                break;
                            default:
                                throw new IllegalArgumentException("Unexpected child count (" + childCount + ") for: " + position);
                        }
                        break;
                    }
                    case right_top: {
                        switch (childCount) {
                            case 2: {
                                if (!isLeftVisible) {
                                    newPosition = LayoutParams.Position.right_center;
                                } else {
                                    // With two cards and the left slot taken, no card can be at
                                    // right_top, so finding one there throws.
                                    throw new IllegalArgumentException("If isLeftVisible==true " + position + " can't be changed on childCount=" + childCount);
                                }
                                break;
                            }
                            case 3: {
                                if (!isLeftVisible) {
                                    newPosition = LayoutParams.Position.right_bottom;
                                } else {
                                    newPosition = LayoutParams.Position.right_center;
                                }
                                break;
                            }
                            case 4: {
                                if (!isLeftVisible) {
                                    newPosition = LayoutParams.Position.invisible_top;
                                } else {
                                    newPosition = LayoutParams.Position.right_bottom;
                                }
                                break;
                            }
                            case 5:
                            case MAX_CARD_COUNT: {
                                newPosition = LayoutParams.Position.invisible_top;
                                break;
                            }
                            default: {
                                throw new IllegalArgumentException("Unexpected child count (" + childCount + ") for: " + position);
                            }
                        }
                        break;
                    }
                    case right_bottom: {
                        switch (childCount) {
                            case 3:
                                if (!isLeftVisible) {
                                    newPosition = LayoutParams.Position.right_center;
                                } else {
                                    throw new IllegalArgumentException("If isLeftVisible==true " + position + " can't be changed on childCount=" + childCount);
                                }
                                break;
                            case 4:
                            case 5:
                            case MAX_CARD_COUNT:
                                newPosition = LayoutParams.Position.right_center;
                                break;
                            default:
                                throw new IllegalArgumentException("Unexpected child count (" + childCount + ") for: " + position);
                        }
                        break;
                    }
                    case invisible_top: {
                        switch (childCount) {
                            case 4: {
                                if (!isLeftVisible) {
                                    newPosition = LayoutParams.Position.right_bottom;
                                } else {
                                    throw new IllegalArgumentException("If isLeftVisible==true " + position + " can't be changed on childCount=" + childCount);
                                }
                                break;
                            }
                            case 5: {
                                if (!isLeftVisible) {
                                    newPosition = LayoutParams.Position.invisible_bottom;
                                } else {
                                    newPosition = LayoutParams.Position.right_bottom;
                                }
                                break;
                            }
                            case MAX_CARD_COUNT: {
                                if (!isLeftVisible) {
                                    newPosition = LayoutParams.Position.invisible_center;
                                } else {
                                    newPosition = LayoutParams.Position.invisible_bottom;
                                }
                                break;
                            }
                            default: {
                                throw new IllegalArgumentException("Unexpected child count (" + childCount + ") for: " + position);
                            }
                        }


                        break;
                    }
                    case invisible_bottom: {
                        switch (childCount) {
                            case 5: {
                                if (!isLeftVisible) {
                                    newPosition = LayoutParams.Position.right_bottom;
                                } else {
                                    throw new IllegalArgumentException("If isLeftVisible==true " + position + " can't be changed on childCount=" + childCount);
                                }
                                break;
                            }
                            case MAX_CARD_COUNT: {
                                newPosition = LayoutParams.Position.right_bottom;
                                break;
                            }
                            default: {
                                throw new IllegalArgumentException("Unexpected child count (" + childCount + ") for: " + position);
                            }
                        }
                        break;
                    }
                    case invisible_center: {
                        switch (childCount) {
                            case MAX_CARD_COUNT: {
                                if (!isLeftVisible) {
                                    newPosition = LayoutParams.Position.invisible_bottom;
                                } else {
                                    throw new IllegalArgumentException("If isLeftVisible==true " + position + " can't be changed on childCount=" + childCount);
                                }
                                break;
                            }
                            default: {
                                throw new IllegalArgumentException("Unexpected child count (" + childCount + ") for: " + position);
                            }
                        }
                        break;
                    }
                    default:
                        throw new IllegalArgumentException("Unexpected position detected: " + position);
                }
                break;
            }
            // Down is the reverse of up. For example, with four cards and the left slot empty:
            // right_center → right_bottom → invisible_top → right_top → right_center.
            case down: {
                switch (position) {
                    case left:
                        // Do nothing.
                        break;
                    case right_center: {
                        switch (childCount) {
                            case 1:
                                // Nothing to do.
                                break;
                            case 2: {
                                if (!isLeftVisible) {
                                    newPosition = LayoutParams.Position.right_top;
                                }
                                break;
                            }
                            case 3: {
                                if (!isLeftVisible) {
                                    newPosition = LayoutParams.Position.right_bottom;
                                } else {
                                    newPosition = LayoutParams.Position.right_top;
                                }
                                break;
                            }
                            case 4:
                            case 5:
                            case MAX_CARD_COUNT: {
                                newPosition = LayoutParams.Position.right_bottom;
                                break;
                            }
                            default:
                                throw new IllegalArgumentException("Unexpected child count (" + childCount + ") for: " + position);
                        }

                        break;
                    }
                    case right_top: {
                        switch (childCount) {
                            case 2: {
                                if (!isLeftVisible) {
                                    newPosition = LayoutParams.Position.right_center;
                                } else {
                                    throw new IllegalArgumentException("If isLeftVisible==true " + position + " can't be changed on childCount=" + childCount);
                                }
                                break;
                            }
                            case 3:
                            case 4:
                            case 5:
                            case MAX_CARD_COUNT: {
                                newPosition = LayoutParams.Position.right_center;
                                break;
                            }
                            default:
                                throw new IllegalArgumentException("Unexpected child count (" + childCount + ") for: " + position);
                        }


                        break;
                    }
                    case right_bottom: {
                        switch (childCount) {
                            case 3:
                                if (!isLeftVisible) {
                                    newPosition = LayoutParams.Position.right_top;
                                } else {
                                    throw new IllegalArgumentException("If isLeftVisible==true " + position + " can't be changed on childCount=" + childCount);
                                }
                                break;
                            case 4: {
                                if (!isLeftVisible) {
                                    newPosition = LayoutParams.Position.invisible_top;
                                } else {
                                    newPosition = LayoutParams.Position.right_top;
                                }
                                break;
                            }
                            case 5: {
                                if (!isLeftVisible) {
                                    newPosition = LayoutParams.Position.invisible_bottom;
                                } else {
                                    newPosition = LayoutParams.Position.invisible_top;
                                }
                                break;
                            }
                            case MAX_CARD_COUNT: {
                                newPosition = LayoutParams.Position.invisible_bottom;
                                break;
                            }
                            default: {
                                throw new IllegalArgumentException("Unexpected child count (" + childCount + ") for: " + position);
                            }
                        }

                        break;
                    }
                    case invisible_top: {
                        switch (childCount) {
                            case 4: {
                                if (!isLeftVisible) {
                                    newPosition = LayoutParams.Position.right_top;
                                } else {
                                    throw new IllegalArgumentException("If isLeftVisible==true " + position + " can't be changed on childCount=" + childCount);
                                }
                                break;
                            }
                            case 5:
                            case MAX_CARD_COUNT: {
                                newPosition = LayoutParams.Position.right_top;
                                break;
                            }
                            default: {
                                throw new IllegalArgumentException("Unexpected child count (" + childCount + ") for: " + position);
                            }
                        }

                        break;
                    }
                    case invisible_bottom: {
                        switch (childCount) {
                            case 5: {
                                if (!isLeftVisible) {
                                    newPosition = LayoutParams.Position.invisible_top;
                                } else {
                                    throw new IllegalArgumentException("If isLeftVisible==true " + position + " can't be changed on childCount=" + childCount);
                                }
                                break;
                            }
                            case MAX_CARD_COUNT: {
                                if (!isLeftVisible) {
                                    newPosition = LayoutParams.Position.invisible_center;
                                } else {
                                    newPosition = LayoutParams.Position.invisible_top;
                                }
                                break;
                            }
                            default: {
                                throw new IllegalArgumentException("Unexpected child count (" + childCount + ") for: " + position);
                            }
                        }
                        break;
                    }
                    case invisible_center: {
                        switch (childCount) {
                            case MAX_CARD_COUNT: {
                                if (!isLeftVisible) {
                                    newPosition = LayoutParams.Position.invisible_top;
                                } else {
                                    throw new IllegalArgumentException("If isLeftVisible==true " + position + " can't be changed on childCount=" + childCount);
                                }
                                break;
                            }
                            default: {
                                throw new IllegalArgumentException("Unexpected child count (" + childCount + ") for: " + position);
                            }
                        }
                        break;
                    }
                    default:
                        throw new IllegalArgumentException("Unexpected position detected: " + position);
                }
                break;
            }
            case left: {
                // A left fling applies only while the left slot is empty. The front card goes left
                // and the circle closes up by one step, while right_top, and from five cards also
                // invisible_top, keep their slots. Example with four cards: right_center → left,
                // right_bottom → right_center, invisible_top → right_bottom, right_top stays. With
                // the left slot taken, every card gets null.
                if (!isLeftVisible) {
                    switch (childCount) {
                        case 1: {
                            switch (position) {
                                case right_center: {
                                    // Do not change.
                                    break;
                                }
                                case right_top:
                                case right_bottom:
                                case invisible_top:
                                case invisible_bottom:
                                case invisible_center: {
                                    throw new IllegalArgumentException(position + " can't be changed on childCount=" + childCount);
                                }
                                default: {
                                    throw new IllegalArgumentException("Unexpected position detected: " + position);
                                }
                            }
                            break;
                        }
                        case 2: {
                            switch (position) {
                                case right_center: {
                                    newPosition = LayoutParams.Position.left;
                                    break;
                                }
                                case right_top: {
                                    newPosition = LayoutParams.Position.right_center;
                                    break;
                                }
                                case right_bottom:
                                case invisible_top:
                                case invisible_bottom:
                                case invisible_center: {
                                    throw new IllegalArgumentException(position + " can't be changed on childCount=" + childCount);
                                }
                                default: {
                                    throw new IllegalArgumentException("Unexpected position detected: " + position);
                                }
                            }
                            break;
                        }
                        case 3: {
                            switch (position) {
                                case right_center: {
                                    newPosition = LayoutParams.Position.left;
                                    break;
                                }
                                case right_top: {
                                    // here nothing to do.
                                    break;
                                }
                                case right_bottom: {
                                    newPosition = LayoutParams.Position.right_center;
                                    break;
                                }
                                case invisible_top:
                                case invisible_bottom:
                                case invisible_center: {
                                    throw new IllegalArgumentException(position + " can't be changed on childCount=" + childCount);
                                }
                                default: {
                                    throw new IllegalArgumentException("Unexpected position detected: " + position);
                                }
                            }
                            break;
                        }
                        case 4: {
                            switch (position) {
                                case right_center: {
                                    newPosition = LayoutParams.Position.left;
                                    break;
                                }
                                case right_top: {
                                    // here nothing to do.
                                    break;
                                }
                                case right_bottom: {
                                    newPosition = LayoutParams.Position.right_center;
                                    break;
                                }
                                case invisible_top: {
                                    newPosition = LayoutParams.Position.right_bottom;
                                    break;
                                }
                                case invisible_bottom:
                                case invisible_center: {
                                    throw new IllegalArgumentException(position + " can't be changed on childCount=" + childCount);
                                }
                                default: {
                                    throw new IllegalArgumentException("Unexpected position detected: " + position);
                                }
                            }
                            break;
                        }
                        case 5: {
                            switch (position) {
                                case right_center: {
                                    newPosition = LayoutParams.Position.left;
                                    break;
                                }
                                case right_top:
                                case invisible_top: {
                                    // here nothing to do.
                                    break;
                                }
                                case right_bottom: {
                                    newPosition = LayoutParams.Position.right_center;
                                    break;
                                }
                                case invisible_bottom: {
                                    newPosition = LayoutParams.Position.right_bottom;
                                    break;
                                }
                                case invisible_center: {
                                    throw new IllegalArgumentException(position + " can't be changed on childCount=" + childCount);
                                }
                                default: {
                                    throw new IllegalArgumentException("Unexpected position detected: " + position);
                                }
                            }
                            break;
                        }
                        case MAX_CARD_COUNT: {
                            switch (position) {
                                case right_center: {
                                    newPosition = LayoutParams.Position.left;
                                    break;
                                }
                                case right_top:
                                case invisible_top: {
                                    // here nothing to do.
                                    break;
                                }
                                case right_bottom: {
                                    newPosition = LayoutParams.Position.right_center;
                                    break;
                                }
                                case invisible_bottom: {
                                    newPosition = LayoutParams.Position.right_bottom;
                                    break;
                                }
                                case invisible_center: {
                                    newPosition = LayoutParams.Position.invisible_bottom;
                                    break;
                                }
                                default: {
                                    throw new IllegalArgumentException("Unexpected position detected: " + position);
                                }
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case right: {
                // A right fling, the reverse of a left one, applies only while the left slot is
                // taken. The left card returns to right_center and the circle opens by one step.
                // Example with four cards: left → right_center, right_center → right_bottom,
                // right_bottom → invisible_top, right_top stays.
                if (isLeftVisible) {
                    switch (childCount) {
                        case 1:
                            switch (position) {
                                case right_center: {
                                    // Nichts zu tun
                                    break;
                                }
                                case left:
                                case right_top:
                                case right_bottom:
                                case invisible_top:
                                case invisible_bottom:
                                case invisible_center: {
                                    throw new IllegalArgumentException(position + " can't be changed on childCount=" + childCount);
                                }
                                default: {
                                    throw new IllegalArgumentException("Unexpected position detected: " + position);
                                }
                            }
                            break;
                        case 2: {
                            switch (position) {
                                case left: {
                                    newPosition = LayoutParams.Position.right_center;
                                    break;
                                }
                                case right_center: {
                                    newPosition = LayoutParams.Position.right_top;
                                    break;
                                }
                                case right_top:
                                case right_bottom:
                                case invisible_top:
                                case invisible_bottom:
                                case invisible_center: {
                                    throw new IllegalArgumentException(position + " can't be changed on childCount=" + childCount);
                                }
                                default: {
                                    throw new IllegalArgumentException("Unexpected position detected: " + position);
                                }
                            }
                            break;
                        }
                        case 3: {
                            switch (position) {
                                case left: {
                                    newPosition = LayoutParams.Position.right_center;
                                    break;
                                }
                                case right_center: {
                                    newPosition = LayoutParams.Position.right_bottom;
                                    break;
                                }
                                case right_top: {
                                    // Nothing to do.
                                    break;
                                }
                                case right_bottom:
                                case invisible_top:
                                case invisible_bottom:
                                case invisible_center: {
                                    throw new IllegalArgumentException(position + " can't be changed on childCount=" + childCount);
                                }
                                default: {
                                    throw new IllegalArgumentException("Unexpected position detected: " + position);
                                }
                            }
                            break;
                        }
                        case 4: {
                            switch (position) {
                                case left: {
                                    newPosition = LayoutParams.Position.right_center;
                                    break;
                                }
                                case right_center: {
                                    newPosition = LayoutParams.Position.right_bottom;
                                    break;
                                }
                                case right_top: {
                                    // Nothing to do.
                                    break;
                                }
                                case right_bottom: {
                                    newPosition = LayoutParams.Position.invisible_top;
                                    break;
                                }
                                case invisible_top:
                                case invisible_bottom:
                                case invisible_center: {
                                    throw new IllegalArgumentException(position + " can't be changed on childCount=" + childCount);
                                }
                                default: {
                                    throw new IllegalArgumentException("Unexpected position detected: " + position);
                                }
                            }
                            break;
                        }
                        case 5: {
                            switch (position) {
                                case left: {
                                    newPosition = LayoutParams.Position.right_center;
                                    break;
                                }
                                case right_center: {
                                    newPosition = LayoutParams.Position.right_bottom;
                                    break;
                                }
                                case right_top:
                                case invisible_top: {
                                    // Nothing to do.
                                    break;
                                }
                                case right_bottom: {
                                    newPosition = LayoutParams.Position.invisible_bottom;
                                    break;
                                }
                                case invisible_bottom:
                                case invisible_center: {
                                    throw new IllegalArgumentException(position + " can't be changed on childCount=" + childCount);
                                }
                                default: {
                                    throw new IllegalArgumentException("Unexpected position detected: " + position);
                                }
                            }
                            break;
                        }
                        case MAX_CARD_COUNT: {
                            switch (position) {
                                case left: {
                                    newPosition = LayoutParams.Position.right_center;
                                    break;
                                }
                                case right_center: {
                                    newPosition = LayoutParams.Position.right_bottom;
                                    break;
                                }
                                case right_top:
                                case invisible_top: {
                                    // Nothing to do.
                                    break;
                                }
                                case right_bottom: {
                                    newPosition = LayoutParams.Position.invisible_bottom;
                                    break;
                                }
                                case invisible_bottom: {
                                    newPosition = LayoutParams.Position.invisible_center;
                                    break;
                                }
                                case invisible_center:
                                    throw new IllegalArgumentException(position + " can't be changed on childCount=" + childCount);
                                default: {
                                    throw new IllegalArgumentException("Unexpected position detected: " + position);
                                }
                            }
                            break;
                        }
                    }
                }
                break;
            }
            default:
                throw new IllegalArgumentException("Unexpected direction detected: " + direction);
        }

        return newPosition;
    }

    /**
     * Recomputes the radius and angle of every slot for the circle size after the move. A left
     * fling uses one card fewer, since the front card leaves the circle, and a right fling uses
     * all cards. Up or down would leave circleItems at 0, which gives the default pivot and
     * UNUSED_ROTATION for most slots, but animateFling calls this only for left and right.
     * Rectangles and x/y keep the values onLayout set. Because the values live in the shared enum
     * constants, they change for every card at once.
     */
    private void updateLayoutParameterProperties(MoveDirection md, float width, float height) {
        for (LayoutParams.Position p : LayoutParams.Position.values()) {
            int circleItems = 0;

            if (md == MoveDirection.left) {
                circleItems = childCount - 1;
            } else if (md == MoveDirection.right) {
                circleItems = childCount;
            }
            float radius = calculatePivotX(width, height, paddingRight, circleItems);
            float rotation = calculateRotation(p, circleItems, radius, width, height);
            Log.d(TAG, "updateLayoutParameterProperties " + p + ": rotation=" + Math.round(rotation) + ", radius=" + radius + " (md=" + md + ")");
            p.radius = radius;
            p.rotationAngle = rotation;
        }
    }

    /**
     * Carries a card's slot. The slot's geometry lives in the Position constant itself, so cards
     * that hold the same slot share it.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * Each constant also records that slot's current geometry. The fields are public and
         * mutable on enum singletons, so every CardDeckView instance reads and writes the same
         * values; onLayout and updateLayoutParameterProperties are the writers. The declaration
         * order differs from the integer codes used by getPosition, so ordinal() cannot stand in
         * for it.
         */
        public enum Position {
            left,
            right_center,
            right_top,
            right_bottom,
            invisible_bottom,
            invisible_center,
            invisible_top;

            /**
             * Angle in degrees about the pivot, either in 0 to 360 or UNUSED_ROTATION. radius is
             * the pivot's distance from the card's left edge.
             */
            public float rotationAngle;
            public float radius;

            /**
             * Layout rectangle in this view's coordinates; x and y repeat fromLeft and fromTop as
             * animation targets.
             */
            public int fromTop = 0;
            public int toBottom = 0;
            public int fromLeft = 0;
            public int toRight = 0;

            public int x;
            public int y;

            /*
            * <enum name="invisible_top">0</enum>
            * <enum name="invisible_center">1</enum>
            * <enum name="invisible_bottom">2</enum>
            * <enum name="right_bottom">3</enum>
            * <enum name="right_center">4</enum>
            * <enum name="right_top">5</enum>
            * <enum name="left">6</enum>
            */
            public static Position getPosition(int intValue) {
                // Any integer outside 0 to 6 throws, so an unknown layout_position value fails in
                // generateLayoutParams.
                switch (intValue) {
                    case 0:
                        return invisible_top;
                    case 1:
                        return invisible_center;
                    case 2:
                        return invisible_bottom;
                    case 3:
                        return right_bottom;
                    case 4:
                        return right_center;
                    case 5:
                        return right_top;
                    case 6:
                        return left;
                    default:
                        throw new IllegalArgumentException("Unknown integer value '" + intValue + "' for position.");
                }
            }
        }

        /**
         * Null until generateLayoutParams, generateDefaultLayoutParams or initialize sets it;
         * params built with the plain constructors carry no slot.
         */
        public Position position;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * up and down turn the circle; left and right move a card between the circle and the left
     * slot.
     */
    public static enum MoveDirection {
        up, down, left, right
    }

    /**
     * Called after a fling that changed slots has finished. onShiftUp and onShiftDown receive a
     * card's view id and are called only with six cards.
     */
    public interface OnCardDeckPositionChangedListener {

        void onShiftLeft();

        void onShiftRight();

        void onShiftUp(int id);

        void onShiftDown(int id);
    }

    /**
     * Simple value holder to hold a fixed id and an instance of LayoutParams.Position
     */
    public class IdPerPosition {

        /**
         * As an inner class, each instance keeps a reference to the deck that created it.
         */
        private int id;
        private LayoutParams.Position position;

        public IdPerPosition(int id, LayoutParams.Position pos) {
            this.id = id;
            this.position = pos;
        }

        public int getId() {
            return id;
        }

        public LayoutParams.Position getLayoutPosition() {
            return position;
        }
    }

    /**
     * Sets isLeftVisible only when the whole fling set ends, so every read of the flag while that
     * fling runs still sees the state it started from.
     */
    private class ChangeIsLeftVisibleAnimatorListener implements Animator.AnimatorListener {

        private final boolean isVisible;

        public ChangeIsLeftVisibleAnimatorListener(boolean visible) {
            this.isVisible = visible;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isLeftVisible = isVisible;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Stores the id and direction given at creation, because animateFling looks up the card before
     * any slot changes. Left and right ignore the id, and nothing happens when no listener is set.
     */
    private class CallOnCardDeckPositionChangedListenerAnimationListener implements Animator.AnimatorListener {

        private MoveDirection flingDirection;
        private int viewID;

        public CallOnCardDeckPositionChangedListenerAnimationListener(int id, MoveDirection moveDirection) {
            this.flingDirection = moveDirection;
            this.viewID = id;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (onCardDeckPositionChangedListener != null) {
                switch (flingDirection) {
                    case left: {
                        onCardDeckPositionChangedListener.onShiftLeft();
                        break;
                    }
                    case right: {
                        onCardDeckPositionChangedListener.onShiftRight();
                        break;
                    }
                    case up: {
                        onCardDeckPositionChangedListener.onShiftUp(viewID);
                        break;
                    }
                    case down: {
                        onCardDeckPositionChangedListener.onShiftDown(viewID);
                        break;
                    }
                    default: {
                        throw new IllegalStateException("Unknown fling direction detected: " + flingDirection);
                    }
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Does not interpolate: slots are discrete, so the start slot is returned for every frame
     * until fraction reaches 1.0.
     */
    private class PositionTypeEvaluator implements TypeEvaluator<LayoutParams.Position> {

        @Override
        public LayoutParams.Position evaluate(float fraction, LayoutParams.Position startValue, LayoutParams.Position endValue) {
            if (fraction == 1.0f) {
                return endValue;
            }
            return startValue;
        }
    }

    /**
     * Implements a linear interpolation of the rotation angle.
     */
    private class RotationTypeEvaluator implements TypeEvaluator<Float> {

        /**
         * up means rising angles and down falling ones. The evaluator always turns that way and
         * wraps through 0/360 when the target lies on the other side; the constructor rejects left
         * and right.
         */
        private MoveDirection md;

        public RotationTypeEvaluator(MoveDirection moveDirection) {
            md = moveDirection;
            switch (md) {
                case left:
                case right:
                    throw new IllegalArgumentException("Can not use " + RotationTypeEvaluator.class + " with " + md);
            }
        }

        @Override
        public Float evaluate(float fraction, Float startValue, Float endValue) {
            // Both ends must lie in 0 to 360. UNUSED_ROTATION, or an angle not yet wrapped, throws
            // here while the animation runs.
            if (startValue < 0 || startValue > 360 || endValue < 0 || endValue > 360) {
                throw new IllegalArgumentException("startValue and endValue must be between 0.0 and 360.0 but have been " + startValue + " and " + endValue);
            }
            float start = startValue;
            float end = endValue;

            Float returnValue = 0f;

            switch (md) {
                case up: {
                    if (end > start) {
                        returnValue = (end - start) * fraction + start;
                    } else {
                        // Up with an end not above the start wraps. Start 350 and end 10 give diff
                        // 20, so fraction 0.25 yields 355 and fraction 0.5 reaches 360, returned
                        // as 0. Equal start and end also take this branch and turn a full 360°.
                        float diff = end + 360 - start;
                        float shifted = start + fraction * diff;
                        if (shifted < 360) {
                            returnValue = shifted;
                        } else {
                            returnValue = shifted - 360;
                        }
                    }
                    break;
                }
                case down: {
                    if (start > end) {
                        returnValue = start - (start - end) * fraction;
                    } else {
                        // Mirror of the up case. Start 10 and end 350 give diff 20: fraction 0.5
                        // reaches 0, returned as 360, and fraction 1 gives −10 + 360 = 350. Equal
                        // start and end make a full turn here too.
                        float diff = start - end + 360;
                        float shifted = start - fraction * diff;
                        if (shifted > 0) {
                            returnValue = shifted;
                        } else {
                            returnValue = shifted + 360;
                        }
                    }
                    break;
                }
                default:
                    throw new IllegalStateException("Unknown: " + md);
            }
            return returnValue;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return flingAnimator == null || !flingAnimator.isStarted();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            // Picks the direction from the travel between the gesture's down event and the last
            // event, along the larger axis. For example, difX −120 and difY 40 give a left fling;
            // a tie goes to the vertical axis.
            float difX = e2.getX() - e1.getX();
            float difY = e2.getY() - e1.getY();
            // The speed on the axis that the travel chooses is checked against the system limits.
            float velocity = Math.abs(Math.abs(difX) > Math.abs(difY) ? velocityX : velocityY);
            if (minFlingTreshold <= velocity && velocity <= maxFlingTreshold) {
                if (Math.abs(difX) > Math.abs(difY)) {
                    if (difX > 0) {
                        // RIGHT
                        result = animateFling(MoveDirection.right, true);
                    } else {
                        // LEFT
                        result = animateFling(MoveDirection.left, true);
                    }
                } else {
                    if (difY > 0) {
                        // DOWN
                        result = animateFling(MoveDirection.down, true);
                    } else {
                        // UP
                        result = animateFling(MoveDirection.up, true);
                    }
                }
            }
            return result;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Every scroll, including a mainly horizontal one, turns the circle by its vertical
            // component only. distanceY is positive when the finger moves up, which raises the
            // angles. The scroll is always reported as handled.
            animateScrollVertically(distanceY);
            return true;
        }
    }

    /**
     * Claims down, scroll and fling events, so onInterceptTouchEvent returns true once a drag or
     * fling is recognised. A single tap stays with the children through the superclass's false.
     */
    private class InterceptGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Shadows the outer TAG so this listener's log lines carry its own name.
         */
        private final String TAG = InterceptGestureListener.class.getSimpleName();

        @Override
        public boolean onDown(MotionEvent e) {
            Log.d(TAG, "onDown() ");
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.d(TAG, "onFling() ");
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.d(TAG, "onScroll() ");
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.d(TAG, "onSingleTapUp()");
            return super.onSingleTapUp(e);
        }
    }

    /**
     * Lets ObjectAnimator read and write a card's slot through get and set, which
     * PositionTypeEvaluator then switches only at the end of a move.
     */
    private Property<View, LayoutParams.Position> positionPropertyExtension = new PositionPropertyExtension(LayoutParams.Position.class, "layoutParams.position");

    private final class PositionPropertyExtension extends Property<View, LayoutParams.Position> {

        private PositionPropertyExtension(Class<LayoutParams.Position> type, String name) {
            super(type, name);
        }

        @Override
        public LayoutParams.Position get(View object) {
            return ((LayoutParams) object.getLayoutParams()).position;
        }

        @Override
        public void set(View object, LayoutParams.Position value) {
            ((LayoutParams) object.getLayoutParams()).position = value;
        }
    }

    /**
     * Exposes rotation as a Float property so that ObjectAnimator.ofObject can pair it with
     * RotationTypeEvaluator. Each set replaces the card's absolute rotation.
     */
    private Property<View, Float> rotationPropertyExtension = new RotationPropertyExtension(Float.class, "rotation");

    private final class RotationPropertyExtension extends Property<View, Float> {

        private RotationPropertyExtension(Class<Float> type, String name) {
            super(type, name);
        }

        @Override
        public Float get(View object) {
            return object.getRotation();
        }

        @Override
        public void set(View object, Float value) {
            object.setRotation(value);
        }
    }
}
