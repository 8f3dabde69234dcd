/*
 * Shows one category's tasks as a paged list that loads more rows when the end is reached. refresh
 * goes back to page 1 and calls loadData. loadData asks TaskApi for a page with the category and
 * sort type, marks each task read when TaskIdCache knows its mission id, passes the rows to
 * AdManager and adds an empty placeholder when no rows remain. A refresh runs on data setup, on an
 * item click, on a sort change through applySortType, and on apply, submit or cancel events from
 * EventBus.
 */
package com.ixdemex.shangtaojin.taskhall;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseFragment;
import com.ixdemex.shangtaojin.common.entity.Entry;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.LoadingDialogUtils;
import com.ixdemex.shangtaojin.common.utils.thirdadsdk.AdManager;
import com.ixdemex.shangtaojin.common.utils.eventbus.ApplyEvent;
import com.ixdemex.shangtaojin.common.utils.eventbus.SubmitTaskEvent;
import com.ixdemex.shangtaojin.common.utils.eventbus.TaskCancelEvent;
import com.ixdemex.shangtaojin.mine.myreward.entity.RewardInfo;
import com.ixdemex.shangtaojin.taskhall.adapter.EntryAdapter;
import com.ixdemex.shangtaojin.taskhall.data.TaskApi;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import ru.noties.scrollable.i;

public class TaskListFragment extends BaseFragment implements ru.noties.scrollable.a_2, i {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private List<Entry> entries = new ArrayList<>();
    private EntryAdapter listAdapter;
    private int pageIndex = 1;
    /**
     * Sent as "0" when setCategoryId was not called before loading.
     */
    private String categoryId = "0";
    /**
     * Stays null until a sort is set, and is passed as it stands to each request and to AdManager.
     */
    private String sortType;
    private Handler handler = new Handler();

    @Override
    public int getLayoutId() {
        return R.layout.task_list_fragment;
    }

    /**
     * Scrolls the list vertically by pixelsY (upward when negative) using RecyclerView's smooth
     * scroll.
     */
    @Override
    public void a(int pixelsY, long duration) {
        if (recyclerView != null) {
            recyclerView.smoothScrollBy(0, pixelsY);
        }
    }

    @Override
    public boolean a(int direction) {
        // Following RecyclerView, a negative direction asks whether the list can still scroll up
        // and a positive one whether it can scroll down. Returns false before the view exists.
        return recyclerView != null && recyclerView.canScrollVertically(direction);
    }

    @Override
    public void b(int position) {
    }

    @Override
    public void initView() {
        refreshLayout = findView(R.id.refresh_layout);
        recyclerView = findView(R.id.recycler_view);
        // The isRegistered check avoids a second registration, which EventBus rejects with an
        // exception, if initView runs again for a recreated view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void initData() {
        refreshLayout.setEnableLoadMore(true);
        // Pull-to-refresh is off, so only load-more at the bottom fetches further pages, and it
        // fires automatically when the end is reached.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                loadData();
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        listAdapter = new EntryAdapter(getActivity(), entries);
        recyclerView.setAdapter(listAdapter);
        listAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });
        refresh();
    }

    @Override
    public boolean shouldRecreateView() {
        return true;
    }

    public void setCategoryId(String id) {
        this.categoryId = id;
    }

    public void refresh() {
        // Before initView the layout is null, so a refresh requested that early does nothing.
        // Loading then waits for initData.
        if (refreshLayout == null) {
            return;
        }
        try {
            // Read ids are reloaded first so the pages fetched next are marked against the current
            // list. pageIndex and the no-more-data flag are reset so that load-more works again
            // after the end was reached.
            TaskIdCache.getInstance().loadTaskIds();
            pageIndex = 1;
            refreshLayout.resetNoMoreData();
            loadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the sort without reloading, unlike applySortType.
     */
    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public void scrollToTop() {
        try {
            if (recyclerView != null) {
                // Waits 300 ms, then closes any open header or footer and jumps to the first row.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.closeHeaderOrFooter();
                        recyclerView.scrollToPosition(0);
                    }
                }, 300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applySortType(final String type) {
        this.sortType = type;
        refresh();
    }

    private void loadData() {
        // The page this request asks for, so that a response is placed by its own page even when
        // a refresh has started another request in between.
        final int page = pageIndex;
        new TaskApi().getMissionLobby(page, categoryId, sortType, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                refreshLayout.finishRefresh();
                LoadingDialogUtils.dismissLoading();
                if (ResponseParser.isSuccess(result)) {
                    JSONObject json = ResponseParser.getJson(result);
                    String questlist = json.optString("questlist");
                    List<RewardInfo> lobbyList = ResponseParser.fromJson(questlist,
                            new TypeToken<List<RewardInfo>>() {
                            }.getType());
                    // A first page replaces all rows, including an earlier placeholder, and later
                    // pages append. Example: page 1 returns 10 tasks, so pageIndex becomes 2; an
                    // empty page 2 then turns load-more off and shows the no-more-data toast.
                    if (page == 1) {
                        entries.clear();
                    }
                    if (lobbyList != null && lobbyList.size() > 0) {
                        pageIndex = page + 1;
                        for (RewardInfo info : lobbyList) {
                            boolean hasThisTaskId = TaskIdCache.getInstance().hasTaskId(info
                                    .getMissionId());
                            info.setRead(hasThisTaskId);
                        }
                        entries.addAll(lobbyList);
                    } else if (page > 1) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                        showToast("没有更多数据了");
                    }
                } else {
                    showErrorToast(result);
                }
                // Runs after both success and error codes, on the rows as they stand now.
                AdManager.getInstance().insertAds(sortType, entries);
                // The placeholder of ITEM_TYPE_EMPTY gives the adapter a row to show when the list
                // is empty.
                if (entries.size() == 0) { // 未加载到数据
                    RewardInfo info = new RewardInfo();
                    info.setItemType(RewardInfo.ITEM_TYPE_EMPTY);
                    entries.add(info);
                }
                listAdapter.notifyDataSetChanged();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable t, boolean isOnCallback) {
                // Both refresh and load-more are finished, since either one may have started this
                // request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                LoadingDialogUtils.dismissLoading();
                showExceptionToast(t);
                if (entries.size() == 0) { // 未加载到数据
                    RewardInfo info = new RewardInfo();
                    info.setItemType(RewardInfo.ITEM_TYPE_EMPTY);
                    entries.add(info);
                }
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initView so that events stop reaching a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Each of the three events reloads from page 1 and is delivered on the main thread, since the
     * handler touches the list and its views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ApplyEvent event) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SubmitTaskEvent event) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TaskCancelEvent event) {
        refresh();
    }
}
