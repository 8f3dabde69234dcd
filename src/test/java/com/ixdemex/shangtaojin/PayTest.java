package com.ixdemex.shangtaojin;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixdemex.shangtaojin.common.api.OrderApi;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.pay.PayActivity;
import com.ixdemex.shangtaojin.common.utils.pay.PayInfo;
import com.ixdemex.shangtaojin.common.utils.pay.PaySuccessActivity;
import com.ixdemex.shangtaojin.mine.myreward.MyRewardDetailActivity;
import com.ixdemex.shangtaojin.mine.myreward.entity.RewardInfo;
import com.ixdemex.shangtaojin.mine.publish.PublishManager;
import com.ixdemex.shangtaojin.mine.publish.api.MissionApi;
import com.ixdemex.shangtaojin.mine.publish.entity.PayResultInfo;
import com.ixdemex.shangtaojin.mine.publish.entity.StepInfo;
import com.ixdemex.shangtaojin.mine.publish.entity.TaskImgInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import stubserver.State;
import stubserver.StubServer;

import static com.ixdemex.shangtaojin.PublishTaskTest.click;
import static com.ixdemex.shangtaojin.PublishTaskTest.dialogView;
import static com.ixdemex.shangtaojin.PublishTaskTest.next;
import static com.ixdemex.shangtaojin.PublishTaskTest.nextFromApp;
import static com.ixdemex.shangtaojin.PublishTaskTest.open;
import static com.ixdemex.shangtaojin.PublishTaskTest.toast;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job: pay an order (PayActivity) from publishing, adding places, paying a bounty and VIP. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        AppTestSupport.loginDemo();
        loopbackOnly(true);
    }

    @After
    public void tearDown() {
        loopbackOnly(false);
    }

    private static final ProxySelector SYSTEM_PROXIES = ProxySelector.getDefault();

    /** Keeps the payment SDKs off the network: anything but loopback goes to a closed local port. */
    static void loopbackOnly(boolean on) {
        ProxySelector.setDefault(!on ? SYSTEM_PROXIES : new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                boolean local = "127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost());
                return Collections.singletonList(local ? Proxy.NO_PROXY : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    /** Runs one of the app's API calls and waits for its answer. */
    static String call(Consumer<ResultCallback<String>> request) {
        String[] got = new String[1];
        request.accept(new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                got[0] = result;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                got[0] = "error " + ex;
            }
        });
        AppTestSupport.waitFor(() -> got[0] != null);
        return got[0];
    }

    /** Saves a new mission as publishing step 2 does and opens its payment the same way. */
    private PayActivity publishAndOpenPayment(String title, int places, double price) throws Exception {
        RewardInfo reward = new RewardInfo();
        reward.setCategoryId("1");
        reward.setQuestTitle(title);
        StepInfo step = new StepInfo();
        step.setStepDescription("下载并注册");
        reward.setStepInfoList(new ArrayList<>(java.util.Collections.singletonList(step)));
        TaskImgInfo sample = new TaskImgInfo();
        sample.setImgUrl("user_task_img/s.png");
        reward.setSampleList(new ArrayList<>(java.util.Collections.singletonList(sample)));
        reward.setPlaces(places + "");
        reward.setRemainPlaces(places + "");
        reward.setPrice(price);
        reward.setAmount(String.format(java.util.Locale.US, "%.2f", places * price));
        reward.setIsAuto(1);
        reward.setDueTime("数量完成后自动下线");
        JSONObject data = ResponseParser.getDataJson(call(cb -> new MissionApi().saveMission(reward, cb)));
        reward.setMissionId(data.getString("missionId"));
        PublishManager.getInstance().setRewardInfo(reward);
        PayActivity.startForOrder(RuntimeEnvironment.getApplication(), data.getString("orderNum"), data.getString("missionId"));
        return openPay(nextFromApp());
    }

    private static PayActivity openPay(Intent intent) {
        PayActivity pay = open(PayActivity.class, intent);
        TextView balance = pay.findViewById(R.id.balance_tv);
        AppTestSupport.waitFor(() -> pay.findViewById(R.id.wechat_layout).getVisibility() == View.VISIBLE
                && balance.getText().toString().startsWith("￥"));
        return pay;
    }

    private JsonObject user() {
        return server.state.user("10001");
    }

    @Test
    public void payingFromPublishingByBalanceDebitsItAndOpensTheResult() throws Exception {
        PayActivity pay = publishAndOpenPayment("下载试玩新游戏", 20, 0.55);
        JsonObject task = server.state.find("tasks", "questTitle", "下载试玩新游戏");
        assertEquals("订单支付", ((TextView) pay.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("￥11.00", ((TextView) pay.findViewById(R.id.total_amount_tv)).getText().toString());
        assertEquals("￥100.00", ((TextView) pay.findViewById(R.id.balance_tv)).getText().toString());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.alipay_layout).getVisibility());
        assertFalse(((CheckBox) pay.findViewById(R.id.alipay_checkbox)).isChecked());

        click(pay.findViewById(R.id.balance_layout));
        click(pay.findViewById(R.id.pay_tv));
        AppTestSupport.waitFor(pay::isFinishing);

        StubServer.Req req = server.last("order/payment");
        assertEquals("balance", req.param("payType"));
        assertEquals("payQuest", req.param("payChannel"));
        assertEquals("89.00", State.str(user(), "balance"));
        assertEquals("APPROVE", State.str(task, "stateKey"));
        Intent result = next(pay);
        assertEquals(PaySuccessActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(0, result.getIntExtra("fromSource", -1));
        PayResultInfo info = (PayResultInfo) result.getSerializableExtra("payResultInfo");
        assertEquals(State.str(task, "missionId"), info.taskId);
        assertEquals("11.00", info.payAmount);
        assertEquals(req.param("orderNum"), info.orderId);
    }

    /** The mission as the publisher's detail screen loads it (MissionApi.loadMissionDetail). */
    private static RewardInfo detail(String missionId) {
        return PublishManager.getInstance().parseRewardInfo(call(cb -> new MissionApi().loadMissionDetail(missionId, cb)));
    }

    @Test
    public void addingPlacesPaysForTheCountByBalance() throws Exception {
        PayActivity first = publishAndOpenPayment("下载试玩新游戏", 20, 0.55);
        click(first.findViewById(R.id.balance_layout));
        click(first.findViewById(R.id.pay_tv));
        AppTestSupport.waitFor(first::isFinishing);
        JsonObject task = server.state.find("tasks", "questTitle", "下载试玩新游戏");

        // 增加数量 on the detail screen
        PayActivity.startForReward(RuntimeEnvironment.getApplication(), 1, detail(State.str(task, "missionId")));
        PayActivity pay = openPay(nextFromApp());
        EditText count = pay.findViewById(R.id.join_num_et);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.add_num_layout).getVisibility());
        click(pay.findViewById(R.id.btn_subtract));
        assertEquals("0", count.getText().toString());
        click(pay.findViewById(R.id.pay_tv));
        assertEquals("数量必须大于零", toast());
        click(pay.findViewById(R.id.btn_add));
        click(pay.findViewById(R.id.btn_add));
        assertEquals("2", count.getText().toString());
        assertEquals("￥1.10", ((TextView) pay.findViewById(R.id.total_amount_tv)).getText().toString());
        click(pay.findViewById(R.id.balance_layout));
        click(pay.findViewById(R.id.pay_tv));
        AppTestSupport.waitFor(pay::isFinishing);

        assertEquals("22", State.str(task, "places"));
        assertEquals("22", State.str(task, "remainPlaces"));
        assertEquals("87.90", State.str(user(), "balance"));
        assertEquals(0, next(pay).getIntExtra("fromSource", -1));
    }

    @Test
    public void payingABountyOrVipThroughAlipayOrWechatEndsUnpaid() throws Exception {
        publishAndOpenPayment("关注公众号领红包", 200, 0.6).finish();
        String missionId = State.str(server.state.find("tasks", "questTitle", "关注公众号领红包"), "missionId");
        JsonObject order = server.state.find("orders", "missionId", missionId);
        // 支付赏金 on the detail screen: the order is more than the balance, so Alipay is preselected
        PayActivity.startForReward(RuntimeEnvironment.getApplication(), 2, detail(missionId));
        PayActivity pay = openPay(nextFromApp());
        assertEquals("￥120.00", ((TextView) pay.findViewById(R.id.total_amount_tv)).getText().toString());
        assertTrue(((CheckBox) pay.findViewById(R.id.alipay_checkbox)).isChecked());
        ShadowToast.reset();
        click(pay.findViewById(R.id.pay_tv));
        AppTestSupport.waitFor(() -> !TextUtils.isEmpty(toast()));
        assertEquals("alipay_balance", server.last("order/payment").param("payType"));
        assertEquals(State.str(order, "orderNum"), server.last("order/payment").param("orderNum"));
        click(pay.findViewById(R.id.wechat_layout));
        assertFalse(((CheckBox) pay.findViewById(R.id.alipay_checkbox)).isChecked());
        click(pay.findViewById(R.id.pay_tv));
        AppTestSupport.waitFor(() -> "无法打开微信，支付未完成".equals(toast()));
        assertEquals("wechat_balance", server.last("order/payment").param("payType"));
        assertEquals("0", State.str(order, "status"));
        assertEquals("100.00", State.str(user(), "balance"));
        assertFalse(pay.isFinishing());
        // with every channel unchecked again, nothing is paid through the last one
        StubServer.Req lastPayment = server.last("order/payment");
        click(pay.findViewById(R.id.wechat_layout));
        click(pay.findViewById(R.id.pay_tv));
        AppTestSupport.waitFor(() -> "请选择支付方式".equals(toast()));
        assertTrue(lastPayment == server.last("order/payment"));
        // back asks first; 稍后再付 opens the mission
        pay.onBackPressed();
        assertEquals("您的订单尚未支付\n是否取消支付?", ((TextView) dialogView(R.id.message_tv)).getText().toString());
        assertEquals("继续支付", ((TextView) dialogView(R.id.ok_tv)).getText().toString());
        assertFalse(pay.isFinishing());
        click(dialogView(R.id.cancel_tv));
        Intent detail = next(pay);
        assertEquals(MyRewardDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(missionId, detail.getStringExtra("id"));
        assertTrue(pay.isFinishing());

        // VIP, as the VIP screen opens it after member/getviporder
        String vipOrder = ResponseParser.getData(call(cb -> new OrderApi().getVipOrder("1", cb))).optString("orderNum");
        PayInfo payInfo = new PayInfo();
        payInfo.setOrderNo(vipOrder);
        payInfo.setProductName("购买VIP");
        payInfo.setDescription("保证金");
        payInfo.setPayAmount("99.0");
        PayActivity.startForPayInfo(RuntimeEnvironment.getApplication(), 3, payInfo);
        PayActivity vip = openPay(nextFromApp());
        assertEquals("购买VIP", ((TextView) vip.findViewById(R.id.task_title_tv)).getText().toString());
        click(vip.findViewById(R.id.wechat_layout));
        click(vip.findViewById(R.id.pay_tv));
        AppTestSupport.waitFor(() -> "payVip".equals(server.last("order/payment").param("payChannel")));
        AppTestSupport.waitFor(() -> "无法打开微信，支付未完成".equals(toast()));
        assertEquals("0", State.str(server.state.find("orders", "orderNum", vipOrder), "status"));
        assertEquals(0, (int) State.num(user(), "isvip"));
        vip.onBackPressed();
        click(dialogView(R.id.cancel_tv));
        assertTrue(vip.isFinishing());
        assertEquals(null, next(vip));
    }

    @Test
    public void theResultOfEachSourceShowsItsLabelsAndLeadsOn() {
        // source, payType, title, first label, way, button, where it leads
        String[][] cases = {
                {"0", "balance", "支付成功", "支付单号", "余额", "查看任务详情", MyRewardDetailActivity.class.getName()},
                {"1", "alipay", "充值成功", "充值单号", "支付宝", "去发布任务", "com.ixdemex.shangtaojin.mine.publish.PublishClassifyActivity"},
                {"2", "wechat_balance", "支付成功", "充值单号", "微信 + 余额", "查看会员特权", "com.ixdemex.shangtaojin.mine.vip.VipTabActivity"},
                {"3", "alipay", "支付宝提现成功", "提现单号", "支付宝", "去做任务", MainTabActivity.class.getName()},
                {"3", "wechat", "微信提现成功", "提现单号", "微信", "去做任务", MainTabActivity.class.getName()}};
        for (String[] c : cases) {
            PayResultInfo info = new PayResultInfo();
            info.taskId = "20001";
            info.payType = c[1];
            info.payAmount = "12.50";
            info.payTime = "2024-05-03 10:00:00";
            info.orderId = "P123";
            PaySuccessActivity.start(RuntimeEnvironment.getApplication(), info, Integer.parseInt(c[0]));
            PaySuccessActivity result = open(PaySuccessActivity.class, nextFromApp());
            assertEquals(c[2], ((TextView) result.findViewById(R.id.title_tv)).getText().toString());
            assertEquals(c[3], ((TextView) result.findViewById(R.id.order_num_label)).getText().toString());
            assertEquals("P123", ((TextView) result.findViewById(R.id.order_num_tv)).getText().toString());
            assertEquals("￥12.50", ((TextView) result.findViewById(R.id.pay_amount_tv2)).getText().toString());
            assertEquals(c[4], ((TextView) result.findViewById(R.id.pay_way_tv)).getText().toString());
            TextView button = result.findViewById(R.id.continue_publish_tv);
            assertEquals(c[5], button.getText().toString());
            result.onBackPressed();
            assertFalse(result.isFinishing());
            click(c[0].equals("3") ? result.findViewById(R.id.back_iv) : button);
            Intent next = next(result);
            assertEquals(c[6], next.getComponent().getClassName());
            assertTrue(result.isFinishing());
            if (c[0].equals("0")) {
                assertEquals("20001", next.getStringExtra("id"));
            } else if (c[0].equals("3")) {
                assertEquals(0, next.getIntExtra("position", -1));
            }
        }
    }
}
