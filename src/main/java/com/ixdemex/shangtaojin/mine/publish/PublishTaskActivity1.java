/*
 * Builds the first page of a two-page task-publishing form: a title, an optional download URL and
 * explanation, up to seven steps that each take up to three screenshots, and a grid of sample
 * screenshots. With fromType 0 it starts blank from the category passed in; otherwise it loads an
 * existing mission by id, fills the form, then fetches that mission's category. Photos arrive as
 * TakePhotoEvent over EventBus, and pickTarget, currentImgList and currentAdapter, set when a
 * grid's adapter calls its listener, decide which grid receives them. submit validates the form,
 * copies it into rewardInfo and opens PublishTaskActivity2, and a PublishEvent closes this screen.
 */
package com.ixdemex.shangtaojin.mine.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.entity.DataResult;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.LoadingDialogUtils;
import com.ixdemex.shangtaojin.common.utils.eventbus.PublishEvent;
import com.ixdemex.shangtaojin.common.utils.eventbus.TakePhotoEvent;
import com.ixdemex.shangtaojin.common.utils.oss.OssUploadManager;
import com.ixdemex.shangtaojin.common.utils.oss.UploadCallback;
import com.ixdemex.shangtaojin.common.view.MyGridView;
import com.ixdemex.shangtaojin.common.view.dialog.TwoButtonDialog;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.publish.api.MissionApi;
import com.ixdemex.shangtaojin.mine.myreward.entity.RewardInfo;
import com.ixdemex.shangtaojin.mine.publish.adapter.AddImgAdapter;
import com.ixdemex.shangtaojin.mine.publish.entity.ClassifyInfo;
import com.ixdemex.shangtaojin.mine.publish.entity.StepInfo;
import com.ixdemex.shangtaojin.mine.publish.entity.TaskImgInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * stepInfoList, stepHolders and the children of stepLayout are kept parallel, so index i in each
 * refers to the same step; adding and deleting touch all three together, and refreshStepRanks
 * relies on this when it renumbers.
 */
public class PublishTaskActivity1 extends BaseSwipeBackActivity {

    /**
     * Values for pickTarget, which routes an incoming photo either to the step grid last recorded
     * or to the sample grid.
     */
    private static final int TARGET_STEP = 0;
    private static final int TARGET_SAMPLE = 1;

    /**
     * 0 means a new task built from the classifyInfo extra; any other value loads the mission
     * named by the id extra, and 2 also clears the loaded mission id.
     */
    private int fromType;

    /**
     * Maps a zero-based step index to the Chinese numeral for its one-based position, e.g. 0 gives
     * 一 so the first step reads 第一步; any input outside 0..9 returns the empty string, and the
     * seven-step limit keeps indexes at 0..6.
     */
    private String numberToChinese(int number) {
        String str = "";
        switch (number) {
            case 0:
                str = "一";
                break;
            case 1:
                str = "二";
                break;
            case 2:
                str = "三";
                break;
            case 3:
                str = "四";
                break;
            case 4:
                str = "五";
                break;
            case 5:
                str = "六";
                break;
            case 6:
                str = "七";
                break;
            case 7:
                str = "八";
                break;
            case 8:
                str = "九";
                break;
            case 9:
                str = "十";
                break;
        }
        return str;
    }

    /**
     * Defaults to TARGET_STEP; initImgGrid's listener switches it to TARGET_SAMPLE and each step
     * adapter's listener switches it back.
     */
    private int pickTarget = 0;
    private String taskId;

    /**
     * Opens the form for a new task in the given category; the activity starts only when
     * isLoginWithDialog returns true, and FLAG_ACTIVITY_NEW_TASK lets a non-activity context start
     * it.
     */
    public static void start(Context context, ClassifyInfo classifyInfo) {
        Intent starter = new Intent(context, PublishTaskActivity1.class);
        starter.putExtra("classifyInfo", classifyInfo);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (UserInfo.getUserInfo().isLoginWithDialog(starter, context)) {
            context.startActivity(starter);
        }
    }

    /**
     * Opens the form for an existing mission id, with fromType choosing how initData and
     * loadRewardInfo treat it; the same login check gates the start.
     */
    public static void startWithId(Context context, String id, int fromType) {
        Intent starter = new Intent(context, PublishTaskActivity1.class);
        starter.putExtra("id", id);
        starter.putExtra("fromType", fromType);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (UserInfo.getUserInfo().isLoginWithDialog(starter, context)) {
            context.startActivity(starter);
        }
    }

