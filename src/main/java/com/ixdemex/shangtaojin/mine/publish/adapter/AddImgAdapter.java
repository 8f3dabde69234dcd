/*
 * Shows the editable image list of a publish step as a grid and keeps every picture's upload state
 * in sync with what is drawn. The caller owns one TaskImgInfo list that it passes to the
 * constructor and to the static helpers. Those helpers append new photos, keep a single TYPE_ADD
 * placeholder at the end while there is room, and start an OSS upload for each picture. Upload
 * callbacks change the TaskImgInfo and call notifyDataSetChanged, and getView turns the status
 * into overlays. Item clicks open the photo picker, retry or cancel an upload, delete a picture or
 * open a full-screen viewer.
 */
package com.ixdemex.shangtaojin.mine.publish.adapter;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.utils.DimensionUtils;
import com.ixdemex.shangtaojin.common.utils.DialogUtils;
import com.ixdemex.shangtaojin.common.utils.ScreenUtils;
import com.ixdemex.shangtaojin.common.utils.ToastUtils;
import com.ixdemex.shangtaojin.common.utils.eventbus.TakePhotoEvent;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;
import com.ixdemex.shangtaojin.common.utils.oss.OssUploadManager;
import com.ixdemex.shangtaojin.common.utils.oss.UploadCallback;
import com.ixdemex.shangtaojin.common.view.pictureviewer.PictureViewerActivity;
import com.ixdemex.shangtaojin.common.view.takephoto.TakePhotoDialog;
import com.ixdemex.shangtaojin.mine.publish.entity.TaskImgInfo;

import java.util.ArrayList;
import java.util.List;

public class AddImgAdapter extends BaseAdapter {
    /**
     * Caps the photo count used for the placeholder label and for how many photos the picker may
     * return; 3 unless setMaxCount is called.
     */
    private int maxCount = 3;
    private int selectMode;
    private int itemSize;
    private boolean allowCrop;
    private Activity activity;
    /**
     * The caller's list, mutated in place by the delete handler, so the caller sees every removal
     * without a copy.
     */
    private ArrayList<TaskImgInfo> images;
    private OnImagesChangedListener listener;

    public AddImgAdapter(Activity activity, ArrayList<TaskImgInfo> images) {
        this.activity = activity;
        this.images = images;
        // Fits three square cells and four 13dp gaps across the screen; if dpToPx(13) returns 39
        // on a 1080-pixel-wide screen, each cell is (1080 - 156) / 3 = 308 pixels.
        itemSize = (ScreenUtils.getScreenWidth() - DimensionUtils.dpToPx(13.0F) * 4) / 3;
    }

    /**
     * Counts only real pictures and skips the placeholder, so the picker limit is not reduced by
     * the add cell.
     */
    private int countPhotos() {
        int count = 0;
        for (TaskImgInfo info : images) {
            if (info.getType() == TaskImgInfo.TYPE_IMG) {
                count++;
            }
        }
        return count;
    }

    // Type 0 is a picture, type 1 is the trailing "add image" placeholder
    public static TaskImgInfo addPhoto(List<TaskImgInfo> images, String photoPath, int maxCount) {
        // Removes only the first placeholder so the new photo goes in its place at the end; the
        // placeholder is then appended again only if there is still room.
        for (int i = 0; i < images.size(); i++) {
            TaskImgInfo info = images.get(i);
            if (info.getType() == TaskImgInfo.TYPE_ADD) {
                images.remove(i);
                break;
            }
        }
        TaskImgInfo info = new TaskImgInfo();
        info.setType(TaskImgInfo.TYPE_IMG);
        info.setImgPath(photoPath);
        images.add(info);

        // With maxCount 3, [photo, add] becomes [photo, photo] of size 2 and gets a new
        // placeholder; [photo, photo, add] becomes three photos and gets none.
        if (images.size() < maxCount) {
            TaskImgInfo addInfo = new TaskImgInfo();
            addInfo.setType(TaskImgInfo.TYPE_ADD);
            images.add(addInfo);
        }
        return info;
    }

    public static void onPhotoTaken(Activity activity, TakePhotoEvent event, AddImgAdapter adapter, List<TaskImgInfo> images, int maxCount) {
        // Only code -1 adds and uploads the photo; FAIL and -2 show a retry toast, and any other
        // code returns without feedback.
        if (event.code == -1) {
            TaskImgInfo info = addPhoto(images, event.photoPath, maxCount);
            uploadImage(activity, info, adapter);
        } else {
            String msg = null;
            if (event.code == TakePhotoEvent.FAIL) {
                msg = "压缩图片失败，请重试";
            } else if (event.code == -2) {
                msg = "获取图片失败，请重试";
            } else {
                return;
            }
            ToastUtils.showToast(msg);
        }
    }

