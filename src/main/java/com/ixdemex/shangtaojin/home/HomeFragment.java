/*
 * Shows the home list: a pull-to-refresh RecyclerView whose rows are rebuilt from one task-loader
 * response on every refresh. initView binds the views, starts the first refresh and sends each
 * refresh through loadData. A scroll listener meanwhile reveals the title bar and status view once
 * the list has moved past a small threshold. initData gives the shared entries list to
 * HomeAdapter, and loadData clears and refills that same list in place before notifying the
 * adapter, so the list object is never replaced.
 */
package com.ixdemex.shangtaojin.home;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseFragment;
import com.ixdemex.shangtaojin.common.entity.Entry;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.AppContext;
import com.ixdemex.shangtaojin.common.utils.DimensionUtils;
import com.ixdemex.shangtaojin.common.view.ViewHelper;
import com.ixdemex.shangtaojin.home.adapter.HomeAdapter;
import com.ixdemex.shangtaojin.home.entity.BannerInfo;
import com.ixdemex.shangtaojin.home.entity.ChannelInfo;
import com.ixdemex.shangtaojin.home.entity.LineInfo;
import com.ixdemex.shangtaojin.home.entity.MainItemType;
import com.ixdemex.shangtaojin.home.entity.TaskInfo;
import com.ixdemex.shangtaojin.home.entity.TitleInfo;
import com.ixdemex.shangtaojin.home.tasks.TaskLoader;
import com.ixdemex.shangtaojin.taskhall.TaskIdCache;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private HomeAdapter adapter;
    /**
     * Backing list shared with HomeAdapter; rows are Entry objects, or subtypes such as LineInfo,
     * TitleInfo and TaskInfo, in the order loadData adds them.
     */
    private List<Entry> entries = new ArrayList<>();
    private RelativeLayout titleBarLayout;
    private TextView titleTv;
    private LinearLayoutManager layoutManager;
    private FrameLayout stickyContainerLayout;
    private View statusView;

    @Override
    public int getLayoutId() {
        return R.layout.main_fragment_layout;
    }

    @Override
    public void initView() {

        titleBarLayout = findView(R.id.title_bar_layout);
        titleTv = findView(R.id.title_tv);

        // 绑定控件
        recyclerView = findView(R.id.recycler_view);
        refreshLayout = findView(R.id.refresh_layout);
        stickyContainerLayout = findView(R.id.sticky_container_layout);
        statusView = findView(R.id.status_view);

        // 下拉刷新
        // 取消加载更多
        refreshLayout.setEnableLoadMore(false);
        // 启用下拉刷新
        refreshLayout.setEnableRefresh(true);

        // RecyclerView设置
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // 吸顶悬浮布局
        recyclerView.addItemDecoration(new me.a.a.a.b(stickyContainerLayout));

        ViewHelper.setHeightByScreen(getActivity(), rootView, R.id.status_view);

        int statusBarHeight = AppContext.getStatusBarHeight(getActivity());
        // 109dp converted to pixels, less the status bar height in pixels.
        stickyOffset = DimensionUtils.dpToPx(109) - statusBarHeight;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // dy is this step's pixel change, positive toward later rows, so the sum tracks
                // the net offset since setup; for example 30 down then 15 up leaves 15.
                scrollDistance += dy;
                Log.i("json", "scrollDistance =  " + scrollDistance);
                // At 20 pixels or less the list counts as at the top and both bars are hidden; 21
                // or more shows them.
                if (scrollDistance <= 20) {
                    titleBarLayout.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                } else {
                    titleBarLayout.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Starts the first load through the same refresh path a pull gesture uses.
        refreshLayout.autoRefresh();
        // 添加刷新回调
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The task id cache is asked to reload before loadData, whose success path reads
                // it to set each task's read flag.
                TaskIdCache.getInstance().loadTaskIds();
                loadData();
            }
        });

        setOnRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry clicks from the base fragment go through autoRefresh, so they show the
                // refresh header and reach onRefresh like a pull.
                refreshLayout.autoRefresh();
            }
        });
    }

    @Override
    public void initData() {
        // The adapter keeps a reference to entries; loadData only mutates that list, so
        // notifyDataSetChanged is enough to redraw.
        adapter = new HomeAdapter(getActivity(), entries);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Net vertical scroll in pixels, updated by the scroll listener and compared against 20.
     */
    private int scrollDistance = 0;
    private int stickyOffset;

    public void loadData() {
        new TaskLoader().loadDefaultTasks(new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Both finish calls end the header or footer animation on every success; load more
                // is disabled, so finishRefresh is the one with a visible effect.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (ResponseParser.isSuccess(response)) {
                    hideEmptyView();
                    // Old rows are dropped only after a successful response; on failure entries
                    // keeps the previous rows.
                    entries.clear();
                    JSONObject jsonObject = ResponseParser.toJsonObject(response);
                    // 1.广告
                    Type bannerType = new TypeToken<List<BannerInfo>>() {
                    }.getType();
                    // Each section is added only when it parses to a non-null, non-empty value, so
                    // missing sections leave no gap; for example 2 banners, no channels, a
                    // cutrule, no title and 3 tasks give 6 rows: banner, line, three tasks and
                    // see-more.
                    List<BannerInfo> banners = ResponseParser.parseList(jsonObject.optString("bannerlist"), bannerType);
                    if (banners != null && banners.size() > 0) {
                        Entry entry = new Entry();
                        entry.setItemType(MainItemType.BANNER);
                        entry.setDataList(banners);
                        entries.add(entry);
                    }
                    // 2 频道
                    Type channelType = new TypeToken<List<ChannelInfo>>() {
                    }.getType();
                    List<ChannelInfo> channels = ResponseParser.parseList(jsonObject.optString("channellist"), channelType);
                    if (channels != null && channels.size() > 0) {
                        Entry entry = new Entry();
                        entry.setItemType(MainItemType.CHANNEL);
                        entry.setDataList(channels);
                        entries.add(entry);
                    }
                    // 3 分割线
                    LineInfo lineInfo = ResponseParser.fromJson(jsonObject.optString("cutrule"), LineInfo.class);
                    if (lineInfo != null) {
                        // LineInfo and TitleInfo are added directly rather than wrapped, so they
                        // are themselves Entry subtypes.
                        entries.add(lineInfo);
                    }
                    // 4 标题
                    TitleInfo titleInfo = ResponseParser.fromJson(jsonObject.optString("titlelist"), TitleInfo.class);
                    if (titleInfo != null) {
                        entries.add(titleInfo);
                    }
                    // 5 任务列表
                    Type taskType = new TypeToken<List<TaskInfo>>() {
                    }.getType();
                    List<TaskInfo> tasks = ResponseParser.parseList(jsonObject.optString("tasklist"), taskType);
                    if (tasks != null && tasks.size() > 0) {
                        // Each task becomes its own row; the read flags set just below still reach
                        // these rows because the same objects sit in entries.
                        entries.addAll(tasks);
                        // 标记已读
                        for (TaskInfo task : tasks) {
                            // A task counts as read when its id is in TaskIdCache; otherwise its
                            // flag is set false.
                            boolean hasId = TaskIdCache.getInstance().hasTaskId(task.getId());
                            task.setRead(hasId);
                        }
                    }
                    // 6.查看更多
                    Entry seeMoreEntry = new Entry();
                    // The see-more row is appended on every successful load, even when no tasks
                    // came back.
                    seeMoreEntry.setItemType(MainItemType.SEE_MORE);
                    entries.add(seeMoreEntry);
                    adapter.notifyDataSetChanged();
                } else {
                    // Non-success response: empty view and a toast built from the raw response,
                    // with entries and the adapter left untouched.
                    showEmpty();
                    showMessageToast(response);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // Errors end the refresh the same way, then show the empty view and an exception
                // toast; the earlier rows stay in entries.
                showEmpty();
                showExceptionToast(throwable);
            }
        });
    }
}