    private EditText titleEditText, downloadUrlEditText;
    private EditText wordEditText;
    private TextView wordLengthTextView, nextStepTextView, addStepTextView;
    private View downloadUrlLayout, wordInfoLayout;
    private MyGridView imgGridView;

    private ClassifyInfo classifyInfo;
    private RewardInfo rewardInfo;
    /**
     * currentAdapter and currentImgList are set only by a step adapter's listener, so they point
     * at the step grid most recently reported.
     */
    private AddImgAdapter sampleAdapter, currentAdapter;
    /**
     * sampleImgList holds the sample images plus, while there are fewer than three, a trailing
     * TYPE_ADD placeholder; the sample adapter is built over this very list, so it is cleared and
     * refilled rather than replaced.
     */
    private ArrayList<TaskImgInfo> currentImgList, sampleImgList = new ArrayList<>();
    private ArrayList<StepInfo> stepInfoList = new ArrayList<>();
    private List<StepHolder> stepHolders = new ArrayList<>();
    private LinearLayout stepLayout;

    // 回填表单
    private void fillForm(RewardInfo rewardInfo) {
        downloadUrlEditText.setText(rewardInfo.getDownloadurl());
        titleEditText.setText(rewardInfo.getQuestTitle());
        wordEditText.setText(rewardInfo.getExplan());
        stepInfoList.clear();
        stepInfoList.addAll(rewardInfo.getStepInfoList());
        for (int i = 0; i < stepInfoList.size(); i++) {
            addStepView(stepInfoList.get(i));
        }

        // 审核截图实例
        if (rewardInfo.getSampleList() != null && rewardInfo.getSampleList().size() < 3) {
            TaskImgInfo addTaskImg = new TaskImgInfo();
            addTaskImg.setType(TaskImgInfo.TYPE_ADD);
            rewardInfo.getSampleList().add(addTaskImg);
        }
        sampleImgList.clear();
        sampleImgList.addAll(rewardInfo.getSampleList());
        sampleAdapter.notifyDataSetChanged();
    }

