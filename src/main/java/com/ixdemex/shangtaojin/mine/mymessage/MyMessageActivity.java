/*
 * Lists the member's messages with pull-to-refresh and load-more paging. Both gestures and the
 * initial auto refresh go through loadMessages, which requests pageIndex, merges the result into
 * the list the adapter shares, then settles the refresh layout, the empty view and the adapter.
 * pageIndex is the only paging state: a refresh resets it to 1 and each non-empty page moves it
 * forward.
 */
package com.ixdemex.shangtaojin.mine.mymessage;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MyMessageActivity extends BaseSwipeBackActivity{

    public static void start(Context context){
        Intent intent = new Intent(context, MyMessageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The activity is started only when this login check returns true; the intent is handed to
        // the check as well.
        if (UserInfo.getUserInfo().isLoginWithDialog(intent, context)){
            context.startActivity(intent);
        }
    }

    private List<MessageInfo> messages = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MessageAdapter adapter;
    /**
     * Number of the next page to request, starting at 1. Example: after pages 1 and 2 arrive it is
     * 3, and an empty page 3 leaves it at 3.
     */
    private int pageIndex = 1;

    @Override
    public String getTitleText() {
        return "我的消息";
    }

    @Override
    public int getLayoutId() {
        return R.layout.my_message_activity;
    }

    @Override
    public void initView() {
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    public void initListeners() {
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableAutoLoadMore(true);
        adapter = new MessageAdapter(this, messages);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        //下拉刷新从第一页重新加载，上拉加载下一页
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Clears the no-more-data state so load-more works again after an earlier load
                // reached the end of the list.
                refreshlayout.resetNoMoreData();
                pageIndex = 1;
                loadMessages();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                loadMessages();
            }
        });
        setOnRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks routed through the base class's refresh listener start the same animated
                // refresh after 200 ms, so they end up in onRefresh.
                refreshLayout.autoRefresh(200);
            }
        });
        refreshLayout.autoRefresh(200);
    }

    private void loadMessages() {
        new MessageApi().fetchMessages(pageIndex, new ResultCallback<String>(){

            @Override
            public void onSuccess(String result) {
                if (ResponseParser.isSuccess(result)) {
                    JSONObject json = ResponseParser.parseJson(result);
                    List<MessageInfo> pageMessages = ResponseParser.fromJson(json.optString("list"), new TypeToken<List<MessageInfo>>() {}.getType());
                    // The old rows are cleared only when page 1 comes back successfully, so a
                    // failed refresh keeps what is already shown; if page 1 is empty the list ends
                    // empty and the empty message appears.
                    if (pageIndex == 1) {
                        messages.clear();
                    }
                    if (pageMessages != null && pageMessages.size() > 0) {
                        pageIndex += 1;
                        messages.addAll(pageMessages);
                    } else {
                        showToast("没有更多数据了");
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    showMessageToast(result);
                }

                // One callback serves both gestures, so both finishing calls are made whichever
                // gesture started the request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                if (messages.size() == 0) {
                    showEmptyMessage("暂无消息记录");
                } else {
                    hideEmptyView();
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                showExceptionToast(ex);
                // Rows already loaded stay visible on error; the exception state replaces the list
                // only when nothing has been loaded.
                if (messages.size() == 0) {
                    showExceptionState(ex);
                } else {
                    hideEmptyView();
                }
            }
        });
    }
}
