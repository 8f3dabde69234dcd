package com.ixdemex.shangtaojin.common.view.pictureviewer.animation;

import android.view.View;

/**
 * Sets a View's vertical scroll position, going through {@link TransformAnimation}
 * on platforms older than Honeycomb.
 */
public final class ScrollHelper {

    public static void scrollTo(View v, int y) {
        // Older platforms scroll through the view's TransformAnimation; newer ones set scrollY on
        // the view directly.
        if (TransformAnimation.legacyMode) {
            TransformAnimation.obtain(v).scrollTo(y);
        } else {
            DirectScroller.scrollVertically(v, y);
        }
    }

    private static final class DirectScroller {
        static void scrollVertically(View v, int distance) {
            v.setScrollY(distance);
        }
    }
}
