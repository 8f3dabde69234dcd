/*
 * Lists work submissions for one task, filtered by a status string and paged from
 * MissionApi.loadAuditReports. The reviewer can pass or reject submissions one at a time or in
 * bulk through MissionApi.auditWorks. setTaskId has to run before initView, and setStatus before
 * the first load. initView builds the adapter, and initData wires refresh, the bulk controls and
 * the per-item callbacks. A successful review posts a ReviewEvent, and this fragment reloads from
 * page 1 on that event or on an AppealEvent. While status is "ACCUSA" and the fragment is resumed,
 * a TickTimer counts down each item's leftTime.
 */
package com.ixdemex.shangtaojin.mine.myreward;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseFragment;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.DialogUtils;
import com.ixdemex.shangtaojin.common.utils.TickTimer;
import com.ixdemex.shangtaojin.common.utils.eventbus.AppealEvent;
import com.ixdemex.shangtaojin.common.utils.eventbus.ReviewEvent;
import com.ixdemex.shangtaojin.mine.myreward.adapter.MyRewardCheckAdapter;
import com.ixdemex.shangtaojin.mine.publish.api.MissionApi;
import com.ixdemex.shangtaojin.mine.myreward.entity.WorkInfo;
import com.ixdemex.shangtaojin.mine.mytask.AppealListActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CheckListFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.my_reward_check_list_fragment;
    }

    private String taskId;
    private String status;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MyRewardCheckAdapter adapter;
    private View tipsLayout;
    private View bottomLayout;
    private CheckBox checkBox;
    private View refuseLayout;
    private View passLayout;
    private TextView selectedNumTv;
    private TextView tipsTv;

    /**
     * Shared with the adapter and changed in place. Checked flags live on the WorkInfo items
     * themselves.
     */
    private List<WorkInfo> workList = new ArrayList<>();
    /**
     * The next page to request. It advances only after a page that holds data.
     */
    private int pageNum = 1;
    /**
     * Created in initData. onPause and onResume use it, so initData must have run before either of
     * them.
     */
    private TickTimer timer;

    @Override
    public void initView() {
        // EventBus throws if a subscriber registers twice, so a repeated initView is guarded here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        bottomLayout = findView(R.id.bottom_layout);
        refreshLayout = findView(R.id.refresh_layout);
        recyclerView = findView(R.id.recycler_view);
        tipsLayout = findView(R.id.tips_layout);
        checkBox = findView(R.id.checkbox);
        refuseLayout = findView(R.id.refuse_layout);
        passLayout = findView(R.id.pass_layout);
        selectedNumTv = findView(R.id.selected_num_tv);
        tipsTv = findView(R.id.tips_tv);

        adapter = new MyRewardCheckAdapter(getActivity(), workList);
        // taskId is copied here only once. setTaskId must run before initView for adapter.taskId to
        // hold the right id.
        adapter.taskId = taskId;
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void initData() {
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.autoRefresh(100);
        timer = new TickTimer();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clears the no-more-data state set by finishLoadMoreWithNoMoreData, so load-more
                // works again after a refresh.
                refreshLayout.resetNoMoreData();
                pageNum = 1;
                loadWorkList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadWorkList();
            }
        });

        refuseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is captured when the button is tapped. Boxes checked while the
                // dialog is open are not included in the rejection.
                final List<WorkInfo> checkedItems = getCheckedItems(true);
                if (checkedItems.isEmpty()) {
                    showToast("请选择需要审核的任务");
                    return;
                }
                RefuseDialog refuseDialog = new RefuseDialog(getActivity());
                refuseDialog.setOnCommitListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View commitView) {
                        // The reason comes from the tag of the view passed to the commit listener.
                        // An empty reason only shows a toast and sends nothing.
                        String reason = String.valueOf(commitView.getTag());
                        if (TextUtils.isEmpty(reason)) {
                            showToast("请选择拒绝原因");
                        } else {
                            submitReview(taskId, checkedItems, "REJECT", reason);
                        }
                    }
                });
                DialogUtils.showDialog(getActivity(), refuseDialog);
            }
        });
        // Sets the flag on every item loaded so far and rebinds them. Items from later pages keep
        // their own flags.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAllChecked(isChecked);
            }
        });
        passLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<WorkInfo> checkedItems = getCheckedItems(true);
                if (checkedItems.isEmpty()) {
                    showToast("请选择需要审核的任务");
                } else {
                    submitReview(taskId, checkedItems, "PASS", null);
                }
            }
        });

        // Retry from the base screen hides the bottom bar and the empty view, then reloads through
        // autoRefresh so that onRefresh starts again from page 1.
        setOnRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomLayout.setVisibility(View.GONE);
                hideEmptyView();
                refreshLayout.autoRefresh();
            }
        });


        adapter.setOnWorkActionListener(new MyRewardCheckAdapter.OnWorkActionListener() {
            @Override
            public void onPassClick(WorkInfo work) {
                List<WorkInfo> works = new ArrayList<>();
                works.add(work);
                submitReview(taskId, works, "PASS", null);
            }

            @Override
            public void onRejectClick(WorkInfo work) {
                final List<WorkInfo> works = new ArrayList<>();
                works.add(work);
                RefuseDialog refuseDialog = new RefuseDialog(getActivity());
                refuseDialog.setOnCommitListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String reason = String.valueOf(v.getTag());
                        if (TextUtils.isEmpty(reason)) {
                            showToast("请选择拒绝原因");
                            return;
                        }
                        submitReview(taskId, works, "REJECT", reason);
                    }
                });
                DialogUtils.showDialog(getActivity(), refuseDialog);
            }

            @Override
            public void onCheckClick(WorkInfo work) {
                // The count is rebuilt from the whole list, so 3 checked items give 共3个.
                List<WorkInfo> hasChecked = getCheckedItems(true);
                selectedNumTv.setText("共" + hasChecked.size() + "个");
            }

            @Override
            public void onAppealClick(WorkInfo work) {
                AppealListActivity.start(getActivity(), work.getWorkId(), 1);
            }
        });
    }

    private void loadWorkList() {
        new MissionApi().loadAuditReports(pageNum, taskId, status, new ResultCallback<String>() {
            @Override
            public void onSuccess(String json) {
                refreshLayout.finishRefresh();
                // Only on page 1: the deadline tip is filled from checktime, and the old list is
                // cleared so the new data replaces it. For example, checktime "24" puts 24 into
                // the tip text.
                if (ResponseParser.isSuccess(json)) {
                    JSONObject dataJson = ResponseParser.getDataJson(json);
                    List<WorkInfo> works = ResponseParser.fromJson(dataJson.optString("worklist"), new TypeToken<List<WorkInfo>>() {
                    }.getType());
                    if (pageNum == 1) {
                        String hour = dataJson.optString("checktime");
                        tipsTv.setText(String.format("请务必在用户提交后的%s小时内审核，逾期自动通过", hour));
                        workList.clear();
                    }
                    // An empty page turns off further load-more. The toast appears only past page
                    // 1, so an empty first page just leads to the empty message below.
                    if (works == null || works.size() <= 0) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                        if (pageNum > 1) {
                            showToast("没有更多数据了");
                        }
                    } else {
                        pageNum++;
                        workList.addAll(works);
                    }
                } else {
                    showErrorToast(json);
                }
                // Notifies even after a failed response, and the visibility checks below run in
                // both cases.
                adapter.notifyDataSetChanged();
                if (workList.size() == 0) {
                    showEmptyMessage("暂无审核记录");
                } else {
                    // The tips and the bulk pass/reject bar appear only for status "COMPLETE" with
                    // at least one item.
                    if ("COMPLETE".equals(status)) {
                        tipsLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        tipsLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                    }
                    hideEmptyView();
                }
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                showExceptionToast(throwable);

                if (workList.size() == 0) {
                    // With nothing loaded, an error shows the base exception state instead of the
                    // empty message.
                    showExceptionState(throwable);
                } else {
                    if ("COMPLETE".equals(status)) {
                        tipsLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        tipsLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                    }
                    hideEmptyView();
                }
            }
        });
    }

    private void setAllChecked(boolean checked) {
        for (WorkInfo w : workList) {
            w.setChecked(checked);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * status is "PASS" or "REJECT" and hides the field of the same name. cause is null for a pass.
     * On a failed response the server's message is shown as a toast.
     */
    private void submitReview(String taskId, List<WorkInfo> works, String status, String cause) {
        new MissionApi().auditWorks(taskId, works, cause, status, new ResultCallback<String>() {
            @Override
            public void onSuccess(String json) {
                if (ResponseParser.isSuccess(json)) {
                    showToast("操作成功");
                    ReviewEvent reviewEvent = new ReviewEvent();
                    // This fragment's own ReviewEvent subscriber reacts by reloading from page 1,
                    // so the reviewed items and their check marks are fetched anew.
                    EventBus.getDefault().post(reviewEvent);
                } else {
                    showToast(ResponseParser.getMessage(json));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                showExceptionToast(throwable);
            }
        });
    }

    /**
     * Returns the items whose checked flag equals checked: true gives the selection, false the
     * rest.
     */
    private List<WorkInfo> getCheckedItems(boolean checked) {
        List<WorkInfo> res = new ArrayList<>();
        for (int i = 0; i < workList.size(); i++) {
            WorkInfo info = workList.get(i);
            if (info.isChecked() == checked) {
                res.add(info);
            }
        }
        return res;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppealEvent event) {
        refreshLayout.autoRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReviewEvent event) {
        refreshLayout.autoRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The countdown stops while the fragment is paused. onResume starts it again only if it is
        // stopped, which also prevents a second timer.
        timer.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (timer.isStopped()) {
            if ("ACCUSA".equals(status)) {
                timer.start(getActivity(), false, new TickTimer.TickListener() {
                    @Override
                    public void onTick(int time) {
                        for (int i = 0; i < workList.size(); i++) {
                            WorkInfo info = workList.get(i);
                            // Each tick lowers every item's leftTime by 1. Trace for an item at 2:
                            // the first tick sets it to 1 and rebinds that row, the second sets it
                            // to 0 and rebinds every row, and the third sets it to -1 with no
                            // rebind.
                            int left = info.getLeftTime();
                            left -= 1;
                            info.setLeftTime(left);
                            if (left > 0) {
                                adapter.notifyItemChanged(i);
                            } else if (left == 0) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }
    }
}
