/*
 * onInterceptTouchEvent records where a gesture starts and takes it over once a single finger has
 * moved vertically past the touch slop while no child image is zoomed. onTouchEvent then turns
 * each move into offsetY, moves the content through ScrollHelper and reports the offset, so the
 * host can fade its background. downY is set only in onInterceptTouchEvent, and offsetY lasts
 * across events until release.
 */
package com.ixdemex.shangtaojin.common.view.pictureviewer.helper;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.ixdemex.shangtaojin.common.view.pictureviewer.animation.ScrollHelper;

/**
 * Drag-to-close container: a vertical drag on an unzoomed image (a direct child) moves it and
 * reports the offset; let go beyond a fifth of the height closes the activity, else it returns.
 */
public class FingerDragHelper extends FrameLayout {

    public interface AlphaChangeListener {
        /**
         * offset is signed: positive when dragged down, negative when dragged up, and 0 once the
         * view springs back.
         */
        void onAlphaChange(MotionEvent event, float offset);
    }

    private AlphaChangeListener alphaChangeListener;
    /**
     * The smallest move, in pixels, that counts as a drag rather than a tap.
     */
    private final int touchSlop;
    private float downY;
    private float offsetY;

    public FingerDragHelper(Context context) {
        this(context, null);
    }

    public FingerDragHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnAlphaChangeListener(AlphaChangeListener listener) {
        this.alphaChangeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && ev.getPointerCount() == 1
                && !imageZoomedIn() && Math.abs(ev.getRawY() - downY) > touchSlop) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // A finger going down at 400 and moving to 700 gives 300, and ScrollHelper is then
                // given -300.
                offsetY = ev.getRawY() - downY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With a height of 2000 the threshold is 400, so an offset of 450 closes the
                // activity while 300 springs back. Outside an activity the view always springs
                // back.
                if (Math.abs(offsetY) > getHeight() / 5f && getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                    return true;
                }
                offsetY = 0;
                break;
            default:
                // Other actions are consumed without moving, including pointer down and up, whose
                // getAction value carries a pointer index.
                return true;
        }
        ScrollHelper.scrollTo(this, (int) -offsetY);
        if (alphaChangeListener != null) {
            alphaChangeListener.onAlphaChange(ev, offsetY);
        }
        return true;
    }

    private boolean imageZoomedIn() {
        // Only direct children are checked.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SubsamplingScaleImageViewDragClose
                    && ((SubsamplingScaleImageViewDragClose) getChildAt(i)).isZoomedIn()) {
                return true;
            }
        }
        return false;
    }
}
