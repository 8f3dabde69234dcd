/*
 * Robolectric tests of the worker's side of the app: the my-tasks tabs, appealing a refusal, the
 * appeal records and the bills. Each test seeds the server's state tables (work() adds a mission
 * plus a work for user 10001), logs in, opens a screen and drives it with PublisherJobsTest's
 * helpers: until polls, tap clicks by text, and row, rows and page find list content. Assertions
 * read both the views and the server state, using stateOf for a work's state. setUp empties the
 * request log so request checks only see this test's traffic, and closeAll closes the screens
 * after each test. Two tests exercise the adapters and TickTimer directly.
 */
package com.ixdemex.shangtaojin;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixdemex.shangtaojin.common.utils.TickTimer;
import com.ixdemex.shangtaojin.common.utils.eventbus.TakePhotoEvent;
import com.ixdemex.shangtaojin.mine.mytask.AppealActivity;
import com.ixdemex.shangtaojin.mine.mytask.AppealListActivity;
import com.ixdemex.shangtaojin.mine.mytask.MyTaskTabActivity;
import com.ixdemex.shangtaojin.mine.mytask.adapter.AppealAdapter;
import com.ixdemex.shangtaojin.mine.mytask.adapter.MyTaskAdapter;
import com.ixdemex.shangtaojin.mine.mytask.entity.AppealInfo;
import com.ixdemex.shangtaojin.mine.myreward.entity.RewardInfo;
import com.ixdemex.shangtaojin.mine.order.OrderTabActivity;
import com.ixdemex.shangtaojin.taskhall.SubmitTaskActivity;
import com.ixdemex.shangtaojin.taskhall.TaskDetailActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import stubserver.State;
import stubserver.StubServer;

