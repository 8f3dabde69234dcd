package com.ixdemex.shangtaojin.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixdemex.shangtaojin.AppTestSupport;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.db.DownloadDbManager;
import com.ixdemex.shangtaojin.common.download.DownloadManager2;
import com.ixdemex.shangtaojin.common.download.DownloadManagerActivity;
import com.ixdemex.shangtaojin.common.download.DownloadStatus;
import com.ixdemex.shangtaojin.common.download.DownloadTaskInfo;
import com.ixdemex.shangtaojin.common.utils.ConfigPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.DownloadRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: the app download manager (DownloadManager2, its greenDAO records and DownloadManagerActivity's list). */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private StubServer server;
    private Context app;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // A new process: the manager reads the settings when it first downloads.
        java.lang.reflect.Field instance = DownloadManager2.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DownloadManager2.getInstance().init(app);
        // And a new device: FileProvider keeps the folders of the first test's app.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        network(ConnectivityManager.TYPE_WIFI);
    }

    private void network(int type) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private DownloadTaskInfo task(String pkg, String name) {
        DownloadTaskInfo task = new DownloadTaskInfo();
        task.setTaskInfoId("task-" + pkg);
        task.setDownloadUrl(server.baseUrl() + "/download/" + pkg + ".apk");
        task.setName(name);
        task.setIconUrl(server.baseUrl() + "/avatar/1.png");
        task.setPackageName(pkg);
        task.setSize("0.5M");
        return task;
    }

    private DownloadTaskInfo record(String pkg) {
        for (DownloadTaskInfo info : DownloadDbManager.getInstance().queryAll()) {
            if (info.getPackageName().equals(pkg)) {
                return info;
            }
        }
        return null;
    }

    private int status(String pkg) {
        DownloadTaskInfo info = record(pkg);
        return info == null ? -1 : info.getDownloadStatus();
    }

    /** Lets the list lay out, then gives the texts of its rows (title rows and task rows) from the top. */
    private List<String> rows(DownloadManagerActivity screen) {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.left_tv);
            texts.add(title != null ? title.getText().toString() : ((TextView) row.findViewById(R.id.name_tv)).getText() + " "
                    + ((TextView) row.findViewById(R.id.speed_tv)).getText() + " " + ((TextView) row.findViewById(R.id.download_btn)).getText());
        }
        return texts;
    }

    private View row(DownloadManagerActivity screen, int index) {
        rows(screen);
        return ((RecyclerView) screen.findViewById(R.id.recycler_view)).getChildAt(index);
    }

    private void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.message_tv)).getText().toString());
        dialog.findViewById(R.id.ok_tv).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aTaskDownloadsPausesResumesInstallsLaunchesAndIsDeleted() throws Exception {
        String pkg = "com.example.game";
        File apk = new File(DownloadManager2.getInstance().getApkPath(task(pkg, ""), ".apk"));
        ActivityController<DownloadManagerActivity> controller;
        DownloadManagerActivity screen;
        // The stand-in holds each download halfway while the test holds this lock.
        synchronized (DownloadRoutes.class) {
            DownloadManager2.getInstance().startDownload(host, task(pkg, "星际游戏"));
            assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
            AppTestSupport.waitFor(() -> status(pkg) == DownloadStatus.ON_LOADING && new File(apk.getPath() + ".tmp").length() > 0);

            controller = Robolectric.buildActivity(DownloadManagerActivity.class, new Intent(app, DownloadManagerActivity.class)).setup();
            screen = controller.get();
            List<String> rows = rows(screen);
            assertEquals("进行中(1)", rows.get(0));
            assertTrue(rows.get(1), rows.get(1).matches("星际游戏 .* \\d+%"));
            row(screen, 1).findViewById(R.id.download_btn).performClick();
            AppTestSupport.waitFor(() -> status(pkg) == DownloadStatus.ON_CANCELLED);
            assertEquals("星际游戏 已暂停 继续", rows(screen).get(1));
        }
        long partial = new File(apk.getPath() + ".tmp").length();
        assertTrue(partial > 0 && partial < DownloadRoutes.apk(pkg).length);

        synchronized (DownloadRoutes.class) {
            row(screen, 1).findViewById(R.id.download_btn).performClick();
            assertEquals("继续下载", ShadowToast.getTextOfLatestToast());
            AppTestSupport.waitFor(() -> status(pkg) == DownloadStatus.ON_LOADING && record(pkg).getCurrentLength() > 0);
            assertTrue(rows(screen).get(1), rows(screen).get(1).matches("星际游戏 .* [1-9]\\d%"));
        }
        AppTestSupport.waitFor(() -> status(pkg) == DownloadStatus.ON_SUCCESS);
        assertTrue(server.last("download/" + pkg + ".apk").headers.toString().matches("(?i).*range=\\[bytes=[1-9]\\d*-].*"));
        assertEquals(DownloadRoutes.apk(pkg).length, apk.length());
        assertEquals(DownloadRoutes.apk(pkg).length, record(pkg).getTotalLength());
        List<String> rows = rows(screen);
        assertEquals("下载完成(1)", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).endsWith(" 安装"));

        // Done: the installer opens at once, and again from the row's button while the APK is kept.
        for (int i = 0; i < 2; i++) {
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(apk.exists());
            row(screen, 1).findViewById(R.id.download_btn).performClick();
        }

        // Installed: back on the list the row opens the app, and the APK is removed as Settings asks.
        PackageInfo installed = new PackageInfo();
        installed.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(installed);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".MainActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
        controller.pause().resume();
        assertTrue(rows(screen).get(1), rows(screen).get(1).endsWith(" 打开"));
        assertFalse(apk.exists());
        row(screen, 1).findViewById(R.id.download_btn).performClick();
        assertEquals(pkg, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void settingsBoundParallelDownloadsAndMobileDataAsksFirst() throws Exception {
        ConfigPrefs.putInt3("setting_download_max_num", 1);
        synchronized (DownloadRoutes.class) {
            DownloadManager2.getInstance().startDownload(host, task("com.example.one", "一"));
            DownloadManager2.getInstance().startDownload(host, task("com.example.two", "二"));
            AppTestSupport.waitFor(() -> status("com.example.one") == DownloadStatus.ON_LOADING);
            DownloadManagerActivity screen = Robolectric.buildActivity(DownloadManagerActivity.class,
                    new Intent(app, DownloadManagerActivity.class)).setup().get();
            assertEquals("二 等待中 等待中", rows(screen).get(2));
            assertNull(server.last("download/com.example.two.apk"));
        }
        AppTestSupport.waitFor(() -> status("com.example.two") == DownloadStatus.ON_SUCCESS);

        network(ConnectivityManager.TYPE_MOBILE);
        DownloadManager2.getInstance().startDownload(host, task("com.example.three", "三"));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNull(record("com.example.three"));
        confirm("当前任务将耗费0.5M流量,建议使用Wi-Fi智能下载");
        AppTestSupport.waitFor(() -> status("com.example.three") == DownloadStatus.ON_SUCCESS);

        ConfigPrefs.putBoolean2("setting_mobile_data_warn", false);
        Dialog asked = ShadowDialog.getLatestDialog();
        DownloadManager2.getInstance().startDownload(host, task("com.example.four", "四"));
        AppTestSupport.waitFor(() -> status("com.example.four") == DownloadStatus.ON_SUCCESS);
        assertNotNull(asked);
        assertEquals(asked, ShadowDialog.getLatestDialog());

        File four = new File(DownloadManager2.getInstance().getApkPath(record("com.example.four"), ".apk"));
        assertTrue(four.exists());
        DownloadManagerActivity screen = Robolectric.buildActivity(DownloadManagerActivity.class,
                new Intent(app, DownloadManagerActivity.class)).setup().get();
        assertEquals("下载完成(4)", rows(screen).get(0));
        row(screen, 4).findViewById(R.id.delete_tv).performClick();
        assertNotNull(record("com.example.four"));
        confirm("您确定要删除本地文件和记录吗？");
        assertNull(record("com.example.four"));
        assertFalse(four.exists());
        assertEquals("下载完成(3)", rows(screen).get(0));
        assertEquals(4, rows(screen).size());
    }
}
