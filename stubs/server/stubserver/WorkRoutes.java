// Backend stand-in: auditing and appeals of works, and work badges (mine/mytask/api/WorkApi, the work/* calls
// of mine/publish/api/MissionApi, mine/api/MemberApi's red drop).
package stubserver;

import static stubserver.State.str;
import static stubserver.StubServer.GSON;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.TaskRoutes.on;
import static stubserver.TaskRoutes.task;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

public class WorkRoutes {

    public static void register(StubServer s) {
        on(s, "work/auditlist", WorkRoutes::auditList);
        on(s, "work/audit", WorkRoutes::audit);
        on(s, "work/uncheckednum", req -> {
            JsonObject user = req.user();
            JsonObject data = new JsonObject();
            for (JsonElement id : TaskRoutes.array(req.param("missionIds"))) {
                JsonObject task = req.state().find("tasks", "missionId", id.getAsString());
                if (task != null && str(task, "userKey").equals(str(user, "userKey"))) {
                    data.addProperty(id.getAsString(), count(req.state().findAll("works", "missionId", id.getAsString()), "COMPLETE"));
                }
            }
            return ok(data);
        });
        on(s, "work/reddrop", req -> {
            List<JsonObject> works = req.state().findAll("works", "userKey", str(req.user(), "userKey"));
            JsonObject data = new JsonObject();
            data.addProperty("noSubmit", count(works, "APPLY"));
            data.addProperty("review", count(works, "COMPLETE"));
            data.addProperty("pass", count(works, "APPROVE"));
            data.addProperty("noPass", count(works, "FAIL"));
            data.addProperty("appeal", count(works, TaskRoutes.APPEAL_STATES.toArray(new String[0])));
            return ok(data);
        });
        on(s, "work/userappeal", WorkRoutes::userAppeal);
        on(s, "work/apply", req -> {
            JsonObject user = req.user();
            JsonObject work = work(req, user);
            if (!str(work, "userKey").equals(str(user, "userKey")) || !str(work, "state").equals("APPEAL_NO_PASS")) {
                return fail("30013", "当前状态不能申请仲裁");
            }
            appeal(req, work, user, 0, "VERB", "申请客服仲裁");
            TaskRoutes.setState(work, "VERB", 0);
            return ok(null, "已提交客服仲裁");
        });
        on(s, "work/appeallist", WorkRoutes::appealList);
    }

    private static int count(List<JsonObject> works, String... states) {
        int n = 0;
        for (JsonObject work : works) {
            n += Arrays.asList(states).contains(str(work, "state")) ? 1 : 0;
        }
        return n;
    }

    /** The work of the workId param that the user may see (worker or publisher). */
    private static JsonObject work(Req req, JsonObject user) {
        JsonObject work = req.state().find("works", "workId", req.param("workId"));
        if (work == null || !TaskRoutes.canSee(req.state(), work, user)) {
            throw new Fail(fail("30002", "参与记录不存在"));
        }
        return work;
    }

    /** The user's own mission of the missionId param. */
    private static JsonObject ownTask(Req req, JsonObject user) {
        JsonObject task = req.state().find("tasks", "missionId", req.param("missionId"));
        if (task == null || !str(task, "userKey").equals(str(user, "userKey"))) {
            throw new Fail(fail("30001", "任务不存在"));
        }
        return task;
    }

    /** The work states of each status tab of the publisher's check list. */
    private static List<String> auditStates(String status) {
        switch (status) {
            case "COMPLETE":
                return Arrays.asList("COMPLETE");
            case "ACCUSA":
                return Arrays.asList("APPEALING", "APPEAL_NO_PASS", "VERB");
            case "APPROVE":
                return Arrays.asList("APPROVE", "APPEAL_PASS", "VERBPASS");
            case "FAIL":
                return Arrays.asList("FAIL", "APPEAL_GIVE_UP", "VERBNOPASS");
            default:
                return null;
        }
    }

