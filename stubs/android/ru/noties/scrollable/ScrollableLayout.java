// Stand-in for ScrollableLayout: a vertical layout whose header scrolls away before its last child (full height) scrolls.
package ru.noties.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

public class ScrollableLayout extends LinearLayout {
    private CanScrollVerticallyDelegate delegate;
    private OnFlingOverListener flingOverListener;
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private float lastY;
    private boolean dragging;

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new OverScroller(context);
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        this.delegate = delegate;
    }

    public void setOnFlingOverListener(OnFlingOverListener listener) {
        flingOverListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View last = getChildAt(getChildCount() - 1);
        if (last != null) {
            last.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    private int maxScroll() {
        View last = getChildAt(getChildCount() - 1);
        return last == null ? 0 : Math.max(0, last.getTop());
    }

    private boolean wantsDrag(float dy) {
        if (dy < 0) {
            return getScrollY() < maxScroll();
        }
        return getScrollY() > 0 && (delegate == null || !delegate.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
            dragging = false;
            scroller.forceFinished(true);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - lastY;
            dragging = Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop() && wantsDrag(dy);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            scrollTo(0, Math.max(0, Math.min(maxScroll(), (int) (getScrollY() - (ev.getY() - lastY)))));
            lastY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            velocityTracker.computeCurrentVelocity(1000);
            scroller.fling(0, getScrollY(), 0, (int) -velocityTracker.getYVelocity(), 0, 0, 0, Integer.MAX_VALUE);
            velocityTracker.recycle();
            velocityTracker = null;
            dragging = false;
            postInvalidateOnAnimation();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (scroller.getCurrY() >= maxScroll()) {
                scrollTo(0, maxScroll());
                if (flingOverListener != null) {
                    flingOverListener.onFlingOver(scroller.getFinalY() - maxScroll(), scroller.getDuration() - scroller.timePassed());
                }
                scroller.forceFinished(true);
            } else {
                scrollTo(0, Math.max(0, scroller.getCurrY()));
                postInvalidateOnAnimation();
            }
        }
    }
}
