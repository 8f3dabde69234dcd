/*
 * Robolectric tests of PayActivity and PaySuccessActivity against a StubServer. A mission is saved
 * through MissionApi and kept in PublishManager, and the payment screen is opened with one of the
 * static start methods: for an order, for a reward with a source code, or for a PayInfo. The test
 * then picks channels and checks the payment request the server received along with its stored
 * balances, orders and missions. It also checks the intent each screen leads to. Login happens in
 * setUp and every open screen is closed in tearDown through helpers imported from PublishTaskTest.
 */
package com.ixdemex.shangtaojin;

import android.content.Intent;
import android.view.*;
import android.widget.*;
import com.google.gson.*;
import com.ixdemex.shangtaojin.common.api.OrderApi;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.utils.pay.*;
import com.ixdemex.shangtaojin.mine.myreward.MyRewardDetailActivity;
import com.ixdemex.shangtaojin.mine.myreward.entity.RewardInfo;
import com.ixdemex.shangtaojin.mine.publish.*;
import com.ixdemex.shangtaojin.mine.publish.api.MissionApi;
import com.ixdemex.shangtaojin.mine.publish.entity.*;
import com.ixdemex.shangtaojin.mine.vip.VipTabActivity;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.io.*;
import java.net.*;
import java.util.*;
import stubserver.State;
import stubserver.StubServer;

import static com.ixdemex.shangtaojin.PublishTaskTest.*;
import static org.junit.Assert.*;

