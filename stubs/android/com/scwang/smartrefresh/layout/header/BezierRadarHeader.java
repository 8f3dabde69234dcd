// Stand-in for SmartRefreshLayout 1.x's built-in default header, which the served 2.x kernel leaves out (without a
// header its autoRefresh never refreshes): a plain header, made the layouts' default in AppContext.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

public class BezierRadarHeader extends SimpleComponent implements RefreshHeader {

    public BezierRadarHeader(Context context) {
        super(context, null, 0);
    }
}
