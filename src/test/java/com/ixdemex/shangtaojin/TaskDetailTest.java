package com.ixdemex.shangtaojin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixdemex.shangtaojin.taskhall.TaskDetailActivity;
import com.ixdemex.shangtaojin.taskhall.TaskHallTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.TaskRoutes;

import static com.ixdemex.shangtaojin.AppTestSupport.loginDemo;
import static com.ixdemex.shangtaojin.AppTestSupport.waitFor;
import static com.ixdemex.shangtaojin.HomeTaskListTest.await;
import static com.ixdemex.shangtaojin.HomeTaskListTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        app = RuntimeEnvironment.getApplication();
    }

    static <T extends Activity> T build(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int requests(StubServer server, String path) {
        return (int) server.requests().stream().filter(r -> r.path.equals(path)).count();
    }

    /** Taps the button of the latest dialog whose text is label. */
    static void tapDialog(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        HomeTaskListTest.text(dialog.getWindow().getDecorView(), label).performClick();
    }

    /** Opens the detail the way the task route does, and waits for its answers. */
    private TaskDetailActivity openByMission(String missionId) {
        TaskDetailActivity.launchWithMissionId(app, missionId);
        return open(nextStarted());
    }

    /** Builds the detail from its intent and waits until it and its work block (or the empty view) have been filled. */
    private TaskDetailActivity open(Intent intent) {
        int works = requests(server, "work/details");
        TaskDetailActivity detail = build(TaskDetailActivity.class, intent);
        await(() -> requests(server, "work/details") > works || detail.findViewById(R.id.empty_view).isShown());
        waitFor(() -> true);
        return detail;
    }

    /** Whether the stand-in got a work/details request (the end of a detail reload) after the last request to path. */
    private boolean reloadedAfter(String path) {
        java.util.List<StubServer.Req> log = server.requests();
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).path.equals(path)) {
                return log.subList(i, log.size()).stream().anyMatch(r -> r.path.equals("work/details"));
            }
        }
        return false;
    }

    /** Taps the yellow or white button and waits for the request it sends and the reload after it. */
    private void tap(TaskDetailActivity detail, int button, String path) {
        int sent = requests(server, path);
        detail.findViewById(button).performClick();
        await(() -> requests(server, path) > sent && (reloadedAfter(path) || detail.isFinishing()));
        waitFor(() -> true);
    }

    /** The price or state text of the task list row titled title. */
    static String award(View lists, String title) {
        return ((TextView) row(lists, title).findViewById(R.id.award_tv)).getText().toString();
    }

    private JsonObject work(String missionId) {
        for (JsonObject w : server.state.findAll("works", "missionId", missionId)) {
            if (w.get("userKey").getAsString().equals("10001")) {
                return w;
            }
        }
        return null;
    }

    @Test
    public void detailByWorkIdFillsHeaderStepsSamplesLinkSubmissionAndStatus() {
        loginDemo();
        TaskDetailActivity.launchWithWorkId(app, "30001");
        TaskDetailActivity detail = open(nextStarted());
        await(() -> "参与编号：30001".equals(text(detail, R.id.work_id_tv)));
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("mission/userdetails") && r.param("workid").equals("30001")));
        assertEquals("注册体验理财App", text(detail, R.id.app_title_tv));
        assertEquals("+2.00", text(detail, R.id.awards_tv));
        LinearLayout steps = detail.findViewById(R.id.step_layout);
        assertEquals(2, steps.getChildCount());
        assertEquals("2", ((TextView) steps.getChildAt(1).findViewById(R.id.step_no_tv)).getText().toString());
        assertEquals("注册账号后截图个人中心", ((TextView) steps.getChildAt(1).findViewById(R.id.step_tv)).getText().toString());
        java.util.List<GridView> grids = HomeTaskListTest.views(detail.getWindow().getDecorView(), GridView.class);
        grids.removeAll(HomeTaskListTest.views(steps, GridView.class));
        assertEquals(R.id.my_grid_view, grids.get(0).getId());
        assertEquals(1, grids.get(0).getAdapter().getCount());
        assertTrue(detail.findViewById(R.id.linked_layout).isShown());
        // my submission and the participation block
        assertEquals("13800000001", text(detail, R.id.explain_tv));
        assertEquals(1, ((GridView) detail.findViewById(R.id.my_submit_grid_view)).getAdapter().getCount());
        assertEquals("参与编号：30001", text(detail, R.id.work_id_tv));
        assertEquals("领取时间：2024-05-02 09:00:00", text(detail, R.id.work_create_time_tv));
        assertEquals(View.GONE, detail.findViewById(R.id.work_over_time_tv).getVisibility());
        assertEquals("审核中", text(detail, R.id.status_tv));
        assertEquals("正在审核中，请耐心等待，48小时内到账", text(detail, R.id.time_count_tv));
        assertEquals("查看更多任务", text(detail, R.id.yellow_btn));
        detail.findViewById(R.id.yellow_btn).performClick();
        assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void detailErrorsShowTheEmptyViewAndRetry() {
        TaskDetailActivity detail = openByMission("99999");
        assertEquals("任务不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.findViewById(R.id.empty_view).isShown());

        server.on("mission/userdetails", req -> StubServer.ok(null));
        try {
            int sent = requests(server, "mission/userdetails");
            detail.findViewById(R.id.refresh_tv).performClick();
            await(() -> requests(server, "mission/userdetails") > sent);
            waitFor(() -> "详情数据返回为空".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            TaskRoutes.register(server);
        }
        assertTrue(detail.findViewById(R.id.empty_view).isShown());
    }

    @Test
    public void claimNeedsLoginThenEnrollsShowsApplyAndReloadsTheLists() {
        TaskDetailActivity detail = openByMission("20001");
        assertEquals(View.GONE, detail.findViewById(R.id.status_layout).getVisibility());
        assertEquals("领取任务", text(detail, R.id.yellow_btn));
        int enrolls = requests(server, "work/enroll");
        detail.findViewById(R.id.yellow_btn).performClick();
        assertEquals("com.ixdemex.shangtaojin.mine.login.LoginWithWeChatActivity", nextStarted().getComponent().getClassName());
        assertEquals(enrolls, requests(server, "work/enroll"));

        loginDemo();
        TaskHallTabActivity.start(app);
        TaskHallTabActivity hall = build(TaskHallTabActivity.class, nextStarted());
        View row = row(hall.findViewById(R.id.view_pager), "下载体验App");
        assertEquals("+1.50", ((TextView) row.findViewById(R.id.award_tv)).getText().toString());

        tap(detail, R.id.yellow_btn, "work/enroll");
        assertEquals("领取成功，去完成任务吧", ShadowToast.getTextOfLatestToast());
        assertEquals("APPLY", work("20001").get("state").getAsString());
        assertEquals("9", server.state.find("tasks", "missionId", "20001").get("remainPlaces").getAsString());
        assertEquals("待提交", text(detail, R.id.status_tv));
        assertTrue(text(detail, R.id.time_count_tv).matches("请在00:5\\d:\\d\\d内提交完成任务"));
        assertEquals("取消任务", text(detail, R.id.white_btn));
        assertEquals("提交任务", text(detail, R.id.yellow_btn));
        await(() -> "进行中".equals(award(hall.findViewById(R.id.view_pager), "下载体验App")));
    }

    @Test
    public void cancelAfterTheDialogThenReclaimThenRemove() {
        loginDemo();
        TaskHallTabActivity.start(app);
        View lists = build(TaskHallTabActivity.class, nextStarted()).findViewById(R.id.view_pager);
        TaskDetailActivity detail = openByMission("20001");
        tap(detail, R.id.yellow_btn, "work/enroll");
        await(() -> "进行中".equals(award(lists, "下载体验App")));

        detail.findViewById(R.id.white_btn).performClick();
        assertEquals("取消任务将无法获得赏金，确定取消？", HomeTaskListTest.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "取消任务将无法获得赏金，确定取消？").getText().toString());
        tapDialog("确定");
        await(() -> reloadedAfter("work/dellwork"));
        assertEquals("2", server.last("work/dellwork").param("types"));
        assertEquals("任务取消", ShadowToast.getTextOfLatestToast());
        assertEquals("CANCEL", work("20001").get("state").getAsString());
        assertEquals("任务取消", text(detail, R.id.status_tv));
        assertEquals("移除", text(detail, R.id.white_btn));
        assertEquals("重新领取", text(detail, R.id.yellow_btn));
        await(() -> "+1.50".equals(award(lists, "下载体验App")));

        tap(detail, R.id.yellow_btn, "work/enroll");
        assertEquals("APPLY", work("20001").get("state").getAsString());
        assertEquals("待提交", text(detail, R.id.status_tv));

        detail.findViewById(R.id.white_btn).performClick();
        tapDialog("确定");
        await(() -> "任务取消".equals(text(detail, R.id.status_tv)));
        tap(detail, R.id.white_btn, "work/dellwork");
        assertEquals("1", server.last("work/dellwork").param("types"));
        assertEquals("任务移除", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        assertNull(work("20001"));
    }

    @Test
    public void downloadLinkOpensByItsOpenTypeAndCopies() {
        TaskDetailActivity detail = openByMission("20003");
        detail.findViewById(R.id.open_linked_tv).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.com/app.apk?openType=webout", view.getDataString());
        detail.findViewById(R.id.copy_linked_tv).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.com/app.apk?openType=webout", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        server.state.find("tasks", "missionId", "20003").addProperty("downloadurl", "https://example.com/go.html?openType=webin");
        detail = openByMission("20003");
        detail.findViewById(R.id.open_linked_tv).performClick();
        Intent web = nextStarted();
        assertEquals("com.ixdemex.shangtaojin.common.view.webview.WebViewActivity", web.getComponent().getClassName());
    }

    @Test
    public void shareIconNeedsLoginThenSharesTheServersShareInfo() {
        TaskDetailActivity detail = openByMission("20002");
        int shares = requests(server, "member/shareinfo");
        detail.findViewById(R.id.task_share_iv).performClick();
        assertEquals("com.ixdemex.shangtaojin.mine.login.LoginWithWeChatActivity", nextStarted().getComponent().getClassName());
        assertEquals(shares, requests(server, "member/shareinfo"));

        loginDemo();
        detail.findViewById(R.id.task_share_iv).performClick();
        waitFor(() -> ShadowLog.getLogsForTag("ShareAction").size() > 0);
        assertEquals("shitu", server.last("member/shareinfo").param("shareType"));
        assertEquals("not shared to WEIXIN: 一起来赏淘金做任务赚赏金 " + server.baseUrl() + "/share/shitu.html?inviteCode=STJ001",
                ShadowLog.getLogsForTag("ShareAction").get(0).msg);
    }
}
