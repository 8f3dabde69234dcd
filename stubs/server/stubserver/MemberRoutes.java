// Backend stand-in: member, login and SMS routes (mine/api/MemberApi, common/api/MemberApi, common/api/SmsApi)
// and the offered version's package (UpdateDialog's download).
package stubserver;

import static stubserver.State.str;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

public class MemberRoutes {

    public static void register(StubServer s) {
        s.on("sms/sendcode", MemberRoutes::sendCode);
        s.on("sms/checkcode", req -> {
            checkCode(req, req.param("mobile"));
            return ok(null, "验证成功");
        });
        s.on("member/login", MemberRoutes::login);
        s.on("member/details", req -> ok(State.copy(req.user(), "password")));
        s.on("member/certaindetails", req -> {
            JsonObject user = req.user();
            JsonObject data = new JsonObject();
            data.addProperty("balance", str(user, "balance"));
            data.addProperty("otherInviteCode", str(user, "otherInvite"));
            data.addProperty("myInvite", str(user, "myInvite"));
            double today = 0, review = 0;
            for (JsonObject bill : req.state().findAll("bills", "userKey", str(user, "userKey"))) {
                boolean income = State.num(bill, "amount") > 0 && !str(bill, "title").contains("退还");
                today += income && str(bill, "time").startsWith(State.now().substring(0, 10)) ? State.num(bill, "amount") : 0;
            }
            for (JsonObject work : req.state().findAll("works", "userKey", str(user, "userKey"))) {
                review += str(work, "state").equals("COMPLETE") ? State.num(work, "price") : 0;
            }
            data.addProperty("todayincome", State.money(today));
            data.addProperty("waitreviewincome", State.money(review));
            data.addProperty("isShowInputInvite", str(user, "otherInvite").isEmpty() ? 1 : 0);
            return ok(data);
        });
        s.on("member/basic", req -> {
            JsonObject row = StubServer.GSON.toJsonTree(req.params).getAsJsonObject();
            row.addProperty("time", State.now());
            req.state().insert("devices", row);
            return ok(null);
        });
        s.on("member/findpassword", req -> {
            JsonObject user = req.state().find("users", "mobile", req.param("mobile"));
            if (user == null) {
                return fail("10005", "该手机号未注册");
            }
            checkCode(req, req.param("mobile"));
            return setPassword(user, req.param("passwd"));
        });
        s.on("member/retriepasswd", req -> {
            JsonObject user = req.user();
            checkCode(req, str(user, "mobile"));
            return setPassword(user, req.param("passwd"));
        });
        s.on("member/renewal", req -> {
            JsonObject user = req.user();
            for (String field : new String[]{"headimgurl", "nickname"}) {
                if (!req.param(field).isEmpty()) {
                    user.addProperty(field, req.param(field));
                }
            }
            if (!req.param("gender").isEmpty()) {
                user.addProperty("gender", req.intParam("gender", 1));
            }
            return ok(State.copy(user, "password"), "修改成功");
        });
        s.on("member/bindphone", req -> {
            JsonObject user = req.user();
            String mobile = req.param("mobile");
            JsonObject other = req.state().find("users", "mobile", mobile);
            if (other != null && other != user) {
                return fail("10006", "该手机号已被绑定");
            }
            checkCode(req, mobile);
            user.addProperty("mobile", mobile);
            return ok(null, "绑定成功");
        });
        s.on("member/bindwx", req -> {
            JsonObject user = req.user();
            String openId = openId(req);
            if (openId.isEmpty()) {
                return fail("10004", "微信授权信息缺失");
            }
            JsonObject other = req.state().find("users", "openId", openId);
            if (other != null && other != user) {
                return fail("10007", "该微信已绑定其他账号");
            }
            user.addProperty("openId", openId);
            user.addProperty("wechetname", req.param("name"));
            return ok(null, "绑定成功");
        });
        s.on("member/acceptinvite", req -> {
            JsonObject user = req.user();
            JsonObject inviter = req.state().find("users", "myInvite", req.param("inviteCode"));
            if (!str(user, "otherInvite").isEmpty()) {
                return fail("10008", "您已填写过邀请码");
            } else if (inviter == null) {
                return fail("10009", "邀请码不存在");
            } else if (inviter == user) {
                return fail("10010", "不能填写自己的邀请码");
            }
            user.addProperty("otherInvite", str(inviter, "myInvite"));
            user.addProperty("inviteTime", State.now());
            return ok(null, "填写成功");
        });
        s.on("member/update", req -> {
            JsonObject data = req.state().settings.getAsJsonObject("version").deepCopy();
            data.addProperty("upgrade_status", State.num(data, "vercode") > req.intParam("vercode", 0) ? 1 : 0);
            data.addProperty("newurl", req.server.baseUrl() + "/" + str(data, "newurl"));
            if (str(data, "filemd5").isEmpty()) {
                data.addProperty("filemd5", md5(DownloadRoutes.apk(str(data, "packname"))));
            }
            return ok(data);
        });
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static StubServer.Reply sendCode(Req req) {
        String mobile = req.param("mobile");
        String scene = req.param("scene");
        JsonObject owner = req.state().find("users", "mobile", mobile);
        if (!mobile.matches("1\\d{10}")) {
            return fail("20002", "手机号码不合法");
        } else if (owner == null && scene.equals("findPasswd")) {
            return fail("10005", "该手机号未注册");
        } else if (owner != null && scene.equals("binding")) {
            return fail("10006", "该手机号已被绑定");
        }
        req.state().sendSms(mobile);
        return ok(null, "验证码已发送");
    }

    private static void checkCode(Req req, String mobile) {
        if (!req.state().checkSms(mobile, req.param("verifyCode"))) {
            throw new Fail(fail("20001", "验证码错误"));
        }
    }

    private static StubServer.Reply setPassword(JsonObject user, String passwd) {
        if (passwd.length() < 6) {
            return fail("10011", "密码至少6位");
        }
        user.addProperty("password", passwd);
        return ok(null, "密码设置成功");
    }

    private static String openId(Req req) {
        return req.param("openid").isEmpty() ? req.param("uid") : req.param("openid");
    }

    private static StubServer.Reply login(Req req) {
        State state = req.state();
        JsonObject user;
        switch (req.param("action")) {
            case "account":
                String name = req.param("username");
                user = state.find("users", "username", name);
                user = user != null ? user : state.find("users", "mobile", name);
                if (user == null || str(user, "password").isEmpty() || !str(user, "password").equals(req.param("passwd"))) {
                    return fail("10003", "账号或密码错误");
                }
                break;
            case "mobile":
                String mobile = req.param("mobile");
                checkCode(req, mobile);
                user = state.find("users", "mobile", mobile);
                user = user != null ? user : state.newUser(mobile, "用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
                break;
            case "wechatOauth":
                String openId = openId(req);
                if (openId.isEmpty()) {
                    return fail("10004", "微信授权信息缺失");
                }
                user = state.find("users", "openId", openId);
                if (user == null) {
                    user = state.newUser("", req.param("name"));
                    user.addProperty("openId", openId);
                    user.addProperty("wechetname", req.param("name"));
                    user.addProperty("headimgurl", req.param("iconurl"));
                }
                break;
            default:
                return fail("10012", "不支持的登录方式");
        }
        JsonObject data = new JsonObject();
        data.addProperty("token", state.issueToken(user));
        data.addProperty("userKey", str(user, "userKey"));
        return ok(data, "登录成功");
    }
}
