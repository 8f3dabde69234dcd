/*
 * Drives the VIP screen with Robolectric against the stub server, starting each test with the demo
 * account logged in. open() starts the screen and waits until member data and the first pager
 * page's rows have loaded; each test then taps views and checks both the layout and what the
 * server recorded. pageRows and find walk the view tree to reach the privilege list and the tab
 * titles. The last test swaps in a failing vip-list handler and re-registers MoneyRoutes in
 * finally, so later tests get the money handlers back.
 */
package com.ixdemex.shangtaojin;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixdemex.shangtaojin.common.utils.pay.PayActivity;
import com.ixdemex.shangtaojin.common.utils.pay.PayInfo;
import com.ixdemex.shangtaojin.common.view.dialog.TwoButtonDialog;
import com.ixdemex.shangtaojin.mine.vip.VipTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MoneyRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.ixdemex.shangtaojin.MineScreensTest.started;
import static com.ixdemex.shangtaojin.MineScreensTest.text;
import static org.robolectric.Shadows.shadowOf;

/** J18: VIP (VipTabActivity): privileges, buying and cancelling. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    /**
     * Kept so tests can edit the server's state tables before opening the screen and read its
     * request log afterwards.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        AppTestSupport.loginDemo();
    }

    private static VipTabActivity open() {
        VipTabActivity.start(RuntimeEnvironment.getApplication());
        VipTabActivity vip = started(VipTabActivity.class);
        // The pay label ends with 会员 only after member data arrives, and the rows need the pager's
        // first page; pageRows is checked for null before its child count because the pager has no
        // page until its adapter fills it.
        AppTestSupport.waitFor(() -> text(vip, R.id.pay_right_now_tv).endsWith("会员") && pageRows(vip) != null
                && pageRows(vip).getChildCount() > 0);
        return vip;
    }

    private static RecyclerView pageRows(VipTabActivity vip) {
        ViewPager pager = vip.findViewById(R.id.view_pager);
        // Returns null rather than throwing while the pager is still empty, and only looks at page
        // 0, the privilege tab.
        return pager.getChildCount() == 0 ? null : pager.getChildAt(0).findViewById(R.id.recycler_view);
    }

    /**
     * Depth-first search for a view with both this id and this exact text, returning the first
     * match in child order or null. Any view carrying the id is cast to TextView.
     */
    private static TextView find(View root, int id, String text) {
        if (root.getId() == id && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        // The instanceof test runs on every pass, so a leaf view ends the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void nonMemberSeesPrivilegesAndBuyingOpensPayment() {
        VipTabActivity vip = open();
        assertEquals("演示用户", text(vip, R.id.nickname_tv));
        assertEquals("开通会员", text(vip, R.id.pay_right_now_tv));
        assertEquals("￥99.0", text(vip, R.id.total_amount_tv));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.pay_tv).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.already_open_vip_tv).getVisibility());
        assertNotNull(find(vip.findViewById(R.id.magic_indicator), R.id.title_tv, "会员特权"));
        RecyclerView rows = pageRows(vip);
        // Two privilege rows; for a non-member they are greyed with #D9D9D9, unlike the member
        // case below.
        assertEquals(2, rows.getAdapter().getItemCount());
        TextView first = rows.getChildAt(0).findViewById(R.id.title_tv);
        assertEquals("发布任务优先审核", first.getText().toString());
        assertEquals(Color.parseColor("#D9D9D9"), first.getCurrentTextColor());

        vip.findViewById(R.id.pay_right_now_tv).performClick();
        // Buying finishes the VIP screen, so waiting for isFinishing ensures the order request and
        // the PayActivity launch have both happened before the checks.
        AppTestSupport.waitFor(vip::isFinishing);
        assertEquals("1", server.last("member/getviporder").param("productId"));
        Intent pay = shadowOf(vip).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(3, pay.getIntExtra("fromType", -1));
        PayInfo info = (PayInfo) pay.getSerializableExtra("payInfo");
        // The order number in PayInfo is what links the pay intent to the stored order. The server
        // keeps the amount as 99.00, while PayInfo carries 99.0.
        JsonObject order = server.state.find("orders", "orderNum", info.getOrderNo());
        assertEquals("vip", order.get("kind").getAsString());
        assertEquals("99.00", order.get("amount").getAsString());
        assertEquals("99.0", info.getPayAmount());
        assertEquals("购买VIP", info.getProductName());
        assertEquals("保证金", info.getDescription());
    }

    @Test
    public void cancellingRefundsTheDepositAndShowsTheNonMemberState() {
        // User 10001 becomes a member with a 99.00 deposit before the screen opens, so the first
        // load already shows the member state.
        JsonObject user = server.state.user("10001");
        user.addProperty("isvip", 1);
        user.addProperty("vipDeposit", "99.00");
        VipTabActivity vip = open();
        assertEquals("取消会员", text(vip, R.id.pay_right_now_tv));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.already_open_vip_tv).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.total_amount_tv).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.pay_tv).getVisibility());
        TextView first = pageRows(vip).getChildAt(0).findViewById(R.id.title_tv);
        assertTrue(first.getCurrentTextColor() != Color.parseColor("#D9D9D9"));

        vip.findViewById(R.id.pay_right_now_tv).performClick();
        // Cancelling asks first; only the dialog's ok button sends the request.
        TwoButtonDialog dialog = (TwoButtonDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok_tv).performClick();
        AppTestSupport.waitFor(() -> text(vip, R.id.pay_right_now_tv).equals("开通会员"));
        assertEquals("会员已取消，保证金已退还到余额", ShadowToast.getTextOfLatestToast());
        // 199.00 is the starting balance of 100.00 plus the refunded 99.00 deposit.
        assertEquals("199.00", user.get("balance").getAsString());
        assertEquals(0, user.get("isvip").getAsInt());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.pay_tv).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.already_open_vip_tv).getVisibility());
    }

    @Test
    public void payingWithoutLoadedVipDataDoesNothing() {
        // Every vip-list request now fails, so the screen never receives VIP data to pay for.
        server.on("member/userviplist", req -> StubServer.fail("50009", "加载失败"));
        // Requests before this mark are skipped below, so only traffic from this test counts.
        int mark = server.requests().size();
        try {
            VipTabActivity.start(RuntimeEnvironment.getApplication());
            VipTabActivity vip = started(VipTabActivity.class);
            AppTestSupport.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
            vip.findViewById(R.id.pay_tv).performClick();
            assertTrue(server.requests().stream().skip(mark).noneMatch(r -> r.path.equals("member/getviporder")));
        } finally {
            // Runs even when an assertion fails, so the failing handler does not leak into other
            // tests.
            MoneyRoutes.register(server);
        }
    }
}
