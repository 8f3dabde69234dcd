// Backend stand-in: the publisher's side of missions (mine/publish/api/MissionApi's mission/* calls).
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
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

public class PublishRoutes {

    static final Map<String, String> LABELS = new HashMap<>();
    static final Map<String, List<String>> GROUPS = new HashMap<>();

    static {
        String[] keys = {"WAIPAY", "NOREVIEW", "FAIL", "APPROVE", "STOP", "FREEZE", "COMPLETE"};
        String[] labels = {"待支付", "审核中", "审核未通过", "进行中", "已暂停", "已冻结", "已结束"};
        for (int i = 0; i < keys.length; i++) {
            LABELS.put(keys[i], labels[i]);
            GROUPS.put(keys[i], Arrays.asList(keys[i]));
        }
        GROUPS.put("NOPUTAWAY", Arrays.asList("WAIPAY", "NOREVIEW", "FAIL"));
        GROUPS.put("ONGING", Arrays.asList("APPROVE", "STOP", "FREEZE"));
        GROUPS.put("UNSHELVED", Arrays.asList("COMPLETE"));
    }

    public static void register(StubServer s) {
        on(s, "mission/catelist", req -> {
            JsonObject data = new JsonObject();
            List<JsonObject> cates = req.state().table("categories");
            data.add("catelist", GSON.toJsonTree(cates));
            data.addProperty("cateMsg", "共<font color='#ff6600'>" + cates.size() + "</font>类任务，选择类型后填写任务信息");
            return ok(data);
        });
        on(s, "mission/cateinfo", req -> {
            JsonObject cate = req.state().find("categories", "categoryId", req.param("categoryId"));
            return cate == null ? fail("40001", "任务类型不存在") : ok(cate);
        });
        on(s, "mission/mylist", req -> {
            State st = req.state();
            List<String> keys = GROUPS.get(req.param("stateKey"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject task : st.findAll("tasks", "userKey", str(req.user(), "userKey"))) {
                if (keys == null || keys.contains(key(task))) {
                    rows.add(0, ownerJson(st, task));
                }
            }
            JsonObject data = new JsonObject();
            data.add("questlist", GSON.toJsonTree(State.page(rows, req.intParam("page", 1), TaskRoutes.PAGE_SIZE)));
            return ok(data);
        });
        on(s, "mission/details", req -> {
            JsonObject user = req.user();
            JsonObject task = req.state().find("tasks", "missionId", req.param("missionId"));
            if (task == null) {
                return fail("40006", "任务不存在");
            }
            JsonObject data = str(task, "userKey").equals(str(user, "userKey")) ? ownerJson(req.state(), task)
                    : TaskRoutes.missionJson(req.state(), task, TaskRoutes.myWork(req.state(), user, str(task, "missionId")));
            data.add("measureList", task.has("measureList") ? task.get("measureList") : new JsonArray());
            data.add("sample", task.has("sample") ? task.get("sample") : new JsonArray());
            return ok(data);
        });
        on(s, "mission/changestate", PublishRoutes::changeState);
        on(s, "mission/checkend", req -> {
            JsonObject task = own(req);
            int remain = (int) num(task, "remainPlaces");
            int pending = unchecked(req.state(), task);
            JsonObject data = new JsonObject();
            data.addProperty("tipes", "结束后剩余" + remain + "个名额的赏金￥" + money(remain * num(task, "price"))
                    + "将退还到余额" + (pending > 0 ? "，还有" + pending + "个稿件待审核" : "") + "，确认结束该任务？");
            return ok(data);
        });
        on(s, "mission/delete", req -> {
            JsonObject task = own(req);
            if (!Arrays.asList("WAIPAY", "FAIL").contains(key(task))) {
                return fail("40002", "当前状态不能移除");
            }
            req.state().table("tasks").remove(task);
            req.state().table("orders").removeIf(o -> str(o, "missionId").equals(str(task, "missionId")) && str(o, "status").equals("0"));
            return ok(null, "任务已移除");
        });
        on(s, "mission/addplaces", req -> {
            JsonObject task = own(req);
            int n = req.intParam("places", 0);
            if (!Arrays.asList("APPROVE", "STOP").contains(key(task))) {
                return fail("40003", "当前状态不能增加数量");
            } else if (n < 1) {
                return fail("40004", "数量必须大于零");
            }
            JsonObject order = MoneyRoutes.newOrder(req.state(), req.user(), "addplaces", n * num(task, "price"));
            order.addProperty("missionId", str(task, "missionId"));
            order.addProperty("places", n);
            return ok(orderNum(order));
        });
        on(s, "mission/payorder", req -> {
            JsonObject order = unpaid(req.state(), own(req));
            return order == null ? fail("40005", "没有待支付的订单") : ok(orderNum(order));
        });
        on(s, "mission/addrecord", PublishRoutes::addRecord);
        on(s, "mission/createandedit", PublishRoutes::save);
    }

    /** The mission's stateKey; seed missions without one are on line when state is "1". */
    static String key(JsonObject task) {
        String key = str(task, "stateKey");
        return !key.isEmpty() ? key : str(task, "state").equals("1") ? "APPROVE" : "NOREVIEW";
    }

    /** The user's own mission of the missionId param. */
    private static JsonObject own(Req req) {
        return own(req.state(), req.user(), req.param("missionId"));
    }

    private static JsonObject own(State st, JsonObject user, String missionId) {
        JsonObject task = st.find("tasks", "missionId", missionId);
        if (task == null || !str(task, "userKey").equals(str(user, "userKey"))) {
            throw new Fail(fail("40006", "任务不存在"));
        }
        return task;
    }

    private static int unchecked(State st, JsonObject task) {
        return (int) st.findAll("works", "missionId", str(task, "missionId")).stream().filter(w -> str(w, "state").equals("COMPLETE")).count();
    }

    private static JsonObject unpaid(State st, JsonObject task) {
        for (JsonObject o : st.findAll("orders", "missionId", str(task, "missionId"))) {
            if (str(o, "kind").equals("quest") && str(o, "status").equals("0")) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject orderNum(JsonObject order) {
        JsonObject data = new JsonObject();
        data.addProperty("orderNum", str(order, "orderNum"));
        data.addProperty("missionId", str(order, "missionId"));
        return data;
    }

    /** A mission as the publisher's RewardInfo reads it. */
    private static JsonObject ownerJson(State st, JsonObject task) {
        JsonObject o = TaskRoutes.missionJson(st, task, null);
        for (String f : new String[]{"reason", "dueTime", "creatime", "onlineTime", "showid"}) {
            o.addProperty(f, str(task, f));
        }
        o.addProperty("stateKey", key(task));
        o.addProperty("state", LABELS.get(key(task)));
        o.addProperty("isAuto", (int) num(task, "isAuto"));
        o.addProperty("addnum", (int) num(task, "addnum"));
        o.addProperty("amount", money(num(task, "price") * num(task, "places")));
        o.addProperty("checknum", unchecked(st, task));
        return o;
    }

    private static Reply changeState(Req req) {
        State st = req.state();
        JsonObject task = own(req);
        int to = req.intParam("state", 0);
        String key = key(task);
        if (to == 1 && key.equals("APPROVE")) {
            task.addProperty("stateKey", "STOP");
            return ok(null, "任务暂停");
        } else if (to == 2 && key.equals("STOP")) {
            task.addProperty("stateKey", "APPROVE");
            return ok(null, "任务开启");
        } else if (to == 3 && (key.equals("APPROVE") || key.equals("STOP"))) {
            double refund = num(task, "remainPlaces") * num(task, "price");
            if (refund > 0) {
                st.addBalance(st.user(str(task, "userKey")), refund, "任务结束退还赏金-" + str(task, "questTitle"));
            }
            task.addProperty("remainPlaces", "0");
            task.addProperty("stateKey", "COMPLETE");
            return ok(null, "任务结束");
        }
        return fail("40007", "当前状态不能进行该操作");
    }

    /** types 1: add-number records; 2: commission paid for passed works. */
    private static Reply addRecord(Req req) {
        State st = req.state();
        JsonObject task = own(req);
        List<JsonObject> rows = new ArrayList<>();
        if (req.intParam("types", 1) == 1) {
            for (JsonObject r : st.findAll("addrecords", "missionId", str(task, "missionId"))) {
                rows.add(0, State.copy(r, "missionId"));
            }
        } else {
            for (JsonObject work : st.findAll("works", "missionId", str(task, "missionId"))) {
                if (Arrays.asList("APPROVE", "APPEAL_PASS", "VERBPASS").contains(str(work, "state"))) {
                    JsonObject r = new JsonObject();
                    r.addProperty("name", str(st.user(str(work, "userKey")), "nickname"));
                    r.addProperty("times", str(work, "updatetime"));
                    r.addProperty("money", str(work, "price"));
                    r.addProperty("remark", "-￥" + str(work, "price"));
                    r.addProperty("addnum", "1");
                    rows.add(0, r);
                }
            }
        }
        return ok(State.page(rows, req.intParam("page", 1), TaskRoutes.PAGE_SIZE));
    }

    /** types 0 creates a mission with an unpaid order; 1 edits an unpaid or refused one, whose order follows. */
    private static Reply save(Req req) {
        State st = req.state();
        JsonObject user = req.user();
        JsonObject info;
        try {
            info = new JsonParser().parse(req.param("missionInfo")).getAsJsonObject();
        } catch (Exception e) {
            return fail("40008", "任务信息有误");
        }
        JsonObject cate = st.find("categories", "categoryId", str(info, "categoryId"));
        int places = (int) num(info, "places");
        if (cate == null) {
            return fail("40001", "任务类型不存在");
        } else if (str(info, "questTitle").trim().isEmpty()) {
            return fail("40009", "请输入任务名称");
        } else if (num(info, "price") < num(cate, "moneyLimit")) {
            return fail("40010", "推广单价不能低于" + str(cate, "moneyLimit") + "元");
        } else if (places < num(cate, "quotaLimit")) {
            return fail("40011", "推广数量不能少于" + str(cate, "quotaLimit") + "个");
        }
        JsonObject task;
        if (str(info, "types").equals("1")) {
            task = own(req.state(), user, str(info, "missionId"));
            if (!Arrays.asList("WAIPAY", "FAIL").contains(key(task))) {
                return fail("40012", "当前状态不能修改");
            }
        } else {
            task = st.insert("tasks", new JsonObject());
            task.addProperty("missionId", st.nextId());
            task.addProperty("userKey", str(user, "userKey"));
            task.addProperty("showid", "RW" + str(task, "missionId"));
            task.addProperty("creatime", State.now());
            task.addProperty("enrollNum", "0");
            task.addProperty("passNum", "0");
            task.addProperty("addnum", 0);
            task.addProperty("isTop", 0);
            task.addProperty("appName", "");
        }
        for (String f : new String[]{"categoryId", "questTitle", "downloadurl", "commitCycle", "auditCycle", "explan", "dueTime"}) {
            task.addProperty(f, str(info, f));
        }
        task.add("measureList", info.has("measureList") ? info.get("measureList") : new JsonArray());
        task.add("sample", info.has("sample") ? info.get("sample") : new JsonArray());
        task.addProperty("isAuto", (int) num(info, "isAuto"));
        task.addProperty("price", num(info, "price"));
        task.addProperty("places", String.valueOf(places));
        task.addProperty("remainPlaces", String.valueOf(places));
        task.addProperty("stateKey", "WAIPAY");
        task.addProperty("state", "0");
        task.addProperty("reason", "");
        JsonObject order = unpaid(st, task);
        order = order != null ? order : MoneyRoutes.newOrder(st, user, "quest", 0);
        order.addProperty("missionId", str(task, "missionId"));
        order.addProperty("amount", money(places * num(task, "price")));
        return ok(orderNum(order), "保存成功");
    }

    /** Applies a paid order: a publish order puts its mission on line, an add-places order adds its places. */
    static void paid(State st, JsonObject order) {
        JsonObject task = st.find("tasks", "missionId", str(order, "missionId"));
        if (task == null) {
            return;
        }
        if (str(order, "kind").equals("quest")) {
            task.addProperty("stateKey", "APPROVE");
            task.addProperty("state", "1");
            task.addProperty("onlineTime", State.now());
            return;
        }
        int n = (int) num(order, "places");
        task.addProperty("places", String.valueOf((int) num(task, "places") + n));
        task.addProperty("remainPlaces", String.valueOf((int) num(task, "remainPlaces") + n));
        task.addProperty("addnum", (int) num(task, "addnum") + n);
        JsonObject r = new JsonObject();
        r.addProperty("missionId", str(task, "missionId"));
        r.addProperty("addnum", String.valueOf(n));
        r.addProperty("money", str(order, "amount"));
        r.addProperty("remark", "￥" + str(order, "amount"));
        r.addProperty("times", State.now());
        r.addProperty("name", "增加" + n + "个名额");
        st.insert("addrecords", r);
    }
}
