// Stand-in for ViewPagerDotsIndicator's WormDotsIndicator: dots whose current one is drawn stretched.
package com.tbuonomo.viewpagerdotsindicator;

import android.content.Context;
import android.util.AttributeSet;

public class WormDotsIndicator extends DotsIndicator {
    public WormDotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void select(int position) {
        super.select(position);
        for (int k = 0; k < getChildCount(); k++) {
            LayoutParams params = (LayoutParams) getChildAt(k).getLayoutParams();
            // No worm animation, unlike the library: the current dot just widens.
            params.width = params.height * (k == position ? 2 : 1);
            getChildAt(k).setLayoutParams(params);
        }
    }
}
