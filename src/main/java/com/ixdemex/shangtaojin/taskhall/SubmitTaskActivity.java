/*
 * Lets a worker submit proof for a task: it loads the task detail, shows the sample images and any
 * required text, collects uploaded screenshots and sends them along with the typed words.
 * initListeners starts loadRewardInfo. Once rewardInfo is parsed, showRewardInfo fills the sample
 * grid and rebuilds uploadImgs, and from then on submit, onMessageEvent and updateImgList read
 * rewardInfo. New photos come in as TakePhotoEvent over EventBus, are uploaded and then merged
 * into uploadImgs. submit checks the text and the upload state, and confirmSubmit asks for
 * confirmation, calls TaskApi.commitWork and, on success, shows the reward and posts
 * SubmitTaskEvent before closing.
 */
package com.ixdemex.shangtaojin.taskhall;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.LoadingDialogUtils;
import com.ixdemex.shangtaojin.common.utils.eventbus.SubmitTaskEvent;
import com.ixdemex.shangtaojin.common.utils.eventbus.TakePhotoEvent;
import com.ixdemex.shangtaojin.common.utils.oss.OssUploadManager;
import com.ixdemex.shangtaojin.common.utils.oss.UploadCallback;
import com.ixdemex.shangtaojin.common.view.MyGridView;
import com.ixdemex.shangtaojin.common.view.dialog.TwoButtonDialog;
import com.ixdemex.shangtaojin.mine.myreward.adapter.RewardImgAdapter;
import com.ixdemex.shangtaojin.mine.publish.api.MissionApi;
import com.ixdemex.shangtaojin.mine.myreward.entity.RewardInfo;
import com.ixdemex.shangtaojin.mine.publish.PublishManager;
import com.ixdemex.shangtaojin.mine.publish.WordCountWatcher;
import com.ixdemex.shangtaojin.mine.publish.adapter.AddImgAdapter;
import com.ixdemex.shangtaojin.mine.publish.entity.TaskImgInfo;
import com.ixdemex.shangtaojin.taskhall.data.TaskApi;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 提交任务
 */
public class SubmitTaskActivity extends BaseSwipeBackActivity {

    /**
     * Shows the task's sample images; it gets an adapter only after the detail has loaded.
     */
    private MyGridView sampleGrid;
    private RewardImgAdapter sampleAdapter;

    private MyGridView uploadGrid;
    private AddImgAdapter imgAdapter;
    /**
     * Screenshots to submit, plus one add-button entry while the list is below its limit.
     */
    private ArrayList<TaskImgInfo> uploadImgs = new ArrayList<>();
    private TextView submitButton;
    private EditText inputWord;

    private View inputWordLayout;
    private TextView wordsText;
    private TextView wordLengthText;

    private String missionId;
    /**
     * Null until loadMissionDetail succeeds and parses; it stays null if parsing returns null.
     */
    private RewardInfo rewardInfo;

