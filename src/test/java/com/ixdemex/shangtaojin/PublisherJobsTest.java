package com.ixdemex.shangtaojin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixdemex.shangtaojin.common.base.BaseFragment;
import com.ixdemex.shangtaojin.common.utils.pay.PayActivity;
import com.ixdemex.shangtaojin.mine.api.MemberApi;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.myreward.AddNumRecordActivity;
import com.ixdemex.shangtaojin.mine.myreward.CheckManagerTabActivity;
import com.ixdemex.shangtaojin.mine.myreward.MyRewardDetailActivity;
import com.ixdemex.shangtaojin.mine.myreward.MyRewardTabActivity;
import com.ixdemex.shangtaojin.mine.myreward.ReviewRecordActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The publisher's jobs: my published tasks, their detail, add-number and review records, reviewing works. */
@RunWith(RobolectricTestRunner.class)
public class PublisherJobsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        server.requests().clear();
    }

    // ---- helpers (also used by WorkerJobsTest) ----

    /** Logs a seeded user in through the app's own login call. */
    static void login(String mobile, String password) {
        new MemberApi().loginWithAccount(mobile, password, null);
        AppTestSupport.waitFor(() -> UserInfo.getUserInfo().isLogin() && mobile.equals(UserInfo.getUserInfo().getMobile()));
    }

    /** Runs the main looper, moving its clock on, until the condition holds (at most 10 s). */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                StringBuilder seen = new StringBuilder();
                StubServer.get().requests().forEach(r -> seen.append(r.path).append(r.params).append('\n'));
                throw new AssertionError("timed out waiting; toast " + toast() + "; requests:\n" + seen);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /** The activity its start method would open: runs starter on the application, builds what it started. */
    static <T extends Activity> T open(Class<T> type, Consumer<android.content.Context> starter) {
        starter.accept(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        OPENED.add(controller);
        return controller.setup().get();
    }

    /** Destroys the activities a test opened, so that none of them still answers the events of the next. */
    @After
    public void closeAll() {
        for (ActivityController<?> controller : OPENED) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already closed by the app
            }
        }
        OPENED.clear();
    }

    /** The shown TextViews under root whose text is text. */
    static List<TextView> texts(View root, String text) {
        List<TextView> found = new ArrayList<>();
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            found.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }

    static boolean shows(View root, String text) {
        return !texts(root, text).isEmpty();
    }

    /** The row of a page's list (a RecyclerView's child) that shows text, scrolled into view. */
    static View row(View root, String text) {
        RecyclerView list = root.findViewById(R.id.recycler_view);
        for (int i = 0; texts(root, text).isEmpty() && list != null && i < list.getAdapter().getItemCount(); i++) {
            rowAt(root, i);
        }
        List<TextView> found = texts(root, text);
        assertTrue("no row shows " + text, !found.isEmpty());
        View v = found.get(0);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the shown text under root: the first such view that is clickable itself or through an ancestor. */
    static void tap(View root, String text) {
        until(() -> settled(root.getRootView()));
        for (TextView found : texts(root, text)) {
            for (Object v = found; v instanceof View; v = ((View) v).getParent()) {
                if (((View) v).hasOnClickListeners()) {
                    ((View) v).performClick();
                    ShadowLooper.idleMainLooper();
                    return;
                }
            }
        }
        throw new AssertionError("nothing to tap shows " + text);
    }

    /** Whether no refresh layout under root is still refreshing, loading or springing back (a user waits for that). */
    static boolean settled(View root) {
        if (root instanceof SmartRefreshLayout && ((SmartRefreshLayout) root).getState() != RefreshState.None) {
            return false;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (!settled(((ViewGroup) root).getChildAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Taps the ok button of the dialog on screen. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok_tv).performClick();
        ShadowLooper.idleMainLooper();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Whether the stand-in received a request to path with param set to value. */
    static boolean sent(String path, String param, String value) {
        return StubServer.get().requests().stream().anyMatch(r -> r.path.equals(path) && value.equals(r.params.get(param)));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static View page(Activity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        Object adapter = pager.getAdapter();
        return ((BaseFragment) (adapter instanceof FragmentStatePagerAdapter ? ((FragmentStatePagerAdapter) adapter).getItem(index)
                : ((FragmentPagerAdapter) adapter).getItem(index))).rootView;
    }

    /** Row position of a page's list, scrolled into view. */
    static View rowAt(View page, int position) {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        list.scrollToPosition(position);
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Pulls the list up for its next page, once the layout is done with the last. */
    static void loadMore(View page) {
        until(() -> ((SmartRefreshLayout) page.findViewById(R.id.refresh_layout)).autoLoadMore());
    }

    static int rows(View page) {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        return list.getAdapter().getItemCount();
    }

    private JsonObject mission(String id, String title, String stateKey) {
        return mission(server, id, title, stateKey);
    }

    static JsonObject mission(StubServer server, String id, String title, String stateKey) {
        JsonObject task = new JsonObject();
        task.addProperty("missionId", id);
        task.addProperty("categoryId", "1");
        task.addProperty("userKey", "10002");
        task.addProperty("questTitle", title);
        task.addProperty("price", 1.0);
        task.addProperty("places", "10");
        task.addProperty("remainPlaces", "10");
        task.addProperty("enrollNum", "0");
        task.addProperty("passNum", "0");
        task.addProperty("stateKey", stateKey);
        return server.state.insert("tasks", task);
    }

    // ---- J1 ----

    @Test
    public void myPublishedTasksLoadByTabAndFilterAndTheirButtonsAct() {
        mission("20010", "待付任务", "WAIPAY");
        server.state.find("tasks", "missionId", "20002").addProperty("stateKey", "STOP");
        for (int i = 0; i < 9; i++) {
            mission("2002" + i, "加量任务" + i, "APPROVE");
        }
        login("13800000002", "654321");
        MyRewardTabActivity activity = open(MyRewardTabActivity.class, MyRewardTabActivity::start);

        View unpaid = page(activity, 0);
        until(() -> rows(unpaid) == 1);
        assertTrue(sent("mission/mylist", "stateKey", "NOPUTAWAY"));
        tap(row(unpaid, "待付任务"), "支付赏金");
        Intent pay = nextStarted();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(2, pay.getIntExtra("fromType", 0));
        tap(row(unpaid, "待付任务"), "移除");
        confirm();
        until(() -> rows(unpaid) == 0);
        assertEquals("任务移除", toast());
        assertEquals(null, server.state.find("tasks", "missionId", "20010"));

        View screen = activity.getWindow().getDecorView();
        tap(screen, "已上线");
        View online = page(activity, 1);
        until(() -> rows(online) == 10);
        loadMore(online);
        until(() -> rows(online) == 13);
        assertTrue(sent("mission/mylist", "page", "2"));
        View check = rowAt(online, 10);
        assertTrue(shows(check, "1"));
        tap(check, "增加数量");
        assertEquals(1, nextStarted().getIntExtra("fromType", 0));
        tap(check, "效果查看");
        Intent stats = nextStarted();
        assertEquals(CheckManagerTabActivity.class.getName(), stats.getComponent().getClassName());
        assertEquals("20003", stats.getStringExtra("missionId"));
        check.performClick();
        assertEquals("20003", nextStarted().getStringExtra("id"));

        tap(screen, "已上线");
        tap(activity.findViewById(R.id.list_view), "暂停中");
        until(() -> rows(online) == 1);
        assertEquals("STOP", server.last("mission/mylist").param("stateKey"));
        tap(row(online, "关注公众号"), "开启任务");
        confirm();
        until(() -> "任务开启".equals(toast()));
        assertEquals("APPROVE", State.str(server.state.find("tasks", "missionId", "20002"), "stateKey"));
        assertTrue(shows(row(online, "关注公众号"), "进行中"));
    }

    // ---- J2 ----

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void publishedTaskDetailShowsTheMissionAndPausesStartsAndEndsIt() {
        login("13800000002", "654321");
        MyRewardDetailActivity detail = open(MyRewardDetailActivity.class, c -> MyRewardDetailActivity.start(c, "20003"));
        until(() -> text(detail, R.id.app_title_tv).equals("注册体验理财App"));
        assertEquals("￥2.00", text(detail, R.id.awards_tv));
        assertEquals("1 0 19 1 0", text(detail, R.id.enroll_num_tv) + " " + text(detail, R.id.pass_num_tv) + " "
                + text(detail, R.id.left_num_tv) + " " + text(detail, R.id.review_num_tv) + " " + text(detail, R.id.add_num_tv));
        assertEquals("填写注册手机号 24小时 48小时", text(detail, R.id.words_tv) + " "
                + text(detail, R.id.commit_limit_time_tv) + " " + text(detail, R.id.check_cycle_tv));
        until(() -> text(detail, R.id.right_red_tv).equals("1"));
        ViewGroup steps = detail.findViewById(R.id.step_layout);
        assertEquals(2, steps.getChildCount());
        assertEquals("注册账号后截图个人中心", ((TextView) steps.getChildAt(1).findViewById(R.id.step_tv)).getText().toString());
        View samples = ((ViewGroup) steps.getParent()).getChildAt(((ViewGroup) steps.getParent()).indexOfChild(steps) + 2);
        assertEquals(1, ((android.widget.GridView) samples).getAdapter().getCount());
        View screen = detail.getWindow().getDecorView();
        tap(screen, "复制");
        assertEquals("复制成功", toast());

        tap(screen, "暂停任务");
        confirm();
        until(() -> text(detail, R.id.pause_reward_tv).equals("开启任务"));
        assertEquals("STOP", State.str(server.state.find("tasks", "missionId", "20003"), "stateKey"));
        assertEquals("任务暂停", toast());
        tap(screen, "开启任务");
        confirm();
        until(() -> text(detail, R.id.pause_reward_tv).equals("暂停任务"));
        assertEquals("APPROVE", State.str(server.state.find("tasks", "missionId", "20003"), "stateKey"));
        tap(screen, "结束任务");
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.message_tv) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_tv)).getText().toString().contains("剩余19个名额"));
        confirm();
        until(() -> text(detail, R.id.modify_tv).equals("重新发布"));
        assertEquals("COMPLETE", State.str(server.state.find("tasks", "missionId", "20003"), "stateKey"));
        assertEquals("538.00", State.str(server.state.user("10002"), "balance"));

        tap(screen, "效果查看");
        assertEquals("20003", nextStarted().getStringExtra("missionId"));
        detail.findViewById(R.id.online_review_layout).performClick();
        Intent reviews = nextStarted();
        assertEquals(ReviewRecordActivity.class.getName(), reviews.getComponent().getClassName());
        assertEquals("20003", reviews.getStringExtra("missionId"));
        detail.findViewById(R.id.add_num_list_layout).performClick();
        Intent adds = nextStarted();
        assertEquals(AddNumRecordActivity.class.getName(), adds.getComponent().getClassName());
        assertEquals("20003", adds.getStringExtra("missionId"));
    }

    // ---- J3, J4 ----

    @Test
    public void addNumberRecordsLoadPageByPage() {
        for (int i = 1; i <= 12; i++) {
            JsonObject r = new JsonObject();
            r.addProperty("missionId", "20003");
            r.addProperty("addnum", String.valueOf(i));
            r.addProperty("money", State.money(i * 2.0));
            r.addProperty("remark", "");
            r.addProperty("times", "2024-05-0" + (i % 9 + 1) + " 10:00:00");
            r.addProperty("name", "增加" + i + "个名额");
            server.state.insert("addrecords", r);
        }
        login("13800000002", "654321");
        AddNumRecordActivity records = open(AddNumRecordActivity.class, c -> AddNumRecordActivity.start(c, "20003"));
        View screen = records.getWindow().getDecorView();
        until(() -> rows(screen) == 10);
        View first = rowAt(screen, 0);
        assertTrue(shows(first, "增加12个名额") && shows(first, "￥24.00") && shows(first, "+12"));
        loadMore(screen);
        until(() -> rows(screen) == 12);
        assertTrue(shows(rowAt(screen, 11), "增加1个名额"));
        loadMore(screen);
        until(() -> "没有更多数据了".equals(toast()));
        assertEquals("3", server.last("mission/addrecord").param("page"));
        assertEquals("1", server.last("mission/addrecord").param("types"));

        AddNumRecordActivity none = open(AddNumRecordActivity.class, c -> AddNumRecordActivity.start(c, "20001"));
        until(() -> shows(none.getWindow().getDecorView(), "没有记录"));
    }

    @Test
    public void reviewRecordsListThePassedWorksOrNone() {
        login("13800000002", "654321");
        ReviewRecordActivity records = open(ReviewRecordActivity.class, c -> ReviewRecordActivity.start(c, "20004"));
        View screen = records.getWindow().getDecorView();
        until(() -> rows(screen) == 1);
        View row = rowAt(screen, 0);
        assertTrue(shows(row, "好友小明") && shows(row, "2024-05-02 12:00:00") && shows(row, "-￥0.80"));
        assertEquals("2", server.last("mission/addrecord").param("types"));

        ReviewRecordActivity none = open(ReviewRecordActivity.class, c -> ReviewRecordActivity.start(c, "20001"));
        until(() -> shows(none.getWindow().getDecorView(), "没有记录"));
    }

    // ---- J5 ----

    private JsonObject work(String workId, JsonObject worker) {
        JsonObject work = new JsonObject();
        work.addProperty("workId", workId);
        work.addProperty("missionId", "20003");
        work.addProperty("userKey", State.str(worker, "userKey"));
        work.addProperty("state", "COMPLETE");
        work.addProperty("updatetime", "2024-05-03 09:00:00");
        work.addProperty("deadline", System.currentTimeMillis() + 3600_000L);
        work.addProperty("explan", "手机号" + workId);
        work.add("screenShot", new com.google.gson.JsonParser().parse("[\"shot/" + workId + ".png\"]"));
        work.addProperty("price", "2.00");
        return server.state.insert("works", work);
    }

    @Test
    public void submittedWorksArePassedOrRefusedAndTheWorkersPaid() {
        JsonObject worker = server.state.newUser("13800000009", "小王");
        work("30011", worker);
        work("30012", worker);
        work("30013", worker);
        login("13800000002", "654321");
        CheckManagerTabActivity checks = open(CheckManagerTabActivity.class, c -> CheckManagerTabActivity.start(c, "20003"));
        View pending = page(checks, 0);
        until(() -> rows(pending) == 4);
        assertEquals("请务必在用户提交后的48小时内审核，逾期自动通过", ((TextView) pending.findViewById(R.id.tips_tv)).getText().toString());
        View first = rowAt(pending, 0);
        assertTrue(shows(first, "交稿编号：30001") && shows(first, "13800000001") && shows(first, "待审核"));
        assertEquals(1, ((android.widget.GridView) first.findViewById(R.id.my_grid_view)).getAdapter().getCount());
        tap(pending, "批量通过");
        assertEquals("请选择需要审核的任务", toast());

        tap(first, "不通过");
        Dialog refuse = ShadowDialog.getLatestDialog();
        refuse.findViewById(R.id.commit_tv).performClick();
        assertEquals("请选择拒绝原因", toast());
        assertTrue(refuse.isShowing());
        ((TextView) refuse.findViewById(R.id.reason_et)).setText("截图不符");
        refuse.findViewById(R.id.commit_tv).performClick();
        until(() -> rows(pending) == 3);
        assertEquals("操作成功", toast());
        JsonObject refused = server.state.find("works", "workId", "30001");
        assertEquals("FAIL 截图不符", State.str(refused, "state") + " " + State.str(refused, "reason"));

        tap(rowAt(pending, 0), "通过");
        until(() -> rows(pending) == 2);
        assertEquals("APPROVE", State.str(server.state.find("works", "workId", "30011"), "state"));
        assertEquals("2.00", State.str(worker, "balance"));
        ((android.widget.CheckBox) pending.findViewById(R.id.bottom_layout).findViewById(R.id.checkbox)).performClick();
        tap(pending, "批量通过");
        until(() -> shows(pending, "暂无审核记录"));
        assertEquals("[\"30012\",\"30013\"]", server.last("work/audit").param("workIds"));
        assertEquals("6.00", State.str(worker, "balance"));
        assertEquals("100.00", State.str(server.state.user("10001"), "balance"));

        tap(checks.getWindow().getDecorView(), "已通过");
        View passed = page(checks, 1);
        until(() -> rows(passed) == 3);
        assertTrue(shows(rowAt(passed, 0), "审核通过"));
        tap(checks.getWindow().getDecorView(), "未通过");
        View failed = page(checks, 2);
        until(() -> rows(failed) == 1);
        tap(rowAt(failed, 0), "查看明细");
        assertTrue(shows(rowAt(failed, 0), "截图不符"));
    }
}
