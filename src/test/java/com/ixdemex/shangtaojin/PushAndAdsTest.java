package com.ixdemex.shangtaojin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.kefu.KeFuActivity;
import com.ixdemex.shangtaojin.mine.login.LoginWithWeChatActivity;
import com.ixdemex.shangtaojin.mine.myreward.entity.RewardInfo;
import com.ixdemex.shangtaojin.taskhall.TaskListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

import static com.ixdemex.shangtaojin.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 and 7 of issue 7: an opened push notification, and the offer-wall ads. */
@RunWith(RobolectricTestRunner.class)
public class PushAndAdsTest {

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

    @Test
    public void anOpenedNotificationOpensTheMainScreenWhichRoutesItsJumpUrl() {
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.NOTIFICATION_ID", 7)
                .putExtra("cn.jpush.android.EXTRA", "{\"jumpUrl\":\"stj://app/kefu\"}"));
        ShadowLooper.idleMainLooper();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("stj://app/kefu", main.getDataString());
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
        assertEquals(KeFuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adsGoIntoTheirTabsListAtTheirPositionAndOpenTheAdSdkOnlyAfterTheLoginCheck() {
        AppTestSupport.loginDemo();
        MainTabActivity.start(app, 0);
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView[] lists = new RecyclerView[2];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof TaskListFragment && f.getView() != null) {
                    RecyclerView list = f.getView().findViewById(R.id.recycler_view);
                    if (list.getAdapter() != null && list.getAdapter().getItemCount() > 3) {
                        lists[f.getUserVisibleHint() ? 0 : 1] = list;
                    }
                }
            }
            return lists[0] != null && lists[1] != null;
        });
        RecyclerView defaultList = lists[0];
        assertEquals(RewardInfo.ITEM_TYPE_QUICK_ENTER, defaultList.getAdapter().getItemViewType(2));
        for (int i = 0; i < lists[1].getAdapter().getItemCount(); i++) {
            assertNotEquals("no ad in another tab's list", RewardInfo.ITEM_TYPE_QUICK_ENTER, lists[1].getAdapter().getItemViewType(i));
        }
        RecyclerView.ViewHolder ad = defaultList.findViewHolderForAdapterPosition(2);
        assertEquals("试玩赚钱", ((TextView) ad.itemView.findViewById(R.id.title_tv)).getText().toString());

        ad.itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowLog.getLogsForTag("XWUtils").stream().anyMatch(l -> l.msg.contains("10001")));

        ShadowLog.clear();
        UserInfo.getUserInfo().loginOut();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SchemeRouter.handleUrl(host, "stj://app/thirdsdk?adtype=xianwan");
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowLog.getLogsForTag("XWUtils").isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(LoginWithWeChatActivity.class.getName(), clickText(dialog, "是", host).getComponent().getClassName());
    }

    /** Clicks the dialog's view showing text and returns the activity that host then started. */
    private static Intent clickText(Dialog dialog, String text, Activity host) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View view : found) {
            if (((TextView) view).getText().toString().equals(text)) {
                view.performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void testAdScreenListsTheAdsOfItsAdAddress() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SchemeRouter.handleUrl(host, "stj://app/testad");
        TestAdActivity screen = Robolectric.buildActivity(TestAdActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TextView total = screen.findViewById(R.id.total_tv);
        waitFor(() -> total.getText().toString().startsWith("总共"));
        assertEquals("总共：2", total.getText().toString());
        assertEquals("100", server.last("ad/adapp/getapp2").params.get("count"));
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("试玩小游戏领奖励", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title_tv)).getText().toString());
    }
}
