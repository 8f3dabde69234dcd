/*
 * Lists paged records for one mission, fetched with MissionApi.loadAddInfos using the mission id
 * from the launching intent. initListeners builds the list and wires the refresh layout.
 * Pull-to-refresh resets to page 1, load-more asks for the current pageIndex, and each non-empty
 * page advances pageIndex. records is the one list shared with the adapter, so it is changed in
 * place and the adapter is then notified. recordType and createAdapter are protected hooks, so a
 * subclass can request another record type and render it with its own adapter.
 */
package com.ixdemex.shangtaojin.mine.myreward;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.entity.DataResult;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.mine.myreward.adapter.AddInfoAdapter;
import com.ixdemex.shangtaojin.mine.publish.api.MissionApi;
import com.ixdemex.shangtaojin.mine.myreward.entity.AddInfo;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class AddNumRecordActivity extends BaseSwipeBackActivity {
    @Override
    public int getLayoutId() {
        return R.layout.my_reward_add_num_record_activity;
    }

    private String missionId;

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * The same instance is handed to the adapter. It must be cleared and filled, never reassigned,
     * or the adapter would keep showing the old list.
     */
    private List<AddInfo> records = new ArrayList<>();
    /**
     * The next page to request. It advances only after a page that holds data.
     */
    private int pageIndex = 1;

    public static void start(Context context, String missionId) {
        Intent intent = new Intent(context, AddNumRecordActivity.class);
        intent.putExtra("missionId", missionId);
        // FLAG_ACTIVITY_NEW_TASK lets start be called with a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListeners() {
        // initView is empty, so the id is read here, before any call to loadRecords can need it.
        missionId = getIntent().getStringExtra("missionId");

        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        adapter = createAdapter(records);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        // autoRefresh is called before the refresh listener below is set. Its 200 ms delay is what
        // lets that listener's onRefresh perform the first load.
        refreshLayout.autoRefresh(200);
        resetEmptyView();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Back to page 1, so the next page with data replaces records instead of appending
                // to them.
                pageIndex = 1;
                loadRecords();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadRecords();
            }
        });
        setOnRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the base screen goes through refreshLayout.autoRefresh() rather than calling
                // loadRecords directly.
                refreshLayout.autoRefresh();
            }
        });
    }

    private void loadRecords() {
        new MissionApi().loadAddInfos(missionId, recordType(), pageIndex, new ResultCallback<String>() {
            @Override
            public void onSuccess(String json) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (ResponseParser.isSuccess(json)) {
                    DataResult<List<AddInfo>> result = ResponseParser.fromJson(json, new TypeToken<DataResult<List<AddInfo>>>() {
                    }.getType());
                    // On an empty page nothing changes: records stays as it was and pageIndex
                    // stays put, so the next load-more asks for the same page again.
                    if (result == null || result.getData() == null || result.getData().size() <= 0) {
                        showToast("没有更多数据了");
                    } else {
                        // Trace: a refresh sets pageIndex to 1. If 10 items come back, records is
                        // cleared and filled, and pageIndex becomes 2, so load-more then requests
                        // page 2.
                        if (pageIndex == 1) {
                            records.clear();
                        }
                        pageIndex++;
                        records.addAll(result.getData());
                    }
                    // Runs only for a success response. A failed response leaves the list and the
                    // adapter untouched.
                    adapter.notifyDataSetChanged();
                }
                // The empty state is decided from records after both success and failure
                // responses.
                if (records.size() == 0) {
                    showEmptyMessage("没有记录");
                } else {
                    hideEmptyView();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // pageIndex and records are left as they were, so a retry asks for the same page
                // again.
                showExceptionToast(throwable);

                if (records.size() == 0) {
                    showEmptyMessage("没有记录");
                } else {
                    hideEmptyView();
                }
            }
        });
    }

    @Override
    public String getTitleText() {
        return "增加数量记录";
    }

    /** The records' type on mission/addrecord: 1 places added. */
    protected int recordType() {
        return 1;
    }

    /**
     * The adapter receives the shared records list. Any override must render from that same list,
     * because loadRecords changes it and only calls notifyDataSetChanged.
     */
    protected RecyclerView.Adapter createAdapter(List<AddInfo> records) {
        return new AddInfoAdapter(getActivity(), records);
    }
}
