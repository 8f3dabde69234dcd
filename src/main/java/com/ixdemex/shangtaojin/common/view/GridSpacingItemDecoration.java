package com.ixdemex.shangtaojin.common.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    /**
     * constructor
     * @param spanCount the number of columns 分列数
     * @param spacing the spacing between grid item 分列间隔
     * @param includeEdge whether the item has spacing to edge 分列是否距离边框
     */
    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    /**
     * Without edges, spacing 30 and 3 columns give lefts 0, 10, 20 and rights 20, 10, 0. Outer
     * columns touch the parent and each inner gap is 30.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //当前元素在第几列
        int position = parent.getChildAdapterPosition(view); // item position
        // Every item is taken to fill one span. spanCount must be positive, because 0 throws
        // ArithmeticException here.
        int column = position % spanCount;  // item column

        // With edges, spacing 30 and 3 columns give lefts 30, 20, 10 and rights 10, 20, 30. Every
        // gap, outer ones included, is 30, and each column loses 40 in width.
        if (includeEdge) {
            //当有边距时，left = spacing - column * spacing / spanCount;
            //column从0开始，1代表第二列

            //第一列公式为：spacing - 0 * spacing / spanCount = spacing
            //第二列公式为：spacing - 1 * spacing / spanCount = spacing - spacing / spanCount
            //即spacing 和 spacing - spacing / spanCount

            //right = (column + 1) * spacing / spanCount;
            //第一列公式为 right = (0 + 1) * spacing / spanCount = spacing / spanCount
            //第二列公式为 right = (1 + 1) * spacing / spanCount = spacing * 2 / spanCount

            //每行的第一个元素左边距离：spacing - column * spacing / spanCount; 第一个元素的左边与parent相距spacing，
            //且后面每一个元素的值都在上一个元素的基础上减小spacing / spanCount
            //这里使用int整数运算
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            //row方向，只有第一行才有top属性，其它行没有top属性
            if (position < spanCount) {
                outRect.top = spacing;  // item top
            }

            outRect.bottom = spacing;  // item bottom

        } else {
            //第一个元素距离父布局的左距离为0
            //left = column * spacing / spanCount
            outRect.left = column * spacing / spanCount;
            //right = spacing - (column + 1) * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            //除第一行外设置top属性
            if (position >= spanCount) {
                // Only rows after the first get a gap, and it is on top. Bottom is never set in
                // this branch.
                outRect.top = spacing; // item top
            }
        }
    }

}
