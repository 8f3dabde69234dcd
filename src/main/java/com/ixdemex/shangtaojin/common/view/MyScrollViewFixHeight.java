/*
 * ScrollView whose height follows its first child's height but is capped at 200dp.
 */
package com.ixdemex.shangtaojin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.ixdemex.shangtaojin.common.utils.DimensionUtils;

/**
 * 带有最大高度限制的scrollview
 */
public class MyScrollViewFixHeight extends ScrollView {
    /**
     * Static, so all instances share one cap. Each constructor overwrites it with 200dp in pixels,
     * so 300 applies only before the first instance is built.
     */
    private static int maxHeight = 300;

    public MyScrollViewFixHeight(Context context) {
        super(context);
        maxHeight = DimensionUtils.dpToPx(200);
    }

    public MyScrollViewFixHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxHeight = DimensionUtils.dpToPx(200);
    }

    public MyScrollViewFixHeight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxHeight = DimensionUtils.dpToPx(200);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View view = getChildAt(0);
        // The first child is measured again with the incoming specs, and the height is the smaller
        // of the child's and the cap. For example, a 800px child at density 2 gets min(800, 400) =
        // 400. The view needs a child at index 0, and its width is taken from that child.
        view.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(view.getMeasuredWidth(), Math.min(view.getMeasuredHeight(), maxHeight));
    }
}
