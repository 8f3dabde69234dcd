/*
 * Robolectric tests of the HTTP layer against the StubServer, calling HttpClient and MemberApi
 * directly. They check three things: how a login request is encoded and signed, which callback
 * receives a success, an error envelope or a refused connection, and how an expired token logs the
 * user out. Seen records what reaches each callback. Every test then waits with waitFor until
 * those lists fill, because responses arrive asynchronously.
 */
package com.ixdemex.shangtaojin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.ixdemex.shangtaojin.common.http.ErrorMessages;
import com.ixdemex.shangtaojin.common.http.HttpClient;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.mine.api.MemberApi;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.login.LoginWithWeChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static com.ixdemex.shangtaojin.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3, point 6: the HTTP layer against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {

    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // reset grants the main-screen permissions and takes the server from AppTestSupport.
        server = MainTabActivityTest.reset();
    }

    /** Keeps what reached each callback method. */
    static class Seen {
        /**
         * Strings passed to onSuccess, in arrival order.
         */
        final List<String> results = new ArrayList<>();
        /**
         * Throwables passed to whichever error hook this Seen's callback overrides.
         */
        final List<Throwable> errors = new ArrayList<>();

        /**
         * Overrides onError only; the connection test expects a refused connection to reach this
         * hook.
         */
        ResultCallback<String> overridingOnError() {
            return new ResultCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    results.add(result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    errors.add(ex);
                }
            };
        }

        /**
         * Overrides onFailure only; the connection test expects the same refused connection to
         * reach this hook too.
         */
        ResultCallback<String> overridingOnFailure() {
            return new ResultCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    results.add(result);
                }

                @Override
                public void onFailure(Throwable ex, boolean isOnCallback) {
                    errors.add(ex);
                }
            };
        }
    }

    @Test
    public void anEncryptedRequestReachesTheStandInWithItsParametersIntactAndSigned() {
        Seen seen = new Seen();
        // Logs in through MemberApi so the request takes the app's normal encrypted path.
        new MemberApi().loginWithAccount(AppTestSupport.DEMO_MOBILE, AppTestSupport.DEMO_PASSWORD, seen.overridingOnError());
        waitFor(() -> !seen.results.isEmpty());
        StubServer.Req login = server.last("member/login");
        // The raw body, decoded as UTF-8, is checked for the single t= field and for the absence
        // of the clear password.
        String body = new String(login.body, StandardCharsets.UTF_8);
        assertTrue(body.startsWith("t="));
        assertFalse("password not sent in clear", body.contains(AppTestSupport.DEMO_PASSWORD));
        // login.params holds the parameters as the server decoded them, so the originals must come
        // back intact.
        assertEquals(AppTestSupport.DEMO_MOBILE, login.params.get("username"));
        assertEquals(AppTestSupport.DEMO_PASSWORD, login.params.get("passwd"));
        // No parameter named encrypt may remain after decoding.
        assertFalse(login.params.containsKey("encrypt"));
        // The sign parameter must equal what StubServer.sign computes over the decoded parameters.
        assertEquals(StubServer.sign(login.params), login.params.get("sign"));
        assertTrue(ResponseParser.isSuccess(seen.results.get(0)));
        // A successful login response also marks the shared user as logged in.
        assertTrue(UserInfo.getUserInfo().isLogin());
    }

    @Test
    public void successFailureEnvelopeAndConnectionErrorEachReachTheCallersCallback() throws Exception {
        Seen seen = new Seen();
        Seen failed = new Seen();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("vercode", "1");
        // A GET to member/update with vercode 1, expected to succeed.
        HttpClient.getWithParams(params, "member/update", seen.overridingOnError());
        params = new ArrayMap<>();
        params.put("mobile", "12");
        // A POST with an invalid mobile number, which the server answers with an error envelope.
        HttpClient.postWithParams(params, "sms/sendcode", failed.overridingOnFailure());
        // Both responses come through onSuccess: an error envelope is still a delivered result,
        // and callers read its code and message.
        waitFor(() -> seen.results.size() == 1 && failed.results.size() == 1);
        assertEquals(1, ResponseParser.parseObject(seen.results.get(0)).optInt("upgrade_status"));
        assertFalse(ResponseParser.isSuccess(failed.results.get(0)));
        assertEquals("20002", ResponseParser.getCode(failed.results.get(0)));
        assertEquals("手机号码不合法", ResponseParser.getMessage(failed.results.get(0)));

        int closedPort;
        // Binding port 0 picks a free port. The socket closes when the try block ends, so
        // connecting to that port is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        HttpClient.get("http://127.0.0.1:" + closedPort + "/member/update", seen.overridingOnError());
        HttpClient.get("http://127.0.0.1:" + closedPort + "/member/update", seen.overridingOnFailure());
        // Both callback styles must receive the connection error, one error each.
        waitFor(() -> seen.errors.size() == 2);
        // The refused connections add nothing to results, so the count stays at the single
        // success.
        assertEquals(1, seen.results.size());
        for (Throwable error : seen.errors) {
            // Both connection errors are described with a 504 code prefix.
            assertTrue(ErrorMessages.describe(error), ErrorMessages.describe(error).startsWith("(code = 504)"));
        }
    }

    @Test
    public void anExpiredTokenLogsTheUserOutAndReLoginOpensTheLoginScreen() {
        AppTestSupport.loginDemo();
        // A resumed plain Activity is in place for the expired-login dialog to show over.
        Robolectric.buildActivity(Activity.class).setup();
        // Expiring the current token makes the next authenticated call return LOGIN_EXPIRED.
        server.state.expireToken(UserInfo.getUserInfo().getToken());
        Seen seen = new Seen();
        new MemberApi().loadBalance(seen.overridingOnError());
        waitFor(() -> !seen.results.isEmpty());
        // The expired code still arrives through onSuccess, after the client has handled it.
        assertEquals(StubServer.LOGIN_EXPIRED, ResponseParser.getCode(seen.results.get(0)));
        assertFalse(UserInfo.getUserInfo().isLogin());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText also matches partial text, so the check only needs one hit.
        dialog.getWindow().getDecorView().findViewsWithText(found, "登录已过期，请重新登录", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(found.isEmpty());
        // Confirming in the dialog must open the login screen.
        MainTabActivityTest.click(dialog, "重新登录");
        assertEquals(LoginWithWeChatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
