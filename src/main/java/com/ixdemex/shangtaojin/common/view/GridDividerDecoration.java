/*
 * getItemOffsets reserves the divider space and onDraw paints into it, so both must agree on which
 * sides get a line.
 */
package com.ixdemex.shangtaojin.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lines of the given width and colour between the cells of a grid: right of every column but the
 * last, below every row.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private int width;
    private int spanCount;
    private Paint paint = new Paint();

    public GridDividerDecoration(Context context, int width, int color, int spanCount) {
        this.width = width;
        this.spanCount = spanCount;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The column is worked out from the adapter position, which holds only while every item
        // takes one cell. With spanCount 3, position 5 is column 2, the last one, so it gets no
        // right gap.
        int column = parent.getChildAdapterPosition(view) % spanCount;
        outRect.set(0, 0, column == spanCount - 1 ? 0 : width, width);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The vertical strip also runs width below the child, filling the corner where a right
            // line meets a bottom line.
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + width, child.getBottom() + width, paint);
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + width, paint);
        }
    }
}