    /**
     * Inflates one step row, binds its StepInfo, and wires delete, text and image-pick handling;
     * the label comes from stepHolders.size() before this holder is added, so the first row gets
     * index 0.
     */
    private void addStepView(StepInfo stepInfo) {
        View view = getLayoutInflater().inflate(R.layout.publish_step_item, stepLayout, false);
        StepHolder holder = new StepHolder(view);
        // Same add-tile rule as the sample grid: a step with fewer than three images gets a
        // TYPE_ADD entry at the end of its own list.
        if (stepInfo.getTaskImgInfoList() != null && stepInfo.getTaskImgInfoList().size() < 3) {
            TaskImgInfo addTaskImg = new TaskImgInfo();
            addTaskImg.setType(TaskImgInfo.TYPE_ADD);
            stepInfo.addTaskImgInfo(addTaskImg);
        }
        AddImgAdapter adapter = new AddImgAdapter(getActivity(), stepInfo.getTaskImgInfoList());
        adapter.setAllowCrop(false);
        holder.rankTextView.setText("第" + numberToChinese(stepHolders.size()) + "步");
        holder.descEditText.setText(stepInfo.getStepDescription());
        holder.adapter = adapter;
        holder.gridView.setAdapter(adapter);

        if (stepInfo.isShowDelete()) {
            holder.clearImageView.setVisibility(View.VISIBLE);
        } else {
            holder.clearImageView.setVisibility(View.GONE);
        }

        // Deleting asks for confirmation, then removes the row, its holder and its StepInfo
        // together and renumbers the remaining labels so they stay consecutive.
        holder.clearImageView.setOnClickListener(v -> {
            TwoButtonDialog.show(getActivity(), "你确定要删除该步骤吗？", "确定", "取消", confirmView -> {
                stepLayout.removeView(holder.itemView);
                stepHolders.remove(holder);
                stepInfoList.remove(stepInfo);
                refreshStepRanks();
            }, null);
        });

        // Writes each edit straight into this step's StepInfo, so stepInfoList already holds every
        // description when submit reads it and no view is read back.
        holder.descEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (null == s) {
                    return;
                }
                stepInfo.setStepDescription(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // When this step's adapter calls its listener, the step's image list and adapter are
        // recorded so the next TakePhotoEvent lands in this step.
        adapter.setListener((pickingAdapter, taskImgInfoList) -> {
            pickTarget = TARGET_STEP;
            currentImgList = taskImgInfoList;
            currentAdapter = pickingAdapter;
        });

        stepLayout.addView(view);
        stepHolders.add(holder);
    }

    /**
     * Ties one inflated step row to its views and its image adapter; adapter is assigned by
     * addStepView after construction.
     */
    class StepHolder {
        private View itemView;
        private TextView rankTextView;
        private EditText descEditText;
        private MyGridView gridView;
        private ImageView clearImageView;
        private AddImgAdapter adapter;

        public StepHolder(@NonNull View view) {
            this.itemView = view;
            this.gridView = view.findViewById(R.id.my_grid_view);
            this.rankTextView = view.findViewById(R.id.step_rank_tv);
            this.clearImageView = view.findViewById(R.id.clear_iv);
            this.descEditText = view.findViewById(R.id.input_step_description_et);
        }
    }

    /**
     * Creates an empty step, appends it to stepInfoList first and then its view, so indexes stay
     * aligned; needDelete controls whether the clear icon shows.
     */
    private void addStep(boolean needDelete) {
        StepInfo stepInfo = new StepInfo();
        stepInfo.setShowDelete(needDelete);
        stepInfoList.add(stepInfo);
        addStepView(stepInfo);
    }

    /**
     * Relabels every row from its current position, e.g. after deleting the second of three steps
     * the old third becomes 第二步.
     */
    private void refreshStepRanks() {
        for (int i = 0; i < stepHolders.size(); i++) {
            StepHolder holder = stepHolders.get(i);
            holder.rankTextView.setText("第" + numberToChinese(i) + "步");
            holder.adapter.notifyDataSetChanged();
        }
    }

    /**
     * The sample grid starts with a single add tile; its listener only sets pickTarget, because
     * the sample list and adapter are fields that onMessageEvent uses directly.
     */
    private void initImgGrid() {
        imgGridView = findViewById(R.id.my_grid_view);
        TaskImgInfo addTaskImg = new TaskImgInfo();
        addTaskImg.setType(TaskImgInfo.TYPE_ADD);
        sampleImgList.add(addTaskImg);
        sampleAdapter = new AddImgAdapter(getActivity(), sampleImgList);
        sampleAdapter.setAllowCrop(false);
        imgGridView.setAdapter(sampleAdapter);
        sampleAdapter.setListener((adapter, taskImgInfoList) -> pickTarget = TARGET_SAMPLE);
    }

    /**
     * Checks run in order and stop at the first failure: title, step descriptions, sample count,
     * pending uploads; only then is rewardInfo filled and the second page opened.
     */
    private void submit() {
        String title = titleEditText.getText().toString();
        String url = downloadUrlEditText.getText().toString();
        String word = wordEditText.getText().toString();

        // Only the lower bound of five characters is checked here, so a four-character title is
        // rejected.
        if (TextUtils.isEmpty(title) || title.length() < 5) {
            showToast("请输入5-20字名称");
            return;
        }
        // One non-empty description among all steps is enough to pass.
        boolean isAllStepEmpty = true;
        for (int i = 0; i < stepInfoList.size(); i++) {
            if (!TextUtils.isEmpty(stepInfoList.get(i).getStepDescription())) {
                isAllStepEmpty = false;
            }
        }
        if (isAllStepEmpty) {
            showToast("请输入步骤说明");
            return;
        }
        // A size of 1 or less means the list holds at most the add tile, i.e. no real sample
        // image.
        if (sampleImgList.size() <= 1) {
            showToast("请添加指定审核截图实例");
            return;
        }

        // Any real image (TYPE_IMG) not yet at STATUS_SUCCESS blocks submission; add tiles are
        // skipped by the type check.
        boolean isUploading = false;
        for (int i = 0; i < stepInfoList.size(); i++) {
            StepInfo info = stepInfoList.get(i);
            for (int j = 0; j < info.getTaskImgInfoList().size(); j++) {
                TaskImgInfo img = info.getTaskImgInfoList().get(j);
                if (img.getUploadStatus() != TaskImgInfo.STATUS_SUCCESS && img.getType() == TaskImgInfo.TYPE_IMG) {
                    isUploading = true;
                }
            }
        }
        for (int i = 0; i < sampleImgList.size(); i++) {
            TaskImgInfo img = sampleImgList.get(i);
            if (img.getUploadStatus() != TaskImgInfo.STATUS_SUCCESS && img.getType() == TaskImgInfo.TYPE_IMG) {
                isUploading = true;
            }
        }

        if (isUploading) {
            showToast("还有截图正在上传，请耐心等待");
            return;
        }
        // Only a new task attaches the category here; for a loaded mission loadClassifyInfo
        // already set the category on rewardInfo.
        if (fromType == 0) {
            rewardInfo.setDownloadurl(url);
            rewardInfo.setQuestTitle(title);
            rewardInfo.setStepInfoList(stepInfoList);
            rewardInfo.setSampleList(sampleImgList);
            rewardInfo.setExplan(word);
            rewardInfo.setCategoryId(classifyInfo.getCategoryId());
            rewardInfo.setClassifyInfo(classifyInfo);
        } else {
            rewardInfo.setDownloadurl(url);
            rewardInfo.setQuestTitle(title);
            rewardInfo.setStepInfoList(stepInfoList);
            rewardInfo.setSampleList(sampleImgList);
            rewardInfo.setExplan(word);
        }
        PublishTaskActivity2.start(getActivity(), rewardInfo, fromType);
    }

    @Override
    public int getLayoutId() {
        return R.layout.publish_register_activity1;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The fresh RewardInfo is used by new tasks; for a loaded mission loadRewardInfo replaces
        // it with the parsed one.
        rewardInfo = new RewardInfo();
        classifyInfo = (ClassifyInfo) getIntent().getSerializableExtra("classifyInfo");
        taskId = getIntent().getStringExtra("id");
        fromType = getIntent().getIntExtra("fromType", 0);
        // Registered here and unregistered in onDestroy, so photo and publish events reach only a
        // live screen.
        EventBus.getDefault().register(this);

        // The layouts toggled here are looked up in initView, so they must already be set when
        // this runs.
        if (fromType == 0) {
            if (classifyInfo == null) {
                showEmptyMessage("分类数据获取失败，请返回重试");
                return;
            }

            if (classifyInfo.getIsdownloadurl() == 1) {
                downloadUrlLayout.setVisibility(View.VISIBLE);
            } else {
                downloadUrlLayout.setVisibility(View.GONE);
            }

            if (classifyInfo.getIsWordInfo() == 1) {
                wordInfoLayout.setVisibility(View.VISIBLE);
            } else {
                wordInfoLayout.setVisibility(View.GONE);
            }

            // 一开始添加一步，且不允许删除
            addStep(false);
        } else {
            // Cleared before loading because fillForm refills stepInfoList and builds the step
            // views from the loaded mission.
            stepInfoList.clear();
            loadRewardInfo(taskId, fromType);
        }
    }

    /**
     * Shows one loading dialog spanning two requests: mission detail, then category; it is
     * dismissed on a failed parse or request here, or by either callback of loadClassifyInfo.
     */
    public void loadRewardInfo(String missionId, int fromType) {
        LoadingDialogUtils.showLoading(getActivity());
        new MissionApi().loadMissionDetail(missionId, new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                rewardInfo = PublishManager.getInstance().parseRewardInfo(response);
                if (rewardInfo != null) {
                    // 清空任务id
                    if (fromType == 2) {
                        rewardInfo.setMissionId(null);
                    }
                    fillForm(rewardInfo);
                    loadClassifyInfo(rewardInfo.getCategoryId());
                } else {
                    // A response that does not parse to a RewardInfo is shown to the user as its
                    // message.
                    showMessageToast(response);
                    LoadingDialogUtils.dismissLoading();
                }
            }

            @Override
            public void onFailure(Throwable throwable, boolean isOnCallback) {
                LoadingDialogUtils.dismissLoading();
                showExceptionToast(throwable);
            }
        });
    }

    @Override
    public void initView() {
        titleEditText = findViewById(R.id.title_et);
        downloadUrlEditText = findViewById(R.id.download_url_et);
        wordEditText = findViewById(R.id.word_et);
        wordLengthTextView = findViewById(R.id.word_length_tv);

        downloadUrlLayout = findViewById(R.id.download_url_layout);
        wordInfoLayout = findViewById(R.id.word_info_layout);

        nextStepTextView = findViewById(R.id.next_step_tv);
        addStepTextView = findViewById(R.id.add_step_tv);
        stepLayout = findViewById(R.id.step_layout);

        imgGridView = findViewById(R.id.my_grid_view);

        initImgGrid();
        // Counts characters of the explanation against a limit of 500 and shows the count in
        // wordLengthTextView.
        wordEditText.addTextChangedListener(new WordCountWatcher(wordLengthTextView, 500));
        addStepTextView.setOnClickListener(v -> {
            // The limit counts every step including the undeletable first one, so six more can be
            // added to a new task.
            if (stepInfoList.size() < 7) {
                addStep(true);
            } else {
                showToast("最多只能添加七步");
            }
        });
        nextStepTextView.setOnClickListener(v -> submit());

        // Refreshing retries only the category request, using the category id held by rewardInfo.
        setOnRefreshListener(v -> loadClassifyInfo(rewardInfo.getCategoryId()));
        setSwipeBackEnable(false);
    }

    /**
     * On success stores the category on this screen and on rewardInfo, updates the title and shows
     * or hides the download URL and explanation inputs from its flags; any failure shows the empty
     * view instead.
     */
    public void loadClassifyInfo(String classifyId) {
        new MissionApi().loadCategoryInfo(classifyId, new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LoadingDialogUtils.dismissLoading();
                if (ResponseParser.isSuccess(response)) {
                    hideEmptyView();
                    DataResult<ClassifyInfo> result = ResponseParser.parse(response, ClassifyInfo.class);
                    classifyInfo = result.getData();
                    rewardInfo.setCategoryId(classifyInfo.getCategoryId());
                    rewardInfo.setClassifyInfo(classifyInfo);
                    // Sets the title directly because classifyInfo was still null when
                    // getTitleText first produced it.
                    setTitleText(classifyInfo.getCategoryName() + "（1/2）");

                    if (classifyInfo.getIsdownloadurl() == 1) {
                        downloadUrlLayout.setVisibility(View.VISIBLE);
                    } else {
                        downloadUrlLayout.setVisibility(View.GONE);
                    }

                    if (classifyInfo.getIsWordInfo() == 1) {
                        wordInfoLayout.setVisibility(View.VISIBLE);
                    } else {
                        wordInfoLayout.setVisibility(View.GONE);
                    }
                } else {
                    showEmptyMessage("分类数据获取失败，请返回重试");
                }
            }

            @Override
            public void onFailure(Throwable throwable, boolean isOnCallback) {
                LoadingDialogUtils.dismissLoading();
                showEmptyMessage("分类数据获取失败，请返回重试");
            }
        });
    }

    @Override
    public String getTitleText() {
        // Falls back to an empty category name, giving just （1/2）, until a category is known.
        return (classifyInfo != null ? classifyInfo.getCategoryName() : "") + "（1/2）";
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation before leaving, so an unsaved form is not dropped by
        // one press.
        TwoButtonDialog.show(getActivity(), "你确定要放弃发布任务吗？", "确定", "取消", v -> finish(), null);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Code -1 means photos are ready: a path list is uploaded as a batch and added after the
     * upload returns, while a single path is added at once and then uploaded per image; other
     * codes only show an error.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TakePhotoEvent event) {

        if (event.code == -1) {

            if (event.pathList != null && event.pathList.size() > 0) {
                LoadingDialogUtils.showLoading(getActivity());
                OssUploadManager.getInstance().uploadTaskImages(getActivity(), event.pathList, new UploadCallback() {
                    @Override
                    public void onListSuccess(List<TaskImgInfo> taskImgInfoList) {
                        LoadingDialogUtils.dismissLoading();
                        if (pickTarget == TARGET_STEP) {
                            // addPhotos is passed a cap of 3 images per grid, the same count the
                            // add-tile rule uses.
                            AddImgAdapter.addPhotos(currentImgList, taskImgInfoList, 3);
                            currentAdapter.notifyDataSetChanged();
                        } else {
                            AddImgAdapter.addPhotos(sampleImgList, taskImgInfoList, 3);
                            sampleAdapter.notifyDataSetChanged();
                        }
                    }
                });
            } else {
                TaskImgInfo info;
                if (pickTarget == TARGET_STEP) {
                    // The photo is added and shown before its upload starts, so while uploading it
                    // counts as not STATUS_SUCCESS and submit refuses to continue.
                    info = AddImgAdapter.addPhoto(currentImgList, event.photoPath, 3);
                    currentAdapter.notifyDataSetChanged();
                    AddImgAdapter.uploadImage(getActivity(), info, currentAdapter);
                } else {
                    info = AddImgAdapter.addPhoto(sampleImgList, event.photoPath, 3);
                    sampleAdapter.notifyDataSetChanged();
                    AddImgAdapter.uploadImage(getActivity(), info, sampleAdapter);
                }
            }
        } else if (event.code == TakePhotoEvent.FAIL) {
            showToast("压缩图片失败，请重试");
        } else if (event.code == -2) {
            showToast("获取图片失败，请重试");
        }
    }

    /**
     * Any PublishEvent closes this first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void publishEvent(PublishEvent event) {
        finish();
    }
}
