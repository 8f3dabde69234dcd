package com.ixdemex.shangtaojin;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.utils.pay.PaySuccessActivity;
import com.ixdemex.shangtaojin.mine.order.OrderTabActivity;
import com.ixdemex.shangtaojin.mine.publish.entity.PayResultInfo;
import com.ixdemex.shangtaojin.mine.recharge.RechargeActivity;
import com.ixdemex.shangtaojin.mine.withdraw.BindWeChatRealNameActivity;
import com.ixdemex.shangtaojin.mine.withdraw.WithdrawActivity;
import com.ixdemex.shangtaojin.mine.withdraw.WithdrawAlipayActivity;
import com.ixdemex.shangtaojin.mine.withdraw.WithdrawWechatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

import static com.ixdemex.shangtaojin.PublishTaskTest.click;
import static com.ixdemex.shangtaojin.PublishTaskTest.next;
import static com.ixdemex.shangtaojin.PublishTaskTest.nextFromApp;
import static com.ixdemex.shangtaojin.PublishTaskTest.open;
import static com.ixdemex.shangtaojin.PublishTaskTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs: recharge, choose a withdraw channel, withdraw to Alipay, withdraw to WeChat with its real name. */
@RunWith(RobolectricTestRunner.class)
public class RechargeWithdrawTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        AppTestSupport.loginDemo();
        PayTest.loopbackOnly(true);
    }

    @After
    public void tearDown() {
        PayTest.loopbackOnly(false);
    }

    private JsonObject user() {
        return server.state.user("10001");
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rechargeThroughThePaymentSdksEndsUnpaid() {
        SchemeRouter.handleUrl(RuntimeEnvironment.getApplication(), "stj://app/recharge");
        RechargeActivity recharge = open(RechargeActivity.class, nextFromApp());
        AppTestSupport.waitFor(() -> server.last("member/exchange") != null);
        assertEquals("1", server.last("member/exchange").param("types"));
        assertEquals("100.00", text(recharge, R.id.balance_tv));
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.alipay_layout).getVisibility());
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.wechat_layout).getVisibility());
        View submit = recharge.findViewById(R.id.recharge_tv);
        click(submit);
        assertEquals("请选择支付方式", toast());
        click(recharge.findViewById(R.id.alipay_layout));
        click(submit);
        assertEquals("请输入充值金额", toast());
        ((EditText) recharge.findViewById(R.id.input_money_et)).setText("50");
        ShadowToast.reset();
        click(submit);
        AppTestSupport.waitFor(() -> !TextUtils.isEmpty(toast()));
        StubServer.Req req = server.last("order/payment");
        assertEquals("prepaid", req.param("payChannel"));
        assertEquals("alipay", req.param("payType"));
        assertEquals("50", req.param("cashFee"));
        click(recharge.findViewById(R.id.wechat_layout));
        click(submit);
        AppTestSupport.waitFor(() -> "无法打开微信，支付未完成".equals(toast()));
        assertEquals("wechat", server.last("order/payment").param("payType"));
        assertEquals(2, server.state.findAll("orders", "kind", "prepaid").size());
        server.state.findAll("orders", "kind", "prepaid").forEach(o -> assertEquals("0", State.str(o, "status")));
        assertEquals("100.00", State.str(user(), "balance"));
        assertFalse(recharge.isFinishing());
    }

    @Test
    public void withdrawChannelsListTheServersChannels() {
        SchemeRouter.handleUrl(RuntimeEnvironment.getApplication(), "stj://app/withdraw");
        WithdrawActivity withdraw = open(WithdrawActivity.class, nextFromApp());
        ListView list = withdraw.findViewById(R.id.my_list_view);
        AppTestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals("2", server.last("member/exchange").param("types"));
        assertEquals("￥100.00", text(withdraw, R.id.balance_tv));
        assertEquals(2, list.getAdapter().getCount());
        View alipayRow = list.getAdapter().getView(0, null, list);
        assertEquals("支付宝提现", ((TextView) alipayRow.findViewById(R.id.name_tv)).getText().toString());
        click(alipayRow);
        assertEquals(WithdrawAlipayActivity.class.getName(), nextFromApp().getComponent().getClassName());
        click(list.getAdapter().getView(1, null, list));
        assertEquals(WithdrawWechatActivity.class.getName(), nextFromApp().getComponent().getClassName());
        click(withdraw.findViewById(R.id.right_tv));
        Intent records = next(withdraw);
        assertEquals(OrderTabActivity.class.getName(), records.getComponent().getClassName());
        assertEquals(4, records.getIntExtra("tabPosition", -1));
    }

    @Test
    public void withdrawToAlipayAsksAUserWithoutAPhoneToBindOne() {
        user().addProperty("mobile", "");
        String token = server.state.tokens.entrySet().stream().filter(e -> e.getValue().equals("10001")).findFirst().get().getKey();
        PayTest.call(cb -> new com.ixdemex.shangtaojin.mine.api.MemberApi().fetchUserDetails(token, cb));
        WithdrawAlipayActivity.start(RuntimeEnvironment.getApplication());
        WithdrawAlipayActivity withdraw = open(WithdrawAlipayActivity.class, nextFromApp());
        assertEquals("提现前请先绑定手机号", ((TextView) PublishTaskTest.dialogView(R.id.message_tv)).getText().toString());
        click(PublishTaskTest.dialogView(R.id.ok_tv));
        Intent bind = next(withdraw);
        assertEquals(com.ixdemex.shangtaojin.mine.myprofile.BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        assertFalse(withdraw.isFinishing());
        withdraw = open(WithdrawAlipayActivity.class, new Intent(RuntimeEnvironment.getApplication(), WithdrawAlipayActivity.class));
        click(PublishTaskTest.dialogView(R.id.cancel_tv));
        assertTrue(withdraw.isFinishing());
    }

    @Test
    public void withdrawToAlipay() {
        WithdrawAlipayActivity.start(RuntimeEnvironment.getApplication());
        WithdrawAlipayActivity withdraw = open(WithdrawAlipayActivity.class, nextFromApp());
        AppTestSupport.waitFor(() -> server.last("member/drawaccount") != null && text(withdraw, R.id.withdraw_rule_tv).length() > 0);
        assertEquals("alipay", server.last("member/drawaccount").param("types"));
        assertEquals("每日首笔2元内免手续费\n1个工作日内到账", text(withdraw, R.id.withdraw_rule_tv));
        EditText money = withdraw.findViewById(R.id.input_money_et);
        money.setText("10");
        assertEquals("实际到账：￥9.92", text(withdraw, R.id.real_money_tv));
        money.setText("150");
        assertEquals("实际到账：￥149.26", text(withdraw, R.id.real_money_tv));
        // too little balance: the stand-in's message
        click(withdraw.findViewById(R.id.withdraw_tv));
        AppTestSupport.waitFor(() -> "余额不足，当前余额100.00元".equals(toast()));
        // the Alipay authorisation through the SDK
        ShadowToast.reset();
        click(withdraw.findViewById(R.id.exchange_bind_tv));
        AppTestSupport.waitFor(() -> server.last("member/aliauth") != null);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        AppTestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0, 8000);
        assertEquals("系统繁忙，请稍后再试", toast());
        assertTrue(server.last("member/alishareinfo") == null);
        assertEquals("", State.str(user(), "alipayOpenId"));
        click(withdraw.findViewById(R.id.all_withdraw_tv));
        assertEquals("100.00", money.getText().toString());
        money.setText("10");
        click(withdraw.findViewById(R.id.withdraw_tv));
        AppTestSupport.waitFor(withdraw::isFinishing);
        assertEquals("alipay", server.last("member/extract").param("drawType"));
        assertEquals("90.00", State.str(user(), "balance"));
        Intent result = next(withdraw);
        assertEquals(PaySuccessActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(3, result.getIntExtra("fromSource", -1));
        assertEquals("10.00", ((PayResultInfo) result.getSerializableExtra("payResultInfo")).payAmount);
    }

    @Test
    public void withdrawToWechatAfterBindingTheRealName() {
        WithdrawWechatActivity.start(RuntimeEnvironment.getApplication());
        WithdrawWechatActivity first = open(WithdrawWechatActivity.class, nextFromApp());
        AppTestSupport.waitFor(first::isFinishing);
        assertEquals("wechat", server.last("member/drawaccount").param("types"));
        BindWeChatRealNameActivity bind = open(BindWeChatRealNameActivity.class, next(first));
        assertEquals("微信实名设置", text(bind, R.id.title_tv));
        assertEquals("演示用户", text(bind, R.id.nickname_tv));
        View commit = bind.findViewById(R.id.commit_tv);
        click(commit);
        assertEquals("请输入微信实名认证姓名", toast());
        EditText name = bind.findViewById(R.id.input_real_name_et);
        name.setText("  ");
        click(commit);
        AppTestSupport.waitFor(() -> "请输入实名认证姓名".equals(toast()));
        name.setText("张三");
        click(commit);
        AppTestSupport.waitFor(bind::isFinishing);
        assertEquals("微信实名设置成功", toast());
        assertEquals("张三", State.str(user(), "wechatPayee"));

        WithdrawWechatActivity.start(RuntimeEnvironment.getApplication());
        WithdrawWechatActivity withdraw = open(WithdrawWechatActivity.class, nextFromApp());
        AppTestSupport.waitFor(() -> text(withdraw, R.id.name_tv).equals("张三"));
        assertEquals("演示用户", text(withdraw, R.id.account_tv));
        assertEquals("提现到微信零钱\n1个工作日内到账", text(withdraw, R.id.withdraw_rule_tv));
        EditText money = withdraw.findViewById(R.id.input_money_et);
        money.setText("200");
        click(withdraw.findViewById(R.id.withdraw_tv));
        AppTestSupport.waitFor(() -> "余额不足，当前余额100.00元".equals(toast()));
        money.setText("10");
        assertEquals("实际到账：￥9.90", text(withdraw, R.id.real_money_tv));
        click(withdraw.findViewById(R.id.exchange_bind_tv));
        assertEquals(BindWeChatRealNameActivity.class.getName(), nextFromApp().getComponent().getClassName());
        click(withdraw.findViewById(R.id.withdraw_tv));
        AppTestSupport.waitFor(withdraw::isFinishing);
        assertEquals("wechat", server.last("member/extract").param("drawType"));
        assertEquals("90.00", State.str(user(), "balance"));
        Intent result = next(withdraw);
        assertEquals(3, result.getIntExtra("fromSource", -1));
        assertEquals("wechat", ((PayResultInfo) result.getSerializableExtra("payResultInfo")).payType);
    }
}
