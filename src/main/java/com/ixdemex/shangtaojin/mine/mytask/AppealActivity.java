/*
 * Lets a user file an appeal, or lets the other party pass or reject one, with an optional text
 * reason and uploaded images. start() passes the appeal id and a fromType flag; initListeners
 * reads them, registers with EventBus, switches the buttons and texts between the submit and
 * handle modes, and sets up an image grid over imgInfoList. Photos arrive as TakePhotoEvent, are
 * uploaded and then added to that same list. submitAppeal checks the list and the reason, sends
 * the image URLs as a JSON array through WorkApi, and on success finishes and posts AppealEvent.
 * The EventBus registration lasts until onDestroy.
 */
package com.ixdemex.shangtaojin.mine.mytask;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.LoadingDialogUtils;
import com.ixdemex.shangtaojin.common.utils.eventbus.AppealEvent;
import com.ixdemex.shangtaojin.common.utils.eventbus.TakePhotoEvent;
import com.ixdemex.shangtaojin.common.utils.oss.OssUploadManager;
import com.ixdemex.shangtaojin.common.utils.oss.UploadCallback;
import com.ixdemex.shangtaojin.common.view.MyGridView;
import com.ixdemex.shangtaojin.mine.mytask.api.WorkApi;
import com.ixdemex.shangtaojin.mine.publish.adapter.AddImgAdapter;
import com.ixdemex.shangtaojin.mine.publish.entity.TaskImgInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class AppealActivity extends BaseSwipeBackActivity {

    private TextView tipsTextView;
    private EditText inputEditText;
    private MyGridView imageGridView;
    private TextView cancelTextView;
    private TextView commitTextView;

    private AddImgAdapter imgAdapter;
    private ArrayList<TaskImgInfo> imgInfoList;
    private String appealId;
    private int fromType;//0：提交申诉，其他：处理申诉

    public static void start(Context context, String id, int fromType) {
        Intent intent = new Intent(context, AppealActivity.class);
        // Starting an activity from a context that is not an Activity throws unless NEW_TASK is
        // set, so callers may pass any Context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The keys "id" and "fromType" must match the getStringExtra and getIntExtra reads in
        // initListeners.
        intent.putExtra("id", id);
        intent.putExtra("fromType", fromType);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.appeal_activity;
    }

    @Override
    public void initView() {
        tipsTextView = findViewById(R.id.tips_tv);
        inputEditText = findViewById(R.id.input_et);
        imageGridView = findViewById(R.id.my_grid_view);
        cancelTextView = findViewById(R.id.cancel_tv);
        commitTextView = findViewById(R.id.commit_tv);
    }

    @Override
    public void initListeners() {
        // Pairs with unregister in onDestroy; while registered, this activity receives
        // TakePhotoEvent in onMessageEvent.
        EventBus.getDefault().register(this);

        appealId = getIntent().getStringExtra("id");
        // A missing extra falls back to 0, so the screen opens in submit mode.
        fromType = getIntent().getIntExtra("fromType", 0);

        if (fromType == 0) {//0 提交申述
            cancelTextView.setVisibility(View.GONE);
            commitTextView.setVisibility(View.VISIBLE);
            commitTextView.setText("提交申诉");
            tipsTextView.setText("请先确定您提交的申诉内容准确无误，否则申诉失败。多次申诉失败将视为恶意操作，平台将冻结账户。");
            inputEditText.setHint("请输入您最新需要提交的信息以及任务指定截图，并说明申诉理由");


            // In submit mode the single button sends action 0, which requires at least one image.
            commitTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    submitAppeal(0);
                }
            });
        } else {

            // Any non-zero fromType gives handle mode, where the cancel button becomes reject.
            cancelTextView.setVisibility(View.VISIBLE);
            commitTextView.setVisibility(View.VISIBLE);
            cancelTextView.setText("拒绝申诉");
            commitTextView.setText("通过申诉");

            inputEditText.setHint("请认真处理用户申诉，合格请直接点击通过申诉，如不合格，请说明理由！");
            tipsTextView.setText("如淘金客提交的任务截图无后台数据或者其他证据可以证明用户未完成的，请上传相关截图说明。");



            // Reject sends action 2, which requires a typed reason.
            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    submitAppeal(2);
                }
            });
            // Pass sends action 1, which needs neither an image nor a reason.
            commitTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitAppeal(1);
                }
            });
        }



        // The same list object is given to the adapter, so later additions show once
        // notifyDataSetChanged is called. The add tile goes in first so the grid is never empty.
        imgInfoList = new ArrayList<>();
        addPlaceholderImage();

        imgAdapter = new AddImgAdapter(getActivity(), imgInfoList);
        imageGridView.setAdapter(imgAdapter);


    }

    @Override
    public String getTitleText() {
        // fromType is only set in initListeners; until then it holds the default 0, which gives
        // the submit title.
        return fromType == 0 ? "提交申诉" : "处理申诉";
    }


    /**
     * The tile has type TYPE_ADD, so every check in submitAppeal skips it because they count only
     * TYPE_IMG entries.
     */
    private void addPlaceholderImage() {
        TaskImgInfo taskImgInfo = new TaskImgInfo();
        taskImgInfo.setType(TaskImgInfo.TYPE_ADD);
        imgInfoList.add(taskImgInfo);
    }

    /**
     * @param type 0：提交申诉、1：通过 、2：拒绝
     */
    private void submitAppeal(final int type) {
        String reason = inputEditText.getText().toString();

        // Only submitting requires an image; pass or reject may send an empty array, whose text is
        // "[]".
        if (type == 0) {

            boolean hasImg = false;//至少包含一张图片，才可以提交;
            for (int i = 0; i < imgInfoList.size(); i++) {
                if (imgInfoList.get(i).getType() == TaskImgInfo.TYPE_IMG) {
                    hasImg = true;
                    break;
                }
            }
            if (!hasImg) {
                showToast("请上传图片");
                return;
            }
        }

        // TextUtils.isEmpty does not trim, so a reason made only of spaces still passes this
        // check.
        if (type == 2) {

            if (TextUtils.isEmpty(reason)) {
                showToast("请填写拒绝原因");
                return;
            }
        }


        //上传中不可以提交
        boolean isUploading = false;
        // This check applies to all three actions: for example, with an add tile, one uploaded
        // image and one image still pending, the second image blocks the request.
        for (int i = 0; i < imgInfoList.size(); i++) {
            TaskImgInfo imgInfo = imgInfoList.get(i);
            if (imgInfo.getType() == TaskImgInfo.TYPE_IMG && imgInfo.getUploadStatus() != TaskImgInfo.STATUS_SUCCESS) {
                isUploading = true;
                break;
            }
        }
        if (isUploading) {
            showToast("有图片正在处理，请耐心等候");
            return;
        }

        JSONArray jsonArray = new JSONArray();//图片

        // Image entries whose URL is empty are left out, so two uploaded images give a two-element
        // JSON array, sent as one String.
        for (int i = 0; i < imgInfoList.size(); i++) {
            TaskImgInfo taskImgInfo = imgInfoList.get(i);
            if (taskImgInfo.getType() == TaskImgInfo.TYPE_IMG) {
                String url = taskImgInfo.getImgUrl();
                if (!TextUtils.isEmpty(url)) {
                    jsonArray.put(url);
                }
            }
        }

        // The loading dialog is dismissed in both onSuccess and onFailure, so it never stays up
        // after the request ends.
        LoadingDialogUtils.showLoading(getActivity());
        String img = jsonArray.toString();

        // The action code is sent as it is, so 0, 1 and 2 must match what WorkApi's server side
        // expects.
        new WorkApi().submitAppeal(appealId, reason, img, type, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                LoadingDialogUtils.dismissLoading();
                // A response that is not a success keeps the activity open with the server
                // message, so the user can correct the input and try again.
                if (ResponseParser.isSuccess(data)) {
                    if (type == 0) {
                        showToast("提交成功");
                    } else {

                        showToast("操作成功");
                    }
                    // The activity finishes before AppealEvent is posted; this class has no
                    // AppealEvent subscriber, so only other listeners react to it.
                    finish();
                    EventBus.getDefault().post(new AppealEvent());
                } else {

                    showMessageToast(data);
                }
            }

            @Override
            public void onFailure(Throwable e, boolean isOnCallback) {
                LoadingDialogUtils.dismissLoading();
                showExceptionToast(e);
            }
        });
    }


    @Override
    protected void onDestroy() {

        // Unregistering first stops late TakePhotoEvent deliveries to an activity that is being
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread because the handler shows dialogs and changes the adapter's
     * data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TakePhotoEvent photoEvent) {
        // A non-empty path list is uploaded as a batch, and the returned entries are merged into
        // imgInfoList before the grid is refreshed.
        if (photoEvent.pathList != null && photoEvent.pathList.size() > 0) {

            LoadingDialogUtils.showLoading(getActivity());
            OssUploadManager.getInstance().uploadTaskImages(getActivity(), photoEvent.pathList, new UploadCallback() {
                @Override
                public void onListSuccess(List<TaskImgInfo> list) {
                    LoadingDialogUtils.dismissLoading();
                    AddImgAdapter.addPhotos(imgInfoList, list, 3);
                    imgAdapter.notifyDataSetChanged();

                }
            });
        } else {
            // A null or empty path list hands the whole event to AddImgAdapter.onPhotoTaken, with
            // the same list, adapter and limit argument as the batch branch.
            AddImgAdapter.onPhotoTaken(getActivity(), photoEvent, imgAdapter, imgInfoList, 3);
        }
    }
}
