/*
 * Shows one tab's bill list in a RecyclerView with pull-to-refresh and load-more. initView builds
 * the adapter over the orders list, and initData wires the list and refresh layout and starts an
 * automatic refresh. Each refresh or load-more calls loadOrders, which requests the current page
 * for the tab id and merges the result into orders. setTabInfo must be called before the first
 * load, because loadOrders reads the tab id from it.
 */
package com.ixdemex.shangtaojin.mine.order;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseFragment;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.mine.order.adapter.OrderAdapter;
import com.ixdemex.shangtaojin.mine.order.api.OrderApi;
import com.ixdemex.shangtaojin.mine.order.entity.OrderInfo;
import com.ixdemex.shangtaojin.mine.order.entity.OrderTabInfo;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    private OrderAdapter adapter;
    /**
     * The adapter holds this same list, and loadOrders changes it in place and then notifies the
     * adapter, so the field must not be replaced with a new list.
     */
    private List<OrderInfo> orders = new ArrayList<>();
    /**
     * Next page to request, starting at 1; a refresh resets it, and only a page that returns items
     * moves it on by one.
     */
    private int page = 1;
    private OrderTabInfo tabInfo;

    @Override
    public int getLayoutId() {
        return R.layout.order_list_fragment;
    }

    public void setTabInfo(OrderTabInfo tabInfo) {
        this.tabInfo = tabInfo;
    }

    /**
     * The pager detaches pages away from the current tab, which drops the load that initData
     * scheduled; rebuilding the view on return schedules it again.
     */
    @Override
    public boolean shouldRecreateView() {
        return true;
    }

    @Override
    public void initView() {
        recyclerView = findView(R.id.recycler_view);
        refreshLayout = findView(R.id.refresh_layout);

        adapter = new OrderAdapter(getContext(), orders);
    }

    @Override
    public void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
        // The refresh starts after a 200 ms delay, and the listener below is registered before the
        // delay ends, so this first refresh reaches onRefresh.
        refreshLayout.autoRefresh(200);

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clears a no-more-data state left by an earlier load-more, so paging can start
                // again after a refresh.
                refreshLayout.resetNoMoreData();
                page = 1;
                loadOrders();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadOrders();
            }
        });

        // The base class's retry action goes through the same automatic refresh, so page is reset
        // to 1 on retry as well.
        setOnRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshLayout.autoRefresh();
            }
        });
    }

    private void loadOrders() {
        new OrderApi().loadInventory(page, tabInfo.getTabid(), new ResultCallback<String>() {
            @Override
            public void onSuccess(String responseString) {
                refreshLayout.finishRefresh();

                // The list is cleared only for a page 1 response, so a refresh replaces it and a
                // load-more appends to it. This runs before the status check, so a refresh that
                // returns an error status still leaves the list empty.
                if (page == 1) {
                    orders.clear();
                }

                if (ResponseParser.isSuccess(responseString)) {
                    Type type = new TypeToken<List<OrderInfo>>() {}.getType();

                    JSONObject responseObj = ResponseParser.parseObject(responseString);
                    String orderList = responseObj.optString("billinfo");
                    List<OrderInfo> newOrders = ResponseParser.fromJson(orderList, type);
                    // Example: if page 2 returns five orders, they are appended and page becomes
                    // 3. If page 3 then returns none, page stays 3, a toast is shown and load-more
                    // stops. An empty first page shows no toast and falls through to the empty
                    // message below.
                    if (newOrders != null && newOrders.size() > 0) {
                        page++;
                        orders.addAll(newOrders);
                    } else {
                        if (page > 1) {
                            showToast("没有更多数据了");
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }
                } else {
                    showMessageToast(responseString);
                }

                adapter.notifyDataSetChanged();
                // The empty message depends only on the merged list, so it also shows after an
                // error status on page 1.
                if (orders.size() == 0) {
                    showEmptyMessage("暂无账单明细");
                } else {
                    hideEmptyView();
                }


                refreshLayout.finishLoadMore();
            }

            @Override
            public void onFailure(Throwable error, boolean isOnCallback) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                // A failed request keeps any orders already shown and shows the exception state
                // only when the list is empty.
                if (orders.size() == 0) {
                    showExceptionState(error);
                } else {
                    hideEmptyView();
                }

            }
        });
    }
}