    private static Reply auditList(Req req) {
        State st = req.state();
        JsonObject task = ownTask(req, req.user());
        List<String> states = auditStates(req.param("status"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject work : st.findAll("works", "missionId", str(task, "missionId"))) {
            String state = str(work, "state");
            if (states != null ? states.contains(state) : !state.equals("APPLY") && !state.equals("CANCEL") && !state.equals("OVERTIME_SUBMIT")) {
                rows.add(TaskRoutes.workJson(st, work));
            }
        }
        JsonObject data = new JsonObject();
        data.add("worklist", GSON.toJsonTree(State.page(rows, req.intParam("page", 1), TaskRoutes.PAGE_SIZE)));
        data.addProperty("checktime", TaskRoutes.hours(str(task, "auditCycle"), 24));
        return ok(data);
    }

    private static Reply audit(Req req) {
        State st = req.state();
        JsonObject task = ownTask(req, req.user());
        String status = req.param("status");
        if (!status.equals("PASS") && !status.equals("REJECT")) {
            return fail("30014", "审核结果错误");
        } else if (status.equals("REJECT") && req.param("cause").isEmpty()) {
            return fail("30015", "请选择拒绝原因");
        }
        int n = 0;
        for (JsonElement id : TaskRoutes.array(req.param("workIds"))) {
            JsonObject work = st.find("works", "workId", id.getAsString());
            if (work == null || !str(work, "missionId").equals(str(task, "missionId")) || !str(work, "state").equals("COMPLETE")) {
                continue;
            }
            if (status.equals("PASS")) {
                TaskRoutes.approve(st, work, "APPROVE");
            } else {
                work.addProperty("reason", req.param("cause"));
                TaskRoutes.setState(work, "FAIL", TaskRoutes.APPEAL_HOURS);
            }
            n++;
        }
        return n == 0 ? fail("30016", "没有待审核的稿件") : ok(null, "已审核" + n + "个稿件");
    }

    /** status 0: the worker appeals a refusal; 1/2: the publisher passes/refuses it; 3: the worker gives up. */
    private static Reply userAppeal(Req req) {
        JsonObject user = req.user();
        JsonObject work = work(req, user);
        int status = req.intParam("status", -1);
        String[] need = {"FAIL", "APPEALING", "APPEALING", "APPEAL_NO_PASS"};
        String[] next = {"APPEALING", "APPEAL_PASS", "APPEAL_NO_PASS", "APPEAL_GIVE_UP"};
        if (status < 0 || status > 3) {
            return fail("30017", "申诉操作错误");
        }
        boolean byOwner = status == 1 || status == 2;
        String owner = str(task(req.state(), work), "userKey");
        if (!str(user, "userKey").equals(byOwner ? owner : str(work, "userKey"))) {
            return fail("30018", "无权处理该申诉");
        } else if (!str(work, "state").equals(need[status]) || status == 0 && TaskRoutes.leftTime(work) == 0) {
            return fail("30019", status == 0 ? "已超过申诉期限" : "当前状态不能处理申诉");
        }
        appeal(req, work, user, byOwner ? 1 : 0, next[status], req.param("work_desc"));
        if (status == 1) {
            TaskRoutes.approve(req.state(), work, next[status]);
        } else {
            TaskRoutes.setState(work, next[status], status == 3 ? 0 : TaskRoutes.APPEAL_HOURS);
        }
        return ok(null, status == 0 ? "提交成功" : "操作成功");
    }

    private static void appeal(Req req, JsonObject work, JsonObject user, int ispromulgator, String status, String desc) {
        JsonObject row = new JsonObject();
        row.addProperty("appealid", Integer.parseInt(req.state().nextId()));
        row.addProperty("workId", str(work, "workId"));
        row.addProperty("userKey", str(user, "userKey"));
        row.addProperty("ispromulgator", ispromulgator);
        row.addProperty("status", status);
        row.addProperty("work_desc", desc);
        row.add("screenshot", TaskRoutes.array(req.param("sceenshot")));
        row.addProperty("creatime", State.now());
        req.state().insert("appeals", row);
    }

    private static Reply appealList(Req req) {
        State st = req.state();
        JsonObject work = work(req, req.user());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : st.findAll("appeals", "workId", str(work, "workId"))) {
            JsonObject poster = st.user(str(row, "userKey"));
            JsonObject o = State.copy(row, "userKey", "workId");
            o.addProperty("nickname", str(poster, "nickname"));
            o.addProperty("head_img", str(poster, "headimgurl"));
            rows.add(o);
        }
        String state = str(work, "state");
        JsonObject data = new JsonObject();
        data.add("applist", GSON.toJsonTree(rows));
        data.addProperty("leftTime", TaskRoutes.leftTime(work));
        data.addProperty("workStatueKey", state);
        if (state.startsWith("VERB")) {
            JsonObject kefu = new JsonObject();
            kefu.addProperty("head_img", "");
            kefu.addProperty("nickname", "客服");
            kefu.addProperty("reason", state.equals("VERB") ? "客服正在核实处理，请耐心等待" : str(work, "reason"));
            kefu.addProperty("creatime", str(work, "updatetime"));
            data.add("kefulist", kefu);
        }
        return ok(data);
    }
}
