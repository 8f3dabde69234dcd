// Backend stand-in: sign-in (mine/sign/api/SignApi), messages (mine/mymessage/MessageApi), the avatar list
// (mine/api/MemberApi.getRandomImage), TestAdActivity's ad list, and for any other path a stored upload,
// a small H5 page (*.html) or a generated picture (the avatar, ad icon and share images it names).
package stubserver;

import static stubserver.State.money;
import static stubserver.State.num;
import static stubserver.State.str;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.TaskRoutes.on;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

public class MiscRoutes {

    static final String[][] PAGE_TITLES = {{"user_protocol", "用户协议"}, {"private_protocol", "隐私政策"}, {"fabuguize", "发布规则"},
            {"tasktype", "任务类型说明"}, {"sigin", "签到规则"}, {"list", "邀请规则"}, {"faq", "常见问题"}, {"feedback/index", "意见反馈"}};

    public static void register(StubServer s) {
        on(s, "member/signin", MiscRoutes::signIn);
        on(s, "member/checksign", MiscRoutes::checkSign);
        on(s, "member/checksigin", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("issigin", sign(req.state(), req.user(), LocalDate.now()) != null ? 1 : 0);
            return ok(data);
        });
        on(s, "member/signlist", req -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject r : req.state().findAll("signs", "userKey", str(req.user(), "userKey"))) {
                JsonObject o = new JsonObject();
                o.addProperty("lefttitle", "连续签到第" + str(r, "days") + "天");
                o.addProperty("lefttime", str(r, "date"));
                o.addProperty("rightaward", "+" + money(num(r, "award") + num(r, "addaward")) + "元");
                o.addProperty("desc", num(r, "addaward") > 0 ? "含连续签到奖励" + money(num(r, "addaward")) + "元" : "每日签到奖励");
                rows.add(0, o);
            }
            return ok(rows);
        });
        on(s, "member/sigin", req -> {
            List<JsonObject> signs = req.state().table("signs");
            JsonArray rows = new JsonArray();
            for (JsonObject r : signs.subList(Math.max(0, signs.size() - 10), signs.size())) {
                JsonObject user = req.state().user(str(r, "userKey"));
                JsonObject o = new JsonObject();
                o.addProperty("signAvatar", str(user, "headimgurl"));
                o.addProperty("signText", str(user, "nickname") + " 签到获得<font color='#ff6600'>" + money(num(r, "award") + num(r, "addaward")) + "元</font>");
                rows.add(o);
            }
            return ok(rows);
        });
        on(s, "member/mynews", req -> {
            JsonObject user = req.user();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject n : req.state().table("news")) {
                if (str(n, "userKey").isEmpty() || str(n, "userKey").equals(str(user, "userKey"))) {
                    JsonObject o = State.copy(n, "userKey", "time");
                    o.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(str(n, "time")).getTime());
                    rows.add(0, o);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", StubServer.GSON.toJsonTree(State.page(rows, req.intParam("page", 1), TaskRoutes.PAGE_SIZE)));
            return ok(data);
        });
        s.on("apiget/randomimg.html", req -> {
            List<Integer> ids = new ArrayList<>();
            for (int i = 1; i <= 30; i++) {
                ids.add(i);
            }
            Collections.shuffle(ids);
            JsonArray rows = new JsonArray();
            for (int id : ids.subList(0, 9)) {
                JsonObject o = new JsonObject();
                o.addProperty("imageUrl", req.server.baseUrl() + "/avatar/" + id + ".png");
                rows.add(o);
            }
            return ok(rows);
        });
        s.on("ad/adapp/getapp2", req -> {
            if (req.param("appid").isEmpty()) {
                return fail("60001", "appid不能为空");
            }
            List<JsonObject> ads = req.state().table("unionAds");
            JsonArray rows = new JsonArray();
            for (int i = 0; i < Math.min(ads.size(), req.intParam("count", 10)); i++) {
                JsonObject o = State.copy(ads.get(i));
                o.addProperty("iconUrl", req.server.baseUrl() + "/adicon/" + (i + 1) + ".png");
                rows.add(o);
            }
            return ok(rows);
        });
        s.on("*", req -> {
            Reply stored = OssRoutes.download(req.state(), req.path);
            if (stored != null) {
                return stored;
            } else if (req.path.endsWith(".html")) {
                return page(req);
            } else if (req.path.matches("(avatar|adicon|share)/.*\\.png")) {
                return new Reply(200, "image/png", picture(req.path));
            }
            return new Reply(404, "text/plain", ("no route " + req.path).getBytes(StandardCharsets.UTF_8));
        });
    }

    private static JsonObject sign(State st, JsonObject user, LocalDate day) {
        for (JsonObject r : st.findAll("signs", "userKey", str(user, "userKey"))) {
            if (str(r, "date").equals(day.toString())) {
                return r;
            }
        }
        return null;
    }

    /** Consecutive signed days ending at day. */
    private static int streak(State st, JsonObject user, LocalDate day) {
        int n = 0;
        while (sign(st, user, day.minusDays(n)) != null) {
            n++;
        }
        return n;
    }

    private static Reply signIn(Req req) {
        State st = req.state();
        JsonObject user = req.user();
        LocalDate today = LocalDate.now();
        if (sign(st, user, today) != null) {
            return fail("10035", "今天已经签到过了");
        }
        JsonObject cfg = st.settings.getAsJsonObject("signAward");
        int days = streak(st, user, today.minusDays(1)) + 1;
        double award = num(cfg, "award");
        double bonus = days % (int) num(cfg, "every") == 0 ? num(cfg, "bonus") : 0;
        st.addBalance(user, award + bonus, "签到奖励");
        JsonObject row = new JsonObject();
        row.addProperty("userKey", str(user, "userKey"));
        row.addProperty("date", today.toString());
        row.addProperty("days", days);
        row.addProperty("award", money(award));
        row.addProperty("addaward", money(bonus));
        st.insert("signs", row);
        JsonObject data = new JsonObject();
        data.addProperty("siginremark", "已连续签到<font color='#ff6600'>" + days + "</font>天");
        data.addProperty("award", money(award) + "元");
        data.addProperty("addaward", bonus > 0 ? "连续签到" + days + "天额外奖励" + money(bonus) + "元" : "");
        return ok(data, "签到成功");
    }

    /** This month's signed days (addaward 2 where the bonus was given) and the next bonus day (addaward 1). */
    private static Reply checkSign(Req req) {
        State st = req.state();
        JsonObject user = req.user();
        LocalDate today = LocalDate.now();
        JsonArray info = new JsonArray();
        for (JsonObject r : st.findAll("signs", "userKey", str(user, "userKey"))) {
            LocalDate day = LocalDate.parse(str(r, "date"));
            if (day.getYear() == today.getYear() && day.getMonth() == today.getMonth()) {
                JsonObject o = new JsonObject();
                o.addProperty("days", day.getDayOfMonth());
                o.addProperty("addaward", num(r, "addaward") > 0 ? 2 : 0);
                info.add(o);
            }
        }
        int total = info.size();
        int every = (int) num(st.settings.getAsJsonObject("signAward"), "every");
        LocalDate last = sign(st, user, today) != null ? today : today.minusDays(1);
        LocalDate next = last.plusDays(every - streak(st, user, last) % every);
        if (next.getMonth() == today.getMonth()) {
            JsonObject o = new JsonObject();
            o.addProperty("days", next.getDayOfMonth());
            o.addProperty("addaward", 1);
            info.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("signtotal", total);
        data.add("signinfo", info);
        return ok(data);
    }

    private static Reply page(Req req) {
        String title = req.path;
        for (String[] t : PAGE_TITLES) {
            title = req.path.endsWith(t[0] + ".html") ? t[1] : title;
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + escape(title) + "</title></head><body><h3>"
                + escape(title) + "</h3><p>" + escape(req.path) + "</p>");
        for (Map.Entry<String, String> e : req.params.entrySet()) {
            html.append("<p>").append(escape(e.getKey())).append(": ").append(escape(e.getValue())).append("</p>");
        }
        return new Reply(200, "text/html;charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A square PNG in a colour taken from the path. */
    static byte[] picture(String path) throws Exception {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x404040 | path.hashCode() & 0xbfbfbf));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
