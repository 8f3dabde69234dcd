/*
 * Lets a logged-in user report a task by picking one reason from a fixed resource list, writing at
 * least ten characters of explanation and optionally attaching up to six images. Chosen or taken
 * photos arrive as TakePhotoEvent messages over EventBus. They are uploaded and merged into
 * imgList, which starts with a single add-button entry. Submitting sends the mission id, the
 * chosen reason text, the typed content and imgList through TaskApi.reportWork, and the screen
 * closes when the response parses as a success. The EventBus subscription is opened in
 * initListeners and closed in onDestroy.
 */
package com.ixdemex.shangtaojin.taskhall;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.LoadingDialogUtils;
import com.ixdemex.shangtaojin.common.utils.eventbus.TakePhotoEvent;
import com.ixdemex.shangtaojin.common.utils.oss.OssUploadManager;
import com.ixdemex.shangtaojin.common.utils.oss.UploadCallback;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.publish.adapter.AddImgAdapter;
import com.ixdemex.shangtaojin.mine.publish.entity.TaskImgInfo;
import com.ixdemex.shangtaojin.taskhall.adapter.InformReasonAdapter;
import com.ixdemex.shangtaojin.taskhall.data.TaskApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 任务举报
 */
public class InformActivity extends BaseSwipeBackActivity {
    private RecyclerView recyclerView;
    private EditText reasonInput;
    private TextView submitButton;
    private GridView imageGrid;

    private AddImgAdapter imgAdapter;
    private InformReasonAdapter reasonAdapter;

    /**
     * Reason strings in resource order; reasonAdapter.selectedPosition is used as an index into
     * this list, so the two must stay in the same order.
     */
    private List<String> reasons = new ArrayList<>();
    /**
     * Images shown in the grid and sent with the report; it holds the add-button entry alongside
     * any uploaded images.
     */
    private ArrayList<TaskImgInfo> imgList = new ArrayList<>();
    /**
     * Read from the launching intent in initListeners; it is null if the screen was started
     * without the extra.
     */
    private String missionId;

    /**
     * Launches only when isLoginWithDialog returns true for this intent; otherwise nothing is
     * started here. The NEW_TASK flag allows a context that is not an activity to start the
     * screen.
     */
    public static void start(Context context, String missionId) {
        Intent intent = new Intent(context, InformActivity.class);
        intent.putExtra("missionId", missionId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (UserInfo.getUserInfo().isLoginWithDialog(intent, context)) {
            context.startActivity(intent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.inform_activity;
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recycler_view);
        reasonInput = findViewById(R.id.inform_reason_et);
        imageGrid = findViewById(R.id.my_grid_view);
        submitButton = findViewById(R.id.inform_tv);

        // Nested scrolling is turned off so the reason list does not scroll on its own inside its
        // parent.
        recyclerView.setNestedScrollingEnabled(false);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInform();
            }
        });

    }

    @Override
    public void initListeners() {
        missionId = getIntent().getStringExtra("missionId");

        // Paired with the unregister in onDestroy; photo events reach onMessageEvent only while
        // this registration is active.
        EventBus.getDefault().register(this);

        String[] array = getResources().getStringArray(R.array.inform_array);
        reasons.clear();
        reasons.addAll(Arrays.asList(array));

        reasonAdapter = new InformReasonAdapter(getActivity(), reasons);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(reasonAdapter);

        // Seeds the grid with one add-button entry; the adapter is set to select mode 1 with a
        // limit of six images.
        TaskImgInfo img = new TaskImgInfo();
        img.setType(TaskImgInfo.TYPE_ADD);
        imgList.add(img);
        imgAdapter = new AddImgAdapter(getActivity(), imgList);
        imgAdapter.setSelectMode(1);
        imgAdapter.setMaxCount(6);
        imageGrid.setAdapter(imgAdapter);
    }

    @Override
    public String getTitleText() {
        return "举报";
    }

    private void submitInform() {
        // -1 means no reason has been picked yet.
        if (reasonAdapter.selectedPosition == -1) {
            showToast("请选择举报原因");
            return;
        }

        String reason = reasons.get(reasonAdapter.selectedPosition);

        String content = reasonInput.getText().toString();
        // A 9-character entry is refused and a 10-character one is accepted.
        if (TextUtils.isEmpty(content) || content.length() < 10) {
            showToast("举报理由，至少需要输入10个字符");
            return;
        }

        LoadingDialogUtils.showLoading(getActivity());
        TaskApi taskApi = new TaskApi();
        taskApi.reportWork(missionId, reason, content, imgList, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LoadingDialogUtils.dismissLoading();
                // On success the screen finishes, but the server message is toasted in either
                // case.
                if (ResponseParser.isSuccess(result)) {
                    finish();
                }
                showToast(ResponseParser.getMessage(result));
            }

            @Override
            public void onFailure(Throwable t, boolean isOnCallback) {
                LoadingDialogUtils.dismissLoading();
                showExceptionToast(t);
            }
        });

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
        // A non-empty path list means images were chosen and must be uploaded first, and the
        // results are merged with a cap of six. Every other event goes to
        // AddImgAdapter.onPhotoTaken with the same cap.
        if (event.pathList != null && event.pathList.size() > 0) {
            LoadingDialogUtils.showLoading(getActivity());
            OssUploadManager.getInstance().uploadTaskImages(getActivity(), event.pathList, new UploadCallback() {
                @Override
                public void onListSuccess(List<TaskImgInfo> modelList) {
                    LoadingDialogUtils.dismissLoading();
                    AddImgAdapter.addPhotos(imgList, modelList, 6);
                    imgAdapter.notifyDataSetChanged();
                }
            });
        } else {
            AddImgAdapter.onPhotoTaken(getActivity(), event, imgAdapter, imgList, 6);
        }
    }
}
