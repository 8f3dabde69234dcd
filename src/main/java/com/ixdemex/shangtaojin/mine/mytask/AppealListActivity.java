/*
 * Shows the appeal history for one work item and, depending on the viewer's side and the work
 * status returned with it, a waiting message, a countdown with a "处理" action, or nothing. start
 * puts workId and fromType into the intent, and initListeners reads them before calling
 * loadAppeals. loadAppeals refills appealList, puts a customer-service row first when the response
 * has one, and then calls updateActionButtons. updateActionButtons stops and replaces the shared
 * TickTimer, so the old countdown stops before a new one begins decrementing leftTime.
 * Pull-to-refresh, an AppealEvent and both actions in showOperationDialog all end in another
 * loadAppeals.
 */
package com.ixdemex.shangtaojin.mine.mytask;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.DialogUtils;
import com.ixdemex.shangtaojin.common.utils.LoadingDialogUtils;
import com.ixdemex.shangtaojin.common.utils.TickTimer;
import com.ixdemex.shangtaojin.common.utils.TimeUtils;
import com.ixdemex.shangtaojin.common.utils.eventbus.AppealEvent;
import com.ixdemex.shangtaojin.mine.mytask.adapter.AppealAdapter;
import com.ixdemex.shangtaojin.mine.mytask.api.WorkApi;
import com.ixdemex.shangtaojin.mine.mytask.entity.AppealInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 申诉记录
 */
public class AppealListActivity extends BaseSwipeBackActivity {
    /** RecyclerView */
    private RecyclerView recyclerView;

    /**
     * Action view labelled "处理"; its visibility and click target are set per status in
     * updateActionButtons.
     */
    private TextView publishTv;
    /**
     * Holds either the waiting text or the remaining-time countdown.
     */
    private TextView tipsTv;

    private AppealAdapter adapter;
    /**
     * Shared with the adapter, so it is edited in place and never reassigned.
     */
    private List<AppealInfo> appealList = new ArrayList<>();

    /**
     * Identifies the work whose appeals are fetched and acted on; every WorkApi call here passes
     * it.
     */
    private String workId;
    /**
     * 0 takes the worker branch in updateActionButtons; any other value takes the employer branch.
     */
    private int fromType;

    /**
     * Status key from the last successful load, compared against APPEALING, APPEAL_NO_PASS and
     * VERB.
     */
    private String workStatus;
    /**
     * Remaining time from the server; each tick subtracts the tick's seconds value, and the views
     * are hidden once it is no longer above zero.
     */
    private long leftTime;
    private TickTimer countDownHelper;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
     * activity.
     */
    public static void start(Context context, String workId, int fromType) {
        Intent intent = new Intent(context, AppealListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("workId", workId);
        intent.putExtra("fromType", fromType);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.appleal_list_activity;
    }

    @Override
    public void initView() {
        // Created before any load, so the stop() calls in onFailure and onDestroy have an instance
        // even if no load ever succeeds.
        countDownHelper = new TickTimer();
        // Paired with unregister in onDestroy; while registered, an AppealEvent triggers a reload.
        EventBus.getDefault().register(this);

        recyclerView = findViewById(R.id.recycler_view);
        publishTv = findViewById(R.id.publish_rewards_tv);
        tipsTv = findViewById(R.id.tips_tv);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new AppealAdapter(getActivity(), appealList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initListeners() {
        // Read before loadAppeals, which needs workId; a missing fromType defaults to 0, the
        // worker branch.
        workId = getIntent().getStringExtra("workId");
        fromType = getIntent().getIntExtra("fromType", 0);
        publishTv.setText("处理");
        loadAppeals();

        // The base class's refresh control reloads the same work item.
        setOnRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAppeals();
            }
        });
    }

    @Override
    public String getTitleText() {
        return "申诉记录";
    }

