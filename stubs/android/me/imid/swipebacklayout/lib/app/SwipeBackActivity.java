// Stand-in for SwipeBackLayout's SwipeBackActivity: an AppCompatActivity closed by a swipe from its left edge.
package me.imid.swipebacklayout.lib.app;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class SwipeBackActivity extends AppCompatActivity {
    private boolean swipeBackEnable = true;
    private boolean fromEdge;
    private boolean dragging;
    private float downX;

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    public void setSwipeBackEnabled(boolean enable) {
        setSwipeBackEnable(enable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = findViewById(android.R.id.content);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            fromEdge = swipeBackEnable && ev.getX() < 20 * getResources().getDisplayMetrics().density;
            dragging = false;
            downX = ev.getX();
        }
        float dx = Math.max(0, ev.getX() - downX);
        if (fromEdge && !dragging && action == MotionEvent.ACTION_MOVE && dx > ViewConfiguration.get(this).getScaledTouchSlop()) {
            dragging = true;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        if (!dragging) {
            return super.dispatchTouchEvent(ev);
        }
        content.setTranslationX(dx);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            content.setTranslationX(0);
            // Past a third of the width the activity simply finishes. SwipeBackLayout first slides
            // the page off screen and lets callers set this threshold, which is 0.3 by default.
            if (action == MotionEvent.ACTION_UP && dx > content.getWidth() / 3f) {
                finish();
            }
        }
        return true;
    }
}
