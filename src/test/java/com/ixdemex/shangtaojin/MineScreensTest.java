/*
 * Robolectric tests that drive the "mine" screens against a StubServer: the paged message list,
 * settings that persist across visits and the about page, the customer-service page and the
 * exchange centre. Each test takes the server from AppTestSupport in setUp and usually logs in the
 * demo user. It starts a screen through its static start method and rebuilds the activity from the
 * intent that the shadow application captured. Asynchronous loads are awaited with step, which
 * advances the looper clock and real time together. The static helpers step, started, next and
 * text are imported by the other test classes.
 */
package com.ixdemex.shangtaojin;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixdemex.shangtaojin.common.utils.ConfigPrefs;
import com.ixdemex.shangtaojin.common.utils.jpush.JPushHelper;
import com.ixdemex.shangtaojin.common.utils.kefu.CustomerServiceHelper;
import com.ixdemex.shangtaojin.common.utils.update.UpdateDialog;
import com.ixdemex.shangtaojin.mine.exchange.ExchangeCenterActivity;
import com.ixdemex.shangtaojin.mine.login.LoginWithWeChatActivity;
import com.ixdemex.shangtaojin.mine.mymessage.MyMessageActivity;
import com.ixdemex.shangtaojin.mine.setting.AboutActivity;
import com.ixdemex.shangtaojin.mine.setting.MaxDownloadNumDialog;
import com.ixdemex.shangtaojin.mine.setting.SettingActivity;
import com.ixdemex.shangtaojin.mine.sign.SignActivity1;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14 my messages, J15 settings and J15a about, J16 customer service, J19 exchange centre. */
@RunWith(RobolectricTestRunner.class)
public class MineScreensTest {