/** Jobs: pay an order (PayActivity) from publishing, adding places, a bounty and VIP; the payment result screen. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * The toast shown when the WeChat client cannot be opened; the tests use it to wait for the
     * WeChat attempt to end.
     */
    private static final String NO_WECHAT = "无法打开微信，支付未完成";
    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        login();
    }

    @After
    public void tearDown() {
        // Closes every screen opened during the test, so none is carried into the next test.
        closeAll();
    }

    /** Saves a new mission as publishing step 2 does, and opens its payment the same way. */
    private PayActivity publishAndOpenPayment(String title, int places, double price) throws Exception {
        // The amount is places times price with two decimals, for example 20 × 0.55 = "11.00";
        // Locale.US keeps the decimal separator a dot.
        RewardInfo reward = new Gson().fromJson("{categoryId:'1',questTitle:'" + title + "',places:'" + places + "',remainPlaces:'"
                + places + "',price:" + price + ",amount:'" + String.format(java.util.Locale.US, "%.2f", places * price)
                + "',isAuto:1,dueTime:'数量完成后自动下线',stepInfoList:[{stepDescription:'下载并注册',taskImgInfoList:[]}],"
                + "sampleList:[{imgUrl:'user_task_img/s.png'}]}", RewardInfo.class);
        // The response data of saveMission carries the new missionId and the orderNum that the
        // payment needs.
        JSONObject data = ResponseParser.getDataJson(call(cb -> new MissionApi().saveMission(reward, cb)));
        reward.setMissionId(data.getString("missionId"));
        // The payment screen reads the mission from this shared PublishManager instance, so it
        // must be set before the screen opens.
        PublishManager.getInstance().setRewardInfo(reward);
        PayActivity.startForOrder(RuntimeEnvironment.getApplication(), data.getString("orderNum"), data.getString("missionId"));
        return openPay(nextFromApp());
    }

    /** Opens the payment screen and waits for its channels. */
    private static PayActivity openPay(Intent intent) {
        PayActivity pay = open(PayActivity.class, intent);
        // The WeChat row becomes visible once the payment channels have loaded, which means the
        // screen is ready to tap.
        AppTestSupport.waitFor(() -> pay.findViewById(R.id.wechat_layout).getVisibility() == View.VISIBLE);
        return pay;
    }

    /** The mission as the publisher's detail screen loads it; its 立即支付 and 增加数量 pass it on. */
    private static RewardInfo detail(String missionId) {
        return PublishManager.getInstance().parseRewardInfo(call(cb -> new MissionApi().loadMissionDetail(missionId, cb)));
    }

    private JsonObject user() {
        return server.state.user("10001");
    }

    private static boolean checked(PayActivity pay, int id) {
        return ((CheckBox) pay.findViewById(id)).isChecked();
    }

    @Test
    public void payingFromPublishingThenAddingPlacesByBalance() throws Exception {
        PayActivity pay = publishAndOpenPayment("下载试玩新游戏", 20, 0.55);
        JsonObject task = server.state.find("tasks", "questTitle", "下载试玩新游戏");
        // The title and the total are checked together: 20 places at 0.55 make 11.00.
        assertEquals("订单支付￥11.00", text(pay, R.id.title_tv) + text(pay, R.id.total_amount_tv));
        // The balance is shown only after the profile call member/certaindetails returns.
        AppTestSupport.waitFor(() -> server.last("member/certaindetails") != null);
        assertEquals("￥100.00", text(pay, R.id.balance_tv));
        // The balance of 100.00 covers 11.00, so Alipay is not preselected.
        assertFalse(checked(pay, R.id.alipay_checkbox));
        tap(pay, R.id.balance_layout);
        tap(pay, R.id.pay_tv);
        AppTestSupport.waitFor(pay::isFinishing);
        StubServer.Req req = server.last("order/payment");
        assertEquals("balance/payQuest", req.param("payType") + "/" + req.param("payChannel"));
        // Paying by balance takes 100.00 − 11.00 = 89.00 and moves the mission to APPROVE.
        assertEquals("89.00/APPROVE", State.str(user(), "balance") + "/" + State.str(task, "stateKey"));
        Intent result = next(pay);
        assertEquals(PaySuccessActivity.class.getName(), result.getComponent().getClassName());
        // Source 0 marks a result that came from publishing.
        assertEquals(0, result.getIntExtra("fromSource", -1));
        PayResultInfo info = (PayResultInfo) result.getSerializableExtra("payResultInfo");
        assertEquals(State.str(task, "missionId") + "/11.00/" + req.param("orderNum"), info.taskId + "/" + info.payAmount + "/" + info.orderId);

        // 增加数量 on the detail screen
        PayActivity.startForReward(RuntimeEnvironment.getApplication(), 1, detail(State.str(task, "missionId")));
        PayActivity add = openPay(nextFromApp());
        assertEquals(View.VISIBLE, add.findViewById(R.id.add_num_layout).getVisibility());
        // The quantity starts at 1, so one subtraction leaves 0 and paying is refused with a
        // toast.
        tap(add, R.id.btn_subtract);
        tap(add, R.id.pay_tv);
        assertEquals("数量必须大于零", toast());
        tap(add, R.id.btn_add);
        tap(add, R.id.btn_add);
        // Two taps on add give 2 places at 0.55 each, that is 1.10.
        assertEquals("2￥1.10", text(add, R.id.join_num_et) + text(add, R.id.total_amount_tv));
        tap(add, R.id.balance_layout);
        tap(add, R.id.pay_tv);
        AppTestSupport.waitFor(add::isFinishing);
        // Both place counts grow from 20 to 22, and the balance falls from 89.00 to 87.90.
        assertEquals("22/22/87.90", State.str(task, "places") + "/" + State.str(task, "remainPlaces") + "/" + State.str(user(), "balance"));
        assertEquals(0, next(add).getIntExtra("fromSource", -1));
    }

    @Test
    public void payingABountyOrVipThroughAlipayOrWechatEndsUnpaid() throws Exception {
        // 200 places at 0.6 make a 120.00 order, which is left unpaid by closing the screen.
        publishAndOpenPayment("关注公众号领红包", 200, 0.6).finish();
        String missionId = State.str(server.state.find("tasks", "questTitle", "关注公众号领红包"), "missionId");
        JsonObject order = server.state.find("orders", "missionId", missionId);
        // 立即支付 on the detail screen: more than the balance, so Alipay is preselected
        PayActivity.startForReward(RuntimeEnvironment.getApplication(), 2, detail(missionId));
        PayActivity pay = openPay(nextFromApp());
        assertEquals("￥120.00", text(pay, R.id.total_amount_tv));
        AppTestSupport.waitFor(() -> checked(pay, R.id.alipay_checkbox));
        // Clears earlier toasts, so the wait below matches only the toast this payment produces.
        ShadowToast.reset();
        tap(pay, R.id.pay_tv);
        AppTestSupport.waitFor(() -> toast() != null && !toast().isEmpty()); // the SDK's answer: not paid
        StubServer.Req req = server.last("order/payment");
        // The pay type joins the chosen channel and the balance, for example alipay_balance.
        assertEquals("alipay_balance/" + State.str(order, "orderNum"), req.param("payType") + "/" + req.param("orderNum"));
        tap(pay, R.id.wechat_layout);
        // Choosing WeChat clears the Alipay choice; only one channel can be checked at a time.
        assertFalse(checked(pay, R.id.alipay_checkbox));
        tap(pay, R.id.pay_tv);
        AppTestSupport.waitFor(() -> NO_WECHAT.equals(toast()));
        assertEquals("wechat_balance", server.last("order/payment").param("payType"));
        // Neither attempt paid anything: the order stays at status 0 and the balance stays at
        // 100.00.
        assertEquals("0/100.00", State.str(order, "status") + "/" + State.str(user(), "balance"));
        assertFalse(pay.isFinishing());
        // every channel unchecked again: nothing is paid through the last one
        StubServer.Req lastPayment = server.last("order/payment");
        tap(pay, R.id.wechat_layout);
        tap(pay, R.id.pay_tv);
        AppTestSupport.waitFor(() -> "请选择支付方式".equals(toast()));
        // No new payment request was sent, so the last logged request is still the very same
        // object.
        assertSame(lastPayment, server.last("order/payment"));
        // back asks first; 稍后再付 opens the mission
        pay.onBackPressed();
        assertEquals("您的订单尚未支付\n是否取消支付?", ((android.widget.TextView) dialogView(R.id.message_tv)).getText().toString());
        assertFalse(pay.isFinishing());
        click(dialogView(R.id.cancel_tv));
        Intent detail = next(pay);
        // The detail screen gets the mission id as its id extra.
        assertEquals(MyRewardDetailActivity.class.getName() + missionId, detail.getComponent().getClassName() + detail.getStringExtra("id"));
        assertTrue(pay.isFinishing());

        // VIP, as the VIP screen opens it after member/getviporder
        String vipOrder = ResponseParser.getData(call(cb -> new OrderApi().getVipOrder("1", cb))).optString("orderNum");
        PayInfo payInfo = new PayInfo();
        payInfo.setOrderNo(vipOrder);
        payInfo.setProductName("购买VIP");
        payInfo.setPayAmount("99.0");
        PayActivity.startForPayInfo(RuntimeEnvironment.getApplication(), 3, payInfo);
        PayActivity vip = openPay(nextFromApp());
        assertEquals("购买VIP", text(vip, R.id.task_title_tv));
        tap(vip, R.id.wechat_layout);
        tap(vip, R.id.pay_tv);
        AppTestSupport.waitFor(() -> "payVip".equals(server.last("order/payment").param("payChannel")) && NO_WECHAT.equals(toast()));
        // The VIP order stays unpaid (status 0), and the user does not become VIP (isvip 0).
        assertEquals("0/0", State.str(server.state.find("orders", "orderNum", vipOrder), "status") + "/" + (int) State.num(user(), "isvip"));
        vip.onBackPressed();
        click(dialogView(R.id.cancel_tv));
        assertTrue(vip.isFinishing());
        // Cancelling a VIP payment closes the screen without starting anything else.
        assertNull(next(vip));
    }

    @Test
    public void theResultOfEachSourceShowsItsLabelsAndLeadsOn() {
        // source, payType, title, first label, way, button, where it leads
        String[][] cases = {
                {"0", "balance", "支付成功", "支付单号", "余额", "查看任务详情", MyRewardDetailActivity.class.getName()},
                {"1", "alipay", "充值成功", "充值单号", "支付宝", "去发布任务", PublishClassifyActivity.class.getName()},
                {"2", "wechat_balance", "支付成功", "充值单号", "微信 + 余额", "查看会员特权", VipTabActivity.class.getName()},
                {"3", "alipay", "支付宝提现成功", "提现单号", "支付宝", "去做任务", MainTabActivity.class.getName()},
                {"3", "wechat", "微信提现成功", "提现单号", "微信", "去做任务", MainTabActivity.class.getName()}};
        // Each case starts the result screen with the same order data and only the source and pay
        // type changed.
        for (String[] c : cases) {
            PayResultInfo info = new PayResultInfo();
            info.taskId = "20001";
            info.payType = c[1];
            info.payAmount = "12.50";
            info.orderId = "P123";
            PaySuccessActivity.start(RuntimeEnvironment.getApplication(), info, Integer.parseInt(c[0]));
            PaySuccessActivity result = open(PaySuccessActivity.class, nextFromApp());
            // The six texts are compared joined together; an amount of 12.50 shows as ￥12.50, and
            // a combined pay type such as wechat_balance shows both ways joined by a plus sign.
            assertEquals(c[2] + c[3] + "P123￥12.50" + c[4] + c[5], text(result, R.id.title_tv) + text(result, R.id.order_num_label)
                    + text(result, R.id.order_num_tv) + text(result, R.id.pay_amount_tv2) + text(result, R.id.pay_way_tv)
                    + text(result, R.id.continue_publish_tv));
            result.onBackPressed();
            // Back alone does not close the result screen.
            assertFalse(result.isFinishing());
            // Source 3 leads on through its back button, and the other sources through the
            // continue button.
            tap(result, c[0].equals("3") ? R.id.back_iv : R.id.continue_publish_tv);
            Intent next = next(result);
            assertEquals(c[6], next.getComponent().getClassName());
            assertTrue(result.isFinishing());
            // Only source 0 passes the mission id on to the detail screen; the other targets get
            // no id.
            assertEquals(c[0].equals("0") ? "20001" : null, next.getStringExtra("id"));
        }
    }
}
