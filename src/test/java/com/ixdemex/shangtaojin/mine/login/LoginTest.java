/*
 * Drives the login screens against the shared StubServer. Each path is reached either through a
 * screen that needs login, which parks it and opens the WeChat login hub, or by starting a login
 * screen directly. setUp records how many requests the server already holds, so last() only sees
 * requests from the current test. Every activity built through open() is torn down afterwards. The
 * helpers idle the main looper after clicks and before reading started intents, so click handlers
 * and activity starts have run. Results are checked on three sides: the request parameters, the
 * server's stored users, and the local UserInfo and LoginPrefs.
 */
package com.ixdemex.shangtaojin.mine.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdemex.shangtaojin.AppTestSupport;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.utils.LoginPrefs;
import com.ixdemex.shangtaojin.common.view.webview.WebViewActivity;
import com.ixdemex.shangtaojin.mine.InputInviteCodeActivity;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.kefu.KeFuActivity;
import com.ixdemex.shangtaojin.mine.myprofile.MyProfileActivity;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.State;
import stubserver.StubServer;

import static com.ixdemex.shangtaojin.AppTestSupport.DEMO_MOBILE;
import static com.ixdemex.shangtaojin.AppTestSupport.DEMO_PASSWORD;
import static com.ixdemex.shangtaojin.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: log in with WeChat, with phone and password, with an SMS code; find a password while logged out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private StubServer server;
    private int mark;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        // The server and its request log are shared by all tests, so this mark separates this
        // test's requests from earlier ones.
        mark = server.requests().size();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            // The controllers are torn down in the order they were opened, so no activity from
            // this test is left alive for the next one.
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // This fails early if a tap opened a different screen than expected, before that screen is
        // built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The last request to path made by this test, or null. */
    private StubServer.Req last(String path) {
        StubServer.Req req = server.last(path);
        // A request logged before the mark counts as absent, so an earlier test's login cannot
        // satisfy a check here.
        return req != null && server.requests().indexOf(req) >= mark ? req : null;
    }

    private static Intent next() {
        // Idling first lets any pending startActivity run before the next started intent is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click runs whatever the click posted, such as a toast or an activity
        // start.
        ShadowLooper.idleMainLooper();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The encrypted calls carry their parameters only inside t. */
    private static void assertEncrypted(StubServer.Req req) {
        // The whole body must be the single form field t with a non-empty value. No parameter may
        // appear in plain text beside it.
        assertTrue(new String(req.body, StandardCharsets.UTF_8).matches("t=[^&]+"));
    }

    @Test
    public void weChatLoginFailsWithoutSignInThenLogsInAndOpensTheParkedScreen() {
        // Opening the profile screen is expected to lead to the WeChat login screen and park the
        // profile screen for after login.
        MyProfileActivity.launch(RuntimeEnvironment.getApplication());
        LoginWithWeChatActivity login = open(LoginWithWeChatActivity.class, next());

        tap(login, R.id.wx_login_layout);
        // With no authorization prepared, the tap only shows a toast. No login request is sent and
        // the screen stays open.
        assertEquals("微信登录不可用", toast());
        assertNull(last("member/login"));
        assertFalse(login.isFinishing());

        Map<String, String> identity = new HashMap<>();
        identity.put("openid", "wx-open-1");
        identity.put("name", "微信小王");
        identity.put("iconurl", "http://127.0.0.1/avatar/3.png");
        // This prepares the identity that the next WeChat authorization returns.
        UMShareAPI.authorizeNextForTest(identity);
        tap(login, R.id.wx_login_layout);
        waitFor(login::isFinishing);

        StubServer.Req req = last("member/login");
        assertEquals("wechatOauth", req.param("action"));
        assertEquals("wx-open-1", req.param("openid"));
        assertEncrypted(req);
        // The server has created a user for this openid, and its user key must match the uid saved
        // in LoginPrefs.
        String userKey = State.str(server.state.find("users", "openId", "wx-open-1"), "userKey");
        assertEquals(userKey, LoginPrefs.getString("uid", ""));
        assertEquals("微信小王", UserInfo.getUserInfo().getNickname());
        // The token saved locally must resolve on the server to the same user.
        assertEquals(userKey, server.state.userByToken(UserInfo.getUserInfo().getToken()).get("userKey").getAsString());
        assertEquals("登录成功", toast());
        // After logging in, the parked profile screen is started.
        assertEquals(MyProfileActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void weChatScreenLinksOpenPhoneLoginCustomerServiceAndBothProtocols() {
        LoginWithWeChatActivity.start(RuntimeEnvironment.getApplication());
        LoginWithWeChatActivity login = open(LoginWithWeChatActivity.class, next());
        tap(login, R.id.tel_layout);
        assertEquals(LoginWithPhonePwdActivity.class.getName(), next().getComponent().getClassName());
        tap(login, R.id.kefu_layout);
        assertEquals(KeFuActivity.class.getName(), next().getComponent().getClassName());
        tap(login, R.id.protocol_tv);
        Intent web = next();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").contains("protocol/user_protocol.html"));
        tap(login, R.id.private_protocol_tv);
        assertTrue(next().getStringExtra("url").contains("protocol/private_protocol.html"));
    }

    @Test
    public void phoneAndPasswordChecksRejectsAWrongPasswordThenLogsInAndRunsTheParkedIntent() {
        InputInviteCodeActivity.start(RuntimeEnvironment.getApplication());
        // InputInviteCodeActivity is parked behind the hub in the same way.
        LoginWithWeChatActivity hub = open(LoginWithWeChatActivity.class, next());
        tap(hub, R.id.tel_layout);
        LoginWithPhonePwdActivity phone = open(LoginWithPhonePwdActivity.class, next());

        type(phone, R.id.input_telephone_edt, "2380000000");
        tap(phone, R.id.login_tv);
        // A malformed number is rejected locally.
        assertEquals("请输入正确的手机号码", toast());
        type(phone, R.id.input_telephone_edt, DEMO_MOBILE);
        type(phone, R.id.input_pwd_edt, "12345");
        tap(phone, R.id.login_tv);
        assertEquals("登录密码长度不的少于6位", toast());
        // A five-character password is also rejected locally, so neither attempt reaches
        // member/login.
        assertNull(last("member/login"));

        type(phone, R.id.input_pwd_edt, "654321");
        tap(phone, R.id.login_tv);
        // A wrong password is sent to the server, and the user stays logged out after the error
        // toast.
        waitFor(() -> last("member/login") != null && "账号或密码错误".equals(toast()));
        assertFalse(UserInfo.getUserInfo().isLogin());

        type(phone, R.id.input_pwd_edt, DEMO_PASSWORD);
        tap(phone, R.id.login_tv);
        waitFor(phone::isFinishing);
        StubServer.Req req = last("member/login");
        assertEquals("account", req.param("action"));
        assertEquals(DEMO_MOBILE, req.param("username"));
        assertEquals(DEMO_PASSWORD, req.param("passwd"));
        assertEncrypted(req);
        assertEquals("登录成功", toast());
        assertEquals("10001", UserInfo.getUserInfo().getUserKey());
        assertEquals("演示用户", UserInfo.getUserInfo().getNickname());
        // A successful phone login also closes the WeChat hub, then starts the parked screen.
        assertTrue(hub.isFinishing());
        assertEquals(InputInviteCodeActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void smsCodeLoginSendsTheCodeCountsDownAndLogsInOnTheSixthDigit() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginWithVerifyCodeActivity.class);
        LoginWithVerifyCodeActivity screen = open(LoginWithVerifyCodeActivity.class, intent);
        String mobile = "13900000009";
        type(screen, R.id.input_telephone_edt, mobile);
        // Tapping for a code opens SendVerifyCodeActivity with the scene "login" and the typed
        // number.
        tap(screen, R.id.get_vefity_code_tv);
        Intent codeIntent = next();
        assertEquals("login", codeIntent.getStringExtra("scene"));
        SendVerifyCodeActivity code = open(SendVerifyCodeActivity.class, codeIntent);
        assertEquals(mobile, ((TextView) code.findViewById(R.id.phone_num_tv)).getText().toString());
        // The wait covers both sides: the server has a code for this number, and the resend button
        // has been disabled.
        waitFor(() -> server.state.smsCode(mobile) != null && !code.findViewById(R.id.get_verify_code_tv).isEnabled());
        assertEquals("login", last("sms/sendcode").param("scene"));
        TextView again = code.findViewById(R.id.get_verify_code_tv);
        // The regular expression keeps only the seconds, so a label with 90 in it becomes the
        // number 90.
        int left = Integer.parseInt(again.getText().toString().replaceAll("重新获取\\((\\d+)秒\\)", "$1"));
        // Either 89 or 90 is accepted, since a tick may already have passed.
        assertTrue(left >= 89 && left <= 90);
        // Advancing the clock 30 seconds takes 30 off the count, for example 90 becomes 60.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("重新获取(" + (left - 30) + "秒)", again.getText().toString());
        // Another 61 seconds makes 91 in total, which is past a start of 90 at most, so the
        // countdown ends and the button is enabled again.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("重新获取", again.getText().toString());
        assertTrue(again.isEnabled());

        // Five digits must not submit the code. The sixth digit submits it and closes the code
        // screen at once.
        type(code, R.id.input_verify_code_et, server.state.smsCode(mobile).substring(0, 5));
        assertFalse(code.isFinishing());
        type(code, R.id.input_verify_code_et, server.state.smsCode(mobile));
        assertTrue(code.isFinishing());
        // The login screen finishes only after its member/login request, which is sent with action
        // "mobile".
        waitFor(screen::isFinishing);
        StubServer.Req req = last("member/login");
        assertEquals("mobile", req.param("action"));
        assertEquals(mobile, req.param("mobile"));
        assertEncrypted(req);
        assertEquals(mobile, UserInfo.getUserInfo().getMobile());
        assertEquals(State.str(server.state.find("users", "mobile", mobile), "userKey"), UserInfo.getUserInfo().getUserKey());

        // A second screen is opened from the same intent to check the switch to password login,
        // which also finishes the screen.
        LoginWithVerifyCodeActivity other = open(LoginWithVerifyCodeActivity.class, intent);
        tap(other, R.id.login_with_tel_pwd_tv);
        assertEquals(LoginWithPhonePwdActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(other.isFinishing());
    }

    @Test
    public void findPasswordChecksEachFieldResetsItAndTheNewPasswordLogsIn() {
        LoginWithPhonePwdActivity.start(RuntimeEnvironment.getApplication());
        LoginWithPhonePwdActivity phone = open(LoginWithPhonePwdActivity.class, next());
        tap(phone, R.id.find_pwd_tv);
        FindPasswordActivity find = open(FindPasswordActivity.class, next());

        type(find, R.id.input_tel_et, "1380000000");
        tap(find, R.id.get_verify_code_tv);
        // A ten-digit number is refused before any code is sent.
        assertEquals("请输入正确的手机号码", toast());
        type(find, R.id.input_tel_et, DEMO_MOBILE);
        tap(find, R.id.get_verify_code_tv);
        waitFor(() -> "验证码已发送".equals(toast()));
        // Codes for a password reset are sent with the scene findPasswd.
        assertEquals("findPasswd", last("sms/sendcode").param("scene"));

        // The checks run in this order: missing code, password shorter than 6, missing
        // confirmation, mismatch. None of them sends a request.
        tap(find, R.id.confirm_tv);
        assertEquals("请输入验证码", toast());
        type(find, R.id.input_verify_code_et, server.state.smsCode(DEMO_MOBILE));
        type(find, R.id.input_pwd_edt, "abc12");
        tap(find, R.id.confirm_tv);
        assertEquals("密码不能小于6位", toast());
        type(find, R.id.input_pwd_edt, "abc123");
        tap(find, R.id.confirm_tv);
        assertEquals("请输入确认密码", toast());
        type(find, R.id.input_confirm_pwd_et, "abc124");
        tap(find, R.id.confirm_tv);
        assertEquals("两次密码输入不一致，请重新输入", toast());
        assertNull(last("member/findpassword"));

        type(find, R.id.input_confirm_pwd_et, "abc123");
        tap(find, R.id.confirm_tv);
        waitFor(find::isFinishing);
        assertEquals("设置成功", toast());
        // The server now stores the new password for the demo number.
        assertEquals("abc123", State.str(server.state.find("users", "mobile", DEMO_MOBILE), "password"));

        // The phone login screen opened at the start is still live, and it logs in with the new
        // password.
        type(phone, R.id.input_telephone_edt, DEMO_MOBILE);
        type(phone, R.id.input_pwd_edt, "abc123");
        tap(phone, R.id.login_tv);
        waitFor(phone::isFinishing);
        assertEquals("10001", UserInfo.getUserInfo().getUserKey());
    }
}
