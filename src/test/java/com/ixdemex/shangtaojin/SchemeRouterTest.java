package com.ixdemex.shangtaojin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebView;

import com.ixdemex.shangtaojin.common.download.DownloadManagerActivity;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.view.webview.WebViewActivity;
import com.ixdemex.shangtaojin.mine.InputInviteCodeActivity;
import com.ixdemex.shangtaojin.mine.MineFragment;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.exchange.ExchangeCenterActivity;
import com.ixdemex.shangtaojin.mine.kefu.KeFuActivity;
import com.ixdemex.shangtaojin.mine.login.LoginWithVerifyCodeActivity;
import com.ixdemex.shangtaojin.mine.login.LoginWithWeChatActivity;
import com.ixdemex.shangtaojin.mine.mymessage.MyMessageActivity;
import com.ixdemex.shangtaojin.mine.myprofile.MyProfileActivity;
import com.ixdemex.shangtaojin.mine.mytask.MyTaskTabActivity;
import com.ixdemex.shangtaojin.mine.order.OrderTabActivity;
import com.ixdemex.shangtaojin.mine.publish.PublishClassifyActivity;
import com.ixdemex.shangtaojin.mine.recharge.RechargeActivity;
import com.ixdemex.shangtaojin.mine.setting.SettingActivity;
import com.ixdemex.shangtaojin.mine.sign.SignActivity1;
import com.ixdemex.shangtaojin.mine.vip.VipTabActivity;
import com.ixdemex.shangtaojin.mine.withdraw.WithdrawActivity;
import com.ixdemex.shangtaojin.mine.withdraw.WithdrawAlipayActivity;
import com.ixdemex.shangtaojin.shitu.myinvite.MyInviteListActivity;
import com.ixdemex.shangtaojin.taskhall.TaskDetailActivity;
import com.ixdemex.shangtaojin.taskhall.TaskHallTabActivity;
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

