/*
 * Keeps one shared OssFileUploader and adds app-level upload flows on top of it. upload wraps the
 * caller's callback so that finished or failed tasks leave the uploadTasks map, which cancelUpload
 * reads by object name. uploadTaskImages uploads a list of images one at a time through
 * compressAndUpload, then uploadTaskImage and upload. It collects a TaskImgInfo for each image in
 * uploadedImages and reports the whole list once through onListSuccess. Object names are built
 * from the user key plus a random UUID, so each upload gets its own map entry.
 */
package com.ixdemex.shangtaojin.common.utils.oss;

import android.app.Activity;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.ixdemex.shangtaojin.common.http.UrlBuilder;
import com.ixdemex.shangtaojin.common.utils.AppContext;
import com.ixdemex.shangtaojin.common.utils.DeviceUtils;
import com.ixdemex.shangtaojin.common.utils.ImageCompressUtils;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.publish.entity.TaskImgInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OssUploadManager {

    /**
     * Created with an empty bucket name. upload always sets the real bucket before starting a
     * transfer.
     */
    private OssFileUploader uploader;
    /**
     * Running tasks keyed by object name. An entry is removed on success, on failure or by
     * cancelUpload.
     */
    private ArrayMap<String, OSSAsyncTask> uploadTasks = new ArrayMap<>();
    /**
     * Results of the current multi-image run. uploadTaskImages replaces it with a new list, so it
     * must run before uploadImages.
     */
    private List<TaskImgInfo> uploadedImages;

    private OssUploadManager() {
        OSS client = createOssClient();
        uploader = new OssFileUploader(client, "");
    }

    /**
     * Lazily creates the single instance on first call, which also builds the OSS client.
     */
    public static OssUploadManager getInstance() {
        if (instance == null) {
            instance = new OssUploadManager();
        }
        return instance;
    }

    private static OssUploadManager instance;

    /**
     * The credential provider fetches temporary credentials from the app's osstoken API, so no
     * long-lived key is kept in the client.
     */
    private OSS createOssClient() {
        com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider credentialProvider =
                new com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider(UrlBuilder.buildApiUrl("service/osstoken"));
        com.alibaba.sdk.android.oss.ClientConfiguration config = new com.alibaba.sdk.android.oss.ClientConfiguration();
        // Connect timeout is 15 s and socket timeout is 45 s. At most 5 requests run at once, and
        // a failed request is retried up to 2 times.
        config.setConnectionTimeout(15000);
        config.setSocketTimeout(45000);
        config.setMaxConcurrentRequest(5);
        config.setMaxErrorRetry(2);
        // The SDK sends this as Host when the endpoint is an IP (the server setting); a named host ignores it.
        config.setIpWithHeader("img.cdn.example");
        OSS ossClient = new com.alibaba.sdk.android.oss.OSSClient(AppContext.getContext(),
                UrlBuilder.server("https://img.cdn.example"), credentialProvider, config);
        return ossClient;
    }

    /**
     * The public address is the base URL returned by UrlBuilder.server with the object key
     * appended directly, so the key must not start with a slash.
     */
    public static String getImageUrl(String pictureKey) {
        return UrlBuilder.server("http://img.cdn.example/") + pictureKey;
    }


    public OSSAsyncTask upload(String bucketName, String objectName, String uploadFilePath, final UploadCallback callback) {
        // The bucket is set on the shared uploader just before uploadFile copies it into the
        // request.
        uploader.setBucketName(bucketName);
        OSSAsyncTask task = uploader.uploadFile(objectName, uploadFilePath, new UploadCallback() {
            @Override
            public void onStart(String objectKey) {
                if (callback != null) {
                    callback.onStart(objectKey);
                }
            }

            @Override
            public void onProgress(long current, long total) {
                if (callback != null) {
                    callback.onProgress(current, total);
                }
            }

            @Override
            public void onFailure(Exception e, String error) {
                // Removing by objectName from the enclosing call ties each callback to its own map
                // entry.
                uploadTasks.remove(objectName);
                if (callback != null) {
                    callback.onFailure(e, error);
                }
            }

            @Override
            public void onSuccess(String key) {
                uploadTasks.remove(objectName);
                if (callback != null) {
                    callback.onSuccess(key);
                }
            }
        });
        // A null task is stored when uploadFile rejected the input. cancelUpload skips null
        // entries.
        uploadTasks.put(objectName, task); //存得到的task
        return task;
    }

    /**
     * Takes the first path off imgPathList, which changes the caller's list, and recurses from the
     * callback only after that image finishes. Images therefore upload strictly one after another.
     * For [a, b], a is recorded, then b, then onListSuccess gets two entries.
     */
    public void uploadImages(Activity context, List<String> imgPathList, UploadCallback callback) {
        if (imgPathList.size() > 0) {
            final String path = imgPathList.get(0);
            imgPathList.remove(0);

            compressAndUpload(context, path, new UploadCallback() {

                @Override
                public void onFailure(Exception e, String error) {
                    // A failed image is still recorded, with status 3 and no URL, and the run goes
                    // on to the next path instead of stopping.
                    TaskImgInfo taskImgInfo = new TaskImgInfo();
                    taskImgInfo.setType(0);
                    taskImgInfo.setImgPath(path);
                    taskImgInfo.setUploadStatus(3);
                    uploadedImages.add(taskImgInfo);
                    if (imgPathList.size() > 0) {
                        uploadImages(context, imgPathList, callback);
                    } else {
                        if (callback != null) {
                            callback.onListSuccess(uploadedImages);
                        }
                    }
                }

                @Override
                public void onSuccess(String key) {
                    // The key is the generated object name, so the stored URL is the public
                    // address of the uploaded image.
                    String imgUrl = getImageUrl(key);
                    TaskImgInfo taskImgInfo = new TaskImgInfo();
                    taskImgInfo.setType(0);
                    taskImgInfo.setImgPath(path);
                    taskImgInfo.setImgUrl(imgUrl);
                    taskImgInfo.setUploadStatus(1);
                    uploadedImages.add(taskImgInfo);
                    if (imgPathList.size() > 0) {
                        uploadImages(context, imgPathList, callback);
                    } else {
                        if (callback != null) {
                            callback.onListSuccess(uploadedImages);
                        }
                    }
                }
            });
        } else {
            // Reached only when uploadImages is called with an empty list. The recursive callbacks
            // report completion themselves.
            if (callback != null) {
                callback.onListSuccess(uploadedImages);
            }
        }
    }

    public void cancelUpload(String objectKey) {
        try {
            OSSAsyncTask task = uploadTasks.get(objectKey); //根据key取出来
            // Only a task that is still running is cancelled and removed. A finished task is left
            // for its own callback to remove.
            if (task != null && !task.isCanceled() && !task.isCompleted()) { //如果没有取消,且没有完成
                task.cancel(); //取消
                uploadTasks.remove(objectKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadUserFace(String uploadFilePath, UploadCallback callback) {
        // The name has the form user_face_img/<userKey>_<uuid>.png, and the random UUID keeps
        // repeated uploads from overwriting each other. The task is not returned, so cancelling
        // needs the key from onStart.
        String path = "user_face_img/" + UserInfo.getUserInfo().getUserKey() + "_" + DeviceUtils.randomUuid() + ".png";
        upload("app-file-data-01", path, uploadFilePath, callback);
    }

    public OSSAsyncTask uploadTaskImage(String uploadFilePath, UploadCallback callback) {
        String path = "user_task_img/" + UserInfo.getUserInfo().getUserKey() + "_" + DeviceUtils.randomUuid() + ".png";
        return upload("app-file-data-01", path, uploadFilePath, callback);
    }

    /**
     * Resets the shared result list, so a new call discards the results of any earlier run.
     */
    public void uploadTaskImages(Activity context, List<String> imgPathList, UploadCallback callback) {
        uploadedImages = new ArrayList<>();
        if (imgPathList.size() > 0) {
            uploadImages(context, imgPathList, callback);
        } else {
            if (callback != null) {
                callback.onListSuccess(uploadedImages);
            }
        }
    }

    /**
     * @param key 阿里云上的路径
     */
    public void deleteImage(String key, UploadCallback callback) {
        // An empty key returns without calling the callback at all.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        uploader.deleteFile("app-file-data-01", key, callback);
    }


    public void compressAndUpload(Activity activity, String path, UploadCallback callback) {
        // This rejection is reported synchronously, unlike the posted failures in OssFileUploader.
        if (TextUtils.isEmpty(path)) {
            if (callback != null) {
                callback.onFailure(new NullPointerException("file path is null"), "图片路径为空");
            }
            return;
        }
        ImageCompressUtils.compressImage(activity, path, new top.zibin.luban.e() {
            @Override
            public void a(File file) {
                // The compressed file, not the original path, is uploaded. The original path is
                // kept only in the TaskImgInfo entry.
                uploadTaskImage(file.getAbsolutePath(), callback);
            }

            @Override
            public void a(Throwable e) {
                callback.onFailure((Exception) e, e.getMessage());
            }

            @Override
            public void a() {
            }
        });
    }

}