    /**
     * Gives access to the server's state tables, which are seeded before a screen loads, and to
     * its request log, which is read afterwards to check which calls the app made.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
    }

    /** Idles the main looper 10 ms of clock at a time until the condition holds (10 s at most); used by the other job tests too. */
    static void step(BooleanSupplier condition) {
        // The deadline is wall-clock time rather than looper time, so a condition that never
        // becomes true fails after 10 s whatever the looper has done.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The condition is checked before any idling, so a condition that already holds
            // returns at once without moving the clock.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass moves the main looper 10 ms and then sleeps 10 ms of real time, so both
            // posted main-thread work and work finishing on other threads can catch up.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt during the sleep fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Builds the activity that the last start(...) on the application asked for. */
    static <T extends Activity> T started(Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity can be fetched only once; if nothing was started it returns null and the next
        // line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so views and any load begun
        // in those callbacks exist on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Returns the class name for an explicit intent, or the data string for one with no component,
     * such as the chat link checked in the customer-service test.
     */
    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() == null ? intent.getDataString() : intent.getComponent().getClassName();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String clipboard() {
        ClipboardManager manager = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads only the first item of the primary clip; if nothing has been copied,
        // getPrimaryClip gives null and this throws.
        return manager.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Skips every request logged before mark, so only this test's member/mynews calls are listed,
     * with their page parameters in the order they were sent.
     */
    private List<String> pagesAsked(int mark) {
        return server.requests().stream().skip(mark).filter(req -> req.path.equals("member/mynews"))
                .map(req -> req.param("page")).collect(Collectors.toList());
    }

    @Test
    public void messagesShowEmptyThenPageRefreshLoadMoreAndOpenTheirLinks() {
        // Emptying the news table makes the first load return nothing, so the empty view must
        // appear.
        server.state.table("news").clear();
        AppTestSupport.loginDemo();
        // The mark is taken after login, so login traffic is left out of pagesAsked.
        int mark = server.requests().size();
        MyMessageActivity.start(RuntimeEnvironment.getApplication());
        MyMessageActivity activity = started(MyMessageActivity.class);
        step(() -> activity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals("暂无消息记录", text(activity, R.id.no_data_tv));

        // Eleven messages are one full page of ten plus one; message i gets day i, so a higher
        // number is newer.
        for (int i = 1; i <= 11; i++) {
            server.state.insert("news", StubServer.GSON.fromJson(String.format("{userKey: '10001', title: '消息%d', content: '内容',"
                    + " jumpUrl: 'stj://app/sign', time: '2024-06-%02d 10:00:00'}", i, i), JsonObject.class));
        }
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        SmartRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        // Waits for the first load to settle before starting a refresh of its own.
        step(() -> refresh.getState() == RefreshState.None);
        refresh.autoRefresh();
        // The child-count check waits for the rows to be laid out, which getChildAt(0) below
        // needs.
        step(() -> list.getAdapter().getItemCount() == 10 && refresh.getState() == RefreshState.None && list.getChildCount() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        // The newest message, 消息11, comes first, so the list is ordered newest first.
        assertEquals("消息11", ((TextView) list.getChildAt(0).findViewById(R.id.title_tv)).getText().toString());
        refresh.autoLoadMore();
        // The second page holds only the eleventh message, which makes 11 rows.
        step(() -> list.getAdapter().getItemCount() == 11 && refresh.getState() == RefreshState.None);
        refresh.autoLoadMore();
        // The third load gets no rows; the list shows a toast and keeps its 11 rows.
        step(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()) && refresh.getState() == RefreshState.None);
        assertEquals(11, list.getAdapter().getItemCount());
        refresh.autoRefresh();
        step(() -> pagesAsked(mark).size() == 5 && list.getAdapter().getItemCount() == 10);
        // The five calls are the first empty load (page 1), the refresh (1), two load-mores (2 and
        // 3) and the final refresh, which goes back to page 1 and again holds 10 rows.
        assertEquals(List.of("1", "1", "2", "3", "1"), pagesAsked(mark));

        list.getChildAt(0).performClick();
        assertEquals(SignActivity1.class.getName(), next(activity));
    }

    @Test
    public void settingsPersistAndShowAgainOnReturnAndAboutActs() {
        AppTestSupport.loginDemo();
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity.start(app);
        SettingActivity settings = started(SettingActivity.class);
        assertTrue(((android.widget.ImageView) settings.findViewById(R.id.back_iv)).getDrawable() != null);
        // All five switches start checked, and each click turns one off.
        int[] switches = {R.id.push_message_checkbox, R.id.mobile_data_checkbox, R.id.delete_apk_checkbox,
                R.id.download_success_install_checkbox, R.id.no_root_install_checkbox};
        for (int id : switches) {
            assertTrue(((CompoundButton) settings.findViewById(id)).isChecked());
            settings.findViewById(id).performClick();
        }
        assertTrue(JPushHelper.isPushStopped(app));
        // The default passed as the second argument is true, so false proves a value was stored.
        assertFalse(ConfigPrefs.getBoolean("setting_mobile_data_warn", true));
        assertFalse(ConfigPrefs.getBoolean("setting_no_root_fast_install", true));
        // The maximum download count starts at 3.
        assertEquals("3", text(settings, R.id.max_download_num_tv));

        settings.findViewById(R.id.max_num_layout).performClick();
        MaxDownloadNumDialog dialog = (MaxDownloadNumDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.max_num_layout)).getChildAt(0).findViewById(R.id.num_tv).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("1", text(settings, R.id.max_download_num_tv));
        // "完成" keeps the stored choice
        settings.findViewById(R.id.max_num_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.complete_tv).performClick();
        // The default given here is 3, so reading 1 shows that the earlier choice is still stored.
        assertEquals(1, ConfigPrefs.getInt("setting_download_max_num", 3));

        SettingActivity.start(app);
        // A fresh activity has to read the stored values back, so every switch now comes up
        // unchecked.
        SettingActivity again = started(SettingActivity.class);
        for (int id : switches) {
            assertFalse(((CompoundButton) again.findViewById(id)).isChecked());
        }
        assertEquals("1", text(again, R.id.max_download_num_tv));
        again.findViewById(R.id.push_message_checkbox).performClick();
        // Turning the push switch back on clears the stopped state that the first click set.
        assertFalse(JPushHelper.isPushStopped(app));

        again.findViewById(R.id.feedback_layout).performClick();
        String url = shadowOf(again).getNextStartedActivity().getStringExtra("url");
        // The feedback address is the server base URL plus the package name and version, and it
        // ends with the logged-in uid.
        assertTrue(url, url.startsWith(server.baseUrl() + "/html/feedback/index.html?packname=com.ixdemex.shangtaojin&vercode=1.01"));
        assertTrue(url, url.endsWith("&uid=10001"));
        again.findViewById(R.id.about_us_layout).performClick();
        // The about screen is built from the intent that the settings screen started.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        assertEquals("v_1.01", text(about, R.id.version_name_tv));
        about.findViewById(R.id.weixin_layout).performClick();
        assertEquals("demo_official", clipboard());
        assertEquals("公众号复制成功", ShadowToast.getTextOfLatestToast());
        about.findViewById(R.id.official_web_site_layout).performClick();
        assertEquals("http://www.site.example", shadowOf(about).getNextStartedActivity().getStringExtra("url"));
        about.findViewById(R.id.government_fans_layout).performClick();
        // This row starts an intent without a component, so next returns its data string.
        assertEquals("10000001", next(about));
        about.findViewById(R.id.kefu_layout).performClick();
        // No QQ package is installed at this point, so the app shows a toast instead of starting
        // anything.
        assertEquals("请先安装QQ客户端", ShadowToast.getTextOfLatestToast());

        // the stand-in offers 1.02: the check shows the update dialog, and the next visit the red dot
        again.findViewById(R.id.check_version_layout).performClick();
        // The version check is asynchronous, so the test waits until the update dialog appears.
        step(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        // The request sends the version code 1, while the about screen shows the version name
        // 1.01.
        assertEquals("1", server.last("member/update").param("vercode"));
        SettingActivity.start(app);
        // A fresh settings screen shows the red dot once the newer version has been seen.
        assertEquals(View.VISIBLE, started(SettingActivity.class).findViewById(R.id.check_version_red_circle).getVisibility());
    }

    @Test
    public void customerServiceShowsItsNumbersAndCopies() {
        CustomerServiceHelper.openCustomerService(RuntimeEnvironment.getApplication());
        Activity kefu = started(com.ixdemex.shangtaojin.mine.kefu.KeFuActivity.class);
        // Both labels join a fixed prefix to the configured number or account.
        assertEquals("QQ客服：123456789", text(kefu, R.id.qq_kefu_tv));
        assertEquals("微信公众号：example_official", text(kefu, R.id.wechat_kefu_tv));
        kefu.findViewById(R.id.copy_wechat_tv).performClick();
        assertEquals("example_official", clipboard());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        android.content.pm.PackageInfo qq = new android.content.pm.PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering the package with the shadow package manager makes the QQ client count as
        // installed, so the copy button opens the chat link instead of showing a toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        kefu.findViewById(R.id.copy_qq_tv).performClick();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456789", next(kefu));
    }

    @Test
    public void exchangeCentreRefreshEndsAndTheAlipayRowOpensItsPage() {
        // Built without an intent; the refresh starts by itself, so the test waits for Refreshing
        // and then for None to see it start and end.
        ExchangeCenterActivity exchange = Robolectric.buildActivity(ExchangeCenterActivity.class).setup().get();
        SmartRefreshLayout refresh = exchange.findViewById(R.id.refresh_layout);
        step(() -> refresh.getState() == RefreshState.Refreshing);
        step(() -> refresh.getState() == RefreshState.None);

        exchange.findViewById(R.id.alipay_layout).performClick();
        // While logged out, the Alipay row sends the user to the login screen.
        assertEquals(LoginWithWeChatActivity.class.getName(), next(exchange));
        AppTestSupport.loginDemo();
        exchange.findViewById(R.id.alipay_layout).performClick();
        String url = shadowOf(exchange).getNextStartedActivity().getStringExtra("url");
        // Once logged in, the same row opens a server page whose query carries the uid and the
        // invite code as mid.
        assertEquals(server.baseUrl() + "/testfile/shangtao/02cash_zfb.html?hasHideTitleBar=1&needLogin=1&uid=10001&mid=STJ001", url);
    }
}
