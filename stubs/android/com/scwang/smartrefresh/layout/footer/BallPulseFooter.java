// Stand-in for SmartRefreshLayout 1.x's built-in default footer, which the served 2.x kernel leaves out (without a
// footer its load-more never loads): a plain footer, made the layouts' default in AppContext.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

public class BallPulseFooter extends SimpleComponent implements RefreshFooter {

    public BallPulseFooter(Context context) {
        super(context, null, 0);
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        return true;
    }
}
