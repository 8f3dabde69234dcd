// Stand-in for ViewPagerDotsIndicator's DotsIndicator: one dot per page, the current one highlighted.
package com.tbuonomo.viewpagerdotsindicator;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class DotsIndicator extends LinearLayout {
    public DotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        removeAllViews();
        // Dot size and colours are fixed here; the library reads them from the view's attributes.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        for (int k = 0; k < count; k++) {
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            addView(new View(getContext()), params);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(viewPager.getCurrentItem());
    }

    protected void select(int position) {
        for (int k = 0; k < getChildCount(); k++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(k == position ? 0xFFFFFFFF : 0x66FFFFFF);
            getChildAt(k).setBackground(dot);
        }
    }
}