    private void loadAppeals() {
        LoadingDialogUtils.showLoading(getActivity());
        WorkApi workApi = new WorkApi();
        workApi.fetchAppeals(workId, new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LoadingDialogUtils.dismissLoading();
                // Cleared before the success check, so a non-success response leaves the list
                // empty and leads to the empty view.
                appealList.clear();

                if (ResponseParser.isSuccess(response)) {
                    JSONObject data = ResponseParser.parseObject(response);
                    // optString yields an empty string when applist is absent; parseList may
                    // return null, which is checked below.
                    List<AppealInfo> appealInfos = ResponseParser.parseList(data.optString("applist"), new TypeToken<List<AppealInfo>>() {}.getType());
                    if (appealInfos != null) {
                        appealList.addAll(appealInfos);
                    }

                    // optLong gives 0 when the key is missing. With 0, the first tick of 1 makes
                    // leftTime -1, so the countdown hides both views and stops at once.
                    leftTime = data.optLong("leftTime");
                    workStatus = data.optString("workStatueKey");

                    // The customer-service entry is built from a separate object, given the
                    // current workStatus and ispromulgator -1, and inserted at index 0 so it is
                    // listed first.
                    JSONObject kefu = data.optJSONObject("kefulist");
                    if (kefu != null) {
                        AppealInfo appealInfo = new AppealInfo();
                        appealInfo.setHead_img(kefu.optString("head_img"));
                        appealInfo.setWork_desc(kefu.optString("reason"));
                        appealInfo.setNickname(kefu.optString("nickname"));
                        appealInfo.setCreatime(kefu.optString("creatime"));
                        appealInfo.setStatus(workStatus);
                        appealInfo.setIspromulgator(-1);

                        appealList.add(0, appealInfo);
                    }

                    // Runs only on success, so after a non-success response the action views keep
                    // their previous state.
                    updateActionButtons();
                }
                adapter.notifyDataSetChanged();
                // The empty view appears only when neither applist rows nor the customer-service
                // row were added.
                if (appealList.size() == 0) {
                    showEmpty();
                }
            }

            @Override
            public void onFailure(Throwable e, boolean isOnCallback) {
                // On failure the rows already loaded stay on screen, while both action views are
                // hidden and their countdown stopped, so no tick shows them again.
                LoadingDialogUtils.dismissLoading();
                showExceptionToast(e);
                countDownHelper.stop();
                tipsTv.setVisibility(View.GONE);
                publishTv.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Example: with leftTime 90 and ticks of 1, the countdown text runs from 89 down to 1; at 0
     * both views are hidden and the timer stops.
     */
    private void updateActionButtons() {
        countDownHelper.stop();
        countDownHelper = new TickTimer();
        if (fromType == 0) { //淘金客操作
            if ("APPEALING".equals(workStatus)) {
                /*
                 * 你是淘金客，已发起申述，等待雇主处理
                 */
                tipsTv.setVisibility(View.VISIBLE);
                tipsTv.setText("请耐心等待金主处理");
            } else if ("APPEAL_NO_PASS".equals(workStatus)) {
                /*
                 * 申诉不通过，倒计时内可选择处理
                 */
                countDownHelper.start(getActivity(), true, new TickTimer.TickListener() {
                    @Override
                    public void onTick(int seconds) {
                        leftTime -= seconds;
                        if (leftTime > 0) {
                            String time = TimeUtils.formatDuration(leftTime);
                            tipsTv.setVisibility(View.VISIBLE);
                            tipsTv.setText(Html.fromHtml("可在<font color='#ff6600'>" + time + "</font>内处理"));
                        } else {
                            tipsTv.setVisibility(View.GONE);
                            publishTv.setVisibility(View.GONE);
                            countDownHelper.stop();
                        }
                    }
                });

                publishTv.setVisibility(View.VISIBLE);
                publishTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOperationDialog();
                    }
                });
            } else if ("VERB".equals(workStatus)) {
                /*
                 * 客服仲裁中
                 */
                tipsTv.setVisibility(View.VISIBLE);
                tipsTv.setText("客服仲裁中，请耐心等待");
                publishTv.setVisibility(View.GONE);
            } else {
                publishTv.setVisibility(View.GONE);
                tipsTv.setVisibility(View.GONE);
            }
        } else {
            if ("APPEALING".equals(workStatus)) {
                /*
                 * 你是雇主，淘金客已发起申述，需要你进行处理
                 */
                countDownHelper.start(getActivity(), true, new TickTimer.TickListener() {
                    @Override
                    public void onTick(int seconds) {
                        leftTime -= seconds;
                        if (leftTime > 0) {
                            publishTv.setVisibility(View.VISIBLE);
                            String time = TimeUtils.formatDuration(leftTime);
                            tipsTv.setVisibility(View.VISIBLE);
                            tipsTv.setText(Html.fromHtml("请在<font color='#ff6600'>" + time + "</font>内处理，逾期淘金客将通过申诉"));
                        } else {
                            tipsTv.setVisibility(View.GONE);
                            publishTv.setVisibility(View.GONE);
                            countDownHelper.stop();
                        }
                    }
                });

                publishTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppealActivity.start(getActivity(), workId, 1);
                    }
                });
            } else if ("APPEAL_NO_PASS".equals(workStatus)) {
                /*
                 * 申诉不通过，等待淘金客处理
                 */
                countDownHelper.start(getActivity(), true, new TickTimer.TickListener() {
                    @Override
                    public void onTick(int seconds) {
                        leftTime -= seconds;
                        if (leftTime > 0) {
                            tipsTv.setVisibility(View.VISIBLE);
                            tipsTv.setText(Html.fromHtml("请耐心等待淘金客处理"));
                        } else {
                            tipsTv.setVisibility(View.GONE);
                            countDownHelper.stop();
                        }
                    }
                });

                publishTv.setVisibility(View.GONE);
            } else if ("VERB".equals(workStatus)) {
                /*
                 * 客服仲裁中
                 */
                tipsTv.setVisibility(View.VISIBLE);
                tipsTv.setText("客服仲裁中，请耐心等待");
                publishTv.setVisibility(View.GONE);
            } else{
                publishTv.setVisibility(View.GONE);
                tipsTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 申诉提示框
     */
    private void showOperationDialog() {
        // The dialog offers two actions, giving up or asking for customer-service arbitration.
        // Each one stops the countdown and reloads on success, which rebuilds the action views
        // from the new status.
        AppealHelpDialog dialog = new AppealHelpDialog(getActivity());
        dialog.setGiveUpListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*
                 * 放弃
                 */
                LoadingDialogUtils.showLoading(getActivity());
                WorkApi workApi = new WorkApi();
                // Giving up goes through submitAppeal with type 3 and two empty text fields.
                workApi.submitAppeal(workId, "", "", 3, new ResultCallback<String>() {

                    @Override
                    public void onSuccess(String response) {
                        LoadingDialogUtils.dismissLoading();

                        if (ResponseParser.isSuccess(response)) {
                            showToast("操作成功");
                            // Stopped before the reload so the old listener cannot hide views that
                            // the reload is about to set again.
                            countDownHelper.stop();
                            loadAppeals();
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
        });

        dialog.setKefuListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*
                 * 提请客服仲裁
                 */
                LoadingDialogUtils.showLoading(getActivity());
                WorkApi workApi = new WorkApi();
                workApi.applyWork(workId, new ResultCallback<String>() {

                    @Override
                    public void onSuccess(String response) {
                        LoadingDialogUtils.dismissLoading();
                        // The server's message is toasted on both outcomes; a non-success response
                        // is additionally passed to showMessageToast.
                        showToast(ResponseParser.getMessage(response));
                        if (ResponseParser.isSuccess(response)) {
                            countDownHelper.stop();
                            loadAppeals();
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
        });
        DialogUtils.showDialog(getActivity(), dialog);
    }

    @Override
    protected void onDestroy() {
        // Stopped before unregistering so no tick touches views after the activity is destroyed.
        countDownHelper.stop();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, where loadAppeals can show the loading dialog and update
     * views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppealEvent event) {
        loadAppeals();
    }
}
