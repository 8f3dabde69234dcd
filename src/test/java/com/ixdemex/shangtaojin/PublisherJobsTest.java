/*
 * Tests the publisher's screens under Robolectric against StubServer: the published task lists, a
 * task's detail, add-number and review records, and reviewing submitted works. Tests seed rows,
 * log a seeded publisher in through MemberApi, and open activities through their own start
 * methods. They find views by the text shown on them rather than by id. until keeps running the
 * main looper, with its clock moved on, until a condition holds. tap first waits for every refresh
 * layout to settle. Every opened controller goes into OPENED and is destroyed after each test, and
 * setUp clears recorded requests so that server.last and request counts see only the current test.
 */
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
import com.google.gson.JsonParser;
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
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The publisher's jobs: my published tasks, their detail, add-number and review records, reviewing works. */
@RunWith(RobolectricTestRunner.class)
public class PublisherJobsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        // Requests from earlier tests are dropped, so that last() and the request counts below see
        // only this test's calls.
        server.requests().clear();
    }

    // ---- helpers (also used by WorkerJobsTest) ----

    /** Logs a seeded user in through the app's own call. */
    static void login(String mobile, String password) {
        // No callback is passed; success is detected instead by polling UserInfo until it reports
        // a login with this mobile number.
        new MemberApi().loginWithAccount(mobile, password, null);
        AppTestSupport.waitFor(() -> UserInfo.getUserInfo().isLogin() && mobile.equals(UserInfo.getUserInfo().getMobile()));
    }

    /** Runs the main looper, moving its clock on, until the condition holds (at most 10 s). */
    static void until(BooleanSupplier condition) {
        // Each pass checks the condition, fails once 10 seconds have passed, runs 50 ms of
        // main-looper time, then parks for 10 ms.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); LockSupport.parkNanos(10_000_000)) {
            // The failure message carries the latest toast and every requested path, to show where
            // the flow stopped.
            assertTrue("timed out; toast " + toast() + "; requests " + StubServer.get().requests().stream().map(r -> r.path)
                    .collect(Collectors.toList()), System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // One more idle after the condition holds lets the work it triggered, such as binding
        // rows, finish before the caller asserts.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /** The activity its start method would open: runs starter on the application, builds what it started. */
    static <T extends Activity> T open(Class<T> type, Consumer<android.content.Context> starter) {
        // The starter runs the screen's start method on the application context; the intent it
        // queued is popped and must target the expected class.
        starter.accept(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        OPENED.add(controller);
        return controller.setup().get();
    }

    /** Destroys what a test opened, so that none of it answers the next test's events. */
    @After
    public void closeAll() {
        // Unlike the other helper, no exception is caught here, so a teardown that throws fails
        // the test.
        OPENED.forEach(controller -> controller.pause().stop().destroy());
        OPENED.clear();
    }

    static List<TextView> texts(View root, String text) {
        List<TextView> found = new ArrayList<>();
        // isShown also requires every ancestor to be visible, and the text must match exactly, so
        // a label that only contains the text is not found.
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
        // A RecyclerView only binds rows near the screen, so rows are scrolled to one by one until
        // the text appears or the adapter runs out. A root with no list skips this step.
        for (int i = 0; texts(root, text).isEmpty() && list != null && i < list.getAdapter().getItemCount(); i++) {
            rowAt(root, i);
        }
        List<TextView> found = texts(root, text);
        assertTrue("no row shows " + text, !found.isEmpty());
        View v = found.get(0);
        // Climbs to the direct child of the RecyclerView, which is the item view for the row.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the shown text under root: the first such view that is clickable itself or through an ancestor. */
    static void tap(View root, String text) {
        // Taps done while a refresh or load-more is still running or springing back could hit a
        // list that is about to change, so this waits for the whole window to settle.
        until(() -> settled(root.getRootView()));
        for (TextView found : texts(root, text)) {
            // The loop stops at the window's root, whose parent is not a View. The first view or
            // ancestor with a click listener is clicked, and only once.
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
        // RefreshState.None is the idle state; any other state means a refresh, load or rebound is
        // still in progress.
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

    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirms the latest dialog with its ok_tv button, then idles so the resulting request
        // runs.
        dialog.findViewById(R.id.ok_tv).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The next activity started: its class, and the extras given as name, value pairs. */
    static Intent started(Class<?> type, String... extras) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Extras come as name, value pairs and are compared through String.valueOf, so a numeric
        // extra 2 matches "2" and a missing one reads as "null".
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i], extras[i + 1], String.valueOf(intent.getExtras().get(extras[i])));
        }
        return intent;
    }

    private String stateKey(String missionId) {
        return State.str(server.state.find("tasks", "missionId", missionId), "stateKey");
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static View page(Activity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        Object adapter = pager.getAdapter();
        // Both kinds of pager adapter are handled; the page's root view is read from the
        // BaseFragment the adapter returns.
        return ((BaseFragment) (adapter instanceof FragmentStatePagerAdapter ? ((FragmentStatePagerAdapter) adapter).getItem(index)
                : ((FragmentPagerAdapter) adapter).getItem(index))).rootView;
    }

    static View rowAt(View page, int position) {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // After scrolling, waits until the row at that position is bound before returning its item
        // view.
        list.scrollToPosition(position);
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Pulls the list up for its next page (once it is done with the last). */
    static void loadMore(View page) {
        // autoLoadMore is retried through until until the layout accepts it, which it does only
        // once it is done with any load still running.
        until(() -> ((SmartRefreshLayout) page.findViewById(R.id.refresh_layout)).autoLoadMore());
    }

    static int rows(View page) {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Counts from the adapter, so rows not yet bound on screen are counted too.
        return list.getAdapter().getItemCount();
    }

    /** Inserts a row, written as (lenient) JSON, into a table of the stand-in. */
    static JsonObject insert(String table, String json) {
        // JsonParser parses leniently, so the single quotes and unquoted names in these seeds are
        // accepted.
        return StubServer.get().state.insert(table, new JsonParser().parse(json).getAsJsonObject());
    }

    /** A mission of the seeded publisher. */
    static JsonObject mission(String id, String title, String stateKey) {
        // Owned by userKey 10002, the seeded publisher logged in below, with a price of 1.0 and 10
        // places.
        return insert("tasks", String.format("{missionId:'%s',categoryId:'1',userKey:'10002',questTitle:'%s',price:1.0,places:'10',"
                + "remainPlaces:'10',enrollNum:'0',passNum:'0',stateKey:'%s'}", id, title, stateKey));
    }

    // ---- J1 ----

    @Test
    public void myPublishedTasksLoadByTabAndFilterAndTheirButtonsAct() {
        // Seeds one unpaid mission and sets 20002 to paused. Nine more online missions make the
        // online list longer than one page of 10, so it reaches 13 rows with the seeded ones.
        mission("20010", "待付任务", "WAIPAY");
        server.state.find("tasks", "missionId", "20002").addProperty("stateKey", "STOP");
        for (int i = 0; i < 9; i++) {
            mission("2002" + i, "加量任务" + i, "APPROVE");
        }
        login("13800000002", "654321");
        MyRewardTabActivity activity = open(MyRewardTabActivity.class, MyRewardTabActivity::start);

        View unpaid = page(activity, 0);
        until(() -> rows(unpaid) == 1);
        // The unpaid row's pay button opens payment with fromType 2; removing the row, once
        // confirmed, deletes the mission on the server.
        tap(row(unpaid, "待付任务"), "支付赏金");
        started(PayActivity.class, "fromType", "2");
        tap(row(unpaid, "待付任务"), "移除");
        confirm();
        until(() -> rows(unpaid) == 0);
        assertEquals("任务移除", toast());
        assertEquals(null, server.state.find("tasks", "missionId", "20010"));

        View screen = activity.getWindow().getDecorView();
        // Tapping the tab title switches the pager to the online page.
        tap(screen, "已上线");
        View online = page(activity, 1);
        until(() -> rows(online) == 10);
        // The first page holds 10 rows; loading more brings the remaining 3.
        loadMore(online);
        until(() -> rows(online) == 13);
        // Row 10, the first row of the second page, is mission 20003, as the extras checked below
        // show.
        View check = rowAt(online, 10);
        assertTrue(shows(check, "1"));
        // Adding places opens payment with fromType 1, unlike the unpaid row's 2.
        tap(check, "增加数量");
        started(PayActivity.class, "fromType", "1");
        tap(check, "效果查看");
        started(CheckManagerTabActivity.class, "missionId", "20003");
        // Clicking the row itself, outside its buttons, opens the task's detail.
        check.performClick();
        started(MyRewardDetailActivity.class, "id", "20003");

        // Tapping the tab already selected opens its state filter list, and choosing the paused
        // filter reloads the list with stateKey STOP.
        tap(screen, "已上线");
        tap(activity.findViewById(R.id.list_view), "暂停中");
        until(() -> rows(online) == 1);
        assertEquals("STOP", server.last("mission/mylist").param("stateKey"));
        // Starting the paused mission, once confirmed, sets it back to APPROVE, and its row then
        // shows the running state.
        tap(row(online, "关注公众号"), "开启任务");
        confirm();
        until(() -> "任务开启".equals(toast()));
        assertEquals("APPROVE", stateKey("20002"));
        assertTrue(shows(row(online, "关注公众号"), "进行中"));
    }

    @Test
    public void myRewardTabsOpenOnTheirTabSurviveRecreationAndRedrawRecycledRows() {
        login("13800000002", "654321");
        // The position extra 1 makes the screen open on the online tab.
        ActivityController<MyRewardTabActivity> controller = Robolectric.buildActivity(MyRewardTabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyRewardTabActivity.class).putExtra("position", 1));
        OPENED.add(controller);
        MyRewardTabActivity activity = controller.setup().get();
        tap(activity.getWindow().getDecorView(), "已上线");
        tap(activity.findViewById(R.id.list_view), "暂停中");
        until(() -> "STOP".equals(server.last("mission/mylist").param("stateKey")));

        server.requests().clear();
        // After recreation each page reloads once, so three list requests are expected. The set of
        // stateKeys shows that the paused filter survived.
        MyRewardTabActivity again = controller.recreate().get();
        until(() -> server.requests().stream().filter(r -> r.path.equals("mission/mylist")).count() == 3);
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("NOPUTAWAY", "STOP", "UNSHELVED")), server.requests().stream()
                .filter(r -> r.path.equals("mission/mylist")).map(r -> r.param("stateKey")).collect(Collectors.toSet()));
        tap(again.getWindow().getDecorView(), "已上线");
        tap(again.findViewById(R.id.list_view), "进行中");
        until(() -> "APPROVE".equals(server.last("mission/mylist").param("stateKey")));

        // Adapters are fed hand-built entities and the same holder is bound to different items in
        // turn. This checks that a field set for one state is reset when a later item binds.
        com.google.gson.Gson gson = new com.google.gson.Gson();
        List<com.ixdemex.shangtaojin.mine.myreward.entity.WorkInfo> works = new ArrayList<>();
        for (String json : new String[] {"{workStateKey:'FAIL'}", "{workStateKey:'COMPLETE'}", "{workStateKey:'APPEALING',leftTime:60}",
                "{workStateKey:'APPEALING',leftTime:0}"}) {
            works.add(gson.fromJson(json, com.ixdemex.shangtaojin.mine.myreward.entity.WorkInfo.class));
        }
        RecyclerView.Adapter<RecyclerView.ViewHolder> checks = new com.ixdemex.shangtaojin.mine.myreward.adapter.MyRewardCheckAdapter(again, works);
        RecyclerView.ViewHolder work = checks.onCreateViewHolder(new android.widget.FrameLayout(again), 0);
        checks.onBindViewHolder(work, 0);
        // Binding the COMPLETE work after the FAIL work must still show the pass text.
        checks.onBindViewHolder(work, 1);
        assertEquals("通过", ((TextView) work.itemView.findViewById(R.id.pass_tv)).getText().toString());
        checks.onBindViewHolder(work, 2);
        // An appeal with leftTime 0 bound after one with 60 must hide the submit time.
        checks.onBindViewHolder(work, 3);
        assertEquals(View.GONE, work.itemView.findViewById(R.id.submit_time_tv).getVisibility());

        List<com.ixdemex.shangtaojin.mine.myreward.entity.RewardInfo> rewards = new ArrayList<>();
        for (String key : new String[] {"NOREVIEW", "APPROVE", "FAIL", "COMPLETE"}) {
            rewards.add(gson.fromJson("{questTitle:'任务',reason:'原因',stateKey:'" + key + "'}", com.ixdemex.shangtaojin.mine.myreward.entity.RewardInfo.class));
        }
        RecyclerView.Adapter<RecyclerView.ViewHolder> published = new com.ixdemex.shangtaojin.mine.myreward.adapter.RewardAdapter(again, rewards);
        RecyclerView.ViewHolder reward = published.onCreateViewHolder(new android.widget.FrameLayout(again), 0);
        // Binds the pairs (0,1) and (2,3); after each second bind the word and arrow views must be
        // hidden.
        for (int i = 0; i < 4; i += 2) {
            published.onBindViewHolder(reward, i);
            published.onBindViewHolder(reward, i + 1);
            assertEquals(View.GONE, reward.itemView.findViewById(R.id.one_word_tv).getVisibility());
            assertEquals(View.GONE, reward.itemView.findViewById(R.id.arrow_iv).getVisibility());
        }
    }

    // ---- J2 ----

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void publishedTaskDetailShowsTheMissionAndPausesStartsAndEndsIt() {
        login("13800000002", "654321");
        MyRewardDetailActivity detail = open(MyRewardDetailActivity.class, c -> MyRewardDetailActivity.start(c, "20003"));
        // The mission title marks the end of loading; the other fields are checked only after it.
        until(() -> text(detail, R.id.app_title_tv).equals("注册体验理财App"));
        assertEquals("￥2.00", text(detail, R.id.awards_tv));
        // Enrolled 1, passed 0, left 19, awaiting review 1 and added 0.
        assertEquals("1 0 19 1 0", text(detail, R.id.enroll_num_tv) + " " + text(detail, R.id.pass_num_tv) + " "
                + text(detail, R.id.left_num_tv) + " " + text(detail, R.id.review_num_tv) + " " + text(detail, R.id.add_num_tv));
        assertEquals("填写注册手机号 24小时 48小时", text(detail, R.id.words_tv) + " "
                + text(detail, R.id.commit_limit_time_tv) + " " + text(detail, R.id.check_cycle_tv));
        // The red badge count arrives later than the detail itself, so it gets its own wait.
        until(() -> text(detail, R.id.right_red_tv).equals("1"));
        ViewGroup steps = detail.findViewById(R.id.step_layout);
        assertEquals(2, steps.getChildCount());
        assertEquals("注册账号后截图个人中心", ((TextView) steps.getChildAt(1).findViewById(R.id.step_tv)).getText().toString());
        // The sample grid sits two siblings after the step layout in the same parent.
        View samples = ((ViewGroup) steps.getParent()).getChildAt(((ViewGroup) steps.getParent()).indexOfChild(steps) + 2);
        assertEquals(1, ((android.widget.GridView) samples).getAdapter().getCount());
        View screen = detail.getWindow().getDecorView();
        // The number appears only inside the reward_no_tv text; since texts matches exactly,
        // neither label appears as a text of its own.
        assertTrue(text(detail, R.id.reward_no_tv).startsWith("任务编号：") && !shows(screen, "任务编号") && !shows(screen, "上线时间"));
        tap(screen, "复制");
        assertEquals("复制成功", toast());

        tap(screen, "暂停任务");
        confirm();
        until(() -> text(detail, R.id.pause_reward_tv).equals("开启任务"));
        assertEquals("STOP", stateKey("20003"));
        assertEquals("任务暂停", toast());
        tap(screen, "开启任务");
        confirm();
        until(() -> text(detail, R.id.pause_reward_tv).equals("暂停任务"));
        assertEquals("APPROVE", stateKey("20003"));
        tap(screen, "结束任务");
        // The end dialog states the refund, 19 places × 2.00 = 38.00, and the 1 work still
        // awaiting review.
        until(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "结束后剩余19个名额的赏金￥38.00将退还到余额，还有1个稿件待审核，确认结束该任务？"));
        confirm();
        // Ending the task switches the modify button to republish, and the publisher's balance is
        // expected at 538.00 after the 38.00 refund.
        until(() -> text(detail, R.id.modify_tv).equals("重新发布"));
        assertEquals("COMPLETE", stateKey("20003"));
        assertEquals("538.00", State.str(server.state.user("10002"), "balance"));

        tap(screen, "效果查看");
        started(CheckManagerTabActivity.class, "missionId", "20003");
        tap(screen, "佣金审核记录");
        started(ReviewRecordActivity.class, "missionId", "20003");
        // The add-number list is clicked directly, not through tap.
        detail.findViewById(R.id.add_num_list_layout).performClick();
        started(AddNumRecordActivity.class, "missionId", "20003");
    }

    // ---- J3, J4 ----

    @Test
    public void addNumberRecordsLoadPageByPage() {
        // Twelve records with addnum i and money 2i; the day is i % 9 + 1, so dates repeat.
        for (int i = 1; i <= 12; i++) {
            insert("addrecords", String.format("{missionId:'20003',addnum:'%d',money:'%d.00',times:'2024-05-0%d 10:00:00',name:'增加%d个名额'}",
                    i, i * 2, i % 9 + 1, i));
        }
        login("13800000002", "654321");
        AddNumRecordActivity records = open(AddNumRecordActivity.class, c -> AddNumRecordActivity.start(c, "20003"));
        View screen = records.getWindow().getDecorView();
        // Pages hold 10 rows: the first load gives 10, the second 12, and the third request (page
        // 3) returns nothing, which brings the no-more-data toast.
        until(() -> rows(screen) == 10);
        View first = rowAt(screen, 0);
        // The first row is record 12: its name, ￥24.00 (12 × 2) and +12.
        assertTrue(shows(first, "增加12个名额") && shows(first, "￥24.00") && shows(first, "+12"));
        loadMore(screen);
        until(() -> rows(screen) == 12);
        assertTrue(shows(rowAt(screen, 11), "增加1个名额"));
        loadMore(screen);
        until(() -> "没有更多数据了".equals(toast()));
        assertEquals("3", server.last("mission/addrecord").param("page"));
        // Add-number records use types 1 on this endpoint; review records use types 2 on the same
        // path.
        assertEquals("1", server.last("mission/addrecord").param("types"));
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

        // Mission 20001 has no passed works, so the empty text is shown.
        ReviewRecordActivity none = open(ReviewRecordActivity.class, c -> ReviewRecordActivity.start(c, "20001"));
        until(() -> shows(none.getWindow().getDecorView(), "没有记录"));
    }

    // ---- J5 ----

    private void work(String workId, JsonObject worker) {
        // Each work belongs to the given worker for mission 20003, with a deadline one hour ahead
        // and a price of 2.00.
        insert("works", String.format("{workId:'%s',missionId:'20003',userKey:'%s',state:'COMPLETE',updatetime:'2024-05-03 09:00:00',"
                + "deadline:%d,explan:'手机号%s',screenShot:['shot/%s.png'],price:'2.00'}", workId, State.str(worker, "userKey"),
                System.currentTimeMillis() + 3600_000L, workId, workId));
    }

    @Test
    public void submittedWorksArePassedOrRefusedAndTheWorkersPaid() {
        // The worker is a fresh user, so its balance changes are due only to the passes below.
        JsonObject worker = server.state.newUser("13800000009", "小王");
        work("30011", worker);
        work("30012", worker);
        work("30013", worker);
        login("13800000002", "654321");
        CheckManagerTabActivity checks = open(CheckManagerTabActivity.class, c -> CheckManagerTabActivity.start(c, "20003"));
        View pending = page(checks, 0);
        // The seeded work 30001 plus the three added here make 4.
        until(() -> rows(pending) == 4);
        assertEquals("请务必在用户提交后的48小时内审核，逾期自动通过", ((TextView) pending.findViewById(R.id.tips_tv)).getText().toString());
        View first = rowAt(pending, 0);
        assertTrue(shows(first, "交稿编号：30001") && shows(first, "13800000001") && shows(first, "待审核"));
        assertEquals(1, ((android.widget.GridView) first.findViewById(R.id.my_grid_view)).getAdapter().getCount());
        // Batch passing with nothing selected only shows a toast.
        tap(pending, "批量通过");
        assertEquals("请选择需要审核的任务", toast());

        tap(first, "不通过");
        Dialog refuse = ShadowDialog.getLatestDialog();
        // Committing without a reason is refused and the dialog stays open.
        refuse.findViewById(R.id.commit_tv).performClick();
        assertEquals("请选择拒绝原因", toast());
        assertTrue(refuse.isShowing());
        ((TextView) refuse.findViewById(R.id.reason_et)).setText("截图不符");
        refuse.findViewById(R.id.commit_tv).performClick();
        until(() -> rows(pending) == 3);
        assertEquals("操作成功", toast());
        JsonObject refused = server.state.find("works", "workId", "30001");
        assertEquals("FAIL 截图不符", State.str(refused, "state") + " " + State.str(refused, "reason"));

        // After 30001 is refused, row 0 is 30011; passing it pays the worker 2.00.
        tap(rowAt(pending, 0), "通过");
        until(() -> rows(pending) == 2);
        assertEquals("APPROVE", State.str(server.state.find("works", "workId", "30011"), "state"));
        assertEquals("2.00", State.str(worker, "balance"));
        ((android.widget.CheckBox) pending.findViewById(R.id.bottom_layout).findViewById(R.id.checkbox)).performClick();
        tap(pending, "批量通过");
        until(() -> shows(pending, "暂无审核记录"));
        assertEquals("[\"30012\",\"30013\"]", server.last("work/audit").param("workIds"));
        assertEquals("6.00", State.str(worker, "balance"));
        // User 10001's balance is expected to stay at 100.00.
        assertEquals("100.00", State.str(server.state.user("10001"), "balance"));

        tap(checks.getWindow().getDecorView(), "已通过");
        View passed = page(checks, 1);
        // The passed tab lists 3 works, and the refused tab lists 1.
        until(() -> rows(passed) == 3);
        assertTrue(shows(rowAt(passed, 0), "审核通过"));
        tap(checks.getWindow().getDecorView(), "未通过");
        View failed = page(checks, 2);
        until(() -> rows(failed) == 1);
        // Opening the refused row's detail shows the refusal reason entered earlier.
        tap(rowAt(failed, 0), "查看明细");
        assertTrue(shows(rowAt(failed, 0), "截图不符"));
    }
}
