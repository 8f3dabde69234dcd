/*
 * Shows one task's details and lets the user act on it according to the state of their work on
 * that task. Both launchers put a mission id or a work id into the intent, and initListeners reads
 * it and calls loadDetail. loadDetail parses the mission detail into the shared rewardInfo field,
 * binds it through bindRewardInfo, and binds the button and countdown area through
 * updateStatusView. It then calls loadWorkDetail to fill in the submission and work-number blocks.
 * Cancel, remove and claim actions, and login, submit and appeal events from EventBus, all end by
 * calling loadDetail again, so the screen is rebuilt from fresh server data. The code needs
 * initView's view lookups and its countdown to exist before listeners are set or events arrive.
 */
package com.ixdemex.shangtaojin.taskhall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.shangtaojin.MainTabActivity;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.DeviceUtils;
import com.ixdemex.shangtaojin.common.utils.LoadingDialogUtils;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.utils.TickTimer;
import com.ixdemex.shangtaojin.common.utils.TimeUtils;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;
import com.ixdemex.shangtaojin.common.utils.eventbus.AppealEvent;
import com.ixdemex.shangtaojin.common.utils.eventbus.ApplyEvent;
import com.ixdemex.shangtaojin.common.utils.eventbus.LoginEvent;
import com.ixdemex.shangtaojin.common.utils.eventbus.SubmitTaskEvent;
import com.ixdemex.shangtaojin.common.utils.eventbus.TaskCancelEvent;
import com.ixdemex.shangtaojin.common.utils.umeng.ShareManager;
import com.ixdemex.shangtaojin.common.view.MyGridView;
import com.ixdemex.shangtaojin.common.view.dialog.TwoButtonDialog;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.myreward.adapter.RewardImgAdapter;
import com.ixdemex.shangtaojin.mine.myreward.entity.RewardInfo;
import com.ixdemex.shangtaojin.mine.mytask.AppealActivity;
import com.ixdemex.shangtaojin.mine.mytask.AppealListActivity;
import com.ixdemex.shangtaojin.mine.publish.PublishManager;
import com.ixdemex.shangtaojin.mine.publish.entity.StepInfo;
import com.ixdemex.shangtaojin.mine.publish.entity.TaskImgInfo;
import com.ixdemex.shangtaojin.taskhall.data.TaskApi;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务详情
 */
public class TaskDetailActivity extends BaseSwipeBackActivity {

