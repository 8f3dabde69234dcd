package com.ixdemex.shangtaojin;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.ixdemex.shangtaojin.common.http.RequestHeaders;
import com.ixdemex.shangtaojin.common.utils.ConfigPrefs;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.utils.update.UpdateDialog;
import com.ixdemex.shangtaojin.home.HomeTabFragment2;
import com.ixdemex.shangtaojin.mine.MineFragment;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.kefu.KeFuActivity;
import com.ixdemex.shangtaojin.mine.login.LoginWithWeChatActivity;
import com.ixdemex.shangtaojin.mine.setting.SettingActivity;
import com.ixdemex.shangtaojin.shitu.ShiTuFragment;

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

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static com.ixdemex.shangtaojin.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2 of issue 7: the start-up after permissions and the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        UserInfo.getUserInfo().loginOut();
        LoginWithWeChatActivity.isOpen = false;
        SchemeRouter.setPendingUrl(null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The intent that MainTabActivity.start (or startWithUri, for a non-null uri) sends. */
    private Intent mainIntent(int position, String uri) {
        if (uri == null) {
            MainTabActivity.start(app, position);
        } else {
            MainTabActivity.startWithUri(app, uri);
        }
        return shadowOf(app).getNextStartedActivity();
    }

    private static Fragment shown(MainTabActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fl_change && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void startUpAfterPermissionsSendsDeviceInfoRefreshesTheUserAndOffersTheUpdate() {
        AppTestSupport.loginDemo();
        server.state.user("10001").addProperty("nickname", "新昵称");
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class, mainIntent(0, null)).setup();

        waitFor(() -> server.last("member/basic") != null && "新昵称".equals(UserInfo.getUserInfo().getNickname()));
        StubServer.Req basic = server.last("member/basic");
        assertEquals("com.ixdemex.shangtaojin", basic.headInfo.get("pName"));
        assertEquals("1.01", basic.headInfo.get("versionName"));
        assertEquals("com.ixdemex.shangtaojin", basic.params.get("pName"));
        assertTrue(UserInfo.getUserInfo().isLogin());
        assertTrue("location asked", RequestHeaders.getHeaders().containsKey("latitude"));
        assertFalse(ConfigPrefs.getBoolean2("is_first_launch", true));

        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertEquals("1", server.last("member/update").params.get("vercode"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tabsNeedLoginForFriendsFollowThePositionAndBackTwiceLeaves() {
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class, mainIntent(0, null)).setup();
        MainTabActivity activity = controller.get();
        CommonTabLayout tabs = activity.findViewById(R.id.tl_3);
        assertEquals(3, tabs.getChildCount());
        String[] titles = {"淘金", "好友", "我的"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        assertTrue(shown(activity) instanceof HomeTabFragment2);

        tabs.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(LoginWithWeChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown(activity) instanceof HomeTabFragment2);

        AppTestSupport.loginDemo();
        tabs.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof ShiTuFragment);

        controller.newIntent(mainIntent(2, null));
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof MineFragment);

        activity.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void intentDataIsRoutedOnStartAndOnNewIntent() {
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class, mainIntent(0, "stj://app/kefu")).setup();
        MainTabActivity activity = controller.get();
        assertEquals(KeFuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        controller.newIntent(mainIntent(0, "stj://app/setting"));
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingHomeAgainWithinASecondScrollsItsListsToTheTop() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, mainIntent(0, null)).setup().get();
        HomeTabFragment2 home = (HomeTabFragment2) shown(activity);
        waitFor(() -> list(home.getView()) != null && list(home.getView()).getAdapter().getItemCount() > 3);
        RecyclerView list = list(home.getView());
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
        assertTrue("list scrolled down", list.canScrollVertically(-1));

        CommonTabLayout tabs = activity.findViewById(R.id.tl_3);
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse("list back at the top", list.canScrollVertically(-1));
    }

    /** The first task list (a RecyclerView holding rows) under view. */
    static RecyclerView list(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null && view.getId() == R.id.recycler_view) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
