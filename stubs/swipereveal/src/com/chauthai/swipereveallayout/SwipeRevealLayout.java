// Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout:swipe-reveal-layout), which no registry serves here.
// Only the members the app calls, and the drag that its rows need.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A row of two children: the first (the back one, at the right edge) is revealed when the user
 * drags the second (the front one) to the left. Let go past half of the back child's width, the
 * row stays open; otherwise it closes.
 */
public class SwipeRevealLayout extends ViewGroup {

    private final int touchSlop;

    /** How far the front child is moved to the left: 0 closed, the back child's width open. */
    private int dragOffset;
    private float downX;
    private int downOffset;
    private boolean dragging;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Covers the back child again. */
    public void close(boolean animation) {
        // The animation flag is ignored and the front child jumps straight back, unlike
        // SwipeRevealLayout, which animates the close when the flag is true.
        moveTo(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        // Both children take the row's height, so the back one fills what the front one uncovers.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getLayoutParams().width == LayoutParams.MATCH_PARENT ? getMeasuredWidth() : child.getMeasuredWidth();
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        if (getChildCount() > 1) {
            View back = getChildAt(0);
            back.layout(width - back.getMeasuredWidth(), 0, width, b - t);
        }
        View front = front();
        if (front != null) {
            front.layout(-dragOffset, 0, front.getMeasuredWidth() - dragOffset, b - t);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        track(event);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        return true;
    }

    /** Follows a horizontal drag; taps go to the children. */
    private void track(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downOffset = dragOffset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = downX - event.getX();
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    moveTo(Math.max(0, Math.min(backWidth(), downOffset + (int) dx)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    moveTo(dragOffset > backWidth() / 2 ? backWidth() : 0);
                }
                dragging = false;
                break;
            default:
                break;
        }
    }

    private void moveTo(int offset) {
        View front = front();
        if (front != null) {
            front.offsetLeftAndRight(dragOffset - offset);
        }
        dragOffset = offset;
    }

    private View front() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private int backWidth() {
        return getChildCount() > 1 ? getChildAt(0).getMeasuredWidth() : 0;
    }
}
