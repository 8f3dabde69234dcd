/*
 * Plain holder for one update-check result: download URL, HTML release notes, version name,
 * display size, package name, expected MD5, the remind flag, the update status and an error
 * message, each with a getter and setter.
 */
package com.ixdemex.shangtaojin.common.utils.update;

import android.support.annotation.Keep;

@Keep
public class UpdateInfo {
    private String newUrl;// 新包网络地址
    private String content;// 版本内容，更新了哪些功能
    private String versionName;// 版本号
    /**
     * A display string that the dialog puts in parentheses after the version name.
     */
    private String size;// 包大小
    private String packName;// 包名
    /**
     * Compared with the computed MD5 of the APK, ignoring case.
     */
    private String filemd5;// 新包md5计算摘要信息
    private int remind;// 为1时升级弹窗不显示关闭按钮，其他值显示关闭按钮
    /**
     * UpdateManager shows the dialog for 1, treats 0 as up to date, and shows errorMessage for any
     * other value.
     */
    private int updateStatus;// 状态 1 有需要进行升级操作 0 不需要任何操作
    private String errorMessage;

    public String getContent() {
        return content;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getFilemd5() {
        return filemd5;
    }

    public String getNewUrl() {
        return newUrl;
    }

    public String getPackName() {
        return packName;
    }

    public int getRemind() {
        return remind;
    }

    public String getSize() {
        return size;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setFilemd5(String filemd5) {
        this.filemd5 = filemd5;
    }

    public void setNewUrl(String newUrl) {
        this.newUrl = newUrl;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
