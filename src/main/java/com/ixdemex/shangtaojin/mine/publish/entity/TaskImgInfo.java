/*
 * Represents one tile in an image grid. The tile is either a real image or an add-button
 * placeholder, chosen by type. An image tile has a remote URL, a local path, a storage object key,
 * an upload state and a progress value. A new instance is an image tile (type 0) waiting to upload
 * (STATUS_WAIT) with progress 0.
 */
package com.ixdemex.shangtaojin.mine.publish.entity;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class TaskImgInfo implements Serializable {

    private static final long serialVersionUID = 4878768583450189894L;

    /**
     * Values for type: TYPE_IMG marks a real image and TYPE_ADD the add-button tile.
     */
    public static final int TYPE_IMG = 0;
    public static final int TYPE_ADD = 1;

    /**
     * Upload states for uploadStatus. The setter accepts any int, so nothing here enforces these
     * values or the order they move through.
     */
    public static final int STATUS_WAIT = 0; //等待上传
    public static final int STATUS_SUCCESS = 1; //上传成功
    public static final int STATUS_PROGRESS = 2; //上传进行中
    public static final int STATUS_ERROR = 3; //出错，如上传失败

    /**
     * 是正常的图片信息还是添加按钮
     * 0：正常的图片信息
     * 1：添加按钮
     */
    private int type = 0;

    /**
     * 图片地址
     */
    private String imgUrl;

    /**
     * 图片在本地的路径
     */
    private String imgPath;

    /**
     * 图片对象的Key
     */
    private String objectKey;

    /**
     * 上传状态
     */
    private int uploadStatus = STATUS_WAIT;

    /**
     * 上传进度
     */
    private int progress;

    public String getImgPath() {
        return imgPath;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public int getProgress() {
        return progress;
    }

    public int getType() {
        return type;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    /**
     * Stored as given, with no range check.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * No check that the value is one of the STATUS_ constants.
     */
    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }
}