    /**
     * Starts the screen without any login check.
     */
    public static void start(Context context, String missionId) {
        Intent intent = new Intent(context, SubmitTaskActivity.class);
        intent.putExtra("missionId", missionId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.submit_task_activity;
    }

    @Override
    public void initView() {
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);

        sampleGrid = findViewById(R.id.my_grid_view);
        uploadGrid = findViewById(R.id.upload_img_gridview);
        submitButton = findViewById(R.id.submit_tv);
        inputWord = findViewById(R.id.input_word_et);
        wordsText = findViewById(R.id.words_tv);
        inputWordLayout = findViewById(R.id.input_word_layout);
        wordLengthText = findViewById(R.id.word_length_tv);

        inputWord.addTextChangedListener(new WordCountWatcher(wordLengthText, 50));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    public void initListeners() {
        missionId = getIntent().getStringExtra("missionId");

        // The upload list is still empty at this point. Its add-button entry and max count are set
        // by updateImgList once the detail arrives.
        imgAdapter = new AddImgAdapter(getActivity(), uploadImgs);
        imgAdapter.setSelectMode(1);
        uploadGrid.setAdapter(imgAdapter);

        loadRewardInfo(missionId);
    }

    /**
     * The loading dialog is dismissed on every path. A non-success response, a null parse result
     * and a network failure each end in a toast and leave rewardInfo as it was, which is null on
     * first load, so submit returns early.
     */
    private void loadRewardInfo(String missionId) {
        LoadingDialogUtils.showLoading(getActivity());
        MissionApi missionApi = new MissionApi();
        missionApi.loadMissionDetail(missionId, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LoadingDialogUtils.dismissLoading();
                if (ResponseParser.isSuccess(result)) {
                    rewardInfo = PublishManager.getInstance().parseRewardInfo(result);
                    if (rewardInfo != null) {
                        showRewardInfo(rewardInfo);
                    } else {
                        showToast("详情数据返回为空");
                    }
                } else {
                    showErrorToast(result);
                }
            }

            @Override
            public void onFailure(Throwable t, boolean isOnCallback) {
                LoadingDialogUtils.dismissLoading();
                showExceptionToast(t);
            }
        });
    }

    /**
     * Configures the sample grid with a 1.25 image ratio, downloads allowed and long-press
     * disabled. The text input is shown only when the task carries explanation text, which submit
     * then requires. It ends by resetting uploadImgs so the upload grid starts with just the add
     * button.
     */
    public void showRewardInfo(RewardInfo info) {
        sampleAdapter = new RewardImgAdapter(getActivity(), info.getSampleList());
        sampleAdapter.setImageRatio(1.25f);
        sampleAdapter.setDisableLongPress(true);
        sampleAdapter.setAllowDownload(true);
        sampleAdapter.setShowSample(true);
        sampleGrid.setAdapter(sampleAdapter);

        if (!TextUtils.isEmpty(info.getExplan())) {
            inputWordLayout.setVisibility(View.VISIBLE);
            wordsText.setText(info.getExplan());
        } else {
            inputWordLayout.setVisibility(View.GONE);
        }

        updateImgList(null);
    }

    @Override
    public String getTitleText() {
        return "提交任务";
    }

    private void submit() {
        // Nothing to check the proof against until the task details have loaded.
        if (rewardInfo == null) {
            return;
        }
        // Stays empty when the task asks for no text.
        String words = "";

        if (!TextUtils.isEmpty(rewardInfo.getExplan())) {
            words = inputWord.getText().toString();
            if (TextUtils.isEmpty(words)) {
                showToast("请输入指定的文字");
                return;
            }
        }

        // upload status 1 = uploaded, type 0 = picked image (type 1 is the add button)
        int photoSize = 0;
        boolean uploadingPhoto = false;
        // A single pass both flags unfinished uploads and counts finished ones; the add-button
        // entry fails both type tests and is ignored.
        for (int i = 0, len = uploadImgs.size(); i < len; i++) {
            TaskImgInfo imgInfo = uploadImgs.get(i);
            if (imgInfo.getUploadStatus() != TaskImgInfo.STATUS_SUCCESS
                    && imgInfo.getType() == TaskImgInfo.TYPE_IMG) {
                uploadingPhoto = true;
            }

            if (imgInfo.getUploadStatus() == TaskImgInfo.STATUS_SUCCESS
                    && imgInfo.getType() == TaskImgInfo.TYPE_IMG) {
                photoSize++;
            }
        }

        // Any unfinished upload blocks submission, even when enough other images are done.
        if (uploadingPhoto) {
            showToast("还有截图正在上传，请耐心等待");
            return;
        }

        // With two samples, one finished image and one pending, submit stops at the pending check.
        // With two samples and one finished image, it asks for 2 images. With no sample list, one
        // image is needed; with an empty list, none is needed.
        int needSize = rewardInfo.getSampleList() == null ? 1 : rewardInfo.getSampleList().size();
        if (photoSize < needSize) {
            showToast("请上传" + needSize + "张指定的截图");
            return;
        }

        // Uses the mission id from the loaded detail, not the intent extra.
        confirmSubmit(rewardInfo.getMissionId(), words);
    }

    /**
     * Nothing is sent unless the first button is pressed; no action is attached to the second
     * button.
     */
    private void confirmSubmit(final String missionId, final String words) {

        TwoButtonDialog.show(getActivity(), "请确认您提交的内容无误，提交后将无法修改!", "确认提交", "再看一看", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadingDialogUtils.showLoading(getActivity());
                TaskApi taskApi = new TaskApi();
                taskApi.commitWork(missionId, words, uploadImgs, new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LoadingDialogUtils.dismissLoading();
                        if (ResponseParser.isSuccess(result)) {
                            // The success dialog renders discountprice and auditCycle as HTML. Its
                            // only action posts SubmitTaskEvent and then finishes the screen.
                            TwoButtonDialog.showWithGravity(
                                    getActivity(),
                                    "本次任务奖励<font color='#ff6600'>￥" + rewardInfo.getDiscountprice() + "</font>" +
                                            "<br/>奖励将在" + rewardInfo.getAuditCycle() + "小时内审核发放",
                                    "谢谢老板",
                                    null,
                                    Gravity.CENTER,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            EventBus.getDefault().post(new SubmitTaskEvent());
                                            finish();
                                        }
                                    },
                                    null
                            );

                        } else {
                            // A non-success response keeps the screen open, so the user can press
                            // submit again.
                            showErrorToast(result);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, boolean isOnCallback) {
                        LoadingDialogUtils.dismissLoading();
                        showExceptionToast(t);
                    }
                });
            }
        }, null);
    }


    @Override
    protected void onDestroy() {
        // Unregistering before super stops further events from being delivered to an activity that
        // is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TakePhotoEvent event) {
        // The cap is the sample count, or 3 when there is no sample list; because it reads
        // rewardInfo, the detail must be loaded before a photo event arrives.
        final int sampleSize = rewardInfo.getSampleList() == null ? 3 : rewardInfo.getSampleList().size();
        // A non-empty path list is uploaded first and then merged up to the cap; any other event
        // goes to AddImgAdapter.onPhotoTaken with the same cap.
        if (event.pathList != null && event.pathList.size() > 0) {
            LoadingDialogUtils.showLoading(getActivity());
            OssUploadManager.getInstance().uploadTaskImages(getActivity(), event.pathList, new UploadCallback() {
                @Override
                public void onListSuccess(List<TaskImgInfo> modelList) {
                    LoadingDialogUtils.dismissLoading();
                    AddImgAdapter.addPhotos(uploadImgs, modelList, sampleSize);
                    imgAdapter.notifyDataSetChanged();
                }
            });
        } else {
            AddImgAdapter.onPhotoTaken(getActivity(), event, imgAdapter, uploadImgs, sampleSize);
        }
    }

    /**
     * Rebuilds uploadImgs from list and appends the add button only while the list is below
     * maxSize. For example, maxSize 2 with a null list gives just the add button, and maxSize 0
     * (an empty sample list) gives an empty grid. The adapter's max count is set to the same value
     * and the adapter is told to refresh.
     */
    private void updateImgList(List<TaskImgInfo> list) {
        int maxSize = rewardInfo.getSampleList() == null ? 3 : rewardInfo.getSampleList().size();
        uploadImgs.clear();
        if (list != null) {
            uploadImgs.addAll(list);
        }

        if (uploadImgs.size() < maxSize) {
            TaskImgInfo img = new TaskImgInfo();
            img.setType(TaskImgInfo.TYPE_ADD);
            uploadImgs.add(img);
        }

        imgAdapter.setMaxCount(maxSize);
        imgAdapter.notifyDataSetChanged();
    }

}
