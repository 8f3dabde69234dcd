/*
 * Shows one tab of the user's task list, with paging, pull-to-refresh and per-row actions. The
 * host sets tabType through setTab or switchTab. switchTab, onResume and both event handlers call
 * autoRefresh, whose listener resets pageIndex to 1 before loadRewardList, and load-more reuses
 * the pageIndex that the last page advanced. Row actions arrive through MyTaskAdapter's listener
 * and lead to confirmation dialogs, other screens, or TaskApi calls that edit rewardList in place.
 * On the no-submit, no-pass and appeal tabs, a TickTimer started in onResume and stopped in
 * onPause counts each row's leftTime down and removes or redraws rows that reach zero.
 */
package com.ixdemex.shangtaojin.mine.mytask;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.ixdemex.shangtaojin.MainTabActivity;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseFragment;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.ConfigPrefs;
import com.ixdemex.shangtaojin.common.utils.LoadingDialogUtils;
import com.ixdemex.shangtaojin.common.utils.TickTimer;
import com.ixdemex.shangtaojin.common.utils.ToastUtils;
import com.ixdemex.shangtaojin.common.utils.eventbus.AppealEvent;
import com.ixdemex.shangtaojin.common.utils.eventbus.RemoveTaskEvent;
import com.ixdemex.shangtaojin.common.view.dialog.TwoButtonDialog;
import com.ixdemex.shangtaojin.mine.mytask.adapter.MyTaskAdapter;
import com.ixdemex.shangtaojin.mine.myreward.entity.RewardInfo;
import com.ixdemex.shangtaojin.taskhall.TaskDetailActivity;
import com.ixdemex.shangtaojin.taskhall.data.TaskApi;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 我的任务列表框
 */
public class MyTaskListFragment extends BaseFragment {
    /** SmartRefreshLayout */
    private SmartRefreshLayout refreshLayout;
    /** RecyclerView */
    private RecyclerView recyclerView;

    /** tab类型 */
    private String tabType;

    /**
     * Shares rewardList with this fragment, so every edit to the list must be followed by a notify
     * call.
     */
    private MyTaskAdapter adapter;
    /**
     * Edited in place by loading, removal and the countdown; never reassigned.
     */
    private List<RewardInfo> rewardList = new ArrayList<>();
    /**
     * Next page to request. It starts at 1, goes up only when a page returns rows, and is reset to
     * 1 on refresh.
     */
    private int pageIndex = 1;

    /**
     * Created in initView, stopped in onPause and onDestroy, and restarted in onResume only while
     * stopped.
     */
    private TickTimer countDownHelper;

    /**
     * Hint banner shown only on the no-pass tab, until the user dismisses it; the dismissal is
     * stored in ConfigPrefs.
     */
    private View tipsLayout;
    private ImageView dismissIv;


    @Override
    public int getLayoutId() {
        return R.layout.my_task_list_fragment;
    }

