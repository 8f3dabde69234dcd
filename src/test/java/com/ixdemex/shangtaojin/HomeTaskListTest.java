/*
 * Robolectric tests that drive the home tab of MainTabActivity and the task hall screen against a
 * StubServer, checking both the views shown and the requests the server recorded. The static
 * helpers are shared with the other test classes: they grant permissions, build activities, pop
 * started intents, count requests by path and search a view tree. await and row matter most,
 * because task lists load asynchronously. They keep advancing the main looper until the wanted
 * text appears, and only then look it up. Each test gets its server in setUp and grants
 * permissions before any activity is built.
 */
package com.ixdemex.shangtaojin;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.*;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.google.gson.JsonObject;
import com.ixdemex.shangtaojin.common.utils.ConfigPrefs;
import com.ixdemex.shangtaojin.common.utils.eventbus.*;
import com.ixdemex.shangtaojin.common.view.dialog.LoadingDialog;
import com.ixdemex.shangtaojin.taskhall.*;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.youth.banner.Banner;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static com.ixdemex.shangtaojin.AppTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home tab, task lists and task hall; its static helpers serve the other task and friends tests. */
@RunWith(RobolectricTestRunner.class)
public class HomeTaskListTest {

    /**
     * The StubServer whose recorded requests the tests read and whose state tables they edit
     * before building screens.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        // Permissions must be in place before openMainTab runs, or the activity's permission
        // checks fail during setup.
        grantMainTabPermissions();
    }

    static void grantMainTabPermissions() {
        // Granted on the shadow application, so every activity built afterwards in the same test
        // sees them as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static MainTabActivity openMainTab(int position) {
        // The "position" extra picks the starting tab; the tests here pass 0 for the home tab.
        return build(MainTabActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("position", position));
    }

    static <T extends Activity> T build(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start and resume, so its views exist and its
        // first loads have been issued before get() returns it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent nextStarted() {
        // Robolectric removes the intent it returns, so consecutive calls walk the queue of
        // started activities; null once it is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String started() {
        // If nothing was started, nextStarted() gives null and the test fails here with a
        // NullPointerException.
        return nextStarted().getComponent().getClassName();
    }

    static int requests(StubServer server, String path) {
        // Paths match exactly. Tests take a count before an action and wait for it to grow, so
        // earlier requests to the same path do not matter.
        return (int) server.requests().stream().filter(r -> r.path.equals(path)).count();
    }

    /** Waits for condition while the main looper's clock moves on (animations, layout passes, delays). */
    static void await(BooleanSupplier condition) {
        // Each poll moves the main looper clock on by 50 ms before checking, so posted and delayed
        // work runs between checks; waitFor decides how long polling lasts.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /**
     * Collects matches depth-first with the parent before its children, so index 0 is the first
     * match in tree order, such as the first RecyclerView under the pager.
     */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        // The instanceof test sits in the loop condition, so a leaf root adds nothing beyond
        // itself.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The shown text view under root with this text, or null. */
    static TextView text(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            // Requires the full text to match and the view to be shown, so copies on hidden pager
            // pages or GONE views are skipped.
            if (view.getText().toString().equals(text) && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    static String text(View root, int id) {
        // Throws if id is absent under root or is not a TextView, which fails the test at the
        // caller.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The row (a child of a RecyclerView) showing title, once it shows. */
    static View row(View root, String title) {
        // Waits because rows arrive only after the list's request returns, then climbs from the
        // title view to the direct child of the RecyclerView, the item view of that row.
        await(() -> text(root, title) != null);
        View view = text(root, title);
        // Text that is not inside a RecyclerView climbs past the root and the cast fails, so row
        // only suits list titles.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The price or state text of the task row titled title. */
    static String award(View lists, String title) {
        return text(row(lists, title), R.id.award_tv);
    }

    /** Taps the button labelled label in the latest dialog. */
    static void tapDialog(String label) {
        // Throws a NullPointerException when no shown view in that dialog carries exactly label.
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label).performClick();
    }

    @Test
    public void homeTabFillsItsSectionsRoutesTapsAndReloadsOnPull() throws Exception {
        AppTestSupport.loginDemo();
        MainTabActivity main = openMainTab(0);
        View lists = main.findViewById(R.id.view_pager);
        // The first task row appearing shows the home lists have loaded before the other sections
        // are checked.
        row(lists, "关注公众号");

        GridView grid = main.findViewById(R.id.my_grid_view);
        assertEquals(5, grid.getNumColumns());
        // The adapter builds the item for position 0 directly, without the grid laying it out.
        View sign = grid.getAdapter().getView(0, null, grid);
        assertEquals("每日签到", text(sign, R.id.title_tv));
        assertEquals("领红包", text(sign, R.id.flag_txt));
        sign.performClick();
        assertEquals("com.ixdemex.shangtaojin.mine.sign.SignActivity1", started());

        Banner banner = main.findViewById(R.id.banner);
        // The banner's first child is its ViewPager; clicking its first page must route like the
        // grid entry.
        ViewPager bannerPager = (ViewPager) banner.getChildAt(0);
        assertNotNull(text(banner, "每日签到"));
        bannerPager.getChildAt(0).performClick();
        assertEquals("com.ixdemex.shangtaojin.mine.sign.SignActivity1", started());

        LinearLayout activities = main.findViewById(R.id.horizontal_layout);
        assertEquals(1, activities.getChildCount());
        // Counted before the click, so the wait below only passes on a request made by this click.
        int shares = requests(server, "member/shareinfo");
        activities.getChildAt(0).performClick();
        waitFor(() -> requests(server, "member/shareinfo") > shares);
        assertEquals("shitu", server.last("member/shareinfo").param("shareType"));

        // one list per tab of tasks/default, each asking mission/lobby for category 0 with its tab id as the sort
        assertEquals(3, ((ViewPager) lists).getAdapter().getCount());
        assertEquals("0", server.last("mission/lobby").param("categoryId"));
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("mission/lobby") && r.param("sort").equals("newest")));

        // a pull (the widget's listener on release) loads tasks/default again, and every list its first page
        server.state.find("tasks", "missionId", "20002").addProperty("questTitle", "关注公众号并置顶");
        int homeLoads = requests(server, "tasks/default");
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        // Reflection reaches the private mListener field so the test can call onRefresh as a
        // release would, without a touch gesture; it breaks if the support library renames that
        // field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        row(lists, "关注公众号并置顶");
        assertEquals(homeLoads + 1, requests(server, "tasks/default"));
        // The spinner must be off once the reload finishes.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void homeTabFailedLoadShowsNetworkViewAndRetryLoads() {
        // The previous base is kept so the finally block can restore it.
        String base = System.getProperty("stj.server");
        // Loopback port 1 makes the home load fail to connect, which should show the network-error
        // view.
        System.setProperty("stj.server", "http://127.0.0.1:1");
        MainTabActivity main;
        try {
            main = openMainTab(0);
            View empty = main.findViewById(R.id.empty_view);
            waitFor(() -> empty.isShown());
            assertEquals("当前网络不可用，请检查网络设置", text(empty, R.id.no_data_tv));
        } finally {
            System.setProperty("stj.server", base);
        }
        main.findViewById(R.id.refresh_tv).performClick();
        row(main.findViewById(R.id.view_pager), "关注公众号");
        assertEquals(View.GONE, main.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void homeTabWithoutTabsClosesItsLoadingDialogAndKeepsEachBannerTitleOnItsImage() {
        // With the sorts table empty, the home tab gets no task tabs to build.
        server.state.table("sorts").clear();
        // The first banner gets an empty title to check that titles stay with their own images.
        server.state.table("banners").get(0).addProperty("title", "");
        Banner banner = openMainTab(0).findViewById(R.id.banner);
        // The banner pager has an adapter only once the banners are loaded.
        await(() -> ((ViewPager) banner.getChildAt(0)).getAdapter() != null);
        assertNull(text(banner, "验证码登录"));
        // Even with no tabs to load, no LoadingDialog may be left showing.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog && d.isShowing()));
    }

    @Test
    public void taskListRowsShowTheirTaskGreyOnceOpenedAndEndWithNoMoreData() {
        View lists = openMainTab(0).findViewById(R.id.view_pager);
        // The first task is the pinned one; the checks below read its tag, labels and award.
        View top = row(lists, "关注公众号");
        assertEquals("置顶", text(top, R.id.top_tv));
        assertEquals("24小时到账", text(top, R.id.author_join_num_tv));
        assertEquals("剩余5次", text(top, R.id.left_num_tv));
        assertEquals("+0.80", text(top, R.id.award_tv));
        assertEquals(View.GONE, row(lists, "下载体验App").findViewById(R.id.top_tv).getVisibility());
        TextView title = top.findViewById(R.id.title_tv);
        // The title colour before the task is opened, which the click below must turn grey.
        assertEquals(lists.getResources().getColor(R.color.textColor2b), title.getCurrentTextColor());

        top.performClick();
        Intent detail = nextStarted();
        assertEquals("com.ixdemex.shangtaojin.taskhall.TaskDetailActivity", detail.getComponent().getClassName());
        assertEquals("20002", detail.getStringExtra("missionId"));
        assertEquals(lists.getResources().getColor(R.color.textColor999), title.getCurrentTextColor());
        // Opened task ids are kept in preferences as a JSON array under "task_ids", which is how
        // rows are greyed after reloads.
        assertEquals("[\"20002\"]", ConfigPrefs.getString("task_ids", null));

        // an apply and a submit at once: two page-1 loads in flight leave one copy of page 1
        RecyclerView list = views(lists, RecyclerView.class).get(0);
        int count = list.getAdapter().getItemCount(), loads = requests(server, "mission/lobby");
        EventBus.getDefault().post(new ApplyEvent());
        EventBus.getDefault().post(new SubmitTaskEvent());
        // Both events must have sent a page-1 request before the wait below starts.
        await(() -> requests(server, "mission/lobby") >= loads + 2);
        // Lets a second pass with the clock moving, so both responses are handled before the item
        // count is compared.
        waitFor(() -> false, 1000);
        assertEquals(count, list.getAdapter().getItemCount());

        // page 2 is empty: the end of the list
        SmartRefreshLayout refresh = views(lists, SmartRefreshLayout.class).get(0);
        // Waits until no refresh or load is running before asking for the next page.
        await(() -> refresh.getState() == RefreshState.None);
        refresh.autoLoadMore();
        await(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        // The load-more request asked for page 2, which the stub server answers with no rows.
        assertEquals("2", server.last("mission/lobby").param("page"));
    }

    @Test
    public void taskHallTabsComeFromTheMenuAndASortReloadsTheCurrentTab() {
        // A category with no tasks, used below to reach the list's empty row.
        JsonObject empty = new JsonObject();
        empty.addProperty("categoryId", "9");
        empty.addProperty("categoryName", "空分类");
        server.state.insert("categories", empty);
        TaskHallTabActivity.start(RuntimeEnvironment.getApplication());
        // The hall is built from the exact intent that start() sent.
        TaskHallTabActivity hall = build(TaskHallTabActivity.class, nextStarted());
        View lists = hall.findViewById(R.id.view_pager);
        row(lists, "关注公众号");
        // Four pages, one of them the inserted empty category.
        assertEquals(4, ((ViewPager) lists).getAdapter().getCount());

        hall.findViewById(R.id.filter_title_layout).performClick();
        ListView menu = hall.findViewById(R.id.list_view);
        assertEquals(3, menu.getAdapter().getCount());
        // Choosing the menu's second entry changes the sort label and reloads the current tab with
        // the "newest" sort.
        menu.getAdapter().getView(1, null, menu).performClick();
        assertEquals("最新发布", text(hall, R.id.filte_tv));
        waitFor(() -> "newest".equals(server.last("mission/lobby").param("sort")));
        // The reload keeps the current tab's category, 0.
        assertEquals("0", server.last("mission/lobby").param("categoryId"));

        // a category without tasks shows the empty row, whose refresh asks again
        text(hall.findViewById(R.id.magic_indicator), "空分类").performClick();
        // The empty row appears once the empty category's load returns nothing.
        await(() -> text(lists, "没有更多数据") != null);
        int loads = requests(server, "mission/lobby");
        text(lists, "刷新").performClick();
        waitFor(() -> requests(server, "mission/lobby") > loads);
        assertEquals("9", server.last("mission/lobby").param("categoryId"));
    }
}
