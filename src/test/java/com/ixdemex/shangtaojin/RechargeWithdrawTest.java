/*
 * Drives the recharge and withdraw screens through Robolectric against StubServer, with every test
 * logged in as user 10001, whose balance starts at 100.00. Each screen is reached through a
 * SchemeRouter URL or the activity's static start method. It is then opened from the started
 * intent and driven with tap and type. Results are checked through toasts, the request the server
 * last received and the user record in server.state. Recharge attempts must leave unpaid orders
 * and the balance unchanged, while both withdraw channels must end at 90.00 with a
 * PaySuccessActivity. The helpers open, tap, type, text, toast, next, nextFromApp, click, call,
 * dialogView and closeAll come from PublishTaskTest.
 */
package com.ixdemex.shangtaojin;

import android.content.Intent;
import android.view.*;
import android.widget.*;
import com.google.gson.*;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.utils.pay.*;
import com.ixdemex.shangtaojin.common.view.dialog.TwoButtonDialog;
import com.ixdemex.shangtaojin.mine.api.MemberApi;
import com.ixdemex.shangtaojin.mine.myprofile.BindPhoneActivity;
import com.ixdemex.shangtaojin.mine.order.OrderTabActivity;
import com.ixdemex.shangtaojin.mine.publish.entity.*;
import com.ixdemex.shangtaojin.mine.recharge.RechargeActivity;
import com.ixdemex.shangtaojin.mine.withdraw.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.util.concurrent.TimeUnit;
import stubserver.State;
import stubserver.StubServer;

import static com.ixdemex.shangtaojin.PublishTaskTest.*;
import static org.junit.Assert.*;

/** Jobs: recharge, choose a withdraw channel, withdraw to Alipay, withdraw to WeChat with its real name. */
@RunWith(RobolectricTestRunner.class)
public class RechargeWithdrawTest {

    /**
     * Expected toast when the amount asked for exceeds the balance; the 100.00 in it is the
     * starting balance, so it only matches before any withdrawal has gone through.
     */
    private static final String TOO_LITTLE = "余额不足，当前余额100.00元";
    private StubServer server;

    @Before
    public void setUp() {
        // A server per test, then login(); the token lookup in
        // withdrawToAlipayAsksAUserWithoutAPhoneToBindOne relies on this login having issued a
        // token for 10001.
        server = AppTestSupport.server();
        login();
    }

    @After
    public void tearDown() {
        // Runs after each test even when an assertion fails, so closeAll is never skipped.
        closeAll();
    }

    private JsonObject user() {
        return server.state.user("10001");
    }

    /** Checks what a finished withdrawal did: the stand-in's balance and the result screen it opened. */
    private void assertWithdrawn(android.app.Activity screen, String channel) {
        // Waiting for the screen to finish lets the asynchronous withdraw request and its result
        // complete before anything below is read.
        AppTestSupport.waitFor(screen::isFinishing);
        // Both parameters are joined so one assertion covers them, e.g. "alipay/10"; drawMoney is
        // sent as typed, without the two decimals the result screen shows.
        assertEquals(channel + "/10", server.last("member/extract").param("drawType") + "/" + server.last("member/extract").param("drawMoney"));
        // The starting 100.00 minus the 10 withdrawn gives 90.00, read from the server's user
        // record rather than the UI.
        assertEquals("90.00", State.str(user(), "balance"));
        Intent result = next(screen);
        assertEquals(PaySuccessActivity.class.getName(), result.getComponent().getClassName());
        // The -1 default makes a missing extra fail the comparison with 3 instead of reading as 0.
        assertEquals(3, result.getIntExtra("fromSource", -1));
        PayResultInfo info = (PayResultInfo) result.getSerializableExtra("payResultInfo");
        // The result carries the amount with two decimals, so the same 10 arrives here as "10.00".
        assertEquals(channel + "/10.00", info.payType + "/" + info.payAmount);
    }

