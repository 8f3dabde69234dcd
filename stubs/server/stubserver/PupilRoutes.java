// Backend stand-in: invited friends and share info (shitu/pupil/PupilApi, common/utils/umeng/ShareManager,
// common/api/OrderApi's Alipay account info).
package stubserver;

import static stubserver.State.money;
import static stubserver.State.num;
import static stubserver.State.str;
import static stubserver.StubServer.GSON;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.TaskRoutes.on;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

public class PupilRoutes {

    public static void register(StubServer s) {
        on(s, "member/pupilstat", PupilRoutes::pupilStat);
        on(s, "member/rewardpupilist", PupilRoutes::pupilList);
        on(s, "member/shareinfo", req -> {
            String type = req.param("shareType");
            if (type.isEmpty()) {
                return fail("30020", "分享类型错误");
            }
            String code = str(req.userOrNull(), "myInvite");
            JsonObject data = new JsonObject();
            data.addProperty("title", type.equals("shitu") ? "一起来上淘金做任务赚赏金" : "上淘金");
            data.addProperty("content", code.isEmpty() ? "做任务领赏金，提现秒到账" : "注册时填写我的邀请码 " + code + "，一起做任务赚赏金");
            data.addProperty("shareUrl", req.server.baseUrl() + "/share/" + type + ".html" + (code.isEmpty() ? "" : "?inviteCode=" + code));
            data.addProperty("shareImgUrl", req.server.baseUrl() + "/share/" + type + ".png");
            return ok(data);
        });
        on(s, "member/alishareinfo", req -> {
            JsonObject user = req.user();
            JsonObject data = new JsonObject();
            if (req.param("authCode").isEmpty()) {
                data.addProperty("alipaycode", "40004");
                return ok(data, "授权码无效");
            }
            String openId = req.param("alipayOpenId").isEmpty() ? "2088" + str(user, "userKey") : req.param("alipayOpenId");
            user.addProperty("alipayOpenId", openId);
            user.addProperty("alipayNick", "支付宝用户" + openId.substring(Math.max(0, openId.length() - 4)));
            data.addProperty("alipaycode", "10000");
            data.addProperty("avatar", "");
            data.addProperty("nick_name", str(user, "alipayNick"));
            return ok(data);
        });
    }

    private static List<JsonObject> pupils(State st, JsonObject user) {
        return st.findAll("users", "otherInvite", str(user, "myInvite"));
    }

    private static boolean today(JsonObject pupil) {
        return str(pupil, "inviteTime").startsWith(State.now().substring(0, 10));
    }

    private static double earned(State st, JsonObject user, JsonObject pupil) {
        double sum = 0;
        for (JsonObject row : st.findAll("pupilRewards", "pupilKey", str(pupil, "userKey"))) {
            sum += str(row, "userKey").equals(str(user, "userKey")) ? num(row, "amount") : 0;
        }
        return sum;
    }

    /** The inviter's share of the pupil's works still under review or appeal. */
    private static double pending(State st, JsonObject pupil) {
        double sum = 0;
        for (JsonObject work : st.findAll("works", "userKey", str(pupil, "userKey"))) {
            String state = str(work, "state");
            sum += state.equals("COMPLETE") || state.equals("APPEALING") ? num(work, "price") : 0;
        }
        return sum * num(st.settings, "pupilRate");
    }

    private static Reply pupilStat(Req req) {
        State st = req.state();
        JsonObject user = req.user();
        int todayNum = 0;
        double rewards = 0;
        double await = 0;
        for (JsonObject pupil : pupils(st, user)) {
            todayNum += today(pupil) ? 1 : 0;
            rewards += earned(st, user, pupil);
            await += pending(st, pupil);
        }
        String rate = String.format(Locale.US, "%.0f%%", num(st.settings, "pupilRate") * 100);
        JsonObject data = new JsonObject();
        data.addProperty("totalPupilNum", String.valueOf(pupils(st, user).size()));
        data.addProperty("todayPupilNum", String.valueOf(todayNum));
        data.addProperty("rewardsAmount", money(rewards));
        data.addProperty("awaitAmount", money(await));
        data.addProperty("remark", "好友每完成一个任务，您可获得其赏金<font color='#ff6600'>" + rate + "</font>的提成");
        data.addProperty("rulerremark", "1. 好友注册后填写您的邀请码，即成为您的好友<br/>2. 好友的任务审核通过后，您获得其赏金的"
                + rate + "，实时发放至余额<br/>3. 审核中的任务提成计入待入账");
        data.add("imagesList", GSON.toJsonTree(st.findAll("activities", "place", "shitu")));
        return ok(data);
    }

    private static Reply pupilList(Req req) {
        State st = req.state();
        JsonObject user = req.user();
        String category = req.param("category");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject pupil : pupils(st, user)) {
            double award = category.equals("will_awards") ? pending(st, pupil) : earned(st, user, pupil);
            if (category.equals("today_invite") && !today(pupil) || (category.equals("already") || category.equals("will_awards")) && award <= 0) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("nickname", str(pupil, "nickname"));
            row.addProperty("headimgurl", str(pupil, "headimgurl"));
            row.addProperty("username", str(pupil, "mobile").isEmpty() ? str(pupil, "username") : str(pupil, "mobile"));
            row.addProperty("apprentDay", str(pupil, "inviteTime").isEmpty() ? "" : str(pupil, "inviteTime").substring(0, 10));
            row.addProperty("addAward", money(award));
            row.addProperty("inviteTime", str(pupil, "inviteTime"));
            rows.add(row);
        }
        rows.sort(req.param("sortType").equals("total_high") ? Comparator.comparingDouble(r -> -num(r, "addAward"))
                : Comparator.comparing((JsonObject r) -> str(r, "inviteTime")).reversed());
        JsonObject data = new JsonObject();
        data.add("apprentList", GSON.toJsonTree(State.page(rows, req.intParam("page", 1), TaskRoutes.PAGE_SIZE)));
        return ok(data);
    }
}