import static com.ixdemex.shangtaojin.PublisherJobsTest.confirm;
import static com.ixdemex.shangtaojin.PublisherJobsTest.login;
import static com.ixdemex.shangtaojin.PublisherJobsTest.started;
import static com.ixdemex.shangtaojin.PublisherJobsTest.open;
import static com.ixdemex.shangtaojin.PublisherJobsTest.page;
import static com.ixdemex.shangtaojin.PublisherJobsTest.row;
import static com.ixdemex.shangtaojin.PublisherJobsTest.rows;
import static com.ixdemex.shangtaojin.PublisherJobsTest.shows;
import static com.ixdemex.shangtaojin.PublisherJobsTest.tap;
import static com.ixdemex.shangtaojin.PublisherJobsTest.toast;
import static com.ixdemex.shangtaojin.PublisherJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The worker's jobs: my tasks, appealing a refusal, appeal records; and the bills. */
@RunWith(RobolectricTestRunner.class)
public class WorkerJobsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        server.requests().clear();
    }

    @After
    public void closeAll() {
        // A fresh PublisherJobsTest is made only to run its cleanup.
        new PublisherJobsTest().closeAll();
    }

    /** A work of the demo worker, with hours left, on a new mission of the publisher. */
    private void work(String id, String title, String state, int hours) {
        // The mission id is "2" plus the work id, so work 40001 belongs to mission 240001; the
        // missionId extras asserted later come from this.
        PublisherJobsTest.mission("2" + id, title, "APPROVE");
        // The deadline is now plus hours in milliseconds (2 hours gives now + 7,200,000), or 0
        // when hours is 0 or less. Only a FAIL work gets a refusal reason.
        PublisherJobsTest.insert("works", String.format("{workId:'%s',missionId:'2%s',userKey:'10001',state:'%s',updatetime:'2024-05-03 09:00:00',"
                + "deadline:%d,explan:'',screenShot:[],reason:'%s',price:'1.00'}", id, id, state,
                hours > 0 ? System.currentTimeMillis() + hours * 3600_000L : 0, state.equals("FAIL") ? "截图模糊" : ""));
    }

    private String stateOf(String workId) {
        return State.str(server.state.find("works", "workId", workId), "state");
    }

    // ---- J6 ----

    @Test
    public void myTasksLoadByTabAndTheirRowsSubmitCancelRemoveAndClaimAgain() {
        // One work per state, so the unsubmitted, not-passed and appeal tabs each have rows to
        // show.
        work("40001", "待提交任务", "APPLY", 2);
        work("40002", "已取消任务", "CANCEL", 0);
        work("40003", "超时任务", "OVERTIME_SUBMIT", 0);
        work("40004", "未通过任务", "FAIL", 20);
        work("40005", "申诉任务", "APPEALING", 20);
        login(AppTestSupport.DEMO_MOBILE, AppTestSupport.DEMO_PASSWORD);
        MyTaskTabActivity tasks = open(MyTaskTabActivity.class, c -> MyTaskTabActivity.start(c, 3));
        View failed = page(tasks, 3);
        until(() -> rows(failed) == 1);
        // Opening on tab 3 must request work/list with tabid tab_no_pass.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("work/list") && r.param("tabid").equals("tab_no_pass")));
        View fail = row(failed, "未通过任务");
        // Tapping the state label reveals the refusal reason seeded by work().
        tap(fail, "审核未通过");
        assertTrue(shows(fail, "截图模糊"));
        tap(fail, "我要申诉");
        // The appeal screen must open with the work id and fromType 0, the worker's side.
        started(AppealActivity.class, "id", "40004", "fromType", "0");
        fail.performClick();
        started(TaskDetailActivity.class, "workId", "40004");

        View screen = tasks.getWindow().getDecorView();
        tap(screen, "未提交");
        View open = page(tasks, 0);
        // Three unsubmitted rows: the APPLY, CANCEL and OVERTIME_SUBMIT works.
        until(() -> rows(open) == 3);
        tap(row(open, "待提交任务"), "提交任务");
        started(SubmitTaskActivity.class, "missionId", "240001");
        tap(row(open, "待提交任务"), "取消任务");
        confirm();
        // The cancelled work leaves this list, going from 3 rows to 2, and the server stores it as
        // CANCEL.
        until(() -> rows(open) == 2);
        assertEquals("任务取消", toast());
        assertEquals("CANCEL", stateOf("40001"));
        tap(row(open, "超时任务"), "移除");
        confirm();
        until(() -> rows(open) == 1);
        // Removing a timed-out work deletes it from the server's works table.
        assertNull(server.state.find("works", "workId", "40003"));
        tap(row(open, "已取消任务"), "重新领取");
        until(() -> "领取成功，去完成任务吧".equals(toast()));
        // Claiming again returns the cancelled work to APPLY and opens its mission's detail,
        // 240002.
        assertEquals("APPLY", stateOf("40002"));
        started(TaskDetailActivity.class, "missionId", "240002");

        tap(screen, "审核中");
        View audit = page(tasks, 1);
        until(() -> rows(audit) == 1);
        // This audit row was not seeded here; it comes from data the server already holds.
        assertTrue(shows(row(audit, "注册体验理财App"), "请耐心等待，48小时内到账"));
        tap(screen, "申诉");
        View appeals = page(tasks, 4);
        until(() -> rows(appeals) == 1);
        tap(row(appeals, "申诉任务"), "查看申诉");
        started(AppealListActivity.class, "workId", "40005", "fromType", "0");
    }

    /** A row bound again to another work or record keeps nothing of the last one; the first tab swipes back. */
    @Test
    public void reboundRowsShowOnlyTheirOwnWorkAndTheFirstTabSwipesBack() {
        login(AppTestSupport.DEMO_MOBILE, AppTestSupport.DEMO_PASSWORD);
        MyTaskTabActivity tasks = open(MyTaskTabActivity.class, c -> MyTaskTabActivity.start(c, 0));
        RewardInfo work = new RewardInfo();
        work.setReason("截图模糊");
        MyTaskAdapter adapter = new MyTaskAdapter(tasks, Collections.singletonList(work));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(tasks), 0);
        View item = holder.itemView;
        // A single holder is rebound through changing states, with COMPLETE twice, so any view a
        // previous bind showed must be hidden again.
        for (String state : new String[] {"COMPLETE", "EXPIRED", "COMPLETE", "FAIL", "APPLY"}) {
            work.setWorkStateKey(state);
            adapter.onBindViewHolder(holder, 0);
            // The one-word badge is visible for COMPLETE and for no other state.
            assertEquals(state, state.equals("COMPLETE"), item.findViewById(R.id.one_word_tv).getVisibility() == View.VISIBLE);
        }
        // After the last bind (APPLY) the row shows this content and button text, and the earlier
        // FAIL bind leaves no reason visible, even after a tap.
        assertEquals("超时未提交 重新领取", ((TextView) item.findViewById(R.id.content_tv)).getText() + " "
                + ((TextView) item.findViewById(R.id.commit_tv)).getText());
        item.findViewById(R.id.content_layout).performClick();
        assertEquals(View.GONE, item.findViewById(R.id.reason_layout).getVisibility());

        AppealInfo record = new AppealInfo();
        record.setWork_desc("我完成了");
        AppealAdapter records = new AppealAdapter(tasks, Collections.singletonList(record));
        RecyclerView.ViewHolder row = records.onCreateViewHolder(new FrameLayout(tasks), 0);
        // Bound once as the worker's record, then rebound as the publisher's appealing record with
        // new text; the content must show only the new text.
        records.onBindViewHolder(row, 0);
        record.setIspromulgator(1);
        record.setStatus("APPEALING");
        record.setWork_desc("已联系淘金客");
        records.onBindViewHolder(row, 0);
        assertEquals("已联系淘金客", ((TextView) row.itemView.findViewById(R.id.content_tv)).getText().toString());

        // A swipe from near the left edge: down at x 2, move and up at x 300, all at y 200. It
        // must finish the activity from its first tab.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 2}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            tasks.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], 200, 0));
        }
        assertTrue(tasks.isFinishing());
    }

    @Test
    public void aCountdownPausedAndResumedWithinASecondTicksFromOneLoop() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger ticks = new AtomicInteger();
        TickTimer timer = new TickTimer();
        // Each start registers a tick callback; stopping after 300 ms and restarting mimics a
        // pause and resume less than a second apart.
        timer.start(host, false, i -> ticks.incrementAndGet());
        Thread.sleep(300);
        timer.stop(); // as the task list does on pause, then on resume
        timer.start(host, false, i -> ticks.incrementAndGet());
        Thread.sleep(2500);
        // Ticks posted to the main looper are delivered only when it is idled here.
        ShadowLooper.idleMainLooper();
        timer.stop();
        // At most 2 ticks in about 2.8 seconds shows the restart did not leave two loops counting
        // at once.
        assertTrue("ticks " + ticks, ticks.get() >= 1 && ticks.get() <= 2);
    }

    // ---- J7 ----

    @Test
    public void aRefusedWorkIsAppealedWithTextAndAnUploadedImage() throws Exception {
        work("40006", "被拒任务", "FAIL", 20);
        login(AppTestSupport.DEMO_MOBILE, AppTestSupport.DEMO_PASSWORD);
        TaskDetailActivity detail = open(TaskDetailActivity.class, c -> TaskDetailActivity.launchWithWorkId(c, "40006"));
        View detailScreen = detail.getWindow().getDecorView();
        // The appeal button appears only once the FAIL work's detail has loaded.
        until(() -> shows(detailScreen, "我要申诉"));
        AppealActivity appeal = open(AppealActivity.class, c -> tap(detailScreen, "我要申诉"));
        View screen = appeal.getWindow().getDecorView();
        assertEquals("提交申诉", ((TextView) appeal.findViewById(R.id.title_tv)).getText().toString());
        tap(screen, "提交申诉");
        // Submitting before any image is picked is refused with a toast.
        assertEquals("请上传图片", toast());

        File picked = File.createTempFile("appeal", ".png");
        // A real 8×8 PNG is written, so decoding and uploading the picked file work on actual
        // image data.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picked);
        TakePhotoEvent event = new TakePhotoEvent();
        event.code = -1;
        event.pathList = new ArrayList<>(Collections.singletonList(picked.getAbsolutePath()));
        // Posting the event stands in for the photo picker's result carrying the file path.
        EventBus.getDefault().post(event);
        GridView images = appeal.findViewById(R.id.my_grid_view);
        // The grid holds two cells once the picked image is added, and the upload must have
        // reached the server's ossObjects table.
        until(() -> images.getAdapter().getCount() == 2 && !server.state.table("ossObjects").isEmpty());
        String key = State.str(server.state.table("ossObjects").get(0), "key");
        ((TextView) appeal.findViewById(R.id.input_et)).setText("已按步骤完成，补充截图");
        tap(screen, "提交申诉");
        until(appeal::isFinishing);
        assertEquals("提交成功", toast());
        StubServer.Req sent = server.last("work/userappeal");
        // The appeal is sent with status 0 and the typed description.
        assertEquals("0 已按步骤完成，补充截图", sent.param("status") + " " + sent.param("work_desc"));
        JsonObject stored = server.state.find("appeals", "workId", "40006");
        // The stored screenshot URL is the server base URL plus the uploaded object's key.
        assertEquals(server.baseUrl() + "/" + key, stored.getAsJsonArray("screenshot").get(0).getAsString());
        assertEquals("APPEALING", stateOf("40006"));
        // The detail screen still open behind the appeal updates to show the appealing state.
        until(() -> shows(detailScreen, "申诉中"));
    }

    // ---- J8 ----

    @Test
    public void appealRecordsLetThePublisherRefuseAndTheWorkerAskForArbitration() {
        work("40007", "申诉中任务", "APPEALING", 20);
        // Seeds the worker's appeal (ispromulgator 0) so the publisher has one record to handle.
        PublisherJobsTest.insert("appeals", "{appealid:1,workId:'40007',userKey:'10001',ispromulgator:0,status:'APPEALING',"
                + "work_desc:'我完成了',screenshot:[],creatime:'2024-05-03 10:00:00'}");
        login("13800000002", "654321");
        // Opened as the publisher, with fromType 1, which the handling screen must inherit.
        AppealListActivity records = open(AppealListActivity.class, c -> AppealListActivity.start(c, "40007", 1));
        View screen = records.getWindow().getDecorView();
        until(() -> rows(screen) == 1 && shows(screen, "处理"));
        assertTrue(shows(screen, "淘金客") && shows(screen, "我完成了"));
        assertTrue(((TextView) records.findViewById(R.id.tips_tv)).getText().toString().contains("逾期淘金客将通过申诉"));
        AppealActivity handle = open(AppealActivity.class, c -> tap(screen, "处理"));
        assertEquals(1, handle.getIntent().getIntExtra("fromType", -1));
        tap(handle.getWindow().getDecorView(), "拒绝申诉");
        // Refusing needs a reason; an empty one is rejected with a toast.
        assertEquals("请填写拒绝原因", toast());
        ((TextView) handle.findViewById(R.id.input_et)).setText("后台无注册记录");
        tap(handle.getWindow().getDecorView(), "拒绝申诉");
        until(handle::isFinishing);
        assertEquals("APPEAL_NO_PASS", stateOf("40007"));
        // The refusal adds a second record to the list, and the work becomes APPEAL_NO_PASS.
        until(() -> rows(screen) == 2);
        assertTrue(shows(screen, "处理状态：申诉未通过") && shows(screen, "处理内容：后台无注册记录"));
        until(() -> shows(screen, "请耐心等待淘金客处理"));

        login(AppTestSupport.DEMO_MOBILE, AppTestSupport.DEMO_PASSWORD);
        // Back as the worker on the same work with fromType 0; both records are visible and the
        // worker can act on them.
        AppealListActivity mine = open(AppealListActivity.class, c -> AppealListActivity.start(c, "40007", 0));
        View mineScreen = mine.getWindow().getDecorView();
        until(() -> rows(mineScreen) == 2 && shows(mineScreen, "处理"));
        tap(mineScreen, "处理");
        // Handling opens a dialog; choosing customer service sends the work to arbitration.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "联系客服");
        until(() -> shows(mineScreen, "客服仲裁中，请耐心等待"));
        assertEquals("VERB", stateOf("40007"));
        // Arbitration moves the work to VERB and adds two more records, four in all.
        assertEquals(4, rows(mineScreen));
        assertTrue(shows(mineScreen, "客服") && shows(mineScreen, "客服正在核实处理，请耐心等待"));
    }

    // ---- J9 ----

    @Test
    public void billsLoadTheServersTabsAndTheirPages() {
        JsonObject demo = server.state.user("10001");
        // Eleven +1 rewards and one -5 withdrawal make 12 bill entries.
        for (int i = 1; i <= 11; i++) {
            server.state.addBalance(demo, 1, "任务奖励-" + i);
        }
        server.state.addBalance(demo, -5, "余额提现");
        login(AppTestSupport.DEMO_MOBILE, AppTestSupport.DEMO_PASSWORD);
        OrderTabActivity bills = open(OrderTabActivity.class, c -> OrderTabActivity.start(c, 4));
        // The tabs come from the server, so the pager has no adapter until that request returns.
        until(() -> ((android.support.v4.view.ViewPager) bills.findViewById(R.id.view_pager)).getAdapter() != null); // the server's tabs
        View screen = bills.getWindow().getDecorView();
        View withdrawals = page(bills, 4);
        until(() -> rows(withdrawals) == 1);
        // The withdrawals tab asks for tabid withdraw in pages of 10.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("member/inventory") && r.param("tabid").equals("withdraw")
                && r.param("pagesize").equals("10")));
        TextView out = row(withdrawals, "余额提现").findViewById(R.id.right_money_tv);
        assertEquals("-5.00", out.getText().toString());
        // Outgoing amounts are signed and drawn in textColor2b, incoming ones in moneyColor.
        assertEquals(bills.getResources().getColor(R.color.textColor2b), out.getCurrentTextColor());

        tap(screen, "全部");
        // The all tab's first page holds 10 of the 12 entries.
        until(() -> rows(page(bills, 0)) == 10);
        View all = page(bills, 0);
        TextView in = row(all, "任务奖励-11").findViewById(R.id.right_money_tv);
        assertEquals("+1.00", in.getText().toString());
        assertEquals(bills.getResources().getColor(R.color.moneyColor), in.getCurrentTextColor());
        PublisherJobsTest.loadMore(all);
        // The second page adds the remaining 2; a third load finds none and shows the no-more-data
        // toast.
        until(() -> rows(all) == 12);
        PublisherJobsTest.loadMore(all);
        until(() -> "没有更多数据了".equals(toast()));

        tap(screen, "充值");
        until(() -> shows(page(bills, 3), "暂无账单明细"));
        // The recharge tab has no entries, so it shows the empty text and no rows.
        assertEquals(0, rows(page(bills, 3)));
    }
}
