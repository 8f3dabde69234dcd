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
import com.ixdemex.shangtaojin.mine.myreward.adapter.ReviewRecordAdapter;
import com.ixdemex.shangtaojin.mine.myreward.entity.AddInfo;
import com.ixdemex.shangtaojin.mine.publish.api.MissionApi;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 佣金审核记录：AddNumRecordActivity 的同一接口，types 为 2
 */
public class ReviewRecordActivity extends BaseSwipeBackActivity {
    private String missionId;
    private SmartRefreshLayout refreshLayout;
    private ReviewRecordAdapter adapter;
    private List<AddInfo> records = new ArrayList<>();
    private int pageIndex = 1;

    public static void start(Context context, String missionId) {
        Intent intent = new Intent(context, ReviewRecordActivity.class);
        intent.putExtra("missionId", missionId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.my_reward_add_num_record_activity;
    }

    @Override
    public String getTitleText() {
        return "佣金审核记录";
    }

    @Override
    public void initListeners() {
        missionId = getIntent().getStringExtra("missionId");
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new ReviewRecordAdapter(getActivity(), records);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                pageIndex = 1;
                loadRecords();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                loadRecords();
            }
        });
        setOnRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.autoRefresh();
            }
        });
        refreshLayout.autoRefresh();
    }

    private void loadRecords() {
        new MissionApi().loadAddInfos(missionId, 2, pageIndex, new ResultCallback<String>() {
            @Override
            public void onSuccess(String json) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (ResponseParser.isSuccess(json)) {
                    DataResult<List<AddInfo>> result = ResponseParser.fromJson(json, new TypeToken<DataResult<List<AddInfo>>>() {
                    }.getType());
                    if (pageIndex == 1) {
                        records.clear();
                    }
                    if (result == null || result.getData() == null || result.getData().size() <= 0) {
                        if (pageIndex > 1) {
                            showToast("没有更多数据了");
                        }
                    } else {
                        pageIndex++;
                        records.addAll(result.getData());
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    showMessageToast(json);
                }
                if (records.size() == 0) {
                    showEmptyMessage("没有记录");
                } else {
                    hideEmptyView();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean flag) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                showExceptionToast(throwable);
                if (records.size() == 0) {
                    showExceptionState(throwable);
                }
            }
        });
    }
}
