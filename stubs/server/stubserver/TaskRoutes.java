// Backend stand-in: home, task hall, task detail and the worker's side of works (home/tasks/TaskLoader,
// taskhall/data/TaskApi, AdManager's ad list); the shared work helpers used by WorkRoutes.
package stubserver;

import static stubserver.State.money;
import static stubserver.State.num;
import static stubserver.State.str;
import static stubserver.StubServer.GSON;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

public class TaskRoutes {

    static final int PAGE_SIZE = 10;
    static final int APPEAL_HOURS = 24;
    static final long HOUR = 3600_000L;

    public static void register(StubServer s) {
        on(s, "tasks/default", TaskRoutes::home);
        on(s, "tasks/menu", req -> {
            JsonArray cates = new JsonArray();
            cates.add(cate("0", "全部"));
            for (JsonObject c : req.state().table("categories")) {
                cates.add(cate(str(c, "categoryId"), str(c, "categoryName")));
            }
            JsonObject data = new JsonObject();
            data.add("catelist", cates);
            data.add("sortList", GSON.toJsonTree(req.state().table("sorts")));
            return ok(data);
        });
        on(s, "tasks/adlist", req -> ok(req.state().table("ads")));
        on(s, "mission/lobby", TaskRoutes::lobby);
        on(s, "mission/userdetails", TaskRoutes::details);
        on(s, "work/details", req -> {
            JsonObject work = req.state().find("works", "workId", req.param("workid"));
            if (work == null || !canSee(req.state(), work, req.user())) {
                return fail("30002", "参与记录不存在");
            }
            return ok(workJson(req.state(), work));
        });
        on(s, "work/enroll", TaskRoutes::enroll);
        on(s, "work/dellwork", TaskRoutes::delete);
        on(s, "work/commit", TaskRoutes::commit);
        on(s, "work/report", TaskRoutes::report);
        on(s, "work/list", TaskRoutes::workList);
    }

    /** Registers handler to run under the state's lock, after the works' deadlines have been applied. */
    static void on(StubServer s, String path, StubServer.Handler handler) {
        s.on(path, req -> {
            synchronized (req.state()) {
                sweep(req.state());
                return handler.handle(req);
            }
        });
    }

    private static JsonObject cate(String id, String name) {
        JsonObject c = new JsonObject();
        c.addProperty("categoryId", id);
        c.addProperty("categoryName", name);
        return c;
    }

    private static Reply home(Req req) {
        State st = req.state();
        JsonObject data = new JsonObject();
        data.add("bannerlist", GSON.toJsonTree(st.table("banners")));
        data.add("channellist", GSON.toJsonTree(st.table("channels")));
        data.add("huodonglist", GSON.toJsonTree(st.findAll("activities", "place", "home")));
        JsonArray tabs = new JsonArray();
        for (JsonObject sort : st.table("sorts")) {
            JsonObject tab = new JsonObject();
            tab.addProperty("tabid", str(sort, "sortType"));
            tab.addProperty("tabname", str(sort, "text"));
            tabs.add(tab);
        }
        data.add("tablist", tabs);
        return ok(data);
    }

    private static Reply lobby(Req req) {
        State st = req.state();
        JsonObject user = req.userOrNull();
        String category = req.param("categoryId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject task : st.table("tasks")) {
            JsonObject work = myWork(st, user, str(task, "missionId"));
            boolean applied = work != null && str(work, "state").equals("APPLY");
            if (live(task) && (category.isEmpty() || category.equals("0") || category.equals(str(task, "categoryId")))
                    && (num(task, "remainPlaces") > 0 || applied)) {
                rows.add(missionJson(st, task, work));
            }
        }
        String by = req.param("sort").equals("newest") ? "missionId" : req.param("sort").equals("price") ? "price" : "enrollNum";
        rows.sort(Comparator.<JsonObject>comparingDouble(t -> -num(t, "isTop")).thenComparingDouble(t -> -num(t, by)));
        JsonObject data = new JsonObject();
        data.add("questlist", GSON.toJsonTree(State.page(rows, req.intParam("page", 1), PAGE_SIZE)));
        return ok(data);
    }

