package com.ixdemex.shangtaojin;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixdemex.shangtaojin.common.utils.ConfigPrefs;
import com.ixdemex.shangtaojin.taskhall.TaskHallTabActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static com.ixdemex.shangtaojin.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTaskListTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static MainTabActivity openHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("position", 0);
        return Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
    }

    /** Waits for condition while the main looper's clock moves on (animations, layout passes, delays). */
    static void await(BooleanSupplier condition) {
        waitFor(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /** Every view under root (root included) of the given type. */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The shown view under root whose text is text, or null. */
    static TextView text(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            if (view.getText().toString().equals(text) && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** The row of the shown task list whose title is title, waiting for it. */
    static View row(View root, String title) {
        await(() -> text(root, title) != null);
        View view = text(root, title);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private int requests(String path) {
        return (int) server.requests().stream().filter(r -> r.path.equals(path)).count();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void homeTabFillsItsSectionsRoutesTapsAndReloadsOnPull() throws Exception {
        AppTestSupport.loginDemo();
        MainTabActivity main = openHome();
        row(main.findViewById(R.id.view_pager), "关注公众号");

        GridView grid = main.findViewById(R.id.my_grid_view);
        assertEquals(4, grid.getNumColumns());
        View sign = grid.getAdapter().getView(0, null, grid);
        assertEquals("每日签到", ((TextView) sign.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("领红包", ((TextView) sign.findViewById(R.id.flag_txt)).getText().toString());
        assertEquals(View.GONE, grid.getAdapter().getView(2, null, grid).findViewById(R.id.flag_layout).getVisibility());
        sign.performClick();
        assertEquals("com.ixdemex.shangtaojin.mine.sign.SignActivity1", nextStarted().getComponent().getClassName());

        Banner banner = main.findViewById(R.id.banner);
        ViewPager bannerPager = (ViewPager) banner.getChildAt(0);
        assertEquals(1, bannerPager.getAdapter().getCount());
        assertNotNull(text(banner, "每日签到"));
        bannerPager.getChildAt(0).performClick();
        assertEquals("com.ixdemex.shangtaojin.mine.sign.SignActivity1", nextStarted().getComponent().getClassName());

        LinearLayout activities = main.findViewById(R.id.horizontal_layout);
        assertEquals(1, activities.getChildCount());
        int shares = requests("member/shareinfo");
        activities.getChildAt(0).performClick();
        waitFor(() -> requests("member/shareinfo") > shares);
        assertEquals("shitu", server.last("member/shareinfo").param("shareType"));

        // one list per tab of tasks/default; each asks mission/lobby with category 0 and its tab id as the sort
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(text(main.findViewById(R.id.magic_indicator), "最新发布"));
        assertEquals("0", server.last("mission/lobby").param("categoryId"));
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("mission/lobby") && r.param("sort").equals("newest")));

        // pull to refresh: tasks/default again, and every list reloads its first page
        server.state.find("tasks", "missionId", "20002").addProperty("questTitle", "关注公众号并置顶");
        int homeLoads = requests("tasks/default");
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        row(main.findViewById(R.id.view_pager), "关注公众号并置顶");
        assertEquals(homeLoads + 1, requests("tasks/default"));
        assertTrue(!swipe.isRefreshing());
    }

    @Test
    public void homeTabFailedLoadShowsNetworkViewAndRetryLoads() {
        String base = System.getProperty("stj.server");
        System.setProperty("stj.server", "http://127.0.0.1:1");
        MainTabActivity main;
        try {
            main = openHome();
            View empty = main.findViewById(R.id.empty_view);
            waitFor(() -> empty.isShown());
            assertEquals("当前网络不可用，请检查网络设置", ((TextView) empty.findViewById(R.id.no_data_tv)).getText().toString());
        } finally {
            System.setProperty("stj.server", base);
        }
        main.findViewById(R.id.refresh_tv).performClick();
        row(main.findViewById(R.id.view_pager), "关注公众号");
        assertEquals(View.GONE, main.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void taskListRowsShowTheirTaskGreyOnceOpenedAndEndWithNoMoreData() {
        MainTabActivity main = openHome();
        View lists = main.findViewById(R.id.view_pager);
        View top = row(lists, "关注公众号");
        assertEquals("置顶", ((TextView) top.findViewById(R.id.top_tv)).getText().toString());
        assertEquals("24小时到账", ((TextView) top.findViewById(R.id.author_join_num_tv)).getText().toString());
        assertEquals("剩余5次", ((TextView) top.findViewById(R.id.left_num_tv)).getText().toString());
        assertEquals("+0.80", ((TextView) top.findViewById(R.id.award_tv)).getText().toString());
        assertEquals(View.GONE, row(lists, "下载体验App").findViewById(R.id.top_tv).getVisibility());
        TextView title = top.findViewById(R.id.title_tv);
        int black = app.getResources().getColor(R.color.textColor2b);
        int grey = app.getResources().getColor(R.color.textColor999);
        assertEquals(black, title.getCurrentTextColor());

        top.performClick();
        Intent detail = nextStarted();
        assertEquals("com.ixdemex.shangtaojin.taskhall.TaskDetailActivity", detail.getComponent().getClassName());
        assertEquals("20002", detail.getStringExtra("missionId"));
        assertEquals(grey, title.getCurrentTextColor());
        assertEquals("[\"20002\"]", ConfigPrefs.getString3("task_ids", null));

        // the end of the list: page 2 is empty
        SmartRefreshLayout refresh = views(lists, SmartRefreshLayout.class).get(0);
        await(() -> refresh.getState() == RefreshState.None);
        refresh.autoLoadMore();
        await(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", server.last("mission/lobby").param("page"));
    }

    @Test
    public void taskHallTabsComeFromTheMenuAndASortReloadsTheCurrentTab() {
        JsonObject empty = new JsonObject();
        empty.addProperty("categoryId", "9");
        empty.addProperty("categoryName", "空分类");
        server.state.insert("categories", empty);
        TaskHallTabActivity.start(app);
        TaskHallTabActivity hall = Robolectric.buildActivity(TaskHallTabActivity.class, nextStarted()).setup().get();
        View lists = hall.findViewById(R.id.view_pager);
        row(lists, "关注公众号");
        ViewPager pager = (ViewPager) lists;
        assertEquals(4, pager.getAdapter().getCount());
        assertNotNull(text(hall.findViewById(R.id.magic_indicator), "关注点赞"));

        hall.findViewById(R.id.filter_title_layout).performClick();
        ListView menu = hall.findViewById(R.id.list_view);
        assertEquals(3, menu.getAdapter().getCount());
        menu.getAdapter().getView(1, null, menu).performClick();
        assertEquals("最新发布", ((TextView) hall.findViewById(R.id.filte_tv)).getText().toString());
        waitFor(() -> "newest".equals(server.last("mission/lobby").param("sort")));
        assertEquals("0", server.last("mission/lobby").param("categoryId"));
        row(lists, "关注公众号");

        // a category without tasks shows the empty row, whose refresh asks again
        text(hall.findViewById(R.id.magic_indicator), "空分类").performClick();
        await(() -> text(lists, "没有更多数据") != null);
        int loads = requests("mission/lobby");
        text(lists, "刷新").performClick();
        waitFor(() -> requests("mission/lobby") > loads);
        assertEquals("9", server.last("mission/lobby").param("categoryId"));
    }
}