/** Jobs 3 and 4 of issue 7: SchemeRouter's routes, its login parking and rules, the joined screens, WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class SchemeRouterTest {

    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity host;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        UserInfo.getUserInfo().loginOut();
        LoginWithWeChatActivity.isOpen = false;
        SchemeRouter.setPendingUrl(null);
        SchemeRouter.setPendingIntent(null);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent route(String url) {
        SchemeRouter.handleUrl(host, url);
        ShadowLooper.idleMainLooper();
        return shadowOf(host).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void eachRouteOpensItsScreenWithItsQueryValues() {
        AppTestSupport.loginDemo();
        Object[][] routes = {
                {"kefu", KeFuActivity.class, null, null},
                {"webin?weburl=http%3A%2F%2F127.0.0.1%2Fa.html", WebViewActivity.class, "url", "http://127.0.0.1/a.html"},
                {"login", LoginWithWeChatActivity.class, null, null},
                {"taskdetail?id=20001", TaskDetailActivity.class, "missionId", "20001"},
                {"sign", SignActivity1.class, null, null},
                {"mymessage", MyMessageActivity.class, null, null},
                {"order?tab=2", OrderTabActivity.class, "tabPosition", "2"},
                {"recharge", RechargeActivity.class, null, null},
                {"withdraw", WithdrawActivity.class, null, null},
                {"withdrawalipay", WithdrawAlipayActivity.class, null, null},
                {"publish", PublishClassifyActivity.class, null, null},
                {"invitecode", InputInviteCodeActivity.class, null, null},
                {"vip", VipTabActivity.class, null, null},
                {"setting", SettingActivity.class, null, null},
                {"mytask?tab=1", MyTaskTabActivity.class, "tabPosition", "1"},
                {"myprofile", MyProfileActivity.class, null, null},
                {"myinvitelist?category=2", MyInviteListActivity.class, "category", "2"},
                {"main", MainTabActivity.class, "position", "0"},
                {"taskhall", TaskHallTabActivity.class, null, null},
                {"exchangecenter", ExchangeCenterActivity.class, null, null},
                {"loginwithverifycode", LoginWithVerifyCodeActivity.class, null, null},
                {"testad", TestAdActivity.class, null, null},
        };
        for (Object[] r : routes) {
            Intent intent = route("stj://app/" + r[0]);
            assertEquals((String) r[0], ((Class<?>) r[1]).getName(), screen(intent));
            if (r[2] != null) {
                assertEquals((String) r[0], r[3], String.valueOf(intent.getExtras().get((String) r[2])));
            }
        }

        assertNull(route("stj://app/share?shareType=shitu"));
        waitFor(() -> server.last("member/shareinfo") != null);
        assertEquals("shitu", server.last("member/shareinfo").params.get("shareType"));
    }

    @Test
    public void needLoginParksTheUrlAndAGatedScreenItsIntentUntilALoginSucceeds() {
        Intent login = route("stj://app/order?tab=1&needLogin=1");
        assertEquals(LoginWithWeChatActivity.class.getName(), screen(login));
        assertTrue(login.getBooleanExtra("isAutoLogin", false));
        UMShareAPI.authorizeNextForTest(Collections.singletonMap("openid", "wx-open-1"));
        LoginWithWeChatActivity loginScreen = Robolectric.buildActivity(LoginWithWeChatActivity.class, login).setup().get();
        waitFor(() -> loginScreen.isFinishing());
        assertTrue(UserInfo.getUserInfo().isLogin());
        Intent parked = shadowOf(loginScreen).getNextStartedActivity();
        assertEquals(OrderTabActivity.class.getName(), screen(parked));
        assertEquals(1, parked.getIntExtra("tabPosition", -1));

        UserInfo.getUserInfo().loginOut();
        login = route("stj://app/vip");
        assertEquals(LoginWithWeChatActivity.class.getName(), screen(login));
        LoginWithWeChatActivity second = Robolectric.buildActivity(LoginWithWeChatActivity.class, login).setup().get();
        UMShareAPI.authorizeNextForTest(Collections.singletonMap("openid", "wx-open-1"));
        second.findViewById(R.id.wx_login_layout).performClick();
        waitFor(() -> second.isFinishing());
        assertEquals(VipTabActivity.class.getName(), screen(shadowOf(second).getNextStartedActivity()));
    }

    @Test
    public void codeToastsAndWebAddressesOpenInTheAppOrTheBrowserChooser() throws Exception {
        assertNull(route("stj://app/kefu?code=1&message=%E6%B4%BB%E5%8A%A8%E5%B7%B2%E7%BB%93%E6%9D%9F"));
        assertEquals("活动已结束", ShadowToast.getTextOfLatestToast());

        Intent web = route("http://127.0.0.1/page.html?a=1");
        assertEquals(WebViewActivity.class.getName(), screen(web));
        assertEquals("http://127.0.0.1/page.html?a=1", web.getStringExtra("url"));

        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, filter);
        AppTestSupport.loginDemo();
        Intent chooser = route("https://h5.example/p.html?openType=webout");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri page = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals("10001", page.getQueryParameter("uid"));
        assertEquals("STJ001", page.getQueryParameter("mid"));
    }

    @Test
    public void mineDownloadRowOpensTheDownloadManager() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AppTestSupport.loginDemo();
        MainTabActivity.start(app, 2);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        android.support.v4.app.Fragment mine = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            mine = f instanceof MineFragment ? f : mine;
        }
        mine.getView().findViewById(R.id.download_manager_layout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadManagerActivity.class.getName(), screen(next));
        assertFalse(Robolectric.buildActivity(DownloadManagerActivity.class, next).setup().get().isFinishing());
    }

    @Test
    public void webViewShowsTheCallersPageWithTheUserUnderTheTitleBarAndBackLeaves() {
        AppTestSupport.loginDemo();
        Intent exchange = route("stj://app/exchangecenter");
        ExchangeCenterActivity centre = Robolectric.buildActivity(ExchangeCenterActivity.class, exchange).setup().get();
        centre.findViewById(R.id.alipay_layout).performClick();
        Intent intent = shadowOf(centre).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), screen(intent));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.web_view);
        Uri loaded = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals(server.baseUrl() + "/testfile/shangtao/02cash_zfb.html", loaded.buildUpon().clearQuery().build().toString());
        assertEquals("10001", loaded.getQueryParameter("uid"));
        assertEquals("STJ001", loaded.getQueryParameter("mid"));
        android.widget.LinearLayout column = (android.widget.LinearLayout) webView.getParent();
        assertEquals(android.widget.LinearLayout.VERTICAL, column.getOrientation());
        assertTrue("web view below the title bar", column.indexOfChild(webView)
                > column.indexOfChild((android.view.View) page.findViewById(R.id.title_tv).getParent()));

        page.findViewById(R.id.back_iv).performClick();
        assertTrue(page.isFinishing());
    }
}