    private static Reply details(Req req) {
        State st = req.state();
        JsonObject user = req.userOrNull();
        JsonObject work = st.find("works", "workId", req.param("workid"));
        JsonObject task = st.find("tasks", "missionId", work != null ? str(work, "missionId") : req.param("missionid"));
        if (task == null) {
            return fail("30001", "任务不存在");
        }
        if (work == null || user == null || !str(work, "userKey").equals(str(user, "userKey"))) {
            work = myWork(st, user, str(task, "missionId"));
        }
        JsonObject data = missionJson(st, task, work);
        data.add("measureList", task.has("measureList") ? task.get("measureList") : new JsonArray());
        data.add("sample", task.has("sample") ? task.get("sample") : new JsonArray());
        if (work == null && (!live(task) || num(task, "remainPlaces") < 1)) {
            data.addProperty("workStateKey", "EXPIRED");
        }
        return ok(data);
    }

    private static Reply enroll(Req req) {
        State st = req.state();
        JsonObject user = req.user();
        JsonObject task = st.find("tasks", "missionId", req.param("missionId"));
        if (task == null || !live(task)) {
            return fail("30001", "任务不存在或已下线");
        } else if (str(task, "userKey").equals(str(user, "userKey"))) {
            return fail("30003", "不能领取自己发布的任务");
        }
        JsonObject work = myWork(st, user, str(task, "missionId"));
        String state = str(work, "state");
        if (work != null && !state.equals("CANCEL") && !state.equals("OVERTIME_SUBMIT")) {
            return fail("30004", state.equals("APPLY") ? "您已领取该任务" : "您已参与过该任务");
        } else if (num(task, "remainPlaces") < 1) {
            return fail("30005", "任务名额已满");
        }
        if (work == null) {
            work = st.insert("works", new JsonObject());
            work.addProperty("workId", st.nextId());
            work.addProperty("missionId", str(task, "missionId"));
            work.addProperty("userKey", str(user, "userKey"));
        }
        work.addProperty("gettime", State.now());
        work.addProperty("submitTime", "");
        work.addProperty("explan", "");
        work.add("screenShot", new JsonArray());
        work.addProperty("reason", "");
        work.addProperty("price", money(num(task, "price")));
        setState(work, "APPLY", hours(str(task, "commitCycle"), 1));
        take(task, 1);
        JsonObject data = new JsonObject();
        data.addProperty("workId", str(work, "workId"));
        return ok(data, "领取成功");
    }

    private static Reply delete(Req req) {
        State st = req.state();
        JsonObject user = req.user();
        JsonObject work = st.find("works", "workId", req.param("workId"));
        if (work == null || !str(work, "userKey").equals(str(user, "userKey"))) {
            return fail("30002", "参与记录不存在");
        }
        String state = str(work, "state");
        if (req.intParam("types", 0) == 2) {
            if (!state.equals("APPLY")) {
                return fail("30006", "当前状态不能取消");
            }
            setState(work, "CANCEL", 0);
            take(task(st, work), -1);
            return ok(null, "任务已取消");
        } else if (!state.equals("CANCEL") && !state.equals("OVERTIME_SUBMIT")) {
            return fail("30007", "当前状态不能移除");
        }
        st.table("works").remove(work);
        return ok(null, "任务已移除");
    }

    private static Reply commit(Req req) {
        State st = req.state();
        JsonObject work = myWork(st, req.user(), req.param("missionId"));
        if (work == null || !str(work, "state").equals("APPLY")) {
            return fail("30008", work != null && str(work, "state").equals("OVERTIME_SUBMIT") ? "任务已超时，请重新领取" : "请先领取任务");
        }
        JsonArray shots = array(req.param("screenShot"));
        if (shots.size() == 0 && req.param("explan").isEmpty()) {
            return fail("30009", "请提交任务截图");
        }
        work.addProperty("explan", req.param("explan"));
        work.add("screenShot", shots);
        work.addProperty("submitTime", State.now());
        JsonObject task = task(st, work);
        setState(work, "COMPLETE", hours(str(task, "auditCycle"), 24));
        return ok(null, "提交成功");
    }

