/*
 * Prepares each test's starting state. server blocks non-loopback traffic, clears static app state
 * that survives between tests, and starts and reseeds StubServer. loginDemo logs in through
 * MemberApi, and waitFor drives the Robolectric main looper until an asynchronous result shows up.
 */
package com.ixdemex.shangtaojin;

import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.mine.api.MemberApi;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.login.LoginWithWeChatActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared by the job tests: the backend stand-in on loopback and waiting for the app's requests. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Starts the stand-in once (it points the app's server setting at itself), reseeds its state, returns it. The
     * app's user, the router's parked intent and URL, the login screen's open flag and the default EventBus (with
     * the subscribers of earlier tests' activities) are static slots that outlive a test's Application, so they are
     * cleared here too.
     */
    public static StubServer server() {
        loopbackOnly();
        try {
            // Nulling the static defaultInstance makes the next EventBus.getDefault build a fresh
            // bus with no subscribers left from earlier tests.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Each of these slots is static, so without resetting them one test's login or pending
        // route would carry into the next.
        UserInfo.getUserInfo().loginOut();
        SchemeRouter.setPendingIntent(null);
        SchemeRouter.setPendingUrl(null);
        LoginWithWeChatActivity.isOpen = false;
        StubServer server = StubServer.start();
        server.state.reset();
        return server;
    }

    /** Keeps the app and its SDKs off the network: anything but loopback goes to a closed local port. */
    private static void loopbackOnly() {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                boolean local = "127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost());
                // The proxy is a dead end: connections to it fail, so outside requests error out
                // instead of reaching the network.
                return Collections.singletonList(local ? Proxy.NO_PROXY : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /** Logs the seeded user in through the app's own login call, as the phone-and-password screen does. */
    public static void loginDemo() {
        // No callback is passed, so the login is detected by polling UserInfo.
        new MemberApi().loginWithAccount(DEMO_MOBILE, DEMO_PASSWORD, null);
        waitFor(() -> UserInfo.getUserInfo().isLogin());
    }

    public static final String DEMO_MOBILE = "13800000001";
    public static final String DEMO_PASSWORD = "123456";

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        if (!waitFor(condition, 10000)) {
            throw new AssertionError("timed out waiting");
        }
    }

    /** Idles the main looper until the condition holds or the time is up; tells which. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // Each pass tests the condition, gives up past the deadline, runs due main-looper tasks,
        // then sleeps 20ms so background threads can deliver.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle flushes tasks queued alongside the result. Even when the condition already
        // holds on entry, this single idle runs before returning true.
        ShadowLooper.idleMainLooper();
        return true;
    }
}
