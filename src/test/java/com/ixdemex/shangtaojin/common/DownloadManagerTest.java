/*
 * Tests the app download manager end to end: transfers from the stub server, their greenDAO
 * records, and DownloadManagerActivity's list. setUp rebuilds the DownloadManager singleton and
 * FileProvider's cache by reflection and reports Wi-Fi, so each test starts like a new install.
 * Helpers find a record by its URL's package, flatten the list into strings, tap a row's button
 * and accept a confirm dialog. Synchronizing on DownloadRoutes.class keeps transfers unfinished
 * while in-progress states are checked; leaving the block lets them complete.
 */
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
import android.webkit.WebView;
import android.widget.TextView;

import com.ixdemex.shangtaojin.AppTestSupport;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.db.DownloadDbManager;
import com.ixdemex.shangtaojin.common.download.*;
import com.ixdemex.shangtaojin.common.utils.ConfigPrefs;
import com.ixdemex.shangtaojin.common.view.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.DownloadRoutes;
import stubserver.StubServer;

import static com.ixdemex.shangtaojin.common.download.DownloadStatus.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job: the app download manager (DownloadManager, its greenDAO records and DownloadManagerActivity's list). */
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
        // A new process (the manager reads the settings at its first download) on a new device (FileProvider
        // keeps the folders of the first test's app).
        java.lang.reflect.Field field = DownloadManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        DownloadManager.getInstance().init(app);
        // sCache is FileProvider's static cache of path strategies; clearing it stops paths from
        // an earlier test's folders being reused.
        field = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        field.setAccessible(true);
        ((java.util.Map<?, ?>) field.get(null)).clear();
        // Wi-Fi is the default, so no test hits the mobile-data prompt unless it switches to
        // mobile.
        network(ConnectivityManager.TYPE_WIFI);
    }

    private void network(int type) {
        // The network is reported as connected and available, with subtype 0 and the given type.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Everything is derived from the package: "app.game" gives id task-app.game and URL
     * <base>/download/app.game.apk. The 0.5M size is what the mobile-data warning shows.
     */
    private DownloadTaskInfo task(String pkg, String name) {
        DownloadTaskInfo task = new DownloadTaskInfo();
        task.setTaskInfoId("task-" + pkg);
        task.setDownloadUrl(server.baseUrl() + "/download/" + pkg + ".apk");
        task.setName(name);
        task.setPackageName(pkg);
        task.setSize("0.5M");
        return task;
    }

    /**
     * Scans all stored records for one whose URL ends in /<pkg>.apk, returning null if none
     * matches.
     */
    private DownloadTaskInfo record(String pkg) {
        for (DownloadTaskInfo info : DownloadDbManager.getInstance().queryAll()) {
            if (info.getDownloadUrl().endsWith("/" + pkg + ".apk")) {
                return info;
            }
        }
        return null;
    }

    private boolean status(String pkg, int status) {
        // Queries the records twice; both must see the record with this status.
        return record(pkg) != null && record(pkg).getDownloadStatus() == status;
    }

    private static DownloadManagerActivity open(Context context) {
        return Robolectric.buildActivity(DownloadManagerActivity.class, new Intent(context, DownloadManagerActivity.class)).setup().get();
    }

    /** Lets the list lay out, then gives its rows from the top: a title, or a task's name, state text and button. */
    private static List<String> rows(DownloadManagerActivity screen) {
        // Idling the main looper for 200 ms lets pending adapter changes lay out before the rows
        // are read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A section title has left_tv; a task row becomes name, state text and button text
            // joined by spaces, for example "二 等待中 等待中".
            texts.add(row.findViewById(R.id.left_tv) != null ? text(row, R.id.left_tv)
                    : text(row, R.id.name_tv) + " " + text(row, R.id.speed_tv) + " " + text(row, R.id.download_btn));
        }
        return texts;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void tap(DownloadManagerActivity screen, int row, int id) {
        // Called only to lay out the list first, so that the row index reaches a current child.
        rows(screen);
        ((RecyclerView) screen.findViewById(R.id.recycler_view)).getChildAt(row).findViewById(id).performClick();
    }

    private static void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checks the dialog's message before accepting, then idles so the ok handler's work runs.
        assertEquals(message, text(dialog.getWindow().getDecorView(), R.id.message_tv));
        dialog.findViewById(R.id.ok_tv).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aWebPageDownloadRunsPausesResumesAndInstalls() throws Exception {
        String pkg = "app.game";
        // The final APK path, computed from a task with an empty name; the partial download lives
        // beside it with .tmp added.
        File apk = new File(DownloadManager.getInstance().getApkPath(task(pkg, ""), ".apk"));
        File part = new File(apk.getPath() + ".tmp");
        DownloadManagerActivity screen;
        // The stand-in holds each download halfway while the test holds this lock.
        synchronized (DownloadRoutes.class) {
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
                    .putExtra("url", server.baseUrl() + "/h5/game.html")).setup().get();
            // Fires the web view's download listener as the browser would; the filename in the
            // content disposition becomes the row name 星际游戏.apk.
            shadowOf((WebView) page.findViewById(R.id.web_view)).getDownloadListener().onDownloadStart(task(pkg, "").getDownloadUrl(),
                    "", "attachment; filename=\"星际游戏.apk\"", "application/vnd.android.package-archive", DownloadRoutes.apk(pkg).length);
            assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
            // Waits until the transfer is running and has written bytes into the partial file.
            AppTestSupport.waitFor(() -> status(pkg, ON_LOADING) && part.length() > 0);

            screen = open(app);
            assertEquals("进行中(1)", rows(screen).get(0));
            assertTrue(rows(screen).get(1), rows(screen).get(1).matches("星际游戏.apk .* \\d+%"));
            // Tapping a running row pauses it, which is stored as ON_CANCELLED and shown as paused
            // with a continue button.
            tap(screen, 1, R.id.download_btn);
            AppTestSupport.waitFor(() -> status(pkg, ON_CANCELLED));
            assertEquals("星际游戏.apk 已暂停 继续", rows(screen).get(1));
        }
        // Outside the lock the paused transfer must not resume: the partial file stays between
        // empty and the full APK size.
        assertTrue(part.length() > 0 && part.length() < DownloadRoutes.apk(pkg).length);
        synchronized (DownloadRoutes.class) {
            tap(screen, 1, R.id.download_btn);
            assertEquals("继续下载", ShadowToast.getTextOfLatestToast());
            AppTestSupport.waitFor(() -> status(pkg, ON_LOADING) && record(pkg).getCurrentLength() > 0);
            // After resuming, the progress shows two digits, 10 to 99 percent, because it
            // continues from the bytes already written.
            assertTrue(rows(screen).get(1), rows(screen).get(1).matches("星际游戏.apk .* [1-9]\\d%"));
        }
        AppTestSupport.waitFor(() -> status(pkg, ON_SUCCESS));
        // The last request carried a Range header starting at a byte above 0, proving the download
        // resumed rather than restarted.
        assertTrue(server.last("download/" + pkg + ".apk").headers.toString().matches("(?i).*range=\\[bytes=[1-9]\\d*-].*"));
        assertEquals(DownloadRoutes.apk(pkg).length, apk.length());
        assertEquals("下载完成(1)", rows(screen).get(0));
        assertTrue(rows(screen).get(1), rows(screen).get(1).endsWith(" 安装"));

        // Done: the installer opens at once, and again from the row's button while the APK is kept.
        for (int i = 0; i < 2; i++) {
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(apk.exists());
            tap(screen, 1, R.id.download_btn);
        }
    }

    @Test
    public void settingsBoundParallelDownloadsMobileDataAndAutoInstallAndAnInstalledAppLaunchesAndDeleteAsksFirst() throws Exception {
        // Allows only one download at a time.
        ConfigPrefs.putInt("setting_download_max_num", 1);
        synchronized (DownloadRoutes.class) {
            DownloadManager.getInstance().startDownload(host, task("app.one", "一"));
            DownloadManager.getInstance().startDownload(host, task("app.two", "二"));
            AppTestSupport.waitFor(() -> status("app.one", ON_LOADING));
            // Row 2, after the title and app.one, shows app.two waiting, and the server has had no
            // request for it yet.
            assertEquals("二 等待中 等待中", rows(open(app)).get(2));
            assertNull(server.last("download/app.two.apk"));
        }
        // Once the lock is released, app.one finishes and the queued app.two starts and completes.
        AppTestSupport.waitFor(() -> status("app.two", ON_SUCCESS));

        network(ConnectivityManager.TYPE_MOBILE);
        DownloadManager.getInstance().startDownload(host, task("app.three", "三"));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // On mobile data nothing is recorded until the warning dialog, which shows the 0.5M size,
        // is accepted.
        assertNull(record("app.three"));
        confirm("当前任务将耗费0.5M流量,建议使用Wi-Fi智能下载");
        AppTestSupport.waitFor(() -> status("app.three", ON_SUCCESS));

        ConfigPrefs.putBoolean("setting_mobile_data_warn", false);
        ConfigPrefs.putBoolean("setting_downloaded_install", false);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Saving the latest dialog lets the test show below that no new warning opened with the
        // warning turned off.
        Dialog asked = ShadowDialog.getLatestDialog();
        DownloadManager.getInstance().startDownload(host, task("app.four", "四"));
        AppTestSupport.waitFor(() -> status("app.four", ON_SUCCESS));
        assertSame(asked, ShadowDialog.getLatestDialog());
        // With auto install off, finishing the download starts no installer.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        File four = new File(DownloadManager.getInstance().getApkPath(record("app.four"), ".apk"));
        assertTrue(four.exists());
        // Installed: the row opens the app, and the APK is removed as Settings asks.
        File three = new File(DownloadManager.getInstance().getApkPath(record("app.three"), ".apk"));
        // Registers app.three as installed, with a launcher activity, so its row offers open
        // instead of install.
        PackageInfo installed = new PackageInfo();
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = installed.packageName = "app.three";
        launcher.activityInfo.name = "Main";
        shadowOf(app.getPackageManager()).installPackage(installed);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("app.three"), launcher);
        DownloadManagerActivity screen = open(app);
        // Four completed downloads under the title; row 3 is app.three, shown with an open button,
        // and its APK has been deleted.
        assertEquals("下载完成(4)", rows(screen).get(0));
        assertTrue(rows(screen).get(3), rows(screen).get(3).endsWith(" 打开"));
        assertFalse(three.exists());
        tap(screen, 3, R.id.download_btn);
        assertEquals("app.three", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
        // Deleting row 4 (app.four) asks first: the record survives until the dialog is accepted.
        tap(screen, 4, R.id.delete_tv);
        assertNotNull(record("app.four"));
        confirm("您确定要删除本地文件和记录吗？");
        assertNull(record("app.four"));
        assertFalse(four.exists());
        assertEquals("下载完成(3)", rows(screen).get(0));
        // What remains is the title plus three completed tasks.
        assertEquals(4, rows(screen).size());
    }
}
