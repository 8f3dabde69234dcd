/*
 * Robolectric tests of the Mine tab inside MainTabActivity. openMineTab starts the main screen
 * with tab index 2 and builds it from the captured intent. The tests cover figures and badges
 * loaded from the StubServer while logged in, the reload on every pause and resume, the screen
 * each entry opens, the logged-out layout and the reset after a server-side token expiry. Waiting
 * uses the step and text helpers from MineScreensTest.
 */
package com.ixdemex.shangtaojin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixdemex.shangtaojin.common.view.dialog.TwoButtonDialog;
import com.ixdemex.shangtaojin.common.view.webview.WebViewActivity;
import com.ixdemex.shangtaojin.mine.InputInviteCodeActivity;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.kefu.KeFuActivity;
import com.ixdemex.shangtaojin.mine.login.LoginWithWeChatActivity;
import com.ixdemex.shangtaojin.mine.mymessage.MyMessageActivity;
import com.ixdemex.shangtaojin.mine.myprofile.MyProfileActivity;
import com.ixdemex.shangtaojin.common.download.DownloadManagerActivity;
import com.ixdemex.shangtaojin.mine.myreward.MyRewardTabActivity;
import com.ixdemex.shangtaojin.mine.mytask.MyTaskTabActivity;
import com.ixdemex.shangtaojin.mine.order.OrderTabActivity;
import com.ixdemex.shangtaojin.mine.recharge.RechargeActivity;
import com.ixdemex.shangtaojin.mine.setting.SettingActivity;
import com.ixdemex.shangtaojin.mine.sign.SignActivity1;
import com.ixdemex.shangtaojin.mine.vip.VipTabActivity;
import com.ixdemex.shangtaojin.mine.withdraw.WithdrawAlipayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.ixdemex.shangtaojin.MineScreensTest.step;
import static com.ixdemex.shangtaojin.MineScreensTest.text;
import static org.robolectric.Shadows.shadowOf;