    @Override
    public void initView() {
        // Guarded because a second initView on the same instance would otherwise register twice,
        // which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Any earlier timer is stopped before it is replaced, so its listener no longer ticks
        // against this list.
        if (countDownHelper != null) {
            countDownHelper.stop();
        }
        countDownHelper = new TickTimer();

        tipsLayout = findView(R.id.tips_layout);
        dismissIv = findView(R.id.dismiss_iv);

        refreshLayout = findView(R.id.refresh_layout);
        recyclerView = findView(R.id.recycler_view);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        // Auto load-more requests the next page when the list is scrolled to its end, using the
        // current pageIndex.
        refreshLayout.setEnableAutoLoadMore(true);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void initData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MyTaskAdapter(getActivity(), rewardList);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh restarts at page 1 and clears the no-more-data state so load-more
                // works again.
                pageIndex = 1;
                refreshLayout.resetNoMoreData();
                loadRewardList(tabType);
            }
        });

        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadRewardList(tabType);
            }
        });

        setOnRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no rows and no empty view reported as showing, the button opens the main
                // tab screen at index 0 and closes the host activity; otherwise it reloads the
                // current tab.
                if (rewardList.isEmpty() && !isEmptyShowing()) {
                    MainTabActivity.start(getActivity(), 0);
                    getActivity().finish();
                } else {
                    switchTab(tabType);
                }
            }
        });

        if (TAB_ID.TAB_NO_PASS.equals(tabType)) {
            // A stored flag of 0, the default, shows the hint; dismissIv stores 1, which hides it
            // on later loads.
            tipsLayout.setVisibility(ConfigPrefs.getInt("my_task_tips_hide", 0) == 0 ? View.VISIBLE : View.GONE);
        } else {
            tipsLayout.setVisibility(View.GONE);
        }

        dismissIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsLayout.setVisibility(View.GONE);
                ConfigPrefs.putInt("my_task_tips_hide", 1);
            }
        });

        adapter.setOnTaskActionListener(new MyTaskAdapter.OnTaskActionListener() {

            @Override
            public void onRemove(int position, RewardInfo rewardInfo) {
                /*
                 * 移除任务
                 */
                TwoButtonDialog.show(getActivity(), "确定移除该任务？", "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Operation 1 removes the task and 2 cancels it; the same call serves
                        // both, and only the toast text differs.
                        removeOrCancelTask(position, 1, rewardInfo);
                    }
                }, null);
            }

            @Override
            public void onViewAppeal(int position, RewardInfo rewardInfo) {
                /*
                 * 申述记录
                 */
                AppealListActivity.start(getActivity(), rewardInfo.getWorkId(), 0);
            }

            @Override
            public void onReclaim(int position, RewardInfo rewardInfo) {
                /*
                 * 重新申领
                 */
                claimReward(rewardInfo);
            }

            @Override
            public void onComplain(int position, RewardInfo rewardInfo) {
                /*
                 * 申述
                 */
                AppealActivity.start(getActivity(), rewardInfo.getWorkId(), 0);
            }

            @Override
            public void onItemClick(int position, RewardInfo rewardInfo) {
                /*
                 * 跳转任务详情
                 */
                TaskDetailActivity.launchWithWorkId(getActivity(), rewardInfo.getWorkId());
            }

            @Override
            public void onCancel(int position, RewardInfo rewardInfo) {
                /*
                 * 撤销任务
                 */
                TwoButtonDialog.show(getActivity(), "取消任务将无法获得佣金，确定取消？", "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeOrCancelTask(position, 2, rewardInfo);
                    }
                }, null);
            }
        });
    }

    @Override
    public boolean shouldRecreateView() {
        return true;
    }

    /**
     * 切换tab类型
     */
    public void switchTab(String tabType) {
        this.tabType = tabType;
        refreshLayout.autoRefresh();
    }

    /**
     * 设置tab类型
     */
    public void setTab(String tabType) {
        this.tabType = tabType;
    }

    /**
     * 加载任务列表
     */
    private void loadRewardList(String tabType) {
        TaskApi taskApi = new TaskApi();
        taskApi.getWorkList(pageIndex, tabType, new ResultCallback<String>() {

            @Override
            public void onSuccess(String response) {
                refreshLayout.finishRefresh();
                if (pageIndex == 1) {
                    // Cleared before the success check, so a non-success response for page 1 also
                    // empties the list.
                    rewardList.clear();
                }

                if (ResponseParser.isSuccess(response)) {
                    JSONObject data = ResponseParser.parseObject(response);
                    List<RewardInfo> rewardInfos = ResponseParser.parseList(data.optString("worklist"), new TypeToken<List<RewardInfo>>() {}.getType());

                    // An empty page 1 is not flagged as no-more-data, so load-more stays enabled.
                    if (rewardInfos != null && rewardInfos.size() > 0) {
                        pageIndex++;
                        rewardList.addAll(rewardInfos);
                    } else if (pageIndex > 1) {
                        showToast("没有更多数据了");
                        /*
                         * 设置refreshLayout状态
                         */
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    showMessageToast(response);
                }

                adapter.notifyDataSetChanged();
                if (rewardList.size() == 0) {
                    showEmptyMessage("暂无任务记录");
                    setRefreshText("去做任务");
                } else {
                    hideEmptyView();
                }

                // Called on every successful response, whether the trigger was a refresh or a
                // load-more.
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onFailure(Throwable e, boolean isOnCallback) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                // A failed request keeps existing rows; the exception state is shown only when
                // there is nothing to display.
                if (rewardList.size() == 0) {
                    showExceptionState(e);
                } else {
                    hideEmptyView();
                }
            }
        });
    }

    /**
     *
     * @param position 位置
     * @param operation 操作,1:移除 2:取消
     */
    private void removeOrCancelTask(final int position, final int operation, final RewardInfo rewardInfo) {
        LoadingDialogUtils.showLoading(getActivity());
        TaskApi taskApi = new TaskApi();
        //type:1 移除 2 取消
        taskApi.deleteWork(rewardInfo.getWorkId(), operation, new ResultCallback<String>() {

            @Override
            public void onSuccess(String response) {
                LoadingDialogUtils.dismissLoading();
                if (ResponseParser.isSuccess(response)) {
                    showToast(operation == 1 ? "任务移除" : "任务取消");
                    // Removed by object identity, while the adapter is notified at the position it
                    // reported.
                    rewardList.remove(rewardInfo);
                    adapter.notifyItemRemoved(position);
                    //更新tab数据
                    adapter.notifyItemChanged(0, rewardList.size());
                    if (rewardList.size() == 0) {
                        showEmptyMessage("暂无任务记录");
                        setRefreshText("去做任务");
                    }
                } else {
                    ToastUtils.showToast(ResponseParser.getErrorMessage(response));
                }
            }

            @Override
            public void onFailure(Throwable e, boolean isOnCallback) {
                // A failed request only closes the loading dialog; the list and the screen stay
                // unchanged.
                LoadingDialogUtils.dismissLoading();
            }
        });
    }

    /**
     * 重新申领
     */
    private void claimReward(final RewardInfo rewardInfo) {
        LoadingDialogUtils.showLoading(getActivity());
        TaskApi taskApi = new TaskApi();
        // Enrolls again by mission id and, on success, opens the task detail for that mission.
        taskApi.enrollMission(rewardInfo.getMissionId(), new ResultCallback<String>() {

            @Override
            public void onSuccess(String response) {
                LoadingDialogUtils.dismissLoading();
                if (ResponseParser.isSuccess(response)) {
                    TaskDetailActivity.launchWithMissionId(getActivity(), rewardInfo.getMissionId());
                    showToast("领取成功，去完成任务吧");
                } else {
                    showMessageToast(response);
                }
            }

            @Override
            public void onFailure(Throwable e, boolean isOnCallback) {
                LoadingDialogUtils.dismissLoading();
                showExceptionToast(e);
            }
        });
    }

    /**
     * 倒计时处理已失效任务
     */
    private void tickLeftTimes() {
        // Each tick subtracts 1 from every row's leftTime. Rows still above zero are redrawn, and
        // a row that hits exactly 0 is removed on the no-submit tab or causes a full redraw on the
        // other two tabs. Rows already below zero keep counting down, but nothing else happens to
        // them. Example: rows at 2 and 1 become 1, which is redrawn, and 0, which is removed on
        // the no-submit tab.
        if (TAB_ID.TAB_NO_SUBMIT.equals(tabType)
                || TAB_ID.TAB_NO_PASS.equals(tabType)
                || TAB_ID.TAB_APPEAL.equals(tabType)) {
            //启动倒计时
            countDownHelper.start(getActivity(), false, new TickTimer.TickListener() {

                @Override
                public void onTick(int seconds) {
                    for (int i = 0; i < rewardList.size(); i++) {
                        RewardInfo rewardInfo = rewardList.get(i);
                        long leftSecond = rewardInfo.getLeftTime() - 1;
                        rewardInfo.setLeftTime(leftSecond);

                        if (leftSecond > 0) {
                            /*
                             * 还有剩余时间,则更新ui
                             */
                            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE || !recyclerView.isComputingLayout()) {
                                adapter.notifyItemChanged(i);
                            }
                        } else if (leftSecond == 0){
                            /*
                             * 时间已经用完,待提交的自动移除,申诉和不通过的更新状态
                             */
                            if (TAB_ID.TAB_NO_SUBMIT.equals(tabType)) {
                                rewardList.remove(i);
                                adapter.notifyItemRemoved(i);
                                // The next item has moved to i, so it is looked at next.
                                i--;
                                //更新tab数据
                                adapter.notifyItemChanged(0, rewardList.size());
                                if (rewardList.size() == 0) {
                                    showEmptyMessage("暂无任务记录");
                                    setRefreshText("去做任务");
                                }
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }

                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Wrapped so that a failure while unregistering or stopping is printed and super.onDestroy
        // still runs.
        try {
            EventBus.getDefault().unregister(this);
            if (countDownHelper != null) {
                countDownHelper.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppealEvent event) {
        // Only the no-pass tab reloads after an appeal changes.
        if (TAB_ID.TAB_NO_PASS.equals(tabType)) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ticks stop while the fragment is paused; onResume restarts them.
        countDownHelper.stop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveTaskEvent(RemoveTaskEvent removeTaskEvent) {
        if (TAB_ID.TAB_NO_PASS.equals(tabType)) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isStopped check keeps a second listener from starting; every resume then reloads
        // page 1.
        if (countDownHelper.isStopped()) {
            tickLeftTimes();
        }

        refreshLayout.autoRefresh();
    }
}
