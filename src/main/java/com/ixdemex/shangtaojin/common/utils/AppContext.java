/*
 * Acts as the Application object. onCreate stores itself in a static field, then starts storage,
 * HTTP, database, downloads, the pull-to-refresh defaults and the third-party SDKs, while a
 * lifecycle callback tracks the latest activity. The static helpers read these fields, so they
 * work only after onCreate has run. They start system screens from the application context, which
 * is why each intent carries FLAG_ACTIVITY_NEW_TASK.
 */
package com.ixdemex.shangtaojin.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.widget.ProgressBar;

import com.ixdemex.shangtaojin.common.db.DbManager;
import com.ixdemex.shangtaojin.common.download.DownloadManager;
import com.ixdemex.shangtaojin.common.http.HttpClient;
import com.ixdemex.shangtaojin.common.utils.jpush.JPushHelper;
import com.ixdemex.shangtaojin.common.utils.pay.wxpay.WxPayHelper;
import com.ixdemex.shangtaojin.common.utils.thirdadsdk.AdManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper;
import com.scwang.smart.refresh.layout.wrapper.RefreshHeaderWrapper;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * The Application: holds the app context and the top activity, and starts the libraries.
 */
public class AppContext extends Application {

    private static Application application;
    /**
     * Weak, so holding the top activity never keeps a finished activity in memory.
     */
    private static WeakReference<Activity> topActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Both creation and resume mark an activity as top, so whichever reached either
                // state last wins.
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is still the top one; destroying an
                // activity behind it keeps the current top.
                if (getTopActivity() == activity) {
                    topActivity = null;
                }
            }
        });
        StoragePaths.init(this);
        HttpClient.initialize(this);
        DbManager.getInstance().init(this);
        // The application field is already set, so these can call getContext. The download manager
        // comes after storage and the database, whose paths and DAO it uses later.
        DownloadManager.getInstance().init(this);
        // SmartRefreshLayout 1.x brought its own header and footer; the 2.x kernel has none, and without
        // them no pull, autoRefresh() or load-more ever starts. The footer takes the "no more data" state
        // (finishLoadMoreWithNoMoreData), which 2.x refuses with an exception for a footer that doesn't.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new RefreshHeaderWrapper(new ProgressBar(context)));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new RefreshFooterWrapper(new ProgressBar(context)) {
            @Override
            public boolean setNoMoreData(boolean noMoreData) {
                return true;
            }
        });
        // One try covers all the SDKs: if one throws, the ones after it are skipped, but the app
        // still starts.
        try {
            JPushHelper.init(this);
            AdManager.getInstance().initSdk(this);
            WxPayHelper.getInstance(this).register();
            UMConfigure.init(this, "UMENG_APPKEY", DeviceUtils.getMetaData(this, "UMENG_CHANNEL"), UMConfigure.DEVICE_TYPE_PHONE, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        return application;
    }

    public static Application getApplication() {
        return application;
    }

    public static Activity getTopActivity() {
        return topActivity == null ? null : topActivity.get();
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform defines no status_bar_height dimension.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static void installApk(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(path));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(application, "com.ixdemex.shangtaojin.fileProvider", new File(path));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        application.startActivity(intent);
    }

    /**
     * Throws when the package has no launch intent; callers catch it.
     */
    public static void launchApp(String packageName) {
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    public static void openAppSettings() {
        // The package: URI opens this app's own details page in system settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + application.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    public static boolean checkAppInstalled(Context context, String packageName) {
        return DeviceUtils.isPackageInstalled(context, packageName);
    }
}
