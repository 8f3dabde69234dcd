/*
 * Exercises TaskDetailActivity against the StubServer: loading by work id and by mission id, the
 * error and empty-data paths, claiming with and without login, cancelling, reclaiming and
 * removing, the two ways of opening the download link, and sharing. The helpers synchronise with
 * the server's request log: openByMission waits for a work/details request or the empty view,
 * reloadedAfter scans the log backward, and tap combines a click with both waits. work() reads the
 * demo user's record from the works table, so server-side state is checked next to what the screen
 * shows.
 */
package com.ixdemex.shangtaojin;

import android.content.*;
import android.view.*;
import android.widget.*;

import com.google.gson.JsonObject;
import com.ixdemex.shangtaojin.taskhall.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.List;

import stubserver.StubServer;
import stubserver.TaskRoutes;

import static com.ixdemex.shangtaojin.AppTestSupport.loginDemo;
import static com.ixdemex.shangtaojin.AppTestSupport.waitFor;
import static com.ixdemex.shangtaojin.HomeTaskListTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {

    /**
     * The activity the detail starts when an action needs a logged-in user.
     */
    private static final String LOGIN = "com.ixdemex.shangtaojin.mine.login.LoginWithWeChatActivity";
    private StubServer server;
    private Context app;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens the detail as the task route does and waits for its answers. */
    private TaskDetailActivity openByMission(String missionId) {
        TaskDetailActivity.launchWithMissionId(app, missionId);
        // Counted before the activity is built, so the request the new instance sends shows up as
        // new.
        int works = requests(server, "work/details");
        TaskDetailActivity detail = build(TaskDetailActivity.class, nextStarted());
        // An unknown mission shows the empty view instead, so the wait ends either way.
        await(() -> requests(server, "work/details") > works || detail.findViewById(R.id.empty_view).isShown());
        return detail;
    }

    /** Whether a work/details request (the end of a detail reload) came after the last request to path. */
    private boolean reloadedAfter(String path) {
        List<StubServer.Req> log = server.requests();
        // Finds the most recent request to path and checks whether a work/details request came at
        // or after it: a log ending in enroll then details gives true, and one ending in details
        // then enroll gives false.
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).path.equals(path)) {
                return log.subList(i, log.size()).stream().anyMatch(r -> r.path.equals("work/details"));
            }
        }
        // The path was never requested.
        return false;
    }

    /** Taps a status button and waits for the request it sends and the reload after it. */
    private void tap(TaskDetailActivity detail, int button, String path) {
        int sent = requests(server, path);
        detail.findViewById(button).performClick();
        // Removing closes the screen instead of reloading, so finishing also ends the wait.
        await(() -> requests(server, path) > sent && (reloadedAfter(path) || detail.isFinishing()));
    }

    private JsonObject work(String missionId) {
        // A mission can have works from several users; only the demo user's counts, and null means
        // it has none.
        return server.state.findAll("works", "missionId", missionId).stream()
                .filter(w -> w.get("userKey").getAsString().equals("10001")).findFirst().orElse(null);
    }

    @Test
    public void detailByWorkIdFillsHeaderStepsSamplesLinkSubmissionAndStatus() {
        loginDemo();
        TaskDetailActivity.launchWithWorkId(app, "30001");
        TaskDetailActivity detail = build(TaskDetailActivity.class, nextStarted());
        await(() -> "参与编号：30001".equals(text(detail, R.id.work_id_tv)));
        // Loading by work id must go through mission/userdetails with the workid parameter.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("mission/userdetails") && r.param("workid").equals("30001")));
        assertEquals("注册体验理财App", text(detail, R.id.app_title_tv));
        assertEquals("+2.00", text(detail, R.id.awards_tv));
        LinearLayout steps = detail.findViewById(R.id.step_layout);
        assertEquals(2, steps.getChildCount());
        assertEquals("注册账号后截图个人中心", text(steps.getChildAt(1), R.id.step_tv));
        List<GridView> grids = views(detail.getWindow().getDecorView(), GridView.class);
        // Removing the grids inside the steps leaves the samples grid first.
        grids.removeAll(views(steps, GridView.class));
        assertEquals(1, grids.get(0).getAdapter().getCount()); // the samples
        assertTrue(detail.findViewById(R.id.linked_layout).isShown());
        // my submission, the participation block and the status area
        assertEquals("13800000001", text(detail, R.id.explain_tv));
        assertEquals(1, ((GridView) detail.findViewById(R.id.my_submit_grid_view)).getAdapter().getCount());
        assertEquals("领取时间：2024-05-02 09:00:00", text(detail, R.id.work_create_time_tv));
        assertEquals("审核中", text(detail, R.id.status_tv));
        assertEquals("正在审核中，请耐心等待，48小时内到账", text(detail, R.id.time_count_tv));
    }

    @Test
    public void detailErrorsShowTheEmptyViewAndRetry() {
        TaskDetailActivity detail = openByMission("99999");
        assertEquals("任务不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.findViewById(R.id.empty_view).isShown());

        // Replaced with a success that carries no data; the finally block restores the task routes
        // even if the wait fails.
        server.on("mission/userdetails", req -> StubServer.ok(null)); // a success with no data
        try {
            detail.findViewById(R.id.refresh_tv).performClick();
            await(() -> "详情数据返回为空".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            TaskRoutes.register(server);
        }
        assertTrue(detail.findViewById(R.id.empty_view).isShown());
        // Its log check requires that EventBus logged no errors when the event reached this page.
        loginDemo(); // its LoginEvent reaches a page with no detail
        assertTrue(ShadowLog.getLogsForTag("EventBus").stream().noneMatch(l -> l.type == android.util.Log.ERROR));
    }

    @Test
    public void claimNeedsLoginThenEnrollsShowsApplyAndReloadsTheLists() {
        TaskDetailActivity detail = openByMission("20001");
        assertEquals(View.GONE, detail.findViewById(R.id.status_layout).getVisibility());
        assertEquals("领取任务", text(detail, R.id.yellow_btn));
        int enrolls = requests(server, "work/enroll");
        detail.findViewById(R.id.yellow_btn).performClick();
        // Without a login, the tap opens the login screen and sends no enroll request.
        assertEquals(LOGIN, started());
        assertEquals(enrolls, requests(server, "work/enroll"));

        loginDemo();
        TaskHallTabActivity.start(app);
        View lists = build(TaskHallTabActivity.class, nextStarted()).findViewById(R.id.view_pager);
        assertEquals("+1.50", award(lists, "下载体验App"));
        tap(detail, R.id.yellow_btn, "work/enroll");
        assertEquals("领取成功，去完成任务吧", ShadowToast.getTextOfLatestToast());
        assertEquals("APPLY", work("20001").get("state").getAsString());
        assertEquals("待提交", text(detail, R.id.status_tv));
        // The countdown must read between 50 and 59 minutes, as it does right after claiming.
        assertTrue(text(detail, R.id.time_count_tv).matches("请在00:5\\d:\\d\\d内提交完成任务"));
        assertEquals("取消任务", text(detail, R.id.white_btn));
        assertEquals("提交任务", text(detail, R.id.yellow_btn));
        await(() -> "进行中".equals(award(lists, "下载体验App")));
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
        assertNotNull(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消任务将无法获得赏金，确定取消？"));
        tapDialog("确定");
        await(() -> reloadedAfter("work/dellwork"));
        // Cancel sends types 2 and remove sends types 1 on the same path.
        assertEquals("2", server.last("work/dellwork").param("types"));
        assertEquals("任务取消", ShadowToast.getTextOfLatestToast());
        assertEquals("CANCEL", work("20001").get("state").getAsString());
        assertEquals("任务取消", text(detail, R.id.status_tv));
        assertEquals("移除", text(detail, R.id.white_btn));
        assertEquals("重新领取", text(detail, R.id.yellow_btn));
        await(() -> "+1.50".equals(award(lists, "下载体验App"))); // TaskCancelEvent reloads the lists

        tap(detail, R.id.yellow_btn, "work/enroll");
        assertEquals("APPLY", work("20001").get("state").getAsString());
        assertEquals("待提交", text(detail, R.id.status_tv));

        // Cancels again through the dialog, so the white button turns into remove.
        detail.findViewById(R.id.white_btn).performClick();
        tapDialog("确定");
        await(() -> "任务取消".equals(text(detail, R.id.status_tv)));
        tap(detail, R.id.white_btn, "work/dellwork");
        assertEquals("1", server.last("work/dellwork").param("types"));
        assertEquals("任务移除", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        // Removal deletes the work record entirely.
        assertNull(work("20001"));
    }

    @Test
    public void downloadLinkOpensByItsOpenTypeAndCopies() {
        // The openType query value picks how the link opens: webout gives a system chooser, and
        // webin gives the in-app web view.
        String link = "https://example.com/app.apk?openType=webout";
        TaskDetailActivity detail = openByMission("20003");
        detail.findViewById(R.id.open_linked_tv).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        detail.findViewById(R.id.copy_linked_tv).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Changes the task on the server, then opens a new detail so the new link is loaded.
        server.state.find("tasks", "missionId", "20003").addProperty("downloadurl", "https://example.com/go.html?openType=webin");
        openByMission("20003").findViewById(R.id.open_linked_tv).performClick();
        assertEquals("com.ixdemex.shangtaojin.common.view.webview.WebViewActivity", started());
    }

    @Test
    public void shareIconNeedsLoginThenSharesTheServersShareInfo() {
        TaskDetailActivity detail = openByMission("20002");
        int shares = requests(server, "member/shareinfo");
        detail.findViewById(R.id.task_share_iv).performClick();
        assertEquals(LOGIN, started());
        assertEquals(shares, requests(server, "member/shareinfo"));

        loginDemo();
        detail.findViewById(R.id.task_share_iv).performClick();
        // Waits for the share component's log entry; its message reports that nothing was shared
        // and carries the title, plus a link built from the base URL and the invite code returned
        // by member/shareinfo.
        waitFor(() -> ShadowLog.getLogsForTag("ShareAction").size() > 0);
        assertEquals("shitu", server.last("member/shareinfo").param("shareType"));
        assertEquals("not shared to WEIXIN: 一起来上淘金做任务赚赏金 " + server.baseUrl() + "/share/shitu.html?inviteCode=STJ001",
                ShadowLog.getLogsForTag("ShareAction").get(0).msg);
    }
}
