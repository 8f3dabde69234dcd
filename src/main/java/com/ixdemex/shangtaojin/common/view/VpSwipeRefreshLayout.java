/*
 * SwipeRefreshLayout that gives mostly horizontal drags to its child instead of starting a
 * pull-to-refresh, so a horizontally swiping child keeps those drags. The down position is
 * recorded, and once a move passes the touch slop horizontally, the rest of that gesture is left
 * uncaught.
 */
package com.ixdemex.shangtaojin.common.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

    private float downY, downX;
    private final int touchSlop;
    private boolean intercepting;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Touch slop is scaled for screen density and is the distance a move must exceed before it
        // counts as horizontal.
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // With no break, DOWN falls through to clear the flag, so each new gesture starts
                // undecided.
                downY = ev.getY();
                downX = ev.getX();
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                intercepting = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (intercepting) {
                    return false; // leave the horizontal move to the child
                }
                float ady = Math.abs(ev.getY() - downY);
                float adx = Math.abs(ev.getX() - downX);
                // For example, with a slop of 16, dx 30 and dy 10 count as horizontal and the
                // gesture is given up. dx 30 and dy 40 stay with the refresh logic.
                if (adx > touchSlop && adx > ady) {
                    intercepting = true;
                    return false; // leave the horizontal move to the child
                }
                break;
        }

        // Down, up, cancel and moves not yet judged horizontal go to the normal refresh
        // interception.
        return super.onInterceptTouchEvent(ev);
    }

}
