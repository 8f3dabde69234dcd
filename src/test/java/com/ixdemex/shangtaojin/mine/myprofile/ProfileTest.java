/*
 * Drives the My Profile screen and the screens it opens under Robolectric against a StubServer,
 * checking the views, the server's recorded requests and the user's stored row. Each test logs in,
 * lets the app start an activity through its own launch code, picks up the started intent with
 * next() and builds it with open(), which keeps the controller so tearDown can destroy it. The
 * server's request log can already hold earlier requests, so setUp records a mark and last() and
 * count() look only at requests from that index on. The main looper is idled after every tap, and
 * server replies are awaited with waitFor before asserting.
 */
package com.ixdemex.shangtaojin.mine.myprofile;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdemex.shangtaojin.AppTestSupport;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.utils.LoginPrefs;
import com.ixdemex.shangtaojin.mine.InputInviteCodeActivity;
import com.ixdemex.shangtaojin.mine.api.MemberApi;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.login.LoginWithWeChatActivity;
import com.ixdemex.shangtaojin.mine.login.SetPasswordActivity;
import com.umeng.socialize.UMShareAPI;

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

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.State;
import stubserver.StubServer;

import static com.ixdemex.shangtaojin.AppTestSupport.DEMO_MOBILE;
import static com.ixdemex.shangtaojin.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: My profile, nickname, gender, avatar, bind and change a phone, set a password, invite code, session expiry. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private StubServer server;
    /**
     * Size of the request log when the test began; with 12 earlier requests mark is 12, and only
     * entries 12 and later belong to this test.
     */
    private int mark;
    /**
     * Every controller built by open(), so tearDown can pause, stop and destroy each activity
     * instead of leaving it created after the test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        mark = server.requests().size();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails at once if the app started a different screen than the test expects; a null
        // intent, meaning nothing was started, throws here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible, so the returned activity's
        // views are laid out and clickable.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static Intent next() {
        // Idling first lets a startActivity posted by a click or callback run; the shadow then
        // pops the oldest unread started intent, or null if there is none.
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private MyProfileActivity profile() {
        // Uses the app's own launch method, so the intent it builds is what the test opens.
        MyProfileActivity.launch(RuntimeEnvironment.getApplication());
        return open(MyProfileActivity.class, next());
    }

    private StubServer.Req last(String path) {
        StubServer.Req req = server.last(path);
        // server.last searches the whole log; the request only counts when its index is at or
        // after mark, so one from an earlier test gives null.
        return req != null && server.requests().indexOf(req) >= mark ? req : null;
    }

    private int count(String path) {
        int n = 0;
        // Counts exact path matches among requests made since mark only.
        for (StubServer.Req req : server.requests().subList(mark, server.requests().size())) {
            n += req.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    /** A field of the logged-in user's row in the stand-in. */
    private String mine(String field) {
        // The row is found by the user key UserInfo holds now, so it follows whichever account is
        // logged in.
        return State.str(server.state.user(UserInfo.getUserInfo().getUserKey()), field);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs whatever the click posted, such as toasts, dialogs or activity starts, before the
        // test reads them.
        ShadowLooper.idleMainLooper();
    }

    private static String toast() {
        // Only the latest toast is seen, so each check follows its action directly or waits for
        // the text with waitFor.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void profileShowsTheUserCopiesTheInviteCodeAndBindsWeChat() {
        AppTestSupport.loginDemo();
        MyProfileActivity p = profile();
        assertEquals(DEMO_MOBILE, text(p, R.id.phone_num_tv));
        assertEquals("改绑", text(p, R.id.bind_phone_tv));
        assertEquals(View.GONE, p.findViewById(R.id.bind_phone_label).getVisibility());
        assertEquals("演示用户", text(p, R.id.nickname_tv));
        assertEquals("男", text(p, R.id.gender_tv));
        assertEquals("STJ001", text(p, R.id.my_invite_code_tv));
        // Empty before any WeChat binding; after binding it ends with 已绑定.
        assertEquals("", text(p, R.id.bind_status_tv));

        tap(p, R.id.my_invite_code_layout);
        ClipboardManager clip = (ClipboardManager) p.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("STJ001", clip.getText().toString());
        assertEquals("复制成功", toast());

        tap(p, R.id.bind_wx_tv);
        // With no identity queued by authorizeNextForTest, authorization fails: a failure toast
        // and no bindwx request.
        assertEquals("授权失败", toast());
        assertNull(last("member/bindwx"));

        Map<String, String> identity = new ArrayMap<>();
        identity.put("openid", "wx-bind-1");
        identity.put("name", "微信老王");
        // Queues the identity the next authorization returns; its openid then shows up in the
        // bindwx request, the server row and UserInfo.
        UMShareAPI.authorizeNextForTest(identity);
        tap(p, R.id.bind_wx_tv);
        waitFor(() -> "绑定成功".equals(toast()));
        assertEquals("wx-bind-1", last("member/bindwx").param("openid"));
        assertEquals("wx-bind-1", mine("openId"));
        assertEquals("wx-bind-1", UserInfo.getUserInfo().getOpenId());
        assertTrue(text(p, R.id.bind_status_tv).endsWith("已绑定"));
    }

    @Test
    public void nicknameIsCheckedSavedAndShown() {
        AppTestSupport.loginDemo();
        MyProfileActivity p = profile();
        tap(p, R.id.nickname_layout);
        ModifyNicknameActivity edit = open(ModifyNicknameActivity.class, next());
        assertEquals("演示用户", text(edit, R.id.input_nickname_et));
        type(edit, R.id.input_nickname_et, "");
        tap(edit, R.id.right_tv);
        // An empty nickname is refused in the app with a toast.
        assertEquals("请输入新的昵称", toast());

        type(edit, R.id.input_nickname_et, "淘金小能手");
        tap(edit, R.id.right_tv);
        // The editor finishes as soon as a valid name is saved, but the profile label changes only
        // after the renewal reply, hence the wait.
        assertTrue(edit.isFinishing());
        waitFor(() -> "淘金小能手".equals(text(p, R.id.nickname_tv)));
        assertEquals("淘金小能手", last("member/renewal").param("nickname"));
        assertEquals("淘金小能手", mine("nickname"));
        // The new name is also written to LoginPrefs under nickname.
        assertEquals("淘金小能手", LoginPrefs.getString("nickname", ""));
        assertEquals("昵称设置成功", toast());
    }

    @Test
    public void genderDialogOpensOnTheCurrentChoiceAndSavesANewOne() {
        AppTestSupport.loginDemo();
        MyProfileActivity p = profile();
        tap(p, R.id.modify_gender_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GenderDialog && dialog.isShowing());
        int yellow = ContextCompat.getColor(p, R.color.themeYellowColor);
        // The dialog opens on the current choice: the demo user is 男, so boy_tv has the theme
        // yellow and girl_tv does not.
        assertEquals(yellow, ((TextView) dialog.findViewById(R.id.boy_tv)).getCurrentTextColor());
        assertTrue(yellow != ((TextView) dialog.findViewById(R.id.girl_tv)).getCurrentTextColor());

        dialog.findViewById(R.id.girl_tv).performClick();
        dialog.findViewById(R.id.complete_tv).performClick();
        waitFor(() -> "女".equals(text(p, R.id.gender_tv)));
        // Gender travels as a number, 女 as 0.
        assertEquals("0", last("member/renewal").param("gender"));
        assertEquals("0", mine("gender"));
        assertEquals(0, UserInfo.getUserInfo().getGender());
        assertEquals("性别设置成功", toast());

        // shown without setPendingGender, confirming keeps the default 1
        GenderDialog plain = new GenderDialog(p);
        plain.show();
        plain.findViewById(R.id.complete_tv).performClick();
        // Waiting for the row to leave 0, not to reach 1, lets a wrong value fail on the assert
        // below instead of timing out.
        waitFor(() -> !"0".equals(mine("gender")));
        assertEquals("1", mine("gender"));
    }

    @Test
    public void avatarIsPickedFromTheStandInsGrid() {
        AppTestSupport.loginDemo();
        MyProfileActivity p = profile();
        tap(p, R.id.avatar_layout);
        SelectAvatarActivity select = open(SelectAvatarActivity.class, next());
        RecyclerView grid = select.findViewById(R.id.recycler_view);
        // The grid fills from apiget/randomimg.html after the reply: 9 images in 3 columns.
        waitFor(() -> grid.getAdapter().getItemCount() == 9);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("换一换", text(select, R.id.right_tv));
        tap(select, R.id.right_tv);
        // 换一换 requests a new batch, so the endpoint has been called twice, once on open and once
        // on the tap.
        waitFor(() -> count("apiget/randomimg.html") == 2);

        // Rows exist only after a layout pass, so the test waits before clicking the second tile.
        waitFor(() -> grid.getChildCount() > 0);
        grid.getChildAt(1).performClick();
        assertTrue(select.isFinishing());
        waitFor(() -> "头像设置成功".equals(toast()));
        String picked = last("member/renewal").param("headimgurl");
        // The chosen URL is the server's avatar path and is saved unchanged to the row and
        // UserInfo.
        assertTrue(picked.startsWith(server.baseUrl() + "/avatar/"));
        assertEquals(picked, mine("headimgurl"));
        assertEquals(picked, UserInfo.getUserInfo().getHeadimgurl());
    }

    @Test
    public void aWeChatOnlyUserBindsAPhoneAfterItsChecks() {
        ArrayMap<String, String> identity = new ArrayMap<>();
        identity.put("openid", "wx-nophone");
        identity.put("name", "没手机");
        // Logs in by WeChat with an openid that has no phone; with a null callback the test polls
        // isLogin instead.
        new MemberApi().loginWithWeChat(identity, null);
        waitFor(() -> UserInfo.getUserInfo().isLogin());
        MyProfileActivity p = profile();
        assertEquals("去绑定", text(p, R.id.bind_phone_tv));
        assertEquals(View.VISIBLE, p.findViewById(R.id.bind_phone_label).getVisibility());
        tap(p, R.id.quick_code_layout);
        assertEquals("请先绑定手机号码", toast());
        // Setting a password is blocked until a phone is bound: a toast and no started screen.
        assertNull(next());

        tap(p, R.id.bind_phone_tv);
        BindPhoneActivity bind = open(BindPhoneActivity.class, next());
        // tips_layout, which shows the old number when changing a phone, is hidden for a first
        // binding.
        assertEquals(View.GONE, bind.findViewById(R.id.tips_layout).getVisibility());
        type(bind, R.id.input_tel_et, "1390000000");
        tap(bind, R.id.get_verify_code_tv);
        // Ten digits are refused in the app before any code is sent.
        assertEquals("手机号码不合法", toast());
        // Spaces are accepted: the code and the saved mobile are keyed by 13900000007, so the app
        // drops them.
        type(bind, R.id.input_tel_et, "139 0000 0007");
        tap(bind, R.id.get_verify_code_tv);
        waitFor(() -> "验证码已发送".equals(toast()));
        // A first binding sends its code with scene binding.
        assertEquals("binding", last("sms/sendcode").param("scene"));
        type(bind, R.id.input_verify_code_et, server.state.smsCode("13900000007"));
        tap(bind, R.id.commit_tv);
        waitFor(bind::isFinishing);
        assertEquals("手机号码绑定成功", toast());
        assertEquals("13900000007", mine("mobile"));
        assertEquals("13900000007", text(p, R.id.phone_num_tv));
        assertEquals("改绑", text(p, R.id.bind_phone_tv));
    }

    @Test
    public void changingTheBoundPhoneChecksACodeSentToTheOldNumberFirst() {
        AppTestSupport.loginDemo();
        MyProfileActivity p = profile();
        tap(p, R.id.bind_phone_tv);
        UnbindPhoneActivity unbind = open(UnbindPhoneActivity.class, next());
        assertEquals(DEMO_MOBILE, text(unbind, R.id.current_phone_tv));
        tap(unbind, R.id.next_step_tv);
        // Next without a code is refused in the app.
        assertEquals("请输入验证码", toast());
        tap(unbind, R.id.get_verify_code_tv);
        waitFor(() -> server.state.smsCode(DEMO_MOBILE) != null);
        // The first code goes to the current number with scene checkmobile; the screen finishes
        // only after sms/checkcode accepts it.
        assertEquals("checkmobile", last("sms/sendcode").param("scene"));
        type(unbind, R.id.input_verify_code_et, server.state.smsCode(DEMO_MOBILE));
        tap(unbind, R.id.next_step_tv);
        waitFor(unbind::isFinishing);
        assertEquals(DEMO_MOBILE, last("sms/checkcode").param("mobile"));

        Intent intent = next();
        // fromSource 2 opens the bind screen as a change of number, which shows tips_layout with
        // the old number.
        assertEquals(2, intent.getIntExtra("fromSource", 0));
        BindPhoneActivity bind = open(BindPhoneActivity.class, intent);
        assertEquals(View.VISIBLE, bind.findViewById(R.id.tips_layout).getVisibility());
        assertEquals(DEMO_MOBILE, text(bind, R.id.current_phone_tv));
        type(bind, R.id.input_tel_et, "13900000008");
        tap(bind, R.id.get_verify_code_tv);
        waitFor(() -> server.state.smsCode("13900000008") != null);
        type(bind, R.id.input_verify_code_et, server.state.smsCode("13900000008"));
        tap(bind, R.id.commit_tv);
        waitFor(bind::isFinishing);
        assertEquals("13900000008", mine("mobile"));
        assertEquals("13900000008", text(p, R.id.phone_num_tv));
    }

    @Test
    public void setPasswordSendsTheCodeToTheStoredMobileAndSavesTheNewPassword() {
        AppTestSupport.loginDemo();
        MyProfileActivity p = profile();
        tap(p, R.id.quick_code_layout);
        SetPasswordActivity set = open(SetPasswordActivity.class, next());
        assertEquals("验证码将发送到" + DEMO_MOBILE, text(set, R.id.tips_tv));
        tap(set, R.id.get_verify_code_tv);
        waitFor(() -> "验证码已发送".equals(toast()));
        StubServer.Req sms = last("sms/sendcode");
        assertEquals(DEMO_MOBILE, sms.param("mobile"));
        assertEquals("checkPasswd", sms.param("scene"));
        // The code button is disabled once a code has been sent.
        assertTrue(!set.findViewById(R.id.get_verify_code_tv).isEnabled());

        type(set, R.id.input_verify_code_et, server.state.smsCode(DEMO_MOBILE));
        type(set, R.id.input_pwd_edt, "newpass1");
        type(set, R.id.input_confirm_pwd_et, "newpass1");
        tap(set, R.id.confirm_tv);
        waitFor(set::isFinishing);
        assertEquals("密码设置成功", toast());
        // The retriepasswd body is a single t field, yet the new password reaches the row, so code
        // and password travel inside that value.
        assertTrue(new String(last("member/retriepasswd").body, StandardCharsets.UTF_8).matches("t=[^&]+"));
        assertEquals("newpass1", mine("password"));
    }

    @Test
    public void inviteCodeIsCheckedRejectedWhenUnknownAndAccepted() {
        AppTestSupport.loginDemo();
        InputInviteCodeActivity.start(RuntimeEnvironment.getApplication());
        InputInviteCodeActivity input = open(InputInviteCodeActivity.class, next());
        // An empty code is refused with a toast; an unknown one gives 邀请码不存在 after a reply; a
        // known one finishes the screen.
        tap(input, R.id.commit_tv);
        assertEquals("请输入邀请码", toast());
        type(input, R.id.input_edt, "NOPE01");
        tap(input, R.id.commit_tv);
        waitFor(() -> "邀请码不存在".equals(toast()));
        type(input, R.id.input_edt, "STJ002");
        tap(input, R.id.commit_tv);
        waitFor(input::isFinishing);
        assertEquals("输入邀请码成功", toast());
        // The accepted code is stored as otherInvite in the row and in UserInfo.
        assertEquals("STJ002", mine("otherInvite"));
        assertEquals("STJ002", UserInfo.getUserInfo().getOtherInvite());
    }

    @Test
    public void anExpiredSessionLogsOutAndOffersToLogInAgain() {
        AppTestSupport.loginDemo();
        MyProfileActivity p = profile();
        // Only the server forgets the token; the app learns of it on its next request, here the
        // gender save.
        server.state.expireToken(UserInfo.getUserInfo().getToken());
        tap(p, R.id.modify_gender_layout);
        Dialog gender = ShadowDialog.getLatestDialog();
        gender.findViewById(R.id.girl_tv).performClick();
        gender.findViewById(R.id.complete_tv).performClick();
        // The next dialog that is not the gender one is the expiry prompt.
        waitFor(() -> ShadowDialog.getLatestDialog() != gender);
        Dialog expired = ShadowDialog.getLatestDialog();
        assertEquals("登录已过期，请重新登录", ((TextView) expired.findViewById(R.id.message_tv)).getText().toString());
        assertEquals("重新登录", ((TextView) expired.findViewById(R.id.ok_tv)).getText().toString());
        assertEquals("返回首页", ((TextView) expired.findViewById(R.id.cancel_tv)).getText().toString());
        // The app logs out and clears the cached nickname, while the gender label keeps 男 because
        // the save failed.
        assertTrue(!UserInfo.getUserInfo().isLogin());
        assertEquals("", LoginPrefs.getString("nickname", ""));
        assertEquals("男", text(p, R.id.gender_tv));

        // 重新登录 opens the WeChat login screen.
        expired.findViewById(R.id.ok_tv).performClick();
        assertEquals(LoginWithWeChatActivity.class.getName(), next().getComponent().getClassName());
    }
}
