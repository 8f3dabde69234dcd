/*
 * Shows an update prompt for one UpdateInfo, downloads the new APK through the download manager,
 * and starts the installer once the file's MD5 matches. setUpdateInfo must be called before the
 * dialog is shown, because onCreate runs initView and refreshViews, which read updateInfo. The
 * click handlers also dereference updateInfo. The downloadStatus field is written by refreshViews
 * and by DownloadCallback and read by the action tap handler. That value decides whether a tap
 * starts a download, installs, or does nothing. The close view dismisses the dialog, first
 * starting a background download with an empty callback when no verified APK is on disk.
 */
package com.ixdemex.shangtaojin.common.utils.update;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.download.DownloadStatus;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.AppContext;
import com.ixdemex.shangtaojin.common.utils.HtmlUtils;
import com.ixdemex.shangtaojin.common.utils.Md5Utils;
import com.ixdemex.shangtaojin.common.view.dialog.BaseDialog;

import java.io.File;

import org.xutils.common.Callback;

public class UpdateDialog extends BaseDialog {
    private TextView sizeText, infoText, actionText;
    private ImageView closeView;

    private UpdateInfo updateInfo;
    private ProgressBar progressBar;

    public UpdateDialog(Context context) {
        super(context, R.style.STJDialogStyle);
    }

    /**
     * Does nothing while updateInfo is null. When a copy already on disk passes the MD5 check, the
     * status is preset to success so the first tap installs instead of downloading again.
     */
    private void refreshViews() {
        if (updateInfo != null) {
            sizeText.setText("v_" + updateInfo.getVersionName() + "(" + updateInfo.getSize() + ")");
            infoText.setText(HtmlUtils.toSpanned(updateInfo.getContent()));
            if (UpdateManager.getInstance().isApkDownloaded(getContext(), updateInfo)) {
                downloadStatus = DownloadStatus.ON_SUCCESS;
                actionText.setText("免流量升级");
            } else {
                actionText.setText("立即升级");
            }

            // A remind value of 1 hides the close view, so the update cannot be skipped from this
            // dialog. Any other value shows it.
            closeView.setVisibility(updateInfo.getRemind() == 1 ? View.GONE : View.VISIBLE);
        }
    }

    // -1 未开始，0 开始下载，1 等待中，3 下载中，4 下载失败，5 已取消，6 安装包已就绪
    private int downloadStatus = -1;

    /**
     * Reports download events on the dialog's own widgets. Each event overwrites downloadStatus,
     * which the action handler uses to decide what a tap does.
     */
    class DownloadCallback implements Callback.CommonCallback<File>, Callback.ProgressCallback<File> {

        @Override
        public void onFinished() {
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            downloadStatus = DownloadStatus.ON_LOADING;
            // Whole percent, for example 2,500,000 of 10,000,000 bytes gives 25. A total of 0 or
            // below gives 0 and avoids dividing by zero.
            int progress = total > 0 ? (int) (current * 100 / total) : 0;
            progressBar.setProgress(progress);
            actionText.setText(progress + "%");
        }

        @Override
        public void onSuccess(File file) {
            // A downloaded file counts as failed when its MD5 is null or differs from filemd5,
            // ignoring case. The error status then lets the next tap download again.
            String md5 = Md5Utils.md5(file);
            if (md5 == null || updateInfo == null || !md5.equalsIgnoreCase(updateInfo.getFilemd5())) {
                downloadStatus = DownloadStatus.ON_ERROR;
                actionText.setText("下载失败，点击重试");
                return;
            }
            downloadStatus = DownloadStatus.ON_SUCCESS;
            // The installer is launched straight away. Because the status is now success, later
            // taps reinstall from the path instead of downloading.
            AppContext.installApk(file.getAbsolutePath());
            actionText.setVisibility(View.VISIBLE);
            actionText.setText("立即安装");
            progressBar.setProgress(100);
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            downloadStatus = DownloadStatus.ON_ERROR;
            actionText.setText("下载失败，点击重试");
        }

        /**
         * The text is left as it was, but the cancelled status lets the next tap restart the
         * download.
         */
        @Override
        public void onCancelled(Callback.CancelledException e) {
            downloadStatus = DownloadStatus.ON_CANCELLED;
        }

        @Override
        public void onWaiting() {
            downloadStatus = DownloadStatus.ON_WAITING;
            actionText.setText("等待中...");
        }

        @Override
        public void onStarted() {
            downloadStatus = DownloadStatus.ON_STARTED;
            actionText.setText("开始下载");
        }
    }

    /**
     * The views must be bound before refreshViews runs, since it writes into all of them.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.dialog_app_update);

        sizeText = findViewById(R.id.update_size_tv);
        infoText = findViewById(R.id.update_info_tv);
        actionText = findViewById(R.id.update_tv);
        progressBar = findViewById(R.id.progress_bar);
        closeView = findViewById(R.id.close_iv);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a verified APK the download keeps running after the dialog closes. Its
                // results are ignored, so the dialog does not change once dismissed.
                if (!UpdateManager.getInstance().isApkDownloaded(getContext(), updateInfo)) {
                    //后台继续下载
                    String path = UpdateManager.getInstance().getApkPath(updateInfo.getVersionName());
                    com.ixdemex.shangtaojin.common.download.DownloadManager.getInstance().download(updateInfo.getNewUrl(), path, new ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }
                    });
                }
                dismiss();
            }
        });

        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = UpdateManager.getInstance().getApkPath(updateInfo.getVersionName());
                // Taps start a download only when it was never started (-1), failed or was
                // cancelled, and install only after success. Other states ignore taps, so repeated
                // taps during a download start nothing new.
                if (downloadStatus == DownloadStatus.ON_ERROR || downloadStatus == DownloadStatus.ON_CANCELLED || downloadStatus == -1) {
                    com.ixdemex.shangtaojin.common.download.DownloadManager.getInstance().download(updateInfo.getNewUrl(), path, new DownloadCallback());
                } else if (downloadStatus == DownloadStatus.ON_SUCCESS) {
                    AppContext.installApk(path);
                }
            }
        });
        refreshViews();
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches do not close the dialog. The close view's handler is
        // the only dismiss call shown here.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
    }

}