    public static void uploadImage(Activity activity, TaskImgInfo info, AddImgAdapter adapter) {
        // A null info or the placeholder has no file to send, so nothing is uploaded.
        if (info != null) {
            if (info.getType() == TaskImgInfo.TYPE_ADD) {
                return;
            }
            // Each callback updates the same info object that the list holds and redraws the whole
            // adapter, so the row's overlay follows the upload. The retry button calls this method
            // again with the same info.
            OssUploadManager.getInstance().uploadTaskImage(info.getImgPath(), new UploadCallback() {
                @Override
                public void onStart(String objectKey) {
                    info.setObjectKey(objectKey);
                    info.setUploadStatus(TaskImgInfo.STATUS_WAIT);
                    adapter.notifyDataSetChanged();

                }

                @Override
                public void onProgress(long progress, long max) {
                    // Converts bytes to a whole percent and guards against division by zero; 512
                    // of 2048 gives 25, and a max of 0 gives 0.
                    int percent = max > 0 ? ((int) (progress * 100 / max)) : 0;
                    info.setUploadStatus(TaskImgInfo.STATUS_PROGRESS);
                    info.setProgress(percent);
                    adapter.notifyDataSetChanged();

                }

                @Override
                public void onSuccess(String objectKey) {
                    String imgUrl = OssUploadManager.getImageUrl(objectKey);
                    info.setImgUrl(imgUrl);
                    info.setObjectKey(objectKey);
                    info.setUploadStatus(TaskImgInfo.STATUS_SUCCESS);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Exception e, String error) {
                    info.setUploadStatus(TaskImgInfo.STATUS_ERROR);
                    adapter.notifyDataSetChanged();
                    // A cancelled upload, such as one stopped by the delete button, gets a fixed
                    // cancel message instead of the raw error text.
                    if (!TextUtils.isEmpty(error) && error.contains("cancelled")) {
                        ToastUtils.showToast("上传截图取消");
                    } else {
                        ToastUtils.showToast(error);
                    }
                }
            });
        }
    }

