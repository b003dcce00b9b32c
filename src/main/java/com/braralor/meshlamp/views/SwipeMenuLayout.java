/*
 * Lays the children side by side from the left, content first, and reveals the menu by scrolling
 * the whole layout horizontally between 0 and the summed menu width. onInterceptTouchEvent and
 * onTouchEvent share the down point, last x and dragging flag, so a gesture that starts over a
 * child is taken over once it turns into a sideways swipe. On lift or cancel a Scroller animates
 * to fully open or fully closed, and computeScroll applies each of its steps.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A list row: the first child is its content, the others its menu laid out to the content's right.
 * A swipe to the left slides the content aside to reveal the menu; past half the menu it opens,
 * otherwise it closes again.
 */
public class SwipeMenuLayout extends ViewGroup {
    private final int touchSlop;
    private final Scroller scroller;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    /** The width of every child after the content. */
    private int menuWidth() {
        int width = 0;
        // Starts at 1 to skip the content; with only the content the width is 0, so the row cannot
        // be scrolled open.
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        View content = getChildAt(0);
        // The content is forced to the row's full width, so the menu laid out after it starts just
        // past the right edge.
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                getChildMeasureSpec(heightMeasureSpec, 0, content.getLayoutParams().height));
        // Without an exact height the row takes the content's height, and every menu child is
        // stretched to that height.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : content.getMeasuredHeight();
        for (int i = 1; i < getChildCount(); i++) {
            View item = getChildAt(i);
            item.measure(getChildMeasureSpec(widthMeasureSpec, 0, item.getLayoutParams().width),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children keep their measured sizes and sit left to right; the menu comes into view
            // through scrollX, not through layout.
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    /** Starts a drag once the finger has moved sideways more than the touch slop. */
    private void checkDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // Only a mostly sideways movement counts, so vertical scrolling stays with the parent; dx
        // 20 with dy 30 starts no drag.
        if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            dragging = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            checkDrag(ev);
        }
        // Once dragging is set, the rest of the gesture is taken from the children and delivered
        // to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child consumed the down, so the start point is recorded here
                // too.
                downX = lastX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                if (dragging) {
                    // Moving the finger left raises the scroll; scrollX 40, lastX 200 and a new x
                    // of 190 give 50, then clamped to 0 through the menu width.
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                }
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // With a 160 px menu, a row scrolled 90 px animates fully open and one
                    // scrolled 70 px closes.
                    smoothScrollTo(getScrollX() > menuWidth() / 2 ? menuWidth() : 0);
                }
                dragging = false;
                break;
        }
        return true;
    }

    private void smoothScrollTo(int x) {
        // Stops any running animation so its remaining steps do not fight the new one.
        scroller.forceFinished(true);
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        // Leads to computeScroll on the coming frames, which follows the Scroller until it
        // finishes.
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    /** Hides the menu with an animation. */
    public void smoothClose() {
        smoothScrollTo(0);
    }

    /** Hides the menu at once. */
    public void quickClose() {
        // The animation is stopped first; otherwise computeScroll would keep scrolling the row
        // back toward the old target.
        scroller.forceFinished(true);
        scrollTo(0, 0);
    }
}
