/*
 * Holds one download's identity, source, app details and live progress. DownloadManager's
 * callbacks change a single instance in place, save it, and post that same object on EventBus.
 */
package com.ixdemex.shangtaojin.common.download;

/**
 * greenDAO entity of DOWNLOAD_TASK_INFO (see DownloadTaskInfoDao), also posted on EventBus as
 * progress. itemType is not stored: 0 a task row, or a title row of DownloadListAdapter.
 */
public class DownloadTaskInfo {
    /**
     * Boxed, so it can be null for a row that is not stored yet.
     */
    private Long id;
    /**
     * The key into DownloadManager's request and callback maps; two tasks sharing it would
     * displace each other there.
     */
    private String taskInfoId;
    /**
     * Also names the saved file: DownloadManager hashes it with MD5 to build the path. After a
     * change, delete looks for a different file than the one already on disk.
     */
    private String downloadUrl;
    /**
     * DownloadManager builds the file path from downloadUrl and does not read this field.
     */
    private String downloadPath;
    private String name;
    private String iconUrl;
    /**
     * Checked against the downloaded archive before install, where null accepts any package;
     * launchApp also starts the app by this name.
     */
    private String packageName;
    private String versionName;
    /**
     * Display text of bytes per second, refreshed by onLoading at most once a second.
     */
    private String speed;
    /**
     * Preformatted display text, quoted in the mobile-data warning before a download starts.
     */
    private String size;
    private int versionCode;
    /**
     * A DownloadStatus value decided by the latest callback event; DELETE is set just before the
     * row is removed.
     */
    private int downloadStatus;
    /**
     * currentLength and totalLength are the bytes received and the total bytes from the last
     * onLoading call.
     */
    private long currentLength;
    private long totalLength;
    /**
     * Epoch milliseconds, set when a transfer starts.
     */
    private long updateTime;
    public int itemType;

    public DownloadTaskInfo() {
    }

    /**
     * Takes every stored column in order; itemType is left at 0.
     */
    public DownloadTaskInfo(Long id, String taskInfoId, String downloadUrl, String downloadPath, String name, String iconUrl, String packageName, String versionName, String speed, String size, int versionCode, int downloadStatus, long currentLength, long totalLength, long updateTime) {
        this.id = id;
        this.taskInfoId = taskInfoId;
        this.downloadUrl = downloadUrl;
        this.downloadPath = downloadPath;
        this.name = name;
        this.iconUrl = iconUrl;
        this.packageName = packageName;
        this.versionName = versionName;
        this.speed = speed;
        this.size = size;
        this.versionCode = versionCode;
        this.downloadStatus = downloadStatus;
        this.currentLength = currentLength;
        this.totalLength = totalLength;
        this.updateTime = updateTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTaskInfoId() {
        return taskInfoId;
    }

    public void setTaskInfoId(String taskInfoId) {
        this.taskInfoId = taskInfoId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getCurrentLength() {
        return currentLength;
    }

    public void setCurrentLength(long currentLength) {
        this.currentLength = currentLength;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