    /**
     * Batch version of addPhoto: every new image is appended after the placeholder is removed. New
     * images are not uploaded here and their count is not trimmed to maxCount.
     */
    public static void addPhotos(List<TaskImgInfo> images, List<TaskImgInfo> newImages, int maxCount) {
        for (int i = 0; i < images.size(); i++) {
            TaskImgInfo info = images.get(i);
            if (info.getType() == TaskImgInfo.TYPE_ADD) {
                images.remove(i);
                break;
            }
        }

        images.addAll(newImages);
        // The size check runs after all new images are added, so a full list gets no placeholder.
        if (images.size() < maxCount) {
            TaskImgInfo addInfo = new TaskImgInfo();
            addInfo.setType(TaskImgInfo.TYPE_ADD);
            images.add(addInfo);
        }
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setListener(OnImagesChangedListener listener) {
        this.listener = listener;
    }

    public void setAllowCrop(boolean allowCrop) {
        this.allowCrop = allowCrop;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid, but getItem and getView still expect a non-null list.
        return images == null ? 0 : images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled views keep the visibility and listeners of an earlier row, so both branches
        // below set every overlay again.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.publish_step_add_img_item, parent, false);
        }

        ImageView img = convertView.findViewById(R.id.img);
        ImageView deleteIv = convertView.findViewById(R.id.delete_iv);
        View addImgLayout = convertView.findViewById(R.id.add_img_layout);
        TextView addTv = convertView.findViewById(R.id.add_tv);
        ProgressBar progressBar = convertView.findViewById(R.id.progressBar);
        View coverView = convertView.findViewById(R.id.corver_view);
        View errorLayout = convertView.findViewById(R.id.error_layout);
        TextView statusTv = convertView.findViewById(R.id.upload_status_tv2);
        TextView retryTv = convertView.findViewById(R.id.retry_iv);
        View imgLayout = convertView.findViewById(R.id.img_layout);
        // Forces each cell to the square size computed in the constructor, whatever the layout
        // file declares.
        ViewGroup.LayoutParams lp = imgLayout.getLayoutParams();
        lp.width = itemSize;
        lp.height = itemSize;
        imgLayout.setLayoutParams(lp);

        final TaskImgInfo info = images.get(position);
        // The placeholder hides all picture overlays; selectMode 1 shows the count followed by one
        // label, and any other mode shows the count as an upper bound.
        if (info.getType() == TaskImgInfo.TYPE_ADD) {
            if (selectMode == 1) {
                addTv.setText(maxCount + "张图片");
            } else {
                addTv.setText("最多" + maxCount + "张");
            }
            addImgLayout.setVisibility(View.VISIBLE);
            img.setVisibility(View.GONE);
            deleteIv.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
        } else {
            addImgLayout.setVisibility(View.GONE);
            img.setVisibility(View.VISIBLE);
            deleteIv.setVisibility(View.VISIBLE);
            // Prefers the local file path, so a photo still uploading shows at once, and falls
            // back to the uploaded URL for images that only have a URL.
            ImageLoadUtils.load(activity, !TextUtils.isEmpty(info.getImgPath()) ? info.getImgPath() : info.getImgUrl(), img);
            if (info.getUploadStatus() == TaskImgInfo.STATUS_SUCCESS) {
                errorLayout.setVisibility(View.GONE);
                coverView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else if (info.getUploadStatus() == TaskImgInfo.STATUS_PROGRESS) {
                errorLayout.setVisibility(View.GONE);
                coverView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            } else if (info.getUploadStatus() == TaskImgInfo.STATUS_ERROR) {
                errorLayout.setVisibility(View.VISIBLE);
                coverView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                statusTv.setText("上传失败");
            } else {
                // Any other status, including STATUS_WAIT set in onStart, is drawn like an upload
                // in progress, with the cover and progress bar shown.
                errorLayout.setVisibility(View.GONE);
                coverView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }

            // The animated setProgress overload exists only from Android N (API 24), so older
            // versions set the value without animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar.setProgress(info.getProgress(), true);
            } else {
                progressBar.setProgress(info.getProgress());
            }
        }

        // Listeners are set again on each bind so that they capture this row's info and position
        // and not those of a recycled row.
        final int p = position;
        retryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadImage(activity, info, AddImgAdapter.this);
            }
        });
        addImgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the picker return only the free slots; with maxCount 3 and one photo
                // already added, pickCount is 2.
                int pickCount = maxCount - countPhotos();
                TakePhotoDialog dialog = new TakePhotoDialog(activity);
                dialog.setLimit(pickCount);
                dialog.setCropImage(allowCrop);
                DialogUtils.showDialog(activity, dialog);

                // The listener is told about the current list when the add cell is tapped, after
                // the dialog is shown and before any photo is chosen.
                if (listener != null) {
                    listener.onImagesChanged(AddImgAdapter.this, images);
                }
            }
        });
        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An uploaded picture has its remote object deleted and the result is ignored; any
                // other picture has its pending upload cancelled by the object key stored in
                // onStart.
                if (info.getUploadStatus() == TaskImgInfo.STATUS_SUCCESS) {
                    OssUploadManager.getInstance().deleteImage(info.getObjectKey(), new UploadCallback() {
                        @Override
                        public void onSuccess(String objectKey) {

                        }

                        @Override
                        public void onFailure(Exception e, String error) {

                        }
                    });
                } else {
                    OssUploadManager.getInstance().cancelUpload(info.getObjectKey());
                }

                // The placeholder check runs before the removal: if there was none, the list was
                // full, and freeing one slot needs an add cell again.
                boolean hasAddPhotoButton = false;

                for (TaskImgInfo imgInfo : images) {
                    if (TaskImgInfo.TYPE_ADD == imgInfo.getType()) {
                        hasAddPhotoButton = true;
                    }
                }
                images.remove(info);

                if (!hasAddPhotoButton) {
                    TaskImgInfo info = new TaskImgInfo();
                    info.setType(TaskImgInfo.TYPE_ADD);
                    images.add(info);
                }
                notifyDataSetChanged();
            }
        });
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects every picture in list order, preferring the local path, so the viewer
                // can page through them all.
                ArrayList<String> paths = new ArrayList<>();
                for (int i = 0; i < images.size(); i++) {
                    TaskImgInfo info = images.get(i);
                    if (info.getType() == TaskImgInfo.TYPE_IMG) {
                        paths.add(TextUtils.isEmpty(info.getImgPath()) ? info.getImgUrl() : info.getImgPath());
                    }
                }
                // p indexes images; it matches the same picture in paths when the placeholder is
                // last, as the add and delete code here keeps it.
                PictureViewerActivity.start(activity, paths, p, false, false, false);
            }
        });
        return convertView;
    }

    /**
     * Called with the adapter and its live list when the add cell is tapped.
     */
    public interface OnImagesChangedListener {
        void onImagesChanged(AddImgAdapter addImgAdapter, ArrayList<TaskImgInfo> images);
    }
}
