/*
 * Uploads a local file to a bucket of the OSS service as a resumable upload, and deletes stored
 * objects. uploadFile checks the object name and the file, then builds a request with CRC64
 * checking and an optional server callback. It starts that request asynchronously and returns the
 * task so the caller can cancel it. Every result, progress step and start notice reaches the
 * UploadCallback through MainThreadPoster on the main looper, never on the SDK's worker thread.
 * The bucket for uploads comes from a field that setBucketName replaces before each upload, while
 * deleteFile takes its bucket as an argument.
 */
package com.ixdemex.shangtaojin.common.utils.oss;

import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.ixdemex.shangtaojin.common.utils.LogUtils;
import com.ixdemex.shangtaojin.common.utils.MainThreadPoster;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class OssFileUploader {
    private static String RESUMABLE_OBJECT_NAME = "resumableObject";
    /**
     * Built on the main Looper, so every callback posted through it runs on the UI thread. UI code
     * in callbacks depends on this.
     */
    private MainThreadPoster mainHandler;
    public OSS client;
    private String bucketName;
    /**
     * When non-null, each upload asks the service to call this URL after the object is stored.
     * When null, no callback parameters are sent.
     */
    private String callbackUrl;

    public OssFileUploader(OSS client, String bucketName) {
        mainHandler = new MainThreadPoster(Looper.getMainLooper());
        this.client = client;
        this.bucketName = bucketName;
    }

    /**
     * Returns null without starting anything when the name is empty or the file is missing. The
     * reason still goes to callback.onFailure. Otherwise it returns the running task, which the
     * caller may cancel.
     */
    public OSSAsyncTask uploadFile(String objectName, String uploadFilePath, final UploadCallback callback) {
        final long startTime = System.currentTimeMillis();
        // Even this early rejection is posted rather than called directly, so the callback never
        // runs on the caller's stack.
        if (objectName.equals("")) {
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(new NullPointerException("object is Null"), "上传对象为空");
                    }
                });
            }
            return null;
        }
        File file = new File(uploadFilePath); //uploadFilePath 图片的绝对路径

        if (!file.exists()) {
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(new IOException("file is not exists"), "上传文件不存在");
                    }
                });
            }
            return null;
        }

        // The bucket is read from the field at this moment, so a later setBucketName does not
        // affect a request that has already been built.
        ResumableUploadRequest resumableUploadRequest = new ResumableUploadRequest(bucketName, objectName,
                uploadFilePath);

        // Asks the SDK to compare CRC64 checksums of the sent and stored data, so a corrupted
        // transfer is reported as a failure.
        resumableUploadRequest.setCRC64(OSSRequest.CRC64Config.YES);
        if (callbackUrl != null) {

            HashMap<String, String> callbackParamsLocal = new HashMap<>();
            callbackParamsLocal.put("callbackUrl", callbackUrl);
            // The service fills the ${object} placeholder with the stored object's key when it
            // calls callbackUrl.
            callbackParamsLocal.put("callbackBody", "filename=${object}");
            resumableUploadRequest.setCallbackParam(callbackParamsLocal);
        }

        // Progress callback, posted to the main thread
        resumableUploadRequest.setProgressCallback(new com.alibaba.sdk.android.oss.callback.OSSProgressCallback<ResumableUploadRequest>() {
            @Override
            public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                // The multiplication is done in long before the cast, so large files cannot
                // overflow. For example, 512 of 2048 bytes gives 51200 / 2048 = 25.
                int progress = (int) (100 * currentSize / totalSize);
                LogUtils.log("json", "progress = " + progress);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onProgress(currentSize, totalSize);
                        }
                    }
                });
            }
        });

        // The SDK runs the upload on its own thread and reports through the completed callback
        // below. Both branches re-post to the main thread.
        OSSAsyncTask task = client.asyncResumableUpload(resumableUploadRequest,
                new com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
                    @Override
                    public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                        Log.d("PutObject", "UploadSuccess");
                        // Elapsed milliseconds divided by 1000.0f gives seconds, so 2500 ms is
                        // logged as 2.5.
                        com.alibaba.sdk.android.oss.common.OSSLog.logDebug("upload cost: "
                                + (System.currentTimeMillis() - startTime) / 1000.0f);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    // Reports the key the request was built with, which is the
                                    // objectName given to uploadFile.
                                    callback.onSuccess(request.getObjectKey());
                                }

                            }
                        });


                    }

                    @Override
                    public void onFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException) {
                        // Request exception
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // When both exceptions exist, the service text wins. Only
                                // clientException is passed on, so the exception is null for a pure
                                // service failure.
                                String info = "";
                                if (clientException != null) {
                                    clientException.printStackTrace();
                                    info = clientException.toString();
                                }
                                if (serviceException != null) {
                                    info = serviceException.toString();
                                }
                                if (callback != null) {
                                    callback.onFailure(clientException, info);
                                }
                            }
                        });

                    }
                });
        // onStart is posted only after the task has been created, and it receives the object name
        // that cancelUpload later needs.
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart(objectName);
                }
            });
        }

        return task;
    }

    /**
     * Changes the bucket for every later uploadFile call on this instance. OssUploadManager calls
     * it before each upload.
     */
    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /**
     * Uses the bucketName argument, not the field, so deletes do not depend on setBucketName.
     * Unlike uploadFile, it calls the callback without a null check.
     */
    public void deleteFile(String bucketName, String fileKey, final UploadCallback callback) {
        com.alibaba.sdk.android.oss.model.DeleteObjectRequest deleteObjectRequest = new
                com.alibaba.sdk.android.oss.model.DeleteObjectRequest(bucketName, fileKey);
        client.asyncDeleteObject(deleteObjectRequest, new com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<com.alibaba.sdk.android.oss.model.DeleteObjectRequest, DeleteObjectResult>() {
            @Override
            public void onSuccess(com.alibaba.sdk.android.oss.model.DeleteObjectRequest request, DeleteObjectResult result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success reports the literal text "success" rather than the deleted key.
                        callback.onSuccess("success");
                    }
                });
            }

            @Override
            public void onFailure(com.alibaba.sdk.android.oss.model.DeleteObjectRequest request, ClientException clientException,
                          ServiceException serviceException) {
                // Request exception
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the upload path, the exception passed on is the service one when
                        // present and the client one otherwise.
                        callback.onFailure(serviceException == null ?
                                clientException : serviceException, "error");

                    }
                });


            }
        });
    }

}
