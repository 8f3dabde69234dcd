/*
 * Lets the user pick a new avatar, either from a random set supplied by the server and shown in a
 * three-column grid, or from a photo taken with the camera or chosen in the gallery. Both routes
 * end the same way: a UserInfoEvent of type 3 carrying the image URL is posted and the screen
 * finishes. MyProfileActivity then saves the URL. Photos arrive as TakePhotoEvent messages and are
 * uploaded through OssUploadManager first. EventBus registration happens in initView and is undone
 * in onDestroy.
 */
package com.ixdemex.shangtaojin.mine.myprofile;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.entity.DataResult;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.LoadingDialogUtils;
import com.ixdemex.shangtaojin.common.utils.DimensionUtils;
import com.ixdemex.shangtaojin.common.utils.ToastUtils;
import com.ixdemex.shangtaojin.common.utils.eventbus.TakePhotoEvent;
import com.ixdemex.shangtaojin.common.utils.eventbus.UserInfoEvent;
import com.ixdemex.shangtaojin.common.utils.oss.OssUploadManager;
import com.ixdemex.shangtaojin.common.utils.oss.UploadCallback;
import com.ixdemex.shangtaojin.common.view.GridDividerDecoration;
import com.ixdemex.shangtaojin.common.view.takephoto.TakePhotoActivity;
import com.ixdemex.shangtaojin.mine.api.MemberApi;
import com.ixdemex.shangtaojin.mine.myprofile.adapter.AvatarAdapter;
import com.ixdemex.shangtaojin.mine.myprofile.entity.ImageInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectAvatarActivity extends BaseSwipeBackActivity {
    private TextView commitText;
    private RecyclerView recyclerView;
    private TextView rightText;
    private TextView takePhotoText;
    private TextView galleryText;
    private AvatarAdapter avatarAdapter;
    private List<ImageInfo> imageList;
    /**
     * Prevents overlapping random-image requests. It is cleared while one request is in flight and
     * set back on success or error.
     */
    private boolean canLoadImages = true;
    /**
     * URL passed in by launch under the "imgUrl" key; it becomes the adapter's selectedUrl.
     */
    private String imageUrl;

    public static void launch(Context context, String imageUrl) {
        Intent intent = new Intent(context, SelectAvatarActivity.class);
        intent.putExtra("imgUrl", imageUrl);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.my_profile_select_avatar_activity;
    }

    @Override
    public void initView() {
        // Guarded because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        
        recyclerView = findViewById(R.id.recycler_view);
        rightText = findViewById(R.id.right_tv);
        commitText = findViewById(R.id.commit_tv);
        takePhotoText = findViewById(R.id.take_phone_tv);
        galleryText = findViewById(R.id.gallery_tv);

        commitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitAvatar();
            }
        });
        takePhotoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TakePhotoActivity.startSystemCamera(getActivity(), true);
            }
        });
        galleryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TakePhotoActivity.start(getActivity());
            }
        });
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("换一换");
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made while a request is still pending are dropped inside loadImages.
                loadImages();
            }
        });
    }

    @Override
    public void initListeners() {
        imageUrl = getIntent().getStringExtra("imgUrl");
        imageList = new ArrayList<>();
        avatarAdapter = new AvatarAdapter(getActivity(), imageList);
        GridLayoutManager gridManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridManager);
        // A 1dp divider in lineColor, with the same 3 columns as the span count above.
        recyclerView.addItemDecoration(new GridDividerDecoration(getActivity(), DimensionUtils.dpToPx(1.0F), getResources().getColor(R.color.lineColor), 3));
        avatarAdapter.selectedUrl = imageUrl;
        recyclerView.setAdapter(avatarAdapter);
        loadImages();

        // A tap commits at once. commitAvatar reads avatarAdapter.selectedPosition, so it posts
        // only when that index falls inside the list.
        avatarAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                commitAvatar();
            }
        });
    }

    /**
     * Replaces the whole grid with a fresh random set from getRandomImage; returns immediately if
     * a request is already pending.
     */
    private void loadImages() {
        if (!canLoadImages)
            return;
        canLoadImages = false;
        new MemberApi().getRandomImage(new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                DataResult<List<ImageInfo>> listDataResult = ResponseParser.parseData(response, new TypeToken<DataResult<List<ImageInfo>>>() {
                }.getType());
                // A null or empty data list keeps the current images and shows the server's
                // message instead.
                if (!listDataResult.isDataNull() && !listDataResult.getData().isEmpty()) {
                    imageList.clear();
                    imageList.addAll(listDataResult.getData());
                    // Reset to -1 so an index from the old set cannot point at a new image;
                    // commitAvatar rejects -1.
                    avatarAdapter.selectedPosition = -1;
                    avatarAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToast(ResponseParser.getMessage(response));
                }

                canLoadImages = true;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // An error only reopens the guard. The grid keeps its images and no message is
                // shown.
                canLoadImages = true;
            }
        });
    }

    @Override
    public String getTitleText() {
        return "选择头像";
    }
    
    public void commitAvatar() {
        // Posts nothing and leaves the screen open when the list is empty or the index is -1 or
        // out of range, e.g. index 3 with 3 images.
        if (imageList != null && imageList.size() > 0 && avatarAdapter.selectedPosition >= 0 &&
                avatarAdapter.selectedPosition < imageList.size()) {
            UserInfoEvent event = new UserInfoEvent();
            event.modifyType = 3;
            event.avatarUrl = imageList.get(avatarAdapter.selectedPosition).getImageUrl();
            EventBus.getDefault().post(event);
            finish();
        }
    }
    
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TakePhotoEvent event) {
        // Only events whose code is -1 start an upload; other codes are ignored.
        if (event.code == -1) {
            LoadingDialogUtils.showLoadingWithMessage(getActivity(), "上传中...");
            OssUploadManager.getInstance().uploadUserFace(event.photoPath, new UploadCallback() {
                @Override
                public void onFailure(Exception e, String path) {
                    LoadingDialogUtils.dismissLoading();
                    // The path string passed to onFailure is shown as the toast text.
                    showToast(path);
                }

                @Override
                public void onSuccess(String path) {
                    LoadingDialogUtils.dismissLoading();
                    UserInfoEvent userInfoEvent = new UserInfoEvent();
                    userInfoEvent.modifyType = 3;
                    userInfoEvent.avatarUrl = OssUploadManager.getImageUrl(path);
                    EventBus.getDefault().post(userInfoEvent);
                    showToast("上传成功");
                    SelectAvatarActivity.this.finish();
                }
            });
        }
    }
}
