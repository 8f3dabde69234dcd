/*
 * Runs the app's APK downloads as one shared instance for the whole process. startDownload and
 * resume pass through an optional mobile-data confirmation and reach submitDownload, which starts
 * an xUtils GET on a shared fixed pool and records the request's Cancelable and its
 * DownloadCallback by taskInfoId. The callback turns each transfer event into a DownloadStatus on
 * the DownloadTaskInfo, saves the row through the greenDAO DAO and posts that same object on
 * EventBus, so screens follow progress by subscribing. pause cancels the request, delete also
 * silences the callback and removes the file and row, and install checks the saved archive before
 * handing it to the system installer.
 */
package com.ixdemex.shangtaojin.common.download;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;

import com.ixdemex.shangtaojin.common.db.DbManager;
import com.ixdemex.shangtaojin.common.db.DownloadDbManager;
import com.ixdemex.shangtaojin.common.http.RedirectHandler;
import com.ixdemex.shangtaojin.common.utils.AppContext;
import com.ixdemex.shangtaojin.common.utils.ConfigPrefs;
import com.ixdemex.shangtaojin.common.utils.MainThreadPoster;
import com.ixdemex.shangtaojin.common.utils.NetworkUtils;
import com.ixdemex.shangtaojin.common.utils.StoragePaths;
import com.ixdemex.shangtaojin.common.utils.ToastUtils;
import com.ixdemex.shangtaojin.common.view.dialog.TwoButtonDialog;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownloadManager implements IDownload {
    private static DownloadManager instance;
    private Context context;
    /**
     * Live requests by taskInfoId. An entry is put on every submit and removed only when pause or
     * delete goes through stopCallback, so a finished task's entry stays until then.
     */
    private ArrayMap<String,Callback.Cancelable> taskCallbacks = new ArrayMap<>();
    /**
     * Callbacks by taskInfoId, kept so deleteTask can flag one as cancelled; only deleteTask
     * removes an entry.
     */
    private ArrayMap<String,DownloadCallback> downloadCallbacks = new ArrayMap<>();
    private MainThreadPoster taskHelper = new MainThreadPoster();
    /**
     * Created on the first submit with the setting_download_max_num size (3 when unset) and never
     * rebuilt, so a later change to that setting only takes effect in a new process.
     */
    private Executor executor;
    private DownloadManager(){

    }

    /**
     * Creates the single instance on first use; the second null check inside the class lock keeps
     * two racing first callers from each building one.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    private void showToast(String str){
        ToastUtils.showToast(str);
    }



    /**
     * beginDownload and continueDownload differ only in their toast; both send a fresh request
     * that writes to the same getApkPath file.
     */
    private void beginDownload(DownloadTaskInfo downloadTaskInfo){
        showToast("开始下载");
        submitDownload(downloadTaskInfo);
    }
                private void continueDownload(DownloadTaskInfo downloadTaskInfo){
                    showToast("继续下载");
                    submitDownload(downloadTaskInfo);
                }
    /**
     * Order matters here. The callback is flagged cancelled before stopCallback cancels the
     * request, so the onCancelled that follows returns early instead of saving an ON_CANCELLED row
     * after the row is deleted below.
     */
    private void deleteTask(DownloadTaskInfo downloadTaskInfo) {
        // Set first so the event posted at the end carries DELETE to subscribers.
        downloadTaskInfo.setDownloadStatus(DownloadStatus.DELETE);
        DownloadCallback downloadCallback = downloadCallbacks.get(downloadTaskInfo.getTaskInfoId());
        if (downloadCallback != null){
            downloadCallback.cancelled = true;
            downloadCallbacks.remove(downloadTaskInfo.getTaskInfoId());
        }
        stopCallback(downloadTaskInfo);
        // The path is rebuilt from the URL exactly as submitDownload built it, so a partial or
        // finished file is removed too.
        String apkPath = getApkPath(downloadTaskInfo,".apk");
        File file = new File(apkPath);
        if (file.exists()){
            file.delete();
        }
        DownloadDbManager.getInstance().delete(downloadTaskInfo);
        EventBus.getDefault().post(downloadTaskInfo);
    }
    /**
     * Cancels a live request if there is one; a task with no entry is left alone, so a second
     * pause does nothing.
     */
    private void stopCallback(DownloadTaskInfo downloadTaskInfo) {
        String taskInfoId = downloadTaskInfo.getTaskInfoId();
        Callback.Cancelable cancelable = taskCallbacks.get(taskInfoId);
        if (cancelable != null) {
            cancelable.cancel();
            taskCallbacks.remove(taskInfoId);
        }
    }
    /**
     * Failures while building or sending the request are only printed: the caller's toast has
     * already shown and no status is saved.
     */
    private void submitDownload(DownloadTaskInfo downloadTaskInfo){
        try {
            String url = downloadTaskInfo.getDownloadUrl();
            RequestParams requestParams = new RequestParams(url);
            // Keeps the file at the given path, which installApk and deleteTask rebuild from the
            // URL.
            requestParams.setAutoRename(false);
            //设置文件保存的路径
            requestParams.setSaveFilePath(getApkPath(downloadTaskInfo,".apk"));
            //设置线程池
            if (executor == null){
                executor = Executors.newFixedThreadPool(ConfigPrefs.getInt("setting_download_max_num", 3));
            }
            requestParams.setExecutor(executor);
            requestParams.setCancelFast(true);
            requestParams.setRedirectHandler(new RedirectHandler());
            // Both maps are keyed by taskInfoId, so a second submit of the same id replaces the
            // stored entries.
            DownloadCallback downloadCallback = new DownloadCallback(downloadTaskInfo);
            downloadCallbacks.put(downloadTaskInfo.getTaskInfoId(),downloadCallback);
            Callback.Cancelable taskCallback = x.http().get(requestParams,downloadCallback);
            taskCallbacks.put(downloadTaskInfo.getTaskInfoId(),taskCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives one request's events for its task. Every handler takes the DownloadManager class
     * lock, which all tasks share, and returns without effect once cancelled is set, so a deleted
     * task is never written back. cancelled is public so deleteTask can set it.
     */
    class DownloadCallback implements Callback.CommonCallback<File>, Callback.ProgressCallback<File> {
        private DownloadTaskInfo taskInfo;
        private boolean downloading = false;
        /**
         * Byte count and time of the last speed sample; a lastTime of 0 means no sample has been
         * taken yet.
         */
        private long lastLength;
        private long lastTime;
        private Context context;
        public boolean cancelled = false;
        public DownloadCallback(DownloadTaskInfo info){
            this.taskInfo = info;
            this.context = AppContext.getContext() ;

        }



        @Override
        public void onSuccess(File file) {
            synchronized (DownloadManager.class){
                if (cancelled){
                    return;
                }
                //APK安装
                if (file != null && file.getName().endsWith(".apk") && ConfigPrefs.getBoolean("setting_downloaded_install", true)){
                    installApk(taskInfo);
                }
                taskInfo.setDownloadStatus(DownloadStatus.ON_SUCCESS);
                // insertOrReplace writes by primary key, so the repeated events of one task keep
                // rewriting one row.
                DbManager.getInstance().getDownloadTaskInfoDao()
                        .insertOrReplaceInTx(taskInfo);
                EventBus.getDefault().post(taskInfo);
            }
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            synchronized (DownloadManager.class){
                if (cancelled){
                    return;
                }
                // The throwable itself is not stored; only the ON_ERROR status reaches the row and
                // subscribers.
                taskInfo.setDownloadStatus(DownloadStatus.ON_ERROR);
                DbManager.getInstance().getDownloadTaskInfoDao()
                        .insertOrReplaceInTx(taskInfo);
                EventBus.getDefault().post(taskInfo);
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {
            synchronized (DownloadManager.class){
                if (cancelled){
                    return;
                }
                // Reached after pause cancels the request; delete never records this status
                // because it sets cancelled first.
                taskInfo.setDownloadStatus(DownloadStatus.ON_CANCELLED);
                DbManager.getInstance().getDownloadTaskInfoDao()
                        .insertOrReplaceInTx(taskInfo);
                EventBus.getDefault().post(taskInfo);
            }
        }

        @Override
        public void onWaiting() {
            synchronized (DownloadManager.class){
                if (cancelled){
                    return;
                }
                taskInfo.setDownloadStatus(DownloadStatus.ON_WAITING);
                DbManager.getInstance().getDownloadTaskInfoDao()
                        .insertOrReplaceInTx(taskInfo);
                EventBus.getDefault().post(taskInfo);
            }
        }

        @Override
        public void onStarted() {
            synchronized (DownloadManager.class){
                if (cancelled){
                    return;
                }
                taskInfo.setDownloadStatus(DownloadStatus.ON_STARTED);
                // updateTime records, in epoch milliseconds, when the transfer began; only
                // onStarted sets it.
                taskInfo.setUpdateTime(System.currentTimeMillis());
                DbManager.getInstance().getDownloadTaskInfoDao()
                        .insertOrReplaceInTx(taskInfo);
                EventBus.getDefault().post(taskInfo);
            }
        }

        @Override
        public void onFinished() {
            synchronized (DownloadManager.class){
                downloading = false;
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            synchronized (DownloadManager.class){
                if (cancelled) return;

                //计算下载速度
                if (this.lastTime > 0) {
                    long now = System.currentTimeMillis();
                    if (now - this.lastTime >= 1000) {
                        long speed = (current - this.lastLength) * 1000 / (now - this.lastTime);
                        String speedStr = Formatter.formatFileSize(this.context, speed) + "/s";
                        this.lastTime = now;
                        this.lastLength = current;
                        taskInfo.setSpeed(speedStr);
                    }
                } else {
                    // The first call only records the baseline, so no speed appears until a later
                    // call at least a second on.
                    this.lastTime = System.currentTimeMillis();
                    this.lastLength = current;
                }

                taskInfo.setDownloadStatus(DownloadStatus.ON_LOADING);
                taskInfo.setCurrentLength(current);
                taskInfo.setTotalLength(total);
                DbManager.getInstance().getDownloadTaskInfoDao().insertOrReplaceInTx(taskInfo);
                EventBus.getDefault().post(taskInfo);
            }

        }



    }

    /**
     * Returns 0 once the verified APK has been handed to the system installer, the -1 or -2 of
     * verifyPackage when the check fails, and -1 when anything throws. On a throw the file is
     * deleted, so the next attempt downloads again.
     */
    public int installApk(DownloadTaskInfo downloadTaskInfo) {
        String apkPath = getApkPath(downloadTaskInfo,".apk");
        String packageName = downloadTaskInfo.getPackageName();
        int result = -1;
        try {
            int verifyResult = verifyPackage(packageName, apkPath);
            if (verifyResult == 0 ){
                AppContext.installApk(apkPath);
                return 0;
            }
           return verifyResult;
        } catch (Exception e) {
            e.printStackTrace();
            File file = new File(apkPath);
            if (file.exists()){
                file.delete();
            }
        }
        return result;
    }

    /**
     * Reads the archive's manifest through PackageManager. Returns -1 when the file cannot be
     * parsed as a package or reading throws, -2 for a different package, and 0 for a match.
     */
    public int verifyPackage(String packageName,String apkFilePath) {
        try {
           PackageManager packageManager =  AppContext.getContext().getPackageManager();
           PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkFilePath,PackageManager.GET_ACTIVITIES);
            if (null == archiveInfo) {
                return -1;
            }
            String archivePackageName = archiveInfo.packageName;
            // A web page's download names no package: any valid APK is the one asked for.
            return packageName == null || archivePackageName.equals(packageName) ? 0 : -2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The file name is the MD5 of the download URL, so the same URL always maps to the same file
     * and submit, install and delete agree on it. A null or empty suffix becomes .apk, and the
     * directory string is joined without adding a separator.
     */
    public String getApkPath(DownloadTaskInfo downloadTaskInfo,String suffix) {
        return StoragePaths.getFilesDir() + MD5.md5(downloadTaskInfo.getDownloadUrl()) + (TextUtils.isEmpty(suffix) ? ".apk": suffix);
    }

    /**
     * A standalone GET outside the task bookkeeping. It uses no shared executor, status, database
     * or event, has a 15-second connect timeout, and the caller keeps the returned Cancelable.
     */
    public Callback.Cancelable download(String url,String filePath,Callback.CommonCallback callback) {
        RequestParams requestParams = new RequestParams(url);
        requestParams.setAutoRename(false);
        requestParams.setConnectTimeout(15000);
        requestParams.setSaveFilePath(filePath);
        requestParams.setCancelFast(true);
      return x.http().get(requestParams,callback);
    }



    @Override
    public void delete(Activity activity, final DownloadTaskInfo downloadTaskInfo) {
        // Only the confirm button deletes; cancel has no listener, so it does nothing.
        TwoButtonDialog.show(activity, "您确定要删除本地文件和记录吗？", "确定", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteTask(downloadTaskInfo);
            }
        },null);
    }

    @Override
    public void delete(DownloadTaskInfo downloadTaskInfo) {
        deleteTask(downloadTaskInfo);

    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public int install(Activity activity, final DownloadTaskInfo downloadTaskInfo) {
        int result = installApk(downloadTaskInfo);
        String text ="";
        View.OnClickListener yesClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新下载
              beginDownload(downloadTaskInfo);
            }
        };
        if (result == -1) {
            text = "安装包不完整，是否重新下载安装？";
        }else if (result == -2) {
            text = "安装包和预装包名不一致，是否重新下载安装？";

        }else {
            return result;
        }
        TwoButtonDialog.show(activity, text, "确定", "取消", yesClickListener,null);

        return result;
    }

    @Override
    public int install(DownloadTaskInfo downloadTaskInfo) {
        return installApk(downloadTaskInfo);
    }

    @Override
    public void launchApp(DownloadTaskInfo downloadTaskInfo) {
        try {
            AppContext.launchApp(downloadTaskInfo.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            showToast("启动失败，该应用不存在，请重新安装");
        }
    }

    @Override
    public void pause(DownloadTaskInfo downloadTaskInfo) {
        // Only cancels the request: the callback stays registered and records ON_CANCELLED.
        stopCallback(downloadTaskInfo);
    }

    @Override
    public void resume(Activity activity, final DownloadTaskInfo downloadTaskInfo) {
        // When setting_mobile_data_warn is on (default true) and the network is mobile, resuming
        // waits for the user's confirmation; otherwise it resumes at once.
        boolean mobileDataWarn = ConfigPrefs.getBoolean("setting_mobile_data_warn", true);
        if (mobileDataWarn){
            if (NetworkUtils.isMobileNetwork(activity)){
                TwoButtonDialog.show(activity, "你当前处于流量数据环境下,是否继续下载", "是", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resume(downloadTaskInfo);
                    }
                },null);
            }else {
                resume(downloadTaskInfo);
            }
        }else {
            resume(downloadTaskInfo);
        }
    }

    @Override
    public void resume(DownloadTaskInfo downloadTaskInfo) {
        continueDownload(downloadTaskInfo);
    }

    @Override
    public void startDownload(Activity activity, final DownloadTaskInfo downloadTaskInfo) {
        // The same gate as resume, with the task's size string placed in the warning.
        boolean mobileDataWarn = ConfigPrefs.getBoolean("setting_mobile_data_warn", true);
        if (mobileDataWarn){
            if (NetworkUtils.isMobileNetwork(activity)){
                String msg = "当前任务将耗费" + downloadTaskInfo.getSize() + "流量,建议使用Wi-Fi智能下载";
                TwoButtonDialog.show(activity,msg , "我是土豪，继续下载", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        beginDownload(downloadTaskInfo);
                    }
                },null);
            }else {
                beginDownload(downloadTaskInfo);
            }
        }else {
            beginDownload(downloadTaskInfo);
        }
    }


    @Override
    public void startDownload(DownloadTaskInfo downloadTaskInfo) {
        beginDownload(downloadTaskInfo);
    }

    @Override
    public void startDownload(List<DownloadTaskInfo> downloadTaskInfos) {
        // A null or empty list does nothing. Each task goes through beginDownload, so one toast
        // shows per task.
        if (downloadTaskInfos == null || downloadTaskInfos.size() == 0){
            return;
        }
        for ( DownloadTaskInfo downloadTaskInfo: downloadTaskInfos) {
            startDownload(downloadTaskInfo);
        }
    }

}
