// Backend stand-in: orders and payment, VIP, withdrawals and bills (common/api/OrderApi, PrepaidOrderApi,
// mine/vip/api/VipApi, mine/withdraw/api/WithdrawApi, mine/order/api/OrderApi). Only balance payments complete:
// an Alipay or WeChat payment gets its order string and stays unpaid.
package stubserver;

import static stubserver.State.money;
import static stubserver.State.num;
import static stubserver.State.str;
import static stubserver.StubServer.GSON;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.TaskRoutes.on;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

public class MoneyRoutes {

    static final String[][] BILL_TABS = {{"all", "全部"}, {"income", "收入"}, {"expense", "支出"}, {"recharge", "充值"}, {"withdraw", "提现"}};

    public static void register(StubServer s) {
        on(s, "order/payment", MoneyRoutes::payment);
        on(s, "member/exchange", req -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : req.state().findAll("payChannels", "types", req.param("types"))) {
                rows.add(State.copy(c, "types"));
            }
            return ok(rows);
        });
        on(s, "member/getviporder", req -> {
            JsonObject user = req.user();
            JsonObject vip = req.state().find("vips", "id", req.param("productId"));
            if (vip == null) {
                return fail("50001", "会员产品不存在");
            } else if (num(user, "isvip") == 1) {
                return fail("50002", "您已是会员");
            }
            JsonObject order = newOrder(req.state(), user, "vip", num(vip, "vip"));
            order.addProperty("productId", str(vip, "id"));
            JsonObject data = new JsonObject();
            data.addProperty("orderNum", str(order, "orderNum"));
            return ok(data);
        });
        on(s, "member/userviplist", req -> {
            JsonObject user = req.user();
            JsonObject vip = req.state().table("vips").get(0);
            JsonObject info = new JsonObject();
            info.addProperty("id", str(vip, "id"));
            info.addProperty("vip", num(user, "isvip") == 1 ? num(user, "vipDeposit") : num(vip, "vip"));
            info.addProperty("isvip", (int) num(user, "isvip"));
            JsonArray tabs = new JsonArray();
            for (JsonObject v : req.state().table("vips")) {
                JsonObject tab = State.copy(v, "id", "vip");
                tab.getAsJsonArray("list").forEach(e -> e.getAsJsonObject().addProperty("islight", (int) num(user, "isvip")));
                tabs.add(tab);
            }
            JsonObject data = new JsonObject();
            data.add("vipinfo", info);
            data.add("tab", tabs);
            return ok(data);
        });
        on(s, "member/cancelvip", req -> {
            JsonObject user = req.user();
            if (num(user, "isvip") != 1) {
                return fail("50003", "您还不是会员");
            }
            req.state().addBalance(user, num(user, "vipDeposit"), "退还会员保证金");
            user.addProperty("isvip", 0);
            user.addProperty("vipDeposit", money(0));
            return ok(null, "会员已取消，保证金已退还到余额");
        });
        on(s, "member/drawaccount", MoneyRoutes::drawAccount);
        on(s, "member/binddraw", req -> {
            JsonObject user = req.user();
            if (req.param("payee").trim().isEmpty()) {
                return fail("50004", "请输入实名认证姓名");
            }
            user.addProperty(req.param("types") + "Payee", req.param("payee").trim());
            return ok(null, "绑定成功");
        });
        on(s, "member/aliauth", req -> {
            JsonObject data = new JsonObject();
            // A real Alipay auth info string also carries a sign and sign_type made with the
            // merchant's private key. This string carries neither.
            data.addProperty("authString", "apiname=com.alipay.account.auth&app_id=stub&auth_type=AUTHACCOUNT&biz_type=openservice"
                    + "&method=alipay.open.auth.sdk.code.get&product_id=APP_FAST_LOGIN&scope=kuaijie&target_id=" + str(req.user(), "userKey"));
            return ok(data);
        });
        on(s, "member/extract", MoneyRoutes::extract);
        on(s, "member/billtable", req -> {
            req.user();
            JsonArray tabs = new JsonArray();
            for (String[] t : BILL_TABS) {
                JsonObject tab = new JsonObject();
                tab.addProperty("tabid", t[0]);
                tab.addProperty("tabname", t[1]);
                tabs.add(tab);
            }
            return ok(tabs);
        });
        on(s, "member/inventory", MoneyRoutes::inventory);
    }

    static JsonObject newOrder(State st, JsonObject user, String kind, double amount) {
        JsonObject order = new JsonObject();
        order.addProperty("orderNum", "P" + System.currentTimeMillis() + st.nextId());
        order.addProperty("userKey", str(user, "userKey"));
        order.addProperty("kind", kind);
        order.addProperty("amount", money(amount));
        order.addProperty("status", "0");
        order.addProperty("creatime", State.now());
        return st.insert("orders", order);
    }

    /** payChannel "prepaid" opens a top-up order; else orderNum is paid by payType (balance, or an SDK channel). */
    private static Reply payment(Req req) {
        State st = req.state();
        JsonObject user = req.user();
        String payType = req.param("payType");
        JsonObject order;
        if (req.param("payChannel").equals("prepaid")) {
            if (amount(req, "cashFee") <= 0) {
                return fail("50005", "请输入充值金额");
            }
            order = newOrder(st, user, "prepaid", amount(req, "cashFee"));
        } else {
            order = st.find("orders", "orderNum", req.param("orderNum"));
            if (order == null || !str(order, "userKey").equals(str(user, "userKey"))) {
                return fail("50006", "订单不存在");
            } else if (str(order, "status").equals("1")) {
                return fail("50007", "订单已支付");
            }
        }
        if (!payType.equals("balance") && !payType.contains("alipay") && !payType.contains("wechat")) {
            return fail("50008", "不支持的支付方式");
        }
        order.addProperty("payType", payType);
        JsonObject data = new JsonObject();
        data.addProperty("orderNum", str(order, "orderNum"));
        data.addProperty("missionId", str(order, "missionId"));
        data.addProperty("payAmount", str(order, "amount"));
        if (payType.equals("balance")) {
            if (!st.addBalance(user, -num(order, "amount"), title(st, order))) {
                return fail("50009", "余额不足，请选择其他支付方式");
            }
            order.addProperty("status", "1");
            order.addProperty("payTime", State.now());
            if (str(order, "kind").equals("vip")) {
                user.addProperty("isvip", 1);
                user.addProperty("vipDeposit", str(order, "amount"));
            } else {
                PublishRoutes.paid(st, order);
            }
            data.addProperty("payStatus", "0");
            data.addProperty("payTime", str(order, "payTime"));
            data.addProperty("payInfoString", "");
            return ok(data, "支付成功");
        }
        data.addProperty("payStatus", "1");
        data.addProperty("payTime", "");
        data.addProperty("payInfoString", payType.contains("alipay")
                ? "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + str(order, "orderNum") + "&total_amount=" + str(order, "amount")
                : wechatPayInfo(order));
        return ok(data, "待支付");
    }

    private static double amount(Req req, String name) {
        try {
            return Double.parseDouble(req.param(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String wechatPayInfo(JsonObject order) {
        JsonObject o = new JsonObject();
        o.addProperty("appid", "stub");
        o.addProperty("partnerid", "stub");
        // A real prepayid is issued by WeChat Pay's unified order call. Here it is built from the
        // order number, and appid and partnerid are fixed values.
        o.addProperty("prepayid", "wx" + str(order, "orderNum"));
        o.addProperty("noncestr", Long.toHexString(str(order, "orderNum").hashCode()));
        o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        o.addProperty("package", "Sign=WXPay");
        java.util.Map<String, String> fields = new java.util.HashMap<>();
        o.entrySet().forEach(e -> fields.put(e.getKey(), e.getValue().getAsString()));
        o.addProperty("sign", StubServer.sign(fields));
        o.addProperty("extdata", str(order, "orderNum"));
        return o.toString();
    }

    private static String title(State st, JsonObject order) {
        switch (str(order, "kind")) {
            case "vip":
                return "开通会员保证金";
            case "addplaces":
                return "增加任务数量-" + str(st.find("tasks", "missionId", str(order, "missionId")), "questTitle");
            default:
                return "发布任务-" + str(st.find("tasks", "missionId", str(order, "missionId")), "questTitle");
        }
    }

    private static Reply drawAccount(Req req) {
        JsonObject user = req.user();
        String types = req.param("types");
        JsonObject rule = req.state().settings.getAsJsonObject("withdraw").getAsJsonObject(types);
        if (rule == null) {
            return fail("50010", "不支持的提现方式");
        }
        JsonObject data = rule.deepCopy();
        boolean ali = types.equals("alipay");
        data.addProperty("bindStatus", ali ? (str(user, "alipayOpenId").isEmpty() ? 0 : 1) : (str(user, "wechatPayee").isEmpty() ? 0 : 1));
        data.addProperty("nick_name", ali ? str(user, "alipayNick") : str(user, "wechetname").isEmpty() ? str(user, "nickname") : str(user, "wechetname"));
        data.addProperty("avatar", ali ? "" : str(user, "headimgurl"));
        data.addProperty("realname", str(user, types + "Payee"));
        return ok(data);
    }

    /** Debits drawMoney and records the withdrawal; the fee comes out of the payout. */
    private static Reply extract(Req req) {
        State st = req.state();
        JsonObject user = req.user();
        JsonObject rule = st.settings.getAsJsonObject("withdraw").getAsJsonObject(req.param("drawType"));
        double amount = amount(req, "drawMoney");
        if (rule == null) {
            return fail("50010", "不支持的提现方式");
        } else if (amount <= 0) {
            return fail("50011", "请输入提现金额");
        }
        double charge = 0;
        for (com.google.gson.JsonElement e : rule.getAsJsonArray("feeCondition")) {
            JsonObject c = e.getAsJsonObject();
            charge = amount > num(c, "minmoney") && amount <= num(c, "maxmoney") ? num(c, "charge") : charge;
        }
        double fee = Math.max(amount - num(rule, "freemoney"), 0) * charge;
        String channel = req.param("drawType").equals("alipay") ? "支付宝" : "微信";
        if (!st.addBalance(user, -amount, "提现到" + channel)) {
            return fail("50012", "余额不足，当前余额" + str(user, "balance") + "元");
        }
        JsonObject data = new JsonObject();
        data.addProperty("orderid", "W" + System.currentTimeMillis() + st.nextId());
        data.addProperty("drawMoney", money(amount));
        data.addProperty("fee", money(fee));
        data.addProperty("realMoney", money(amount - fee));
        data.addProperty("drawtimes", State.now());
        data.addProperty("drawType", req.param("drawType"));
        data.addProperty("userKey", str(user, "userKey"));
        st.insert("withdrawals", data);
        return ok(State.copy(data, "userKey"), "提现申请已提交");
    }

    private static Reply inventory(Req req) {
        JsonObject user = req.user();
        String tab = req.param("tabid");
        Predicate<JsonObject> in = tab.equals("income") ? b -> num(b, "amount") > 0
                : tab.equals("expense") ? b -> num(b, "amount") < 0
                : tab.equals("recharge") ? b -> str(b, "title").contains("充值")
                : tab.equals("withdraw") ? b -> str(b, "title").contains("提现") : b -> true;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : req.state().findAll("bills", "userKey", str(user, "userKey"))) {
            if (in.test(b)) {
                JsonObject o = new JsonObject();
                o.addProperty("leftTitle", str(b, "title"));
                o.addProperty("leftTime", str(b, "time"));
                o.addProperty("rightMoney", (num(b, "amount") > 0 ? "+" : "") + str(b, "amount"));
                o.addProperty("rightDesc", "余额" + str(b, "balance"));
                o.addProperty("rightStatus", str(b, "title").contains("提现") ? "审核中" : "已完成");
                rows.add(0, o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("billinfo", GSON.toJsonTree(State.page(rows, req.intParam("page", 1), req.intParam("pagesize", 10))));
        return ok(data);
    }
}