    private static Reply report(Req req) {
        State st = req.state();
        JsonObject user = req.user();
        JsonObject work = st.find("works", "workId", req.param("workId"));
        JsonObject task = st.find("tasks", "missionId", work != null ? str(work, "missionId") : req.param("workId"));
        if (task == null) {
            return fail("30001", "任务不存在");
        } else if (req.param("types").isEmpty()) {
            return fail("30010", "请选择举报原因");
        }
        for (JsonObject r : st.findAll("reports", "missionId", str(task, "missionId"))) {
            if (str(r, "userKey").equals(str(user, "userKey"))) {
                return fail("30011", "您已举报过该任务");
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("reportId", st.nextId());
        row.addProperty("missionId", str(task, "missionId"));
        row.addProperty("userKey", str(user, "userKey"));
        row.addProperty("types", req.param("types"));
        row.addProperty("work_desc", req.param("work_desc"));
        row.add("sceenshot", array(req.param("sceenshot")));
        row.addProperty("time", State.now());
        st.insert("reports", row);
        return ok(null, "举报成功，我们会尽快核实处理");
    }

    static final List<String> APPEAL_STATES = Arrays.asList("APPEALING", "APPEAL_PASS", "APPEAL_NO_PASS", "APPEAL_GIVE_UP", "VERB", "VERBPASS", "VERBNOPASS");

    /** The work states shown on each tab of the worker's task list (mine/mytask/TAB_ID). */
    static List<String> tabStates(String tabid) {
        switch (tabid) {
            case "tab_no_sumit":
                return Arrays.asList("APPLY", "CANCEL", "OVERTIME_SUBMIT");
            case "tab_audit":
                return Collections.singletonList("COMPLETE");
            case "tab_pass":
                return Collections.singletonList("APPROVE");
            case "tab_no_pass":
                return Collections.singletonList("FAIL");
            case "tab_appeal":
                return APPEAL_STATES;
            default:
                return null;
        }
    }

    private static Reply workList(Req req) {
        State st = req.state();
        JsonObject user = req.user();
        List<String> states = tabStates(req.param("tabid"));
        if (states == null) {
            return fail("30012", "未知的任务分类");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject work : st.findAll("works", "userKey", str(user, "userKey"))) {
            if (states.contains(str(work, "state"))) {
                JsonObject task = task(st, work);
                rows.add(0, missionJson(st, task != null ? task : new JsonObject(), work));
            }
        }
        JsonObject data = new JsonObject();
        data.add("worklist", GSON.toJsonTree(State.page(rows, req.intParam("page", 1), PAGE_SIZE)));
        return ok(data);
    }

    // ---- helpers shared with WorkRoutes ----

    /** Whether the mission is on line: approved by stateKey, or by state "1" when it has no stateKey. */
    static boolean live(JsonObject task) {
        String key = str(task, "stateKey");
        return key.equals("APPROVE") || key.isEmpty() && str(task, "state").equals("1");
    }

    static JsonObject task(State st, JsonObject work) {
        return st.find("tasks", "missionId", str(work, "missionId"));
    }

    /** The user's latest work on the mission, or null. */
    static JsonObject myWork(State st, JsonObject user, String missionId) {
        JsonObject mine = null;
        for (JsonObject work : st.findAll("works", "missionId", missionId)) {
            if (user != null && str(work, "userKey").equals(str(user, "userKey"))) {
                mine = work;
            }
        }
        return mine;
    }

    /** The worker or the mission's publisher. */
    static boolean canSee(State st, JsonObject work, JsonObject user) {
        String key = str(user, "userKey");
        return key.equals(str(work, "userKey")) || key.equals(str(task(st, work), "userKey"));
    }

    /** A mission as RewardInfo reads it, with the user's work on it when there is one. */
    static JsonObject missionJson(State st, JsonObject task, JsonObject work) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"missionId", "categoryId", "questTitle", "appName", "places", "remainPlaces",
                "enrollNum", "passNum", "explan", "commitCycle", "auditCycle", "downloadurl"}) {
            o.addProperty(f, str(task, f));
        }
        JsonObject category = st.find("categories", "categoryId", str(task, "categoryId"));
        o.addProperty("logo", str(task, "logo").isEmpty() ? str(category, "categoryIcon") : str(task, "logo"));
        o.addProperty("isTop", (int) num(task, "isTop"));
        o.addProperty("price", num(task, "price"));
        o.addProperty("discountprice", money(num(task, "price")));
        o.addProperty("jumpUrl", "stj://app/taskdetail?id=" + str(task, "missionId"));
        if (work != null) {
            o.addProperty("missionId", str(work, "missionId"));
            o.addProperty("workId", str(work, "workId"));
            o.addProperty("workStateKey", str(work, "state"));
            o.addProperty("leftTime", leftTime(work));
            o.addProperty("reason", str(work, "reason"));
            o.addProperty("updatetime", str(work, "updatetime"));
        }
        return o;
    }

    /** A work as WorkInfo (and TaskDetailActivity's work block) reads it. */
    static JsonObject workJson(State st, JsonObject work) {
        JsonObject o = new JsonObject();
        o.addProperty("workId", Long.parseLong(str(work, "workId")));
        o.addProperty("missionId", str(work, "missionId"));
        o.addProperty("workStateKey", str(work, "state"));
        o.addProperty("explan", str(work, "explan"));
        o.add("screenShot", work.has("screenShot") ? work.get("screenShot") : new JsonArray());
        o.addProperty("gettime", str(work, "gettime"));
        o.addProperty("enrollTime", str(work, "gettime"));
        o.addProperty("submitTime", str(work, "submitTime"));
        o.addProperty("endtime", str(work, "updatetime"));
        o.addProperty("verdict", str(work, "reason"));
        o.addProperty("price", str(work, "price"));
        o.addProperty("leftTime", leftTime(work));
        JsonObject worker = st.user(str(work, "userKey"));
        o.addProperty("nickname", str(worker, "nickname"));
        return o;
    }

    /** Seconds left before the work's deadline, 0 when it has none or it has passed. */
    static long leftTime(JsonObject work) {
        return Math.max(0, ((long) num(work, "deadline") - System.currentTimeMillis()) / 1000);
    }

    /** Moves the work to state; a deadline hours from now when hours > 0, else none. */
    static void setState(JsonObject work, String state, int hours) {
        work.addProperty("state", state);
        work.addProperty("updatetime", State.now());
        work.addProperty("deadline", hours > 0 ? System.currentTimeMillis() + hours * HOUR : 0);
    }

    /** The leading number of a cycle such as "24" or "24小时", def when there is none. */
    static int hours(String cycle, int def) {
        String digits = cycle.replaceAll("^\\D*(\\d*).*$", "$1");
        return digits.isEmpty() ? def : Integer.parseInt(digits);
    }

    /** Takes n places of the mission (a negative n gives them back). */
    static void take(JsonObject task, int n) {
        if (task != null) {
            task.addProperty("remainPlaces", String.valueOf((int) num(task, "remainPlaces") - n));
            task.addProperty("enrollNum", String.valueOf((int) num(task, "enrollNum") + n));
        }
    }

    static JsonArray array(String json) {
        try {
            JsonElement e = new JsonParser().parse(json);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (Exception e) {
            return new JsonArray();
        }
    }

    /** Passes the work into state (APPROVE, APPEAL_PASS): pays the worker and the inviter's share. */
    static void approve(State st, JsonObject work, String state) {
        setState(work, state, 0);
        JsonObject task = task(st, work);
        if (task != null) {
            task.addProperty("passNum", String.valueOf((int) num(task, "passNum") + 1));
        }
        JsonObject worker = st.user(str(work, "userKey"));
        double price = num(work, "price");
        st.addBalance(worker, price, "任务奖励-" + str(task, "questTitle"));
        JsonObject master = st.find("users", "myInvite", str(worker, "otherInvite"));
        double share = price * num(st.settings, "pupilRate");
        if (master != null && share > 0) {
            st.addBalance(master, share, "好友任务提成");
            JsonObject row = new JsonObject();
            row.addProperty("userKey", str(master, "userKey"));
            row.addProperty("pupilKey", str(worker, "userKey"));
            row.addProperty("amount", money(share));
            row.addProperty("time", State.now());
            st.insert("pupilRewards", row);
        }
    }

    /** Applies passed deadlines: unsubmitted works time out, unaudited works and unhandled appeals pass. */
    static void sweep(State st) {
        for (JsonObject work : st.table("works")) {
            if (num(work, "deadline") == 0 || leftTime(work) > 0) {
                continue;
            }
            switch (str(work, "state")) {
                case "APPLY":
                    setState(work, "OVERTIME_SUBMIT", 0);
                    take(task(st, work), -1);
                    break;
                case "COMPLETE":
                    approve(st, work, "APPROVE");
                    break;
                case "APPEALING":
                    approve(st, work, "APPEAL_PASS");
                    break;
                default:
            }
        }
    }
}
