// A small replacement for the sliding menu library (com.jeremyfeinstein.slidingmenu), not the real
// thing. It has only the members that QuizActivity and GameActivity call.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Left menu that lies behind the activity's content. Opening moves the content to the right by the
 * behind width, so the menu shows on the left; closing moves it back to 0. There is no animation:
 * the state, the content position and the listener call all change at once. A horizontal fling
 * opens (to the right) or closes (to the left) the menu, but only while sliding is enabled.
 */
public class SlidingMenu extends FrameLayout {
    /** The menu is on the left; the only mode this replacement has. */
    public static final int LEFT = 0;
    /** A swipe anywhere on the content may open the menu; the only touch mode here. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** attachToActivity moves the activity's content view into the menu's content container. */
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout behind;
    private final FrameLayout content;
    private final GestureDetector gestureDetector;
    private int behindWidth;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private boolean menuShowing;
    private boolean slidingEnabled = true;
    /** Set when a fling of the current gesture toggled the menu, so the gesture is taken from the children. */
    private boolean flung;
    private OnOpenListener onOpenListener;
    private OnClosedListener onClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        // Hidden while closed, so touches on empty parts of the content never reach the menu.
        behind.setVisibility(View.INVISIBLE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                if ((velocityX > 0 && !menuShowing) || (velocityX < 0 && menuShowing)) {
                    flung = true;
                    toggle();
                    return true;
                }
                return false;
            }
        });
        setWillNotDraw(false);
    }

    /** Accepted for the callers; the menu is always on the left. */
    public void setMode(int mode) {
    }

    /** Accepted for the callers; a swipe anywhere on the screen counts. */
    public void setTouchModeAbove(int mode) {
    }

    /** Width of the shadow drawn at the content's left edge while the menu is open. */
    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    /** Width in pixels of the menu, and how far the content moves when the menu opens. */
    public void setBehindWidth(int width) {
        behindWidth = width;
        behind.getLayoutParams().width = width;
        behind.requestLayout();
        if (menuShowing) {
            content.setTranslationX(width);
        }
    }

    /** Accepted for the callers; without an animation there is nothing to fade. */
    public void setFadeDegree(float degree) {
    }

    /** Drawable for the shadow at the content's left edge while the menu is open. */
    public void setShadowDrawable(int resId) {
        shadowDrawable = getContext().getDrawable(resId);
    }

    /**
     * Moves the views of the activity's content frame into this menu's content container and puts
     * this menu into that frame instead. Call it after setContentView.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        while (contentParent.getChildCount() > 0) {
            View child = contentParent.getChildAt(0);
            contentParent.removeViewAt(0);
            content.addView(child);
        }
        contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Inflates the layout into the menu, replacing an earlier one; its views are then in the activity's window. */
    public void setMenu(int layoutResId) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
    }

    /** Opens the menu if it is closed and closes it if it is open, then calls the matching listener. */
    public void toggle() {
        menuShowing = !menuShowing;
        if (menuShowing) {
            behind.setVisibility(View.VISIBLE);
            content.setTranslationX(behindWidth);
        } else {
            content.setTranslationX(0);
            behind.setVisibility(View.INVISIBLE);
        }
        invalidate();
        if (menuShowing && onOpenListener != null) {
            onOpenListener.onOpen();
        } else if (!menuShowing && onClosedListener != null) {
            onClosedListener.onClosed();
        }
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /** With false a swipe neither opens nor closes the menu; toggle() still does. */
    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    /**
     * Watches every gesture on its way to the children; once a fling toggled the menu the rest of
     * the gesture is taken, so the children get a cancel instead of the fling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            flung = false;
        }
        gestureDetector.onTouchEvent(ev);
        return flung;
    }

    /** Gets the gestures that no child took, so a swipe on an empty area works as well. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) {
            return false;
        }
        gestureDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float offset = content.getTranslationX();
        if (shadowDrawable != null && offset > 0) {
            int right = content.getLeft() + (int) offset;
            shadowDrawable.setBounds(right - shadowWidth, 0, right, getHeight());
            shadowDrawable.draw(canvas);
        }
    }

    /** Called when the menu opens. */
    public interface OnOpenListener {
        void onOpen();
    }

    /** Called when the menu has closed. */
    public interface OnClosedListener {
        void onClosed();
    }
}
