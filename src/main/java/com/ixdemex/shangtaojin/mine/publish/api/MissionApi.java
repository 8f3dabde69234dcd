/*
 * Client for the task-publishing backend. Each method puts its arguments as strings into an
 * ArrayMap and sends a GET for reads or a POST for changes to a relative path through HttpClient.
 * The callback gets the raw response string to parse. Numbers are sent as decimal text, and lists
 * are sent as JSON array strings.
 */
package com.ixdemex.shangtaojin.mine.publish.api;

import android.support.v4.util.ArrayMap;

import com.ixdemex.shangtaojin.common.http.HttpClient;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.mine.myreward.entity.RewardInfo;
import com.ixdemex.shangtaojin.mine.myreward.entity.WorkInfo;
import com.ixdemex.shangtaojin.mine.publish.PublishManager;

import java.util.List;

import org.json.JSONArray;

public class MissionApi {

    /**
     * Sends no parameters; the server returns the full category list.
     */
    public void loadCategories(ResultCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        HttpClient.getWithParams(params, "mission/catelist", callback);
    }


    /**
     * The whole RewardInfo is sent as one JSON string under missionInfo through PublishManager,
     * and one endpoint serves both creating and editing.
     */
    public void saveMission(RewardInfo rewardInfo, ResultCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("missionInfo", PublishManager.getInstance().toJson(rewardInfo));

        HttpClient.postWithParams(params, "mission/createandedit", callback);
    }

    public void loadCategoryInfo(String categoryId, ResultCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("categoryId", categoryId);
        HttpClient.getWithParams(params, "mission/cateinfo", callback);
    }

    // 我的发布列表，按状态
    public void loadMissions(String stateKey, int page, ResultCallback<String> callback) {
        // page is sent as decimal text, so page 2 is sent as "2".
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("stateKey", stateKey);
        params.put("page", page + "");
        HttpClient.getWithParams(params, "mission/mylist", callback);
    }

    // 各任务待审核数量，data 以任务id为键
    public void loadUncheckedWorks(List<String> missionIds, ResultCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // Ids are sent as one JSON array string; two ids a and b become ["a","b"].
        params.put("missionIds", new JSONArray(missionIds).toString());
        HttpClient.getWithParams(params, "work/uncheckednum", callback);
    }

    // state 1 暂停 2 开启 3 结束
    public void stopOrStartMission(String missionId, int state, ResultCallback<String> callback) {
        // state is sent as its decimal text; this method does not check it.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("missionId", missionId);
        params.put("state", state + "");
        HttpClient.postWithParams(params, "mission/changestate", callback);
    }

    public void deleteQuest(String missionId, ResultCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("missionId", missionId);
        HttpClient.postWithParams(params, "mission/delete", callback);
    }

    // 结束任务前的提示 tipes
    public void checkQuest(String missionId, ResultCallback<String> callback) {
        // A GET that changes nothing, used before a task is ended.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("missionId", missionId);
        HttpClient.getWithParams(params, "mission/checkend", callback);
    }

    // 发布者看的任务详情，含 measureList 和 sample
    public void loadMissionDetail(String missionId, ResultCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("missionId", missionId);
        HttpClient.getWithParams(params, "mission/details", callback);
    }

    // type 1 增加数量记录 2 佣金审核记录
    public void loadAddInfos(String missionId, int type, int page, ResultCallback<String> callback) {
        // The type argument is sent under the key types.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("missionId", missionId);
        params.put("types", type + "");
        params.put("page", page + "");
        HttpClient.getWithParams(params, "mission/addrecord", callback);
    }

    // 提交的稿件，按审核状态
    public void loadAuditReports(int page, String missionId, String status, ResultCallback<String> callback) {
        // missionId and status are sent unchanged, so a null value is handed to HttpClient as it
        // is.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("missionId", missionId);
        params.put("status", status);
        params.put("page", page + "");
        HttpClient.getWithParams(params, "work/auditlist", callback);
    }

    // status PASS 或 REJECT
    public void auditWorks(String missionId, List<WorkInfo> works, String cause, String status, ResultCallback<String> callback) {
        // Only each work's id is sent, collected in list order into one JSON array string; an
        // empty list sends [].
        JSONArray workIds = new JSONArray();
        for (WorkInfo work : works) {
            workIds.put(work.getWorkId());
        }
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("missionId", missionId);
        params.put("workIds", workIds.toString());
        params.put("status", status);
        // One cause is shared by every work in the batch.
        params.put("cause", cause);
        HttpClient.postWithParams(params, "work/audit", callback);
    }

    // 增加数量，返回待支付的 orderNum
    public void appendPlaces(String missionId, String count, ResultCallback<String> callback) {
        // count is passed as text unchanged under the key places; this method does not check it.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("missionId", missionId);
        params.put("places", count);
        HttpClient.postWithParams(params, "mission/addplaces", callback);
    }

    // 未支付订单的 orderNum
    public void payOrder(String missionId, ResultCallback<String> callback) {
        // Sends only the task id; the server finds the unpaid order for it.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("missionId", missionId);
        HttpClient.postWithParams(params, "mission/payorder", callback);
    }
}