    /**
     * 根据任务id启动任务详情页面
     */
    public static void launchWithMissionId(Context context, String missionId){
        // Setting FLAG_ACTIVITY_NEW_TASK lets the caller pass a non-Activity Context, which
        // Android requires for starting an activity from outside an activity. Only the missionId
        // extra is set, so initListeners finds workId empty and loads by mission id.
        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra("missionId", missionId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 根据工作ID启动任务详情页面
     */
    public static void launchWithWorkId(Context context, String workId){
        // Only the workId extra is set, so initListeners calls loadDetail(null, workId). A
        // non-empty workId field is also what allows bindRewardInfo to show the appeal entry.
        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra("workId", workId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        // Every findViewById call in initView resolves against this layout.
        return R.layout.task_detail_activity;
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped before unregistering, so no tick updates views after destruction.
        // countdown is created in initView, so this call expects initView to have run.
        countdown.stop();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        // Login, submit and appeal events are all handled the same way. Each stops the current
        // timer, then reloads by the mission id of the last parsed detail with a null workId, so
        // the work detail comes from rewardInfo.getWorkId(). Before any detail has loaded,
        // rewardInfo is null and the event is ignored.
        countdown.stop();
        if (rewardInfo != null) {
            loadDetail(rewardInfo.getMissionId(), null);
        }
    }

    /**
     * 任务提交后，刷新详细数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SubmitTaskEvent event) {
        // Reloading redraws updateStatusView from the new server state, so an APPLY screen moves
        // on to the state that the submit produced.
        countdown.stop();
        if (rewardInfo != null) {
            loadDetail(rewardInfo.getMissionId(), null);
        }
    }

    /**
     * 申诉成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppealEvent event) {
        // The reload picks up the new appeal state, and bindRewardInfo shows or hides the appeal
        // entry to match.
        countdown.stop();
        if (rewardInfo != null) {
            loadDetail(rewardInfo.getMissionId(), null);
        }
    }

    /**
     * 移除（type为1）或取消任务
     */
    private void removeOrCancelTask(final RewardInfo rewardInfo, final int type){
        // type is passed unchanged to deleteWork with the work id. This class passes 1 from the
        // remove buttons (after timeout, cancel or overtime) and 2 from the cancel-confirmation
        // dialog in the APPLY state. The loading dialog opened here is dismissed in both
        // callbacks.
        LoadingDialogUtils.showLoading(getActivity());
        TaskApi taskApi = new TaskApi();
        taskApi.deleteWork(rewardInfo.getWorkId(), type , new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LoadingDialogUtils.dismissLoading();
                if (ResponseParser.isSuccess(result)) {
                    // A successful type 1 closes the page because the work entry is gone. Any
                    // other type reloads the detail so the status area redraws, for example into
                    // CANCEL, and posts TaskCancelEvent so other subscribers can refresh. The
                    // reload uses the RewardInfo captured when the dialog was built.
                    if(type == 1){
                        showToast("任务移除");
                        finish();
                    } else {
                        showToast("任务取消");
                        loadDetail(rewardInfo.getMissionId(), null);
                        EventBus.getDefault().post(new TaskCancelEvent());
                    }
                } else {
                    // On a non-success response the raw result goes to showMessageToast and
                    // nothing is reloaded, so the screen keeps its previous state.
                    showMessageToast(result);
                }
            }

            @Override
            public void onFailure(final Throwable e, boolean isOnCallback) {
                LoadingDialogUtils.dismissLoading();
                showExceptionToast(e);
            }
        });
    }

    /**
     * Holds the last successfully parsed detail. It is replaced on every successful loadDetail and
     * is null until the first one arrives, so click and event handlers check it for null. Methods
     * that take a parameter of the same name use the instance they were given, not this field.
     */
    private RewardInfo rewardInfo;
    private TextView timeCountText;
    /**
     * Drives the status countdown text. updateStatusView stops the previous timer before creating
     * a new one, and the tick callbacks stop it through this field once the time runs out.
     */
    private TickTimer countdown;
    private TextView statusText;
    private View statusLayout;
    private ImageView iconImage;
    private TextView appTitleText;
    private TextView awardsText;
    private TextView yellowButton;
    private TextView whiteButton;
    private LinearLayout stepLayout;
    private MyGridView sampleGridView;
    private RewardImgAdapter sampleAdapter;

    /**
     * Used both for the first claim and for re-claiming after cancel, timeout or overtime. If
     * isLoginWithDialog returns false, no request is sent.
     */
    private void reclaimTask(final RewardInfo rewardInfo){
        if (!UserInfo.getUserInfo().isLoginWithDialog(null, getActivity())) {
            return;
        }
        LoadingDialogUtils.showLoading(getActivity());
        TaskApi api = new TaskApi();
        api.enrollMission(rewardInfo.getMissionId(), new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LoadingDialogUtils.dismissLoading();
                // After a successful claim the detail is reloaded, which normally moves the state
                // to APPLY and starts the submit countdown. ApplyEvent is posted for other screens
                // listening on EventBus.
                if (ResponseParser.isSuccess(result)) {
                    showToast("领取成功，去完成任务吧");
                    loadDetail(rewardInfo.getMissionId(), null);
                    ApplyEvent applyEvent = new ApplyEvent();
                    EventBus.getDefault().post(applyEvent);
                } else {
                    showMessageToast(result);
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
     * Fills the header, the step list, the link row, the appeal entry and the sample grid. The
     * button and countdown area is left to updateStatusView at the end. loadDetail calls this
     * after each successful parse, so every view set here is rebuilt rather than patched.
     */
    public void bindRewardInfo(RewardInfo rewardInfo){
        ImageLoadUtils.load(getActivity(), rewardInfo.getLogo(), iconImage);
        appTitleText.setText(rewardInfo.getQuestTitle());
        awardsText.setText("+"+rewardInfo.getDiscountprice());
        List<StepInfo> stepInfoList = rewardInfo.getStepInfoList();
        // A null step list leaves stepLayout and its old rows as they were. A non-null list, even
        // an empty one, clears the layout and rebuilds it, so repeated binds do not stack
        // duplicate rows.
        if(stepInfoList!=null){
            stepLayout.setVisibility(View.VISIBLE);
            stepLayout.removeAllViews();
            for(int i=0; i<stepInfoList.size(); i++){
                StepInfo stepInfo = stepInfoList.get(i);
                View stepView = getLayoutInflater().inflate(R.layout.my_reward_detail_step_item, stepLayout, false);
                TextView stepNoText = stepView.findViewById(R.id.step_no_tv);
                // Step numbers are shown from 1: index 0 displays "1", index 2 displays "3".
                stepNoText.setText(""+(i+1));
                TextView stepText = stepView.findViewById(R.id.step_tv);
                MyGridView gridView = stepView.findViewById(R.id.my_grid_view);
                // The step description is rendered as HTML, so markup in the text is formatted.
                // Each step gets its own image adapter over that step's image list.
                stepText.setText(Html.fromHtml(""+stepInfo.getStepDescription()));
                RewardImgAdapter imgAdapter = new RewardImgAdapter(getActivity(), stepInfo.getTaskImgInfoList());
                gridView.setAdapter(imgAdapter);
                stepLayout.addView(stepView);
            }
        }
        // The link row, with its open and copy actions, appears only when a download url is
        // present. Both actions in initListeners read the same url from rewardInfo.
        if(!TextUtils.isEmpty(rewardInfo.getDownloadurl())){
            linkedLayout.setVisibility(View.VISIBLE);
        } else {
            linkedLayout.setVisibility(View.GONE);
        }
        // The appeal-history entry is considered only for the appeal and customer-service states
        // listed here. It is shown only when the page was opened with a work id from the intent.
        // Opened by mission id, the entry stays hidden even in these states, because its click
        // handler passes that intent workId.
        if("APPEALING".equals(rewardInfo.getWorkStateKey())
                || "APPEAL_PASS".equals(rewardInfo.getWorkStateKey())
                || "APPEAL_NO_PASS".equals(rewardInfo.getWorkStateKey())
                || "VERB".equals(rewardInfo.getWorkStateKey())
                || "VERBPASS".equals(rewardInfo.getWorkStateKey())
                || "VERBNOPASS".equals(rewardInfo.getWorkStateKey())
                || "APPEAL_GIVE_UP".equals(rewardInfo.getWorkStateKey())){
            if(!TextUtils.isEmpty(workId)){
                appealLayout.setVisibility(View.VISIBLE);
            } else {
                appealLayout.setVisibility(View.GONE);
            }
        } else {
            appealLayout.setVisibility(View.GONE);
        }
        // A new adapter is built over the sample list on each bind, and its options are set before
        // it is attached to the grid.
        sampleAdapter = new RewardImgAdapter(getActivity(), rewardInfo.getSampleList());
        sampleAdapter.setDisableLongPress(true);
        sampleAdapter.setAllowDownload(true);
        sampleAdapter.setShowSample(true);
        sampleAdapter.setImageRatio(1.25f);
        sampleGridView.setAdapter(sampleAdapter);
        // This runs last because it reads the work state, resets the countdown and rewires both
        // buttons.
        updateStatusView(rewardInfo);
    }

    private ImageView shareImage;
    private ImageView informImage;

    @Override
    public void initView() {
        // Registration here pairs with the unregister in onDestroy. Creating the timer here means
        // onDestroy and the event handlers can call stop before any detail has loaded.
        EventBus.getDefault().register(this);
        countdown = new TickTimer();
        shareImage = findViewById(R.id.task_share_iv);
        informImage = findViewById(R.id.task_inform_iv);
        // The share and report icons are forced visible here. Their click handlers are attached in
        // initListeners.
        shareImage.setVisibility(View.VISIBLE);
        informImage.setVisibility(View.VISIBLE);
        statusLayout = findViewById(R.id.status_layout);
        statusText = findViewById(R.id.status_tv);
        iconImage = findViewById(R.id.icon_iv);
        appTitleText = findViewById(R.id.app_title_tv);
        awardsText = findViewById(R.id.awards_tv);
        yellowButton = findViewById(R.id.yellow_btn);
        whiteButton = findViewById(R.id.white_btn);
        timeCountText = findViewById(R.id.time_count_tv);
        stepLayout = findViewById(R.id.step_layout);
        // Step rows inflated later in bindRewardInfo contain the same my_grid_view id. This
        // root-level lookup resolves to the layout's own sample grid only if it runs before any
        // step rows are added, which holds as long as initView runs before the first detail loads.
        sampleGridView = findViewById(R.id.my_grid_view);
        submitLayout = findViewById(R.id.my_submit_layout);
        workLayout = findViewById(R.id.work_layout);
        explainText = findViewById(R.id.explain_tv);
        submitGridView = findViewById(R.id.my_submit_grid_view);
        workIdText = findViewById(R.id.work_id_tv);
        createTimeText = findViewById(R.id.work_create_time_tv);
        overTimeText = findViewById(R.id.work_over_time_tv);
        appealLayout = findViewById(R.id.appeal_layout);
        linkedLayout = findViewById(R.id.linked_layout);
        openLinkedText = findViewById(R.id.open_linked_tv);
        copyLinkedText = findViewById(R.id.copy_linked_tv);
    }

    private View submitLayout;
    private View workLayout;
    private TextView explainText;
    private MyGridView submitGridView;
    private TextView workIdText;
    private TextView createTimeText;
    private TextView overTimeText;
    private View appealLayout;
    private View linkedLayout;
    private TextView openLinkedText;
    private TextView copyLinkedText;

    /**
     * Either argument may be null. initListeners passes exactly one of them, and reloads pass only
     * a mission id. The loading dialog shown here is dismissed in both callbacks.
     */
    private void loadDetail(String missionId, final String workId){
        LoadingDialogUtils.showLoading(getActivity());
        TaskApi api = new TaskApi();
        api.getMissionDetails(missionId, workId, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LoadingDialogUtils.dismissLoading();
                // The response is parsed into a RewardInfo and kept in the field. A null parse
                // result is treated as empty data, with a toast and the empty view.
                if(ResponseParser.isSuccess(result)){
                    PublishManager manager = PublishManager.getInstance();
                    rewardInfo = manager.parseRewardInfo(result);
                    if(rewardInfo!=null){
                        hideEmptyView();
                        bindRewardInfo(rewardInfo);
                        // An explicit workId takes priority. Otherwise the work id carried in the
                        // parsed detail is used, so a page opened by mission id still shows the
                        // user's submission if one exists.
                        if(!TextUtils.isEmpty(workId)){
                            loadWorkDetail(workId);
                        } else {
                            loadWorkDetail(rewardInfo.getWorkId());
                        }
                    } else {
                        showToast("详情数据返回为空");
                        showEmpty();
                    }
                } else {
                    // A non-success response and a thrown failure both leave the page in an empty
                    // or error state. The refresh listener set in initListeners retries with the
                    // original intent ids.
                    showMessageToast(result);
                    showEmpty();
                }
            }

            @Override
            public void onFailure(Throwable e, boolean isOnCallback) {
                LoadingDialogUtils.dismissLoading();
                showExceptionToast(e);
                showExceptionState(e);
            }
        });
    }

    /**
     * Fills the submission block (explanation and screenshots) and the work-info block (work
     * number and times). No loading dialog is used. On a non-success response or a failure, both
     * blocks are hidden.
     */
    private void loadWorkDetail(String workId){
        TaskApi api = new TaskApi();
        api.getWorkDetails(workId, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if(ResponseParser.isSuccess(result)){
                    JSONObject jsonObject = ResponseParser.getData(result);
                    // The field is read under the key "explan". An empty or missing value hides
                    // the explanation text.
                    String explain = jsonObject.optString("explan");
                    if(!TextUtils.isEmpty(explain)){
                        explainText.setVisibility(View.VISIBLE);
                        explainText.setText(explain);
                    } else {
                        explainText.setVisibility(View.GONE);
                    }
                    JSONArray screenShot = jsonObject.optJSONArray("screenShot");
                    if(screenShot!=null && screenShot.length()>0){
                        List<TaskImgInfo> taskImgInfoList = new ArrayList<>();
                        // Each array entry is read as an image url string and wrapped in a
                        // TaskImgInfo with upload status STATUS_SUCCESS before the list goes to
                        // the grid.
                        for(int i=0; i<screenShot.length(); i++){
                            String imgData = screenShot.optString(i);
                            TaskImgInfo imgInfo = new TaskImgInfo();
                            imgInfo.setImgUrl(imgData);
                            imgInfo.setUploadStatus(TaskImgInfo.STATUS_SUCCESS);
                            taskImgInfoList.add(imgInfo);
                        }
                        showScreenshots(taskImgInfoList);
                        submitGridView.setVisibility(View.VISIBLE);
                    } else {
                        submitGridView.setVisibility(View.GONE);
                    }
                    // The submission block is hidden only when both of its parts are hidden. For
                    // example, an explanation with no screenshots keeps the block visible.
                    if(explainText.getVisibility()==View.GONE
                            && submitGridView.getVisibility()==View.GONE){
                        submitLayout.setVisibility(View.GONE);
                    } else {
                        submitLayout.setVisibility(View.VISIBLE);
                    }
                    // This local workId shadows the parameter. optInt yields 0 when the key is
                    // missing or not numeric, which sends control to the branch that hides the
                    // work-info block.
                    int workId = jsonObject.optInt("workId");
                    String workStateKey = jsonObject.optString("workStateKey");
                    if(workId>0){
                        workLayout.setVisibility(View.VISIBLE);
                        // In APPLY the block is hidden even with a valid work id. COMPLETE shows
                        // the number and the claim time but not the end time. Every other state
                        // shows all three lines.
                        if("APPLY".equals(workStateKey)){
                            workLayout.setVisibility(View.GONE);
                        } else if("COMPLETE".equals(workStateKey)){
                            workIdText.setVisibility(View.VISIBLE);
                            createTimeText.setVisibility(View.VISIBLE);
                            overTimeText.setVisibility(View.GONE);
                        } else{
                            workIdText.setVisibility(View.VISIBLE);
                            createTimeText.setVisibility(View.VISIBLE);
                            overTimeText.setVisibility(View.VISIBLE);
                        }
                        String claimTime = jsonObject.optString("gettime");
                        String endTime = jsonObject.optString("endtime");
                        // The texts are set whatever the visibility. optString gives an empty
                        // string for a missing key, so a label can show with no value after it.
                        workIdText.setText("参与编号："+workId);
                        createTimeText.setText("领取时间："+claimTime);
                        overTimeText.setText("结束时间："+endTime);
                    } else {
                        workLayout.setVisibility(View.GONE);
                    }
                } else {
                    submitLayout.setVisibility(View.GONE);
                    workLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable e, boolean isOnCallback) {
                submitLayout.setVisibility(View.GONE);
                workLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A fresh adapter is built on every work-detail load, so the screenshot grid shows only the
     * latest list.
     */
    private void showScreenshots(List<TaskImgInfo> taskImgInfoList){
        RewardImgAdapter imgAdapter = new RewardImgAdapter(getActivity(), taskImgInfoList);
        imgAdapter.setImageRatio(1.25f);
        submitGridView.setAdapter(imgAdapter);
    }

    /**
     * Both are read once from the intent and reused by the refresh listener and the appeal entry.
     * Event-driven reloads use rewardInfo.getMissionId() instead.
     */
    private String missionId;
    private String workId;

    @Override
    public void initListeners() {
        missionId = getIntent().getStringExtra("missionId");
        workId = getIntent().getStringExtra("workId");
        // missionId wins when both extras are present. In that case workId is not sent to
        // loadDetail, but it still controls the appeal entry in bindRewardInfo.
        if(!TextUtils.isEmpty(missionId)){
            loadDetail(missionId, null);
        } else {
            loadDetail(null, workId);
        }

        openLinkedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rewardInfo!=null){
                    try {
                        String downloadurl = rewardInfo.getDownloadurl();
                        if(!TextUtils.isEmpty(downloadurl)){
                            // The openType query parameter chooses the route. "webin" hands the
                            // url to SchemeRouter. A missing or different value opens the url in a
                            // browser. Any exception thrown in this block is printed, and the
                            // click then does nothing further.
                            Uri uri = Uri.parse(downloadurl);
                            String openType = uri.getQueryParameter("openType");
                            if("webin".equals(openType)){
                                SchemeRouter.handleUrl(getActivity(), downloadurl);
                            } else {
                                DeviceUtils.openBrowser(getActivity(), rewardInfo.getDownloadurl());
                            }
                        }
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        copyLinkedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rewardInfo!=null){
                    // The toast is shown straight after the clipboard call. The copy row is
                    // visible only when bindRewardInfo found a non-empty url.
                    DeviceUtils.copyToClipboard(getActivity(), rewardInfo.getDownloadurl());
                    showToast("复制成功");
                }
            }
        });

        informImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rewardInfo!=null){
                    InformActivity.start(getActivity(), rewardInfo.getMissionId());
                }
            }
        });

        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfo.getUserInfo().isLoginWithDialog(null, getActivity())) {
                    // Sharing requires a login through isLoginWithDialog. The "shitu" key and the
                    // flag are passed as they are.
                    ShareManager.getInstance().fetchShareInfo(getActivity(), "shitu", true, null);
                }
            }
        });

        appealLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the workId from the intent, not rewardInfo.getWorkId(). bindRewardInfo
                // shows this layout only when that intent value is non-empty.
                AppealListActivity.start(getActivity(), workId, 0);
            }
        });

        setOnRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh repeats the initial choice made from the intent extras, with mission id
                // first and work id otherwise.
                if(!TextUtils.isEmpty(missionId)){
                    loadDetail(missionId, null);
                } else {
                    loadDetail(null, workId);
                }
            }
        });
    }

    @Override
    public String getTitleText() {
        return "任务详情";
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Picks the status label, countdown text and both buttons from the work state key. Every call
     * stops the old timer and creates a new one, so a reload cannot leave an earlier tick callback
     * writing to the status text. Each branch reassigns the click listeners it sets. A null or
     * unlisted key falls through to the unclaimed branch at the end.
     */
    private void updateStatusView(final RewardInfo rewardInfo) {
        if(countdown!=null){
            countdown.stop();
        }
        countdown = new TickTimer();
        if ("APPLY".equals(rewardInfo.getWorkStateKey())) {
            //已领取，待进行
            statusLayout.setVisibility(View.VISIBLE);
            whiteButton.setVisibility(View.VISIBLE);
            // In APPLY, the white button cancels (type 2, after confirmation) and the yellow
            // button opens the submit page for this mission.
            whiteButton.setText("取消任务");
            yellowButton.setText("提交任务");
            yellowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SubmitTaskActivity.start(getActivity(), rewardInfo.getMissionId());
                }
            });
            whiteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TwoButtonDialog.show(getActivity(),
                            "取消任务将无法获得赏金，确定取消？",
                            "确定","取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeOrCancelTask(rewardInfo, 2);
                        }
                    }, null);
                }
            });
            countdown.start(getActivity(), true, new TickTimer.TickListener() {
                @Override
                public void onTick(int totalCount) {
                    // Each tick subtracts totalCount from the stored left time and writes the
                    // result back, so the next tick starts from the reduced value. For example,
                    // 3600 with totalCount 1 becomes 3599. When the value reaches 0 or below, the
                    // else branch runs.
                    long leftTime = rewardInfo.getLeftTime() - totalCount;
                    rewardInfo.setLeftTime(leftTime);
                    if (leftTime > 0) {
                        statusText.setText("待提交");
                        timeCountText.setText(
                                Html.fromHtml("请在<font color='#ff6600'>" + TimeUtils.formatDuration(leftTime) + "</font>内提交完成任务")
                        );
                    } else {
                        // On expiry the buttons switch locally to remove (type 1) and re-claim
                        // without a server reload. The status layout is hidden, as on an unclaimed
                        // task.
                        countdown.stop();
                        statusLayout.setVisibility(View.GONE);
                        whiteButton.setVisibility(View.VISIBLE);
                        yellowButton.setVisibility(View.VISIBLE);
                        whiteButton.setText("移除");
                        yellowButton.setText("重新领取");
                        yellowButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reclaimTask(rewardInfo);
                            }
                        });
                        whiteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removeOrCancelTask(rewardInfo, 1);
                            }
                        });
                    }
                }
            });
        } else if ("COMPLETE".equals(rewardInfo.getWorkStateKey())) {
            //审核中
            statusLayout.setVisibility(View.VISIBLE);
            statusText.setText("审核中");
            // The audit cycle value is concatenated into the text as a number of hours.
            timeCountText.setText(
                   "正在审核中，请耐心等待，"+rewardInfo.getAuditCycle()+"小时内到账"
            );
            whiteButton.setVisibility(View.GONE);
            yellowButton.setVisibility(View.VISIBLE);
            yellowButton.setText("查看更多任务");
            yellowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainTabActivity.start(getActivity(), 0);
                    finish();
                }
            });
        } else if ("APPROVE".equals(rewardInfo.getWorkStateKey())) {
            //审核通过
            statusLayout.setVisibility(View.VISIBLE);
            statusText.setText("审核通过");
            timeCountText.setText(
                    "恭喜您，任务顺利完成，奖励已发放至账号余额~"
            );
            yellowButton.setText("查看更多任务");
            whiteButton.setVisibility(View.GONE);
            yellowButton.setVisibility(View.VISIBLE);
            yellowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainTabActivity.start(getActivity(), 0);
                    finish();
                }
            });
        } else if ("FAIL".equals(rewardInfo.getWorkStateKey())) {
            //审核未通过
            statusLayout.setVisibility(View.VISIBLE);
            statusText.setText("审核未通过");
            yellowButton.setVisibility(View.VISIBLE);
            yellowButton.setText("查看更多任务");
            // An appeal is offered only while left time is positive. The countdown updates the
            // appeal-deadline text, and at zero it hides the appeal button and shows the closed
            // message.
            if (rewardInfo.getLeftTime() > 0) {
                whiteButton.setVisibility(View.VISIBLE);
                whiteButton.setText("我要申诉");
                countdown.start(getActivity(), true, new TickTimer.TickListener() {
                    @Override
                    public void onTick(int totalCount) {
                        long leftTime = rewardInfo.getLeftTime() - totalCount;
                        rewardInfo.setLeftTime(leftTime);
                        if (leftTime > 0) {
                            timeCountText.setText(
                                    Html.fromHtml("您提交的任务审核未通过，可在<font color='#ff6600'>" + TimeUtils.formatDuration(leftTime) + "</font>内申诉")
                            );
                        } else {
                            countdown.stop();
                            whiteButton.setVisibility(View.GONE);
                            timeCountText.setText(
                                    "您提交的任务未通过审核要求，任务已关闭"
                            );
                        }
                    }
                });
            } else {
                whiteButton.setVisibility(View.GONE);
                timeCountText.setText(
                       "您提交的任务未通过审核要求，任务已关闭"
                );
            }
            // This listener is attached whether or not the button is visible. It opens the appeal
            // page with the work id from the parsed detail.
            whiteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppealActivity.start(getActivity(), rewardInfo.getWorkId(), 0);
                }
            });
            yellowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainTabActivity.start(getActivity(), 0);
                    finish();
                }
            });
        } else if ("CANCEL".equals(rewardInfo.getWorkStateKey())) {
            // CANCEL and OVERTIME_SUBMIT offer the same two actions: remove the work entry (type
            // 1) or claim the task again through reclaimTask.
            statusLayout.setVisibility(View.VISIBLE);
            whiteButton.setVisibility(View.VISIBLE);
            yellowButton.setVisibility(View.VISIBLE);
            statusText.setText("任务取消");
            timeCountText.setText(
                    "您取消了当前领取的任务，任务已取消"
            );
            whiteButton.setText("移除");
            yellowButton.setText("重新领取");
            yellowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reclaimTask(rewardInfo);
                }
            });
            whiteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeOrCancelTask(rewardInfo, 1);
                }
            });
        } else if ("OVERTIME_SUBMIT".equals(rewardInfo.getWorkStateKey())) {
            statusLayout.setVisibility(View.VISIBLE);
            whiteButton.setVisibility(View.VISIBLE);
            yellowButton.setVisibility(View.VISIBLE);
            statusText.setText("超时未提交");
            timeCountText.setText(
                   "您未在指定的时间内提交任务，任务已取消"
            );
            whiteButton.setText("移除");
            yellowButton.setText("重新领取");
            yellowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reclaimTask(rewardInfo);
                }
            });
            whiteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeOrCancelTask(rewardInfo, 1);
                }
            });
        } else if ("APPEALING".equals(rewardInfo.getWorkStateKey())) {
            // APPEALING, APPEAL_PASS, APPEAL_GIVE_UP, VERBPASS and VERBNOPASS are display-only.
            // They hide the white button and leave only the yellow button, which returns to the
            // main tab and closes this page.
            whiteButton.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            yellowButton.setVisibility(View.VISIBLE);
            yellowButton.setText("查看更多任务");
            statusText.setText("申诉中");
            timeCountText.setText(
                    "正在申诉中，请耐心等待金主处理"
            );
            yellowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainTabActivity.start(getActivity(), 0);
                    finish();
                }
            });
        } else if ("APPEAL_PASS".equals(rewardInfo.getWorkStateKey())){
            whiteButton.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            yellowButton.setVisibility(View.VISIBLE);
            yellowButton.setText("查看更多任务");
            statusText.setText("申诉通过");
            timeCountText.setText("恭喜您，申诉已通过，佣金已发放至账号余额~");
            yellowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainTabActivity.start(getActivity(), 0);
                    finish();
                }
            });
        } else if("APPEAL_NO_PASS".equals(rewardInfo.getWorkStateKey())){
            yellowButton.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            statusText.setText("申诉未通过");
            yellowButton.setText("查看更多任务");
            // In APPEAL_NO_PASS the white button stays available while left time is positive. It
            // opens the appeal list with the work id from the parsed detail, not the intent value
            // that the appeal entry uses.
            if(rewardInfo.getLeftTime() > 0 ){
                whiteButton.setVisibility(View.VISIBLE);
                whiteButton.setText("马上处理");
                countdown.start(getActivity(), true, new TickTimer.TickListener() {
                    @Override
                    public void onTick(int totalCount) {
                        long leftTime = rewardInfo.getLeftTime() - totalCount;
                        rewardInfo.setLeftTime(leftTime);
                        if (leftTime > 0) {
                            timeCountText.setText(Html.fromHtml("请在<font color='#ff6600'>"+TimeUtils.formatDuration(leftTime)+"</font>内处理"));
                        } else {
                            countdown.stop();
                            whiteButton.setVisibility(View.GONE);
                            timeCountText.setText(
                                    "抱歉，您的申诉未通过平台审核，任务已关闭"
                            );
                        }
                    }
                });
            } else {
                whiteButton.setVisibility(View.GONE);
                timeCountText.setText(
                        "抱歉，您的申诉未通过平台审核，任务已关闭"
                );
            }
            whiteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppealListActivity.start(getActivity(), rewardInfo.getWorkId(), 0);
                }
            });
            yellowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainTabActivity.start(getActivity(), 0);
                    finish();
                }
            });
        } else if("APPEAL_GIVE_UP".equals(rewardInfo.getWorkStateKey())){
            whiteButton.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            yellowButton.setVisibility(View.VISIBLE);
            yellowButton.setText("查看更多任务");
            statusText.setText("申诉未通过");
            timeCountText.setText(
                    "抱歉，您的申诉未通过平台审核，任务已关闭"
            );
            yellowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainTabActivity.start(getActivity(), 0);
                    finish();
                }
            });
        } else if("VERB".equals(rewardInfo.getWorkStateKey())){
            whiteButton.setVisibility(View.GONE);
            yellowButton.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            statusText.setText("客服处理中");
            yellowButton.setText("查看更多任务");
            timeCountText.setText(
                    Html.fromHtml("请耐心等待，客服正在处理中")
            );
            // In VERB the countdown only changes the text. At zero it stops and goes back to the
            // waiting message, and the white button is hidden in both cases.
            if(rewardInfo.getLeftTime() > 0){
                countdown.start(getActivity(), true, new TickTimer.TickListener() {
                    @Override
                    public void onTick(int totalCount) {
                        long leftTime = rewardInfo.getLeftTime() - totalCount;
                        rewardInfo.setLeftTime(leftTime);
                        if (leftTime > 0) {
                            timeCountText.setText(Html.fromHtml("请在<font color='#ff6600'>"+TimeUtils.formatDuration(leftTime)+"</font>内处理"));
                        } else {
                            countdown.stop();
                            whiteButton.setVisibility(View.GONE);
                            timeCountText.setText("请耐心等待，客服正在处理中");
                        }
                    }
                });
            } else {
                timeCountText.setText(
                        Html.fromHtml("请耐心等待，客服正在处理中")
                );
            }
            yellowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainTabActivity.start(getActivity(), 0);
                    finish();
                }
            });
        } else if("VERBPASS".equals(rewardInfo.getWorkStateKey())){
            whiteButton.setVisibility(View.GONE);
            yellowButton.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            statusText.setText("申诉通过");
            yellowButton.setText("查看更多任务");
            timeCountText.setText(
                    Html.fromHtml("恭喜您，您的申诉已顺利通过，奖励已发放至账号余额~")
            );
            yellowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainTabActivity.start(getActivity(), 0);
                    finish();
                }
            });
        } else if("VERBNOPASS".equals(rewardInfo.getWorkStateKey())){
            whiteButton.setVisibility(View.GONE);
            yellowButton.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            statusText.setText("申诉未通过");
            yellowButton.setText("查看更多任务");
            timeCountText.setText(
                    Html.fromHtml("抱歉，您的申诉未通过平台审核，任务已关闭")
            );
            yellowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainTabActivity.start(getActivity(), 0);
                    finish();
                }
            });
        } else if("EXPIRED".equals(rewardInfo.getWorkStateKey())){
            // EXPIRED hides the yellow button and shows the white one carrying the ended text.
            // This branch sets no click listener.
            statusLayout.setVisibility(View.VISIBLE);
            statusText.setText("已结束");
            timeCountText.setText(
                    "该任务已结束"
            );
            yellowButton.setVisibility(View.GONE);
            whiteButton.setVisibility(View.VISIBLE);
            whiteButton.setText("该任务已经结束");
        } else {
            //尚未领取，显示领取按钮
            statusLayout.setVisibility(View.GONE);
            whiteButton.setVisibility(View.GONE);
            yellowButton.setVisibility(View.VISIBLE);
            yellowButton.setText("领取任务");
            yellowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reclaimTask(rewardInfo);
                }
            });
        }
    }
}