    @Test
    public void rechargeThroughThePaymentSdksEndsUnpaid() {
        // Enters through the app's scheme route as a link would; nextFromApp reads the intent the
        // router started from the application context.
        SchemeRouter.handleUrl(RuntimeEnvironment.getApplication(), "stj://app/recharge");
        RechargeActivity recharge = open(RechargeActivity.class, nextFromApp());
        // Waiting for the loading dialog to close as well as for the member/exchange request
        // (types 1) makes sure the response is applied before balance_tv is read.
        AppTestSupport.waitFor(() -> server.last("member/exchange") != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1/100.00", server.last("member/exchange").param("types") + "/" + text(recharge, R.id.balance_tv));
        assertTrue(recharge.findViewById(R.id.alipay_layout).isShown() && recharge.findViewById(R.id.wechat_layout).isShown());
        // The payment method is checked before the amount: with nothing chosen the first toast
        // asks for a method, and with Alipay chosen the empty amount is reported next.
        tap(recharge, R.id.recharge_tv);
        assertEquals("请选择支付方式", toast());
        tap(recharge, R.id.alipay_layout);
        tap(recharge, R.id.recharge_tv);
        assertEquals("请输入充值金额", toast());
        type(recharge, R.id.input_money_et, "50");
        // Clears earlier toasts so the wait below is met only by a toast raised after this tap,
        // not by the empty-amount message still recorded.
        ShadowToast.reset();
        tap(recharge, R.id.recharge_tv);
        AppTestSupport.waitFor(() -> toast() != null && !toast().isEmpty()); // the SDK's answer: not paid
        StubServer.Req req = server.last("order/payment");
        // Recharge orders go to order/payment with payChannel prepaid, the chosen channel and the
        // typed amount, e.g. "prepaid/alipay/50".
        assertEquals("prepaid/alipay/50", req.param("payChannel") + "/" + req.param("payType") + "/" + req.param("cashFee"));
        tap(recharge, R.id.wechat_layout);
        tap(recharge, R.id.recharge_tv);
        // The WeChat attempt ends with its own toast yet still sends an order/payment request with
        // payType wechat.
        AppTestSupport.waitFor(() -> "无法打开微信，支付未完成".equals(toast()));
        assertEquals("wechat", server.last("order/payment").param("payType"));
        // One unpaid prepaid order (status 0) per attempt, Alipay then WeChat, gives 2; as neither
        // was paid the balance stays 100.00 and the screen stays open.
        assertEquals(2, server.state.findAll("orders", "status", "0").stream().filter(o -> State.str(o, "kind").equals("prepaid")).count());
        assertEquals("100.00", State.str(user(), "balance"));
        assertFalse(recharge.isFinishing());
    }

    @Test
    public void withdrawChannelsListTheServersChannels() {
        SchemeRouter.handleUrl(RuntimeEnvironment.getApplication(), "stj://app/withdraw");
        WithdrawActivity withdraw = open(WithdrawActivity.class, nextFromApp());
        ListView list = withdraw.findViewById(R.id.my_list_view);
        AppTestSupport.waitFor(() -> list.getAdapter() != null);
        // The withdraw screen asks member/exchange with types 2, where recharge uses 1.
        assertEquals("2", server.last("member/exchange").param("types"));
        assertEquals("￥100.00", text(withdraw, R.id.balance_tv));
        assertEquals(2, list.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row outside the list, so it can be
        // clicked without laying the ListView out; row 0 is Alipay and row 1 WeChat.
        View alipayRow = list.getAdapter().getView(0, null, list);
        assertEquals("支付宝提现", ((TextView) alipayRow.findViewById(R.id.name_tv)).getText().toString());
        click(alipayRow);
        assertEquals(WithdrawAlipayActivity.class.getName(), nextFromApp().getComponent().getClassName());
        click(list.getAdapter().getView(1, null, list));
        assertEquals(WithdrawWechatActivity.class.getName(), nextFromApp().getComponent().getClassName());
        // The records link is the first child of withdraw_layout; right_tv opens the order tabs on
        // tab 4.
        assertEquals("提现记录", ((TextView) ((ViewGroup) withdraw.findViewById(R.id.withdraw_layout)).getChildAt(0)).getText().toString());
        tap(withdraw, R.id.right_tv);
        Intent records = next(withdraw);
        assertEquals(OrderTabActivity.class.getName(), records.getComponent().getClassName());
        assertEquals(4, records.getIntExtra("tabPosition", -1));
    }

    @Test
    public void withdrawToAlipay() {
        // start uses the application context, so the intent is read back with nextFromApp rather
        // than from an activity.
        WithdrawAlipayActivity.start(RuntimeEnvironment.getApplication());
        WithdrawAlipayActivity withdraw = open(WithdrawAlipayActivity.class, nextFromApp());
        // The rule text arrives with the member/drawaccount response, so a non-empty rule means
        // the alipay account data has loaded.
        AppTestSupport.waitFor(() -> text(withdraw, R.id.withdraw_rule_tv).length() > 0);
        assertEquals("alipay", server.last("member/drawaccount").param("types"));
        assertEquals("每日首笔2元内免手续费\n1个工作日内到账", text(withdraw, R.id.withdraw_rule_tv));
        // real_money_tv follows the input as it is typed: 10 shows 9.92 and 150 shows 149.26, i.e.
        // 0.08 and 0.74 below the typed amount.
        type(withdraw, R.id.input_money_et, "10");
        assertEquals("实际到账：￥9.92", text(withdraw, R.id.real_money_tv));
        type(withdraw, R.id.input_money_et, "150");
        assertEquals("实际到账：￥149.26", text(withdraw, R.id.real_money_tv));
        // 150 is above the 100.00 balance, so the tap ends in TOO_LITTLE.
        tap(withdraw, R.id.withdraw_tv);
        AppTestSupport.waitFor(() -> TOO_LITTLE.equals(toast()));
        // the Alipay authorisation through the served SDK, which reaches nothing here
        tap(withdraw, R.id.exchange_bind_tv);
        // After the aliauth request and its dialog, advancing the main looper's clock by 100 ms
        // runs tasks posted with a delay up to that, before the error toast is awaited.
        AppTestSupport.waitFor(() -> server.last("member/aliauth") != null && !ShadowDialog.getLatestDialog().isShowing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        AppTestSupport.waitFor(() -> "系统繁忙，请稍后再试".equals(toast()));
        // With authorisation failed, no member/alishareinfo request follows and alipayOpenId stays
        // empty on the server.
        assertNull(server.last("member/alishareinfo"));
        assertEquals("", State.str(user(), "alipayOpenId"));
        // all_withdraw_tv fills in the whole balance, 100.00, before the amount is lowered to 10
        // for the real withdrawal.
        tap(withdraw, R.id.all_withdraw_tv);
        assertEquals("100.00", text(withdraw, R.id.input_money_et));
        type(withdraw, R.id.input_money_et, "10");
        tap(withdraw, R.id.withdraw_tv);
        assertWithdrawn(withdraw, "alipay");
    }

    @Test
    public void withdrawToAlipayAsksAUserWithoutAPhoneToBindOne() {
        // Blanks the phone number on the server record; the app sees it only after
        // fetchUserDetails refreshes its copy.
        user().addProperty("mobile", "");
        // Finds the session token issued to 10001 by the login in setUp; get() throws if none
        // exists.
        String token = server.state.tokens.entrySet().stream().filter(e -> e.getValue().equals("10001")).findFirst().get().getKey();
        call(cb -> new MemberApi().fetchUserDetails(token, cb));
        WithdrawAlipayActivity.start(RuntimeEnvironment.getApplication());
        WithdrawAlipayActivity withdraw = open(WithdrawAlipayActivity.class, nextFromApp());
        // Without a phone number the screen shows a TwoButtonDialog.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TwoButtonDialog);
        // ok_tv leads to BindPhoneActivity and leaves the withdraw screen open; cancel_tv, tried
        // on a second instance below, finishes it.
        click(dialogView(R.id.ok_tv));
        assertEquals(BindPhoneActivity.class.getName(), next(withdraw).getComponent().getClassName());
        assertFalse(withdraw.isFinishing());
        WithdrawAlipayActivity again = open(WithdrawAlipayActivity.class, new Intent(RuntimeEnvironment.getApplication(), WithdrawAlipayActivity.class));
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        click(dialogView(R.id.cancel_tv));
        assertTrue(again.isFinishing());
    }

    @Test
    public void withdrawToWechatAfterBindingTheRealName() {
        // With no real name bound, the first WeChat screen asks drawaccount with types wechat,
        // then finishes by itself and starts BindWeChatRealNameActivity.
        WithdrawWechatActivity.start(RuntimeEnvironment.getApplication());
        WithdrawWechatActivity first = open(WithdrawWechatActivity.class, nextFromApp());
        AppTestSupport.waitFor(first::isFinishing);
        assertEquals("wechat", server.last("member/drawaccount").param("types"));
        BindWeChatRealNameActivity bind = open(BindWeChatRealNameActivity.class, next(first));
        // Title and nickname are joined into one string; the nickname part appears again later as
        // account_tv.
        assertEquals("微信实名设置演示用户", text(bind, R.id.title_tv) + text(bind, R.id.nickname_tv));
        // Empty input is refused at once with one toast; whitespace-only input ends in a different
        // message that arrives later, hence the wait below.
        tap(bind, R.id.commit_tv);
        assertEquals("请输入微信实名认证姓名", toast());
        type(bind, R.id.input_real_name_et, "  ");
        tap(bind, R.id.commit_tv);
        AppTestSupport.waitFor(() -> "请输入实名认证姓名".equals(toast()));
        type(bind, R.id.input_real_name_et, "张三");
        tap(bind, R.id.commit_tv);
        // A valid name closes the bind screen and is stored on the server as wechatPayee.
        AppTestSupport.waitFor(bind::isFinishing);
        assertEquals("微信实名设置成功", toast());
        assertEquals("张三", State.str(user(), "wechatPayee"));

        WithdrawWechatActivity.start(RuntimeEnvironment.getApplication());
        WithdrawWechatActivity withdraw = open(WithdrawWechatActivity.class, nextFromApp());
        // The bound name in name_tv shows the reopened screen has finished loading.
        AppTestSupport.waitFor(() -> text(withdraw, R.id.name_tv).equals("张三"));
        assertEquals("演示用户", text(withdraw, R.id.account_tv));
        assertEquals("提现到微信零钱\n1个工作日内到账", text(withdraw, R.id.withdraw_rule_tv));
        // 200 exceeds the 100.00 balance and gives TOO_LITTLE.
        type(withdraw, R.id.input_money_et, "200");
        tap(withdraw, R.id.withdraw_tv);
        AppTestSupport.waitFor(() -> TOO_LITTLE.equals(toast()));
        type(withdraw, R.id.input_money_et, "10");
        // For WeChat, 10 shows 9.90, where the Alipay screen showed 9.92 for the same amount.
        assertEquals("实际到账：￥9.90", text(withdraw, R.id.real_money_tv));
        // exchange_bind_tv starts the bind screen again from the application context while this
        // screen stays open, so the withdrawal can still be made from it.
        tap(withdraw, R.id.exchange_bind_tv);
        assertEquals(BindWeChatRealNameActivity.class.getName(), nextFromApp().getComponent().getClassName());
        tap(withdraw, R.id.withdraw_tv);
        assertWithdrawn(withdraw, "wechat");
    }
}
