/*
 * Draws grid lines around the attached children of a RecyclerView, under the items, using the
 * theme's list divider drawable and, with the four-argument constructor, a solid colored rect
 * painted over it. onDraw runs the horizontal pass and then the vertical pass; both walk children
 * by their index in the parent and assume three items per row. The one-argument constructor leaves
 * the paint null, so only the drawable is drawn.
 */
package com.ixdemex.shangtaojin.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 *
 * RecyclerView绘制Item和Item之间的分隔线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * 分割线宽度
     */
    private int dividerWidth = 1;

    /**
     * 分割线画笔
     */
    private Paint dividerPaint;

    /**
     * 系统分割线的属性
     */
    public final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    /**
     * 系统分割线
     */
    private Drawable divider;

    /**
     * 间距
     */
    private int spacing;

    /**
     * 使用系统分割线
     */
    public DividerItemDecoration(Context context){
        // Reads the theme's listDivider drawable and recycles the TypedArray straight after, as
        // TypedArray requires.
        final TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
        divider = typedArray.getDrawable(0);
        typedArray.recycle();
    }


    public DividerItemDecoration (Context context, int dividerWidth, int dividerColor, int spacing) {
        // Chains to the one-argument constructor so the system drawable is still loaded; the
        // colored rect is drawn on top of it, not instead of it.
        this(context);
        this.dividerWidth = dividerWidth;
        this.dividerPaint = new Paint();
        this.dividerPaint.setColor(dividerColor);

        this.spacing = spacing;
    }


    /**
     * 绘制垂直分割线
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;

            //每三个Item中的第一个绘制左边的分割线
            if (i % 3 == 0) {
                // Children at index 0, 3, 6 and so on also get a strip along their left edge,
                // closing the left side of each row.
                final int left = child.getLeft();
                final int right = left + dividerWidth;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);

                if (dividerPaint != null) {
                    c.drawRect(left, top, right, bottom, dividerPaint);
                }
            }

            //绘制右边的分割线
            final int left = child.getRight() + params.rightMargin - dividerWidth;
            // Every child gets a strip dividerWidth wide ending at its right margin edge, e.g.
            // right 300, margin 0 and width 2 cover 298 to 300.
            final int right = left + dividerWidth;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);

            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }

        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts dividerWidth left of the left margin edge, so horizontal lines also
            // span the vertical line column.
            final int left = child.getLeft() - params.leftMargin - dividerWidth;
            final int right = child.getRight() + params.rightMargin;


            //前三个Item绘制顶部的分割线
            if ((i / 3) == 0) {
                // Only indices 0 to 2 draw a top line, since i / 3 is 0 just for them.
                final int top = child.getTop();
                final int bottom = top + dividerWidth;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);

                if (dividerPaint != null) {
                    c.drawRect(left, top, right, bottom, dividerPaint);
                }
            }


            //绘制底部的分割线
            final int top = child.getBottom() + params.bottomMargin;
            // Every child draws a bottom strip starting just below its bottom margin, e.g. bottom
            // 200, margin 4 and width 1 cover 204 to 205.
            final int bottom = top + dividerWidth;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Horizontal lines go first, so vertical lines are painted over them where they cross.
        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }
}
