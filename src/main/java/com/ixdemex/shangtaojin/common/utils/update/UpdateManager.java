/*
 * Single shared coordinator that checks for updates after a delay and opens UpdateDialog when an
 * update is needed. It also names where the APK is stored and checks whether a stored copy is
 * verified. getApkPath is the one naming rule used by the dialog's downloads, its install and
 * isApkDownloaded, so all of them refer to the same file. The last UpdateInfo that led to a dialog
 * is kept for getUpdateInfo.
 */
package com.ixdemex.shangtaojin.common.utils.update;

import android.content.Context;
import android.os.Handler;

import com.ixdemex.shangtaojin.common.api.MemberApi;
import com.ixdemex.shangtaojin.common.utils.DeviceUtils;
import com.ixdemex.shangtaojin.common.utils.DialogUtils;
import com.ixdemex.shangtaojin.common.utils.Md5Utils;
import com.ixdemex.shangtaojin.common.utils.StoragePaths;
import com.ixdemex.shangtaojin.common.utils.ToastUtils;

import java.io.File;

public class UpdateManager {
    private static UpdateManager instance;
    private UpdateInfo updateInfo;

    private UpdateManager() {
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs the
     * instance, and the delayed check runs on that thread.
     */
    private Handler handler = new Handler();

    public String getApkPath(String versionName) {
        String baseDir = StoragePaths.getFilesDir();
        // Package name plus version name plus .apk, for example com.example and 1.2.0 give
        // com.example1.2.0.apk. getName keeps only the last path segment, so a separator in the
        // version cannot add subfolders.
        String filename = new File(DeviceUtils.getPackageName() + versionName + ".apk").getName();
        return baseDir + "/" + filename;
    }

    /**
     * The delay is in milliseconds. With checkResponse false, only a needed update has a visible
     * effect, and the up-to-date and error results stay silent.
     */
    public void checkUpdate(final Context context, final long delay, final boolean checkResponse) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new MemberApi().checkUpdate(new UpdateCallback() {
                    @Override
                    public void onUpdateInfo(UpdateInfo updateInfo) {
                        if (updateInfo.getUpdateStatus() == 1) {
                            UpdateManager.this.setUpdateInfo(updateInfo);
                            UpdateDialog dialog = new UpdateDialog(context);
                            dialog.setUpdateInfo(updateInfo);
                            DialogUtils.showDialog(context, dialog);
                        } else {
                            String message = null;
                            if (updateInfo.getUpdateStatus() == 0) {
                                // The up-to-date toast is shown only for checks that asked for a
                                // response.
                                if (!checkResponse) return;
                                message = "已经是最新版本";
                            } else {
                                if (!checkResponse) return;
                                message = updateInfo.getErrorMessage();
                            }
                            ToastUtils.showToast(message);
                        }
                    }
                });
            }
        }, delay);
    }


    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    // 安装包已经下载过且md5一致
    public boolean isApkDownloaded(Context context, UpdateInfo updateInfo) {
        // A null context or update info gives false. Otherwise the context is not used.
        if (context == null || updateInfo == null) return false;
        String path = getApkPath(updateInfo.getVersionName());
        File apkFile = new File(path);
        String filemd5 = Md5Utils.md5(apkFile);
        // The file must exist and its MD5 must be non-null and equal to filemd5, ignoring case.
        if (apkFile.exists() && filemd5 != null && filemd5.equalsIgnoreCase(updateInfo.getFilemd5())) {
            return true;
        }
        return false;
    }

    // 获取保存的更新信息
    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public interface UpdateCallback {
        public void onUpdateInfo(UpdateInfo updateInfo);
    }
}
