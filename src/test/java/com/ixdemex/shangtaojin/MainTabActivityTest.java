/*
 * Robolectric tests of what MainTabActivity starts: device info, user refresh and update check at
 * start-up, tab switching, back-to-exit, the update download, push-notification routing, ad
 * entries and the test-ad screen. mainIntent captures the exact intent MainTabActivity.start or
 * startWithUri sends, so activities are built as callers would open them. The helpers find the
 * visible tab fragment, await the update dialog and collect loaded task lists. Because loading is
 * asynchronous, tests either move the main looper clock on or wait with waitFor. reset also serves
 * HttpLayerTest.
 */
package com.ixdemex.shangtaojin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.ixdemex.shangtaojin.common.http.RequestHeaders;
import com.ixdemex.shangtaojin.common.utils.ConfigPrefs;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.utils.update.UpdateDialog;
import com.ixdemex.shangtaojin.common.utils.update.UpdateManager;
import com.ixdemex.shangtaojin.home.HomeTabFragment2;
import com.ixdemex.shangtaojin.mine.MineFragment;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.login.LoginWithWeChatActivity;
import com.ixdemex.shangtaojin.mine.myreward.entity.RewardInfo;
import com.ixdemex.shangtaojin.mine.setting.SettingActivity;
import com.ixdemex.shangtaojin.shitu.ShiTuFragment;
import com.ixdemex.shangtaojin.taskhall.TaskListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static com.ixdemex.shangtaojin.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7 jobs 1, 2, 5, 6, 7: start-up, main tabs, update, push and ads, each started from the main screen's callers. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Grants the permissions MainTabActivity asks for, then reseeds the stand-in (which also logs out). */
    static StubServer reset() {
        // The storage, phone-state and location permissions are granted before any activity is
        // built, so permission checks pass during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return AppTestSupport.server();
    }

    @Before
    public void setUp() {
        server = reset();
    }

    /** The intent MainTabActivity.start (or startWithUri, for a uri) sends. */
    static Intent mainIntent(int position, String uri) {
        // A null uri takes the position path; otherwise the uri is routed and position is ignored.
        if (uri == null) {
            MainTabActivity.start(RuntimeEnvironment.getApplication(), position);
        } else {
            MainTabActivity.startWithUri(RuntimeEnvironment.getApplication(), uri);
        }
        // Pops the intent just sent, so the queue of started activities is empty again for the
        // test's own checks.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns null rather than failing when nothing was started, so callers can also assert
        // that nothing was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Clicks the view of dialog whose text is exactly text. */
    static void click(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches substrings without regard to case, so the loop keeps only
        // exact matches and clicks each one.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) {
                view.performClick();
            }
        }
        // Runs the work the click posted before the caller checks what was started.
        ShadowLooper.idleMainLooper();
    }

    private static Fragment shown(MainTabActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The visible tab is the fragment in fl_change that is not hidden; null if there is
            // none.
            if (f.getId() == R.id.fl_change && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    private static Dialog updateDialog() {
        // Passes only when the newest dialog is an UpdateDialog that is showing, not just created.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void startUpAfterPermissionsSendsDeviceInfoRefreshesTheUserAndChecksForAnUpdate() {
        AppTestSupport.loginDemo();
        // The nickname changes on the server, so seeing it locally proves the user was fetched
        // again.
        server.state.user("10001").addProperty("nickname", "新昵称");
        Robolectric.buildActivity(MainTabActivity.class, mainIntent(0, null)).setup();
        waitFor(() -> server.last("member/basic") != null && "新昵称".equals(UserInfo.getUserInfo().getNickname()));
        StubServer.Req basic = server.last("member/basic");
        // Device details travel both in headInfo and as parameters.
        assertEquals("com.ixdemex.shangtaojin", basic.headInfo.get("pName"));
        assertEquals("1.01", basic.headInfo.get("versionName"));
        assertEquals("com.ixdemex.shangtaojin", basic.params.get("pName"));
        assertTrue("all device info collected", basic.headInfo.containsKey("root"));
        assertTrue(UserInfo.getUserInfo().isLogin());
        // The location request puts latitude into the shared request headers.
        assertTrue("location asked", RequestHeaders.getHeaders().containsKey("latitude"));
        assertFalse(ConfigPrefs.getBoolean("is_first_launch", true));
        // Moves the clock on by a second so delayed start-up work, including the update check,
        // runs before the dialog is awaited.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        updateDialog();
        // The app sent its own version code, 1, when asking for an update.
        assertEquals("1", server.last("member/update").params.get("vercode"));
    }

    @Test
    public void tabsNeedLoginForFriendsFollowPositionAndDataAndBackTwiceLeaves() {
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class, mainIntent(0, null)).setup();
        MainTabActivity activity = controller.get();
        CommonTabLayout tabs = activity.findViewById(R.id.tl_3);
        String[] titles = {"淘金", "好友", "我的"};
        for (int i = 0; i < 3; i++) {
            // Each tab's second child is its title text view.
            assertEquals(titles[i], ((TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        assertTrue(shown(activity) instanceof HomeTabFragment2);
        // Logged out, the friends tab opens the login screen and the home tab stays shown.
        tabs.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(LoginWithWeChatActivity.class.getName(), next(activity));
        assertTrue(shown(activity) instanceof HomeTabFragment2);
        AppTestSupport.loginDemo();
        tabs.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof ShiTuFragment);

        // A new intent with position 2 switches the running activity to the mine tab.
        controller.newIntent(mainIntent(2, null));
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof MineFragment);
        // A uri in a new intent is routed at once, here to the settings screen.
        controller.newIntent(mainIntent(0, "stj://app/setting"));
        assertEquals(SettingActivity.class.getName(), next(activity));
        // A freshly created activity routes its start uri too.
        MainTabActivity routed = Robolectric.buildActivity(MainTabActivity.class, mainIntent(0, "stj://app/kefu")).setup().get();
        assertEquals("com.ixdemex.shangtaojin.mine.kefu.KeFuActivity", next(routed));

        // The first back press only warns with a toast; a second press finishes the activity.
        activity.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** The task lists of the home tab once loaded: [0] the shown tab's, [1] another's. */
    private static RecyclerView[] taskLists(MainTabActivity activity) {
        // Slot 0 is filled from the user-visible TaskListFragment and slot 1 from a non-visible
        // one. Lists count only once they hold more than three items, which shows their data has
        // loaded. A later non-visible fragment replaces slot 1.
        RecyclerView[] lists = new RecyclerView[2];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                RecyclerView list = f instanceof TaskListFragment && f.getView() != null ? f.getView().findViewById(R.id.recycler_view) : null;
                if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 3) {
                    lists[f.getUserVisibleHint() ? 0 : 1] = list;
                }
            }
            return lists[0] != null && lists[1] != null;
        });
        return lists;
    }

    @Test
    public void tappingHomeAgainWithinASecondScrollsItsListsToTheTop() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, mainIntent(0, null)).setup().get();
        RecyclerView list = taskLists(activity)[0];
        // Scrolling to the last item leaves the list away from the top, which
        // canScrollVertically(-1) then reports.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
        assertTrue("list scrolled down", list.canScrollVertically(-1));
        CommonTabLayout tabs = activity.findViewById(R.id.tl_3);
        tabs.getChildAt(0).performClick();
        // Two taps with no clock movement between them fall within the one-second window for
        // scrolling to the top.
        tabs.getChildAt(0).performClick();
        // 300 ms lets the scroll back to the top run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse("list back at the top", list.canScrollVertically(-1));
    }

    @Test
    public void updateDialogShowsTheVersionDownloadsWithProgressChecksTheMd5AndInstalls() {
        // A directory at the apk path exists but yields no md5, so the dialog must still offer the
        // download.
        File unreadable = new File(UpdateManager.getInstance().getApkPath("1.02")); // exists, but gives no md5
        assertTrue(unreadable.mkdirs());
        Robolectric.buildActivity(MainTabActivity.class, mainIntent(0, null)).setup();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Dialog dialog = updateDialog();
        assertEquals("v_1.02(5.2M)", ((TextView) dialog.findViewById(R.id.update_size_tv)).getText().toString());
        assertEquals("修复问题，提升体验", ((TextView) dialog.findViewById(R.id.update_info_tv)).getText().toString());
        TextView action = dialog.findViewById(R.id.update_tv);
        assertEquals("立即升级", action.getText().toString());
        // The directory is removed before downloading so the apk can be written at that path.
        assertTrue(unreadable.delete());
        List<String> shown = new ArrayList<>();
        // Records every label change so the percentage progress shown during the download can be
        // checked afterwards.
        action.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shown.add(s.toString());
            }

            public void afterTextChanged(android.text.Editable s) {
            }
        });
        // Clears earlier starts so the next started activity is the install intent.
        shadowOf(app).clearNextStartedActivities();
        action.performClick();
        waitFor(() -> "立即安装".equals(action.getText().toString()));
        assertTrue("progress shown: " + shown, shown.stream().anyMatch(t -> t.endsWith("%")));
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progress_bar)).getProgress());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the downloaded apk, whose name ends with the offered
        // version.
        assertTrue(install.getData().getPath().endsWith("com.ixdemex.shangtaojin1.02.apk"));

        // A checksum that the downloaded file is expected not to match, so the second download
        // must fail verification.
        server.state.settings.getAsJsonObject("version").addProperty("filemd5", "0123456789abcdef0123456789abcdef");
        // Routing the update scheme from a plain activity checks for an update again and shows a
        // new dialog.
        SchemeRouter.handleUrl(Robolectric.buildActivity(Activity.class).setup().get(), "stj://app/update");
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        TextView retry = updateDialog().findViewById(R.id.update_tv);
        retry.performClick();
        waitFor(() -> "下载失败，点击重试".equals(retry.getText().toString()));
        // A download that fails verification starts no install.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void settingsSaysTheAppIsUpToDateWhenNothingNewerIsOffered() {
        // An offered version code of 1 is not newer than the app's own version code, 1.
        server.state.settings.getAsJsonObject("version").addProperty("vercode", 1);
        SettingActivity.start(app);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.check_version_layout).performClick();
        // One millisecond of clock is enough to run the check posted by the click.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }

    @Test
    public void anOpenedNotificationOpensTheMainScreenWhichRoutesItsJumpUrl() {
        // The broadcast is limited to the app's package; its extra carries JSON with the jumpUrl
        // to route.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{\"jumpUrl\":\"stj://app/kefu\"}"));
        ShadowLooper.idleMainLooper();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
        // The notification's jumpUrl becomes the data of the MainTabActivity intent.
        assertEquals("stj://app/kefu", main.getDataString());
        // Building the main screen from that intent routes the jumpUrl.
        assertEquals("com.ixdemex.shangtaojin.mine.kefu.KeFuActivity", next(Robolectric.buildActivity(MainTabActivity.class, main).setup().get()));
    }

    @Test
    public void adsGoIntoTheirTabsListAtTheirPositionAndOpenTheAdSdkOnlyAfterTheLoginCheck() {
        // nothing newer on offer, so no update dialog comes up over the login check's dialog
        server.state.settings.getAsJsonObject("version").addProperty("vercode", 1);
        AppTestSupport.loginDemo();
        RecyclerView[] lists = taskLists(Robolectric.buildActivity(MainTabActivity.class, mainIntent(0, null)).setup().get());
        // The ad sits at adapter position 2 of the shown tab's list only.
        assertEquals(RewardInfo.ITEM_TYPE_QUICK_ENTER, lists[0].getAdapter().getItemViewType(2));
        for (int i = 0; i < lists[1].getAdapter().getItemCount(); i++) {
            assertNotEquals("no ad in another tab's list", RewardInfo.ITEM_TYPE_QUICK_ENTER, lists[1].getAdapter().getItemViewType(i));
        }
        // findViewHolderForAdapterPosition works here because the shown list is already laid out.
        View ad = lists[0].findViewHolderForAdapterPosition(2).itemView;
        assertEquals("试玩赚钱", ((TextView) ad.findViewById(R.id.title_tv)).getText().toString());
        ad.performClick();
        ShadowLooper.idleMainLooper();
        // The ad SDK wrapper logs under the XWUtils tag; the message carries 10001, the logged-in
        // user id in the stub data.
        assertTrue(ShadowLog.getLogsForTag("XWUtils").stream().anyMatch(l -> l.msg.contains("10001")));

        // Log and user state are cleared so the next step proves the SDK is not opened without a
        // login.
        ShadowLog.clear();
        UserInfo.getUserInfo().loginOut();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SchemeRouter.handleUrl(host, "stj://app/thirdsdk?adtype=xianwan");
        ShadowLooper.idleMainLooper();
        // Nothing logged under XWUtils means the SDK was not opened while logged out.
        assertTrue(ShadowLog.getLogsForTag("XWUtils").isEmpty());
        // Confirming the login prompt sends the user to the login screen instead.
        click(ShadowDialog.getLatestDialog(), "是");
        assertEquals(LoginWithWeChatActivity.class.getName(), next(host));
    }

    @Test
    public void testAdScreenListsTheAdsOfItsAdAddress() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SchemeRouter.handleUrl(host, "stj://app/testad");
        // The test-ad screen is built from the intent the route started.
        TestAdActivity screen = Robolectric.buildActivity(TestAdActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TextView total = screen.findViewById(R.id.total_tv);
        waitFor(() -> total.getText().toString().startsWith("总共"));
        assertEquals("总共：2", total.getText().toString());
        // The screen asks ad/adapp/getapp2 for 100 ads.
        assertEquals("100", server.last("ad/adapp/getapp2").params.get("count"));
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Gives the list a fixed size and lays it out, so position 0 has a view holder to read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("试玩小游戏领奖励", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title_tv)).getText().toString());
    }
}