/** J1: the Mine tab (MineFragment, tab 2 of MainTabActivity) and its entries. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
    }

    /** Opens the main screen on the Mine tab the way MainTabActivity.start(ctx, 2) does. */
    private ActivityController<MainTabActivity> openMineTab() {
        // Goes through the real start method and captures the intent it sends, so the extras that
        // select the tab match what the app sends.
        Application app = RuntimeEnvironment.getApplication();
        MainTabActivity.start(app, 2);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(MainTabActivity.class, intent).setup();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void loggedInTabShowsProfileBalanceIncomeBadgesAndSignDots() {
        // Adds 1.5 to the demo user, whose balance the income figure shows; it ends at 101.50, so
        // the seeded balance is 100.
        JsonObject user = server.state.user("10001");
        server.state.addBalance(user, 1.5, "任务奖励-下载体验App");
        AppTestSupport.loginDemo();
        // animation frames only as the clock moves (10 ms a step), so the count-up can be seen midway
        ShadowChoreographer.setPaused(true);
        ActivityController<MainTabActivity> controller = openMineTab();
        MainTabActivity main = controller.get();
        // Waits until the count-up has left zero, which means data arrived and the animation
        // began.
        step(() -> Double.parseDouble(text(main, R.id.income_tv)) > 0);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // After a further 1.1 s the figure must lie between 50 and the target of 101.5.
        String midway = text(main, R.id.income_tv);
        assertTrue(midway, Double.parseDouble(midway) > 50 && Double.parseDouble(midway) < 101.5);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // 0.5 s later (1.6 s in all) the animation has ended on the exact target, shown with two
        // decimals.
        assertEquals("101.50", text(main, R.id.income_tv));
        step(() -> visibility(main, R.id.sign_red_tv) == View.VISIBLE && visibility(main, R.id.review_red_tv) == View.VISIBLE);

        assertEquals("演示用户", text(main, R.id.nickname_tv));
        assertEquals("邀请码：STJ001", text(main, R.id.invite_code_tv));
        assertEquals(View.GONE, visibility(main, R.id.no_login_layout));
        // Today's income shows the 1.5 just added, with a plus sign and two decimals.
        assertEquals("+1.50", text(main, R.id.today_income_tv));
        assertEquals("+2.00", text(main, R.id.check_income_tv));
        assertEquals(View.VISIBLE, visibility(main, R.id.input_invite_code_layout));
        // the seeded work 30001 waits for review: one badge; the others stay hidden
        assertEquals("1", text(main, R.id.review_red_tv));
        assertEquals(View.GONE, visibility(main, R.id.no_commit_red_tv));
        assertEquals(View.GONE, visibility(main, R.id.pass_red_tv));
        assertEquals(View.VISIBLE, visibility(main, R.id.sign_red_tv2));

        // once signed in today, the next visit hides both sign dots
        server.state.insert("signs", StubServer.GSON.fromJson("{userKey: '10001', date: '" + LocalDate.now() + "'}", JsonObject.class));
        // Pausing and resuming makes the fragment reload, so it picks up the new sign record.
        controller.pause().resume();
        step(() -> visibility(main, R.id.sign_red_tv) == View.GONE);
        assertEquals(View.GONE, visibility(main, R.id.sign_red_tv2));

        // logged out elsewhere, the tab comes back logged out with none of the last user's figures
        UserInfo.getUserInfo().loginOut();
        controller.pause().resume();
        // Asserted without waiting, so the reset to the logged-out layout and 0.00 figures happens
        // during the resume itself.
        assertEquals(View.VISIBLE, visibility(main, R.id.no_login_layout));
        assertEquals("0.00", text(main, R.id.income_tv));
        assertEquals("0.00", text(main, R.id.today_income_tv));
        assertEquals("0.00", text(main, R.id.check_income_tv));
        assertEquals(View.GONE, visibility(main, R.id.input_invite_code_layout));
    }

    @Test
    public void eachEntryOpensItsScreen() {
        AppTestSupport.loginDemo();
        MainTabActivity main = openMineTab().get();
        // Each row holds a view id and the activity it must start, and some add the tabPosition
        // extra that the screen must open on.
        Object[][] entries = {
                {R.id.nickname_layout, MyProfileActivity.class}, {R.id.avatar_iv, MyProfileActivity.class},
                {R.id.today_income_tv, MyTaskTabActivity.class, 2}, {R.id.today_income_label, MyTaskTabActivity.class, 2},
                {R.id.check_income_tv, MyTaskTabActivity.class, 1}, {R.id.check_income_label, MyTaskTabActivity.class, 1},
                {R.id.exchange_tv, WithdrawAlipayActivity.class}, {R.id.kefu_layout, KeFuActivity.class},
                {R.id.setting_layout, SettingActivity.class}, {R.id.my_reward_label_layout, MyRewardTabActivity.class},
                {R.id.download_manager_layout, DownloadManagerActivity.class}, {R.id.sign_layout, SignActivity1.class},
                {R.id.sign_layout2, SignActivity1.class}, {R.id.input_invite_code_layout, InputInviteCodeActivity.class},
                {R.id.help_layout, WebViewActivity.class}, {R.id.vip_center_layout, VipTabActivity.class},
                {R.id.my_message_layout, MyMessageActivity.class}, {R.id.bill_layout, OrderTabActivity.class, 0},
                {R.id.recharge_tv, RechargeActivity.class}};
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            // The resource name of the view is used as the assertion message, so a failure names
            // the row that went wrong.
            String name = main.getResources().getResourceEntryName((Integer) entry[0]);
            assertEquals(name, ((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
            if (entry.length > 2) {
                // The default of -1 makes a missing extra fail.
                assertEquals(name, entry[2], next.getIntExtra("tabPosition", -1));
            }
        }
        ViewGroup rows = main.findViewById(R.id.my_task_layout);
        // Each child i of the task row group must open MyTaskTabActivity on tab i.
        for (int i = 0; i < rows.getChildCount(); i++) {
            rows.getChildAt(i).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(MyTaskTabActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(i, next.getIntExtra("tabPosition", -1));
        }
    }

    @Test
    public void loggedOutTabShowsTheLoginRowAndLoadsNothing() {
        int mark = server.requests().size();
        MainTabActivity main = openMineTab().get();
        // Running pending looper work lets any load the tab would post be sent before the request
        // log is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, visibility(main, R.id.no_login_layout));
        assertEquals(View.GONE, visibility(main, R.id.nickname_layout));
        assertEquals(View.GONE, visibility(main, R.id.input_invite_code_layout));
        // Only requests made after the mark count, and the profile call member/certaindetails must
        // not be among them.
        assertTrue(server.requests().stream().skip(mark).noneMatch(req -> req.path.equals("member/certaindetails")));

        main.findViewById(R.id.avatar_iv).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginWithWeChatActivity.class.getName(), next.getComponent().getClassName());
        // Tapping the avatar asks the login screen to log in automatically.
        assertTrue(next.getBooleanExtra("isAutoLogin", false));
        main.findViewById(R.id.no_login_layout).performClick();
        assertEquals(LoginWithWeChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredLoginResetsTheTabAndOffersToLogInAgain() {
        AppTestSupport.loginDemo();
        ActivityController<MainTabActivity> controller = openMineTab();
        MainTabActivity main = controller.get();
        // Waits until the first load has shown the logged-in figures, so the reset below can be
        // seen.
        AppTestSupport.waitFor(() -> text(main, R.id.check_income_tv).equals("+2.00"));
        // Expires every token the server has issued, so the next authenticated call is rejected.
        new java.util.ArrayList<>(server.state.tokens.keySet()).forEach(server.state::expireToken);

        controller.pause().resume();
        // On resume the reload hits the expired token; the app then shows the two-button dialog
        // and zeroes the figures.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TwoButtonDialog && text(main, R.id.income_tv).equals("0.00"));
        assertEquals("0.00", text(main, R.id.check_income_tv));
        // The expiry has also logged the local user out.
        assertFalse(UserInfo.getUserInfo().isLogin());
        TwoButtonDialog dialog = (TwoButtonDialog) ShadowDialog.getLatestDialog();
        assertEquals("登录已过期，请重新登录", ((TextView) dialog.findViewById(R.id.message_tv)).getText().toString());
        dialog.findViewById(R.id.ok_tv).performClick();
        // The login screen is started from the application context, so its intent is queued on the
        // application's shadow and not the activity's.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginWithWeChatActivity.class.getName(), login.getComponent().getClassName());

        // The next resume finds no login and shows the logged-out layout.
        controller.pause().resume();
        assertEquals(View.VISIBLE, visibility(main, R.id.no_login_layout));
        assertEquals(View.GONE, visibility(main, R.id.nickname_layout));
    }
}
