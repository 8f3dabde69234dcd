/*
 * Shows an exchange screen whose pull-to-refresh starts by itself and ends after a fixed delay
 * without loading anything. Tapping the Alipay row routes a web page, with the user's parameters
 * appended, through SchemeRouter.
 */
package com.ixdemex.shangtaojin.mine.exchange;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.http.UrlBuilder;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class ExchangeCenterActivity extends BaseSwipeBackActivity {

    private SmartRefreshLayout refreshLayout;
    private View alipayLayout;

    @Override
    public int getLayoutId() {
        return R.layout.exchange_center_activity;
    }

    @Override
    public void initView() {
        refreshLayout = findViewById(R.id.refresh_layout);
        alipayLayout = findViewById(R.id.alipay_layout);

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        // Starts a refresh after 100 ms; it is handled by the listener registered below.
        refreshLayout.autoRefresh(100);

        // 下拉刷新两秒后直接结束
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override public void onRefresh(@NonNull final RefreshLayout refreshLayout) {
                // new Handler() uses the calling thread's Looper, so finishRefresh runs 2000 ms
                // later on that thread.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 2000);
            }
        });


        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The relative page path, query included, goes through UrlBuilder.appendUserParams
                // before SchemeRouter.handleUrl opens it with this activity.
                SchemeRouter.handleUrl(
                        getActivity(),
                        UrlBuilder.appendUserParams("testfile/shangtao/02cash_zfb.html?hasHideTitleBar=1&needLogin=1")
                );
            }
        });
    }

}
