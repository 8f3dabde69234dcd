/*
 * Tests the friends tab of MainTabActivity and MyInviteListActivity against StubServer, logged in
 * as the demo user, whose invite code is STJ001. openFriendsTab opens the tab and waits for the
 * ShiTuFragment's stats to load. Actions are then checked through started intents, toasts, the
 * clipboard, ShareAction log entries and the server's request counts. openMainTab, await, text,
 * nextStarted, requests, tapDialog, started, build and grantMainTabPermissions come from
 * HomeTaskListTest.
 */
package com.ixdemex.shangtaojin;

import android.app.Application;
import android.content.*;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.google.gson.JsonObject;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.shitu.ShiTuFragment;
import com.ixdemex.shangtaojin.shitu.myinvite.MyInviteListActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import stubserver.StubServer;

import static com.ixdemex.shangtaojin.AppTestSupport.loginDemo;
import static com.ixdemex.shangtaojin.HomeTaskListTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ShiTuTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // Permissions for MainTabActivity are granted before any test opens it.
        grantMainTabPermissions();
        loginDemo();
    }

    /** The friends tab as MainTabActivity shows it for position 1, once its stats have loaded. */
    private View openFriendsTab() {
        MainTabActivity main = openMainTab(1);
        // One-element array as a holder, because the await lambda cannot assign a local variable.
        View[] root = new View[1];
        await(() -> {
            // Takes the view of whichever ShiTuFragment is visible.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof ShiTuFragment && f.isVisible()) {
                    root[0] = f.getView();
                }
            }
            // my_good_friend_num_tv reading "1" shows the stats response has been applied, not
            // just that the view exists.
            return root[0] != null && "1".equals(text(root[0], R.id.my_good_friend_num_tv));
        });
        return root[0];
    }

    @Test
    public void friendsTabShowsStatsInviteCodeCopiesItAndOpensTheInviteLists() {
        View tab = openFriendsTab();
        assertEquals("0", text(tab, R.id.today_invite_num_tv));
        assertEquals("0.08", text(tab, R.id.already_get_award_tv));
        assertEquals("0.00", text(tab, R.id.wait_for_award_tv));
        assertTrue(text(tab, R.id.rule_content_tv).startsWith("1. 好友注册后填写您的邀请码，即成为您的好友"));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.banner).getVisibility());

        LinearLayout code = tab.findViewById(R.id.my_invite_code_layout);
        // Each child of the code layout shows one character; the '|' after every cell makes STJ001
        // read "S|T|J|0|0|1|", trailing bar included.
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < code.getChildCount(); i++) {
            cells.append(text(code.getChildAt(i), R.id.text_tv)).append('|');
        }
        assertEquals("S|T|J|0|0|1|", cells.toString());
        // Copying puts the whole code, not the split cells, on the clipboard.
        tab.findViewById(R.id.copy_my_invite_code_tv).performClick();
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("STJ001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // tiles and categories are paired by index: each tile must start MyInviteListActivity with
        // its category extra.
        int[] tiles = {R.id.my_good_friend_layout, R.id.today_invite_layout, R.id.already_get_award_layout, R.id.wait_for_award_layout};
        String[] categories = {"my_friends", "today_invite", "already", "will_awards"};
        for (int i = 0; i < tiles.length; i++) {
            tab.findViewById(tiles[i]).performClick();
            Intent list = nextStarted();
            assertEquals(MyInviteListActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(categories[i], list.getStringExtra("category"));
        }
    }

    @Test
    public void inviteButtonSharesTheServersShareInfoBehindTheLoginCheck() {
        View tab = openFriendsTab();
        // Counted first so the checks below see exactly one request added by the tap, and none by
        // the logged-out tap.
        int shares = requests(server, "member/shareinfo");
        tab.findViewById(R.id.invite_good_friends_tv).performClick();
        // The share does not reach WeChat here, so its outcome is read from the ShareAction log,
        // which carries the server's share title and the share URL with inviteCode.
        await(() -> ShadowLog.getLogsForTag("ShareAction").size() > 0);
        assertEquals(shares + 1, requests(server, "member/shareinfo"));
        assertEquals("not shared to WEIXIN: 一起来上淘金做任务赚赏金 " + server.baseUrl() + "/share/shitu.html?inviteCode=STJ001",
                ShadowLog.getLogsForTag("ShareAction").get(0).msg);

        UserInfo.getUserInfo().loginOut();
        SmartRefreshLayout refresh = tab.findViewById(R.id.refresh_layout); // a logged-out pull ends at once
        // Waits until any running refresh ends so autoRefresh starts a new one; true plus a state
        // other than None show it started before it ends again.
        await(() -> refresh.getState() == RefreshState.None);
        assertTrue(refresh.autoRefresh());
        assertNotEquals(RefreshState.None, refresh.getState());
        await(() -> refresh.getState() == RefreshState.None);
        // Logged out, the invite button asks through a dialog first; confirming opens the login
        // screen, and no shareinfo request is sent.
        tab.findViewById(R.id.invite_good_friends_tv).performClick();
        tapDialog("是");
        assertEquals("com.ixdemex.shangtaojin.mine.login.LoginWithWeChatActivity", started());
        assertEquals(shares + 1, requests(server, "member/shareinfo"));
    }

    @Test
    public void inviteListPagesSortsShowsItsEmptyStateAndOpensTheRules() {
        // deepCopy leaves user 10003 unchanged; the copy becomes a second invitee 10004 with its
        // own nickname, phone and a later invite time.
        JsonObject pupil = server.state.user("10003").deepCopy();
        pupil.addProperty("userKey", "10004");
        pupil.addProperty("nickname", "好友小红");
        pupil.addProperty("mobile", "13800000004");
        pupil.addProperty("inviteTime", "2024-06-01 10:00:00");
        server.state.insert("users", pupil);

        MyInviteListActivity.start(app, "my_friends");
        MyInviteListActivity list = build(MyInviteListActivity.class, nextStarted());
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        SmartRefreshLayout refresh = list.findViewById(R.id.refresh_layout);
        // Two rows, the inserted invitee and 10003, with the refresh finished.
        await(() -> rows.getChildCount() == 2 && refresh.getState() == RefreshState.None);
        assertEquals("我的好友", text(list, R.id.title_tv));
        assertEquals("注册时间", text(rows.getRootView(), R.id.filter_tv));
        // The default sort, register_time, puts the newest registration first, so the inserted
        // user leads and 10003 is second with its 0.08 reward.
        assertEquals("好友小红", text(rows.getChildAt(0), R.id.nickname_tv));
        assertEquals("0.08", text(rows.getChildAt(1), R.id.money_tv));
        assertEquals("2024-05-01", text(rows.getChildAt(1), R.id.time_tv));
        assertEquals("register_time", server.last("member/rewardpupilist").param("sortType"));

        // The filter menu holds two sort options; choosing the second reloads with sortType
        // total_high and moves 10003 to the top.
        list.findViewById(R.id.filter_title_layout).performClick();
        ListView menu = list.findViewById(R.id.filter_view).findViewById(R.id.list_view);
        assertEquals(2, menu.getAdapter().getCount());
        int loads = requests(server, "member/rewardpupilist");
        // loads is counted so the wait needs a new request rather than the earlier matching one.
        menu.getAdapter().getView(1, null, menu).performClick();
        await(() -> requests(server, "member/rewardpupilist") > loads && "好友小明".equals(text(rows.getChildAt(0), R.id.nickname_tv)));
        assertEquals("total_high", server.last("member/rewardpupilist").param("sortType"));
        assertEquals("累计最高", text(rows.getRootView(), R.id.filter_tv));

        await(() -> refresh.getState() == RefreshState.None);
        // Loading more asks for page 2; the server has nothing further, which ends in the
        // no-more-data toast.
        refresh.autoLoadMore();
        await(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", server.last("member/rewardpupilist").param("page"));

        // right_tv opens the rules in WebViewActivity; the url starts with the server's
        // rule/list.html and may carry a query after it.
        list.findViewById(R.id.right_tv).performClick();
        Intent rules = nextStarted();
        assertEquals("com.ixdemex.shangtaojin.common.view.webview.WebViewActivity", rules.getComponent().getClassName());
        assertTrue(rules.getStringExtra("url"), rules.getStringExtra("url").startsWith(server.baseUrl() + "/rule/list.html"));

        // today_invite has no rows for this user, so the list shows its empty view; the request
        // carries the category.
        MyInviteListActivity.start(app, "today_invite");
        MyInviteListActivity today = build(MyInviteListActivity.class, nextStarted());
        await(() -> today.findViewById(R.id.empty_view).isShown());
        assertEquals("today_invite", server.last("member/rewardpupilist").param("category"));
        assertEquals("今日邀请", text(today, R.id.title_tv));
    }
}
