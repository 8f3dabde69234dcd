/*
 * Receives upload and delete results. Every method has an empty default, so a subclass overrides
 * only the events it needs. onListSuccess is called only by the multi-image flow in
 * OssUploadManager.
 */
package com.ixdemex.shangtaojin.common.utils.oss;

import com.ixdemex.shangtaojin.mine.publish.entity.TaskImgInfo;

import java.util.List;

public abstract class UploadCallback {


    /**
     * 上传开始
     */
    public void onStart(String key) {

    }

    /**
     * 上传进度
     */
    public void onProgress(long current, long total) {

    }

    /**
     * 上传失败
     */
    public void onFailure(Exception e, String error) {

    }

    /**
     * 上传成功
     */
    public void onSuccess(String key) {

    }

    /**
     * 多图上传完成
     */
    public void onListSuccess(List<TaskImgInfo> imgUrls) {

    }
}
