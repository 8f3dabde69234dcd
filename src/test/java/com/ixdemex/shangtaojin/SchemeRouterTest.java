package com.ixdemex.shangtaojin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ixdemex.shangtaojin.common.download.DownloadManagerActivity;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.view.webview.WebViewActivity;
import com.ixdemex.shangtaojin.mine.MineFragment;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.exchange.ExchangeCenterActivity;
import com.ixdemex.shangtaojin.mine.login.LoginWithWeChatActivity;
import com.umeng.socialize.UMShareAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubserver.StubServer;

import static com.ixdemex.shangtaojin.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7 jobs 3 and 4: SchemeRouter's routes, login parking and rules, the joined screens, WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class SchemeRouterTest {

    private StubServer server;
    private Activity host;

    @Before
    public void setUp() {
        server = MainTabActivityTest.reset();
        // A plain Activity, built through setup, only serves as the context routes start from, so
        // shadowOf(host) records exactly what the router started.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent route(String url) {
        SchemeRouter.handleUrl(host, url);
        // Runs work the router posted to the main looper before the started intent is read.
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity removes the intent it returns, so each route call sees only what
        // its own URL started, or null.
        return shadowOf(host).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        // The greedy pattern drops everything up to the last dot, e.g.
        // ".mine.recharge.RechargeActivity" becomes "RechargeActivity"; a null intent gives null.
        return intent == null ? null : intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    @Test
    public void eachRouteOpensItsScreenWithItsQueryValues() {
        // Logged in first, so gated routes open their own screen rather than the login screen.
        AppTestSupport.loginDemo();
        // Each row holds a path, the expected screen and, optionally, an extra name with its
        // expected value; weburl is percent-encoded in the URL and expected decoded in the url
        // extra.
        String[][] routes = {
                {"kefu", "KeFuActivity"}, {"webin?weburl=http%3A%2F%2F127.0.0.1%2Fa.html", "WebViewActivity", "url", "http://127.0.0.1/a.html"},
                {"login", "LoginWithWeChatActivity"}, {"taskdetail?id=20001", "TaskDetailActivity", "missionId", "20001"},
                {"sign", "SignActivity1"}, {"mymessage", "MyMessageActivity"}, {"order?tab=2", "OrderTabActivity", "tabPosition", "2"},
                {"recharge", "RechargeActivity"}, {"withdraw", "WithdrawActivity"}, {"withdrawalipay", "WithdrawAlipayActivity"},
                {"publish", "PublishClassifyActivity"}, {"invitecode", "InputInviteCodeActivity"}, {"vip", "VipTabActivity"},
                {"setting", "SettingActivity"}, {"mytask?tab=1", "MyTaskTabActivity", "tabPosition", "1"},
                {"myprofile", "MyProfileActivity"}, {"myinvitelist?category=2", "MyInviteListActivity", "category", "2"},
                {"main", "MainTabActivity", "position", "0"}, {"taskhall", "TaskHallTabActivity"},
                {"exchangecenter", "ExchangeCenterActivity"}, {"loginwithverifycode", "LoginWithVerifyCodeActivity"}, {"testad", "TestAdActivity"},
        };
        for (String[] r : routes) {
            Intent intent = route("stj://app/" + r[0]);
            // r[0] as the message names the route that failed.
            assertEquals(r[0], r[1], screen(intent));
            if (r.length > 2) {
                // String.valueOf lets int extras such as tabPosition 2 compare with the string
                // "2".
                assertEquals(r[0], r[3], String.valueOf(intent.getExtras().get(r[2])));
            }
        }
        // share starts no activity; it requests member/shareinfo asynchronously with the URL's
        // shareType, hence the wait.
        assertNull(route("stj://app/share?shareType=shitu"));
        waitFor(() -> server.last("member/shareinfo") != null);
        assertEquals("shitu", server.last("member/shareinfo").params.get("shareType"));
    }

    @Test
    public void needLoginParksTheUrlAndAGatedScreenItsIntentUntilALoginSucceeds() {
        // Logged out, a needLogin route opens the login screen with isAutoLogin set and keeps the
        // order URL for later.
        Intent login = route("stj://app/order?tab=1&needLogin=1");
        assertEquals("LoginWithWeChatActivity", screen(login));
        assertTrue(login.getBooleanExtra("isAutoLogin", false));
        // The authorisation result is queued before the screen is set up, since the auto-login
        // begins without any tap.
        UMShareAPI.authorizeNextForTest(Collections.singletonMap("openid", "wx-open-1"));
        LoginWithWeChatActivity first = Robolectric.buildActivity(LoginWithWeChatActivity.class, login).setup().get();
        // Once login succeeds the screen finishes and starts the kept route, whose tab=1 becomes
        // tabPosition 1.
        waitFor(first::isFinishing);
        assertTrue(UserInfo.getUserInfo().isLogin());
        Intent parked = shadowOf(first).getNextStartedActivity();
        assertEquals("OrderTabActivity", screen(parked));
        assertEquals(1, parked.getIntExtra("tabPosition", -1));

        // vip needs no needLogin flag: after logging out, its route alone returns the login
        // intent, which is built directly.
        UserInfo.getUserInfo().loginOut();
        LoginWithWeChatActivity second = Robolectric.buildActivity(LoginWithWeChatActivity.class, route("stj://app/vip")).setup().get();
        // This login waits for the WeChat button, so the result is queued after setup and the
        // click uses it; the kept VipTabActivity intent follows.
        UMShareAPI.authorizeNextForTest(Collections.singletonMap("openid", "wx-open-1"));
        second.findViewById(R.id.wx_login_layout).performClick();
        waitFor(second::isFinishing);
        assertEquals("VipTabActivity", screen(shadowOf(second).getNextStartedActivity()));
    }

    @Test
    public void aCodeToastsItsMessageAndWebAddressesOpenInTheAppOrTheBrowserChooser() throws Exception {
        // With code set, the router shows the decoded message as a toast and starts nothing, even
        // for the known kefu route.
        assertNull(route("stj://app/kefu?code=1&message=%E6%B4%BB%E5%8A%A8%E5%B7%B2%E7%BB%93%E6%9D%9F"));
        assertEquals("活动已结束", ShadowToast.getTextOfLatestToast());
        // An http address opens WebViewActivity with the address, query included, passed unchanged
        // as url.
        Intent web = route("http://127.0.0.1/page.html?a=1");
        assertEquals("WebViewActivity", screen(web));
        assertEquals("http://127.0.0.1/page.html?a=1", web.getStringExtra("url"));

        // Registers a browser activity with an ACTION_VIEW filter for http and https, so a chooser
        // over VIEW intents has a target to resolve to.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        filter.addDataScheme("http");
        pm.addIntentFilterForActivity(browser, filter);
        // Login is needed for uid and mid to be added below.
        AppTestSupport.loginDemo();
        // openType=webout sends the page out as ACTION_CHOOSER wrapping a VIEW intent; on the
        // server's own host the user's uid 10001 and mid STJ001 are added to the page's query.
        Intent chooser = route(server.baseUrl() + "/p.html?openType=webout");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri page = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals("10001", page.getQueryParameter("uid"));
        assertEquals("STJ001", page.getQueryParameter("mid"));
        // another host's page opens as given, without the user's parameters
        for (String outside : new String[]{"https://h5.example/p.html?openType=webout", "stj://app/webout?weburl=https%3A%2F%2Fh5.example%2Fp.html"}) {
            // Both a direct https address and the webout route with a weburl parameter end in a
            // chooser.
            Uri other = ((Intent) route(outside).getParcelableExtra(Intent.EXTRA_INTENT)).getData();
            assertEquals("h5.example", other.getHost());
            assertNull(other.getQueryParameter("uid"));
        }
    }

    @Test
    public void mineTabsDownloadRowOpensTheDownloadManager() {
        AppTestSupport.loginDemo();
        // mainIntent(2, null) opens the Mine tab; idling the looper lets its fragments attach
        // before they are searched.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, MainTabActivityTest.mainIntent(2, null)).setup().get();
        ShadowLooper.idleMainLooper();
        // MineFragment is found by type among the attached fragments; its click starts from the
        // hosting activity, so shadowOf(main) records it.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                f.getView().findViewById(R.id.download_manager_layout).performClick();
            }
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("DownloadManagerActivity", screen(next));
        // The manager screen must not finish itself during setup.
        assertFalse(Robolectric.buildActivity(DownloadManagerActivity.class, next).setup().get().isFinishing());
    }

    @Test
    public void webViewShowsTheCallersPageWithTheUserUnderTheTitleBarAndBackLeaves() {
        AppTestSupport.loginDemo();
        // The exchange centre is opened from its route, and its Alipay entry starts
        // WebViewActivity.
        ExchangeCenterActivity centre = Robolectric.buildActivity(ExchangeCenterActivity.class, route("stj://app/exchangecenter")).setup().get();
        centre.findViewById(R.id.alipay_layout).performClick();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
        WebView webView = page.findViewById(R.id.web_view);
        Uri loaded = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        // Clearing the query compares the base address and path alone; uid and mid are then
        // checked as query parameters.
        assertEquals(server.baseUrl() + "/testfile/shangtao/02cash_zfb.html", loaded.buildUpon().clearQuery().build().toString());
        assertEquals("10001", loaded.getQueryParameter("uid"));
        assertEquals("STJ001", loaded.getQueryParameter("mid"));
        // The WebView's parent must be a vertical LinearLayout with the WebView after the title
        // bar's container, which places the page below the bar.
        LinearLayout column = (LinearLayout) webView.getParent();
        assertEquals(LinearLayout.VERTICAL, column.getOrientation());
        assertTrue("under the title bar", column.indexOfChild(webView) > column.indexOfChild((android.view.View) page.findViewById(R.id.title_tv).getParent()));
        page.findViewById(R.id.back_iv).performClick();
        assertTrue(page.isFinishing());
    }
}
