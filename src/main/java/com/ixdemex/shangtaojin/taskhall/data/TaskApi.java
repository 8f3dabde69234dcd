/*
 * Builds request parameters for the task hall and reward endpoints and passes them to HttpClient,
 * which delivers the raw response string to the caller's ResultCallback. Every value is sent as a
 * string in an ArrayMap, under the key names the server expects. Page and type numbers become text
 * by concatenation. reportWork and commitWork also pack the screenshot URLs into one JSON array
 * string. List and detail reads use GET, and reportWork is sent as a GET as well. Delete, enroll
 * and commit use POST.
 */
package com.ixdemex.shangtaojin.taskhall.data;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.ixdemex.shangtaojin.common.http.HttpClient;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.mine.publish.entity.TaskImgInfo;

import java.util.List;

import org.json.JSONArray;

public class TaskApi {

    /**
     * 我的奖励列表 work/list
     *
     * @param page
     * @param tabId
     * @param callback
     */
    public void getWorkList(int page, String tabId, ResultCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // Page numbers travel as text, so page 2 is sent as "2".
        params.put("page", page + "");
        params.put("tabid", tabId);
        HttpClient.getWithParams(params, "work/list", callback);
    }


    /**
     * 任务大厅列表 mission/lobby
     *
     * @param page
     * @param categoryId
     * @param callback
     */
    public void getMissionLobby(int page, String categoryId, String sort, ResultCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("categoryId", categoryId);
        params.put("sort", sort);
        params.put("page", page + "");
        HttpClient.getWithParams(params, "mission/lobby", callback);
    }

    /**
     * 任务大厅分类数据 tasks/menu
     *
     * @param callback
     */
    public void getTaskMenu(ResultCallback<String> callback) {
        // This call takes no parameters; the empty map still goes through the same GET path.
        ArrayMap<String, String> params = new ArrayMap<>();
        HttpClient.getWithParams(params, "tasks/menu", callback);
    }

    /**
     * 删除奖励 work/dellwork
     *
     * @param workId
     * @param type
     */
    public void deleteWork(String workId, int type, ResultCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("workId", workId);
        params.put("types", type + "");
        HttpClient.postWithParams(params, "work/dellwork", callback);
    }

    /**
     * 报名任务接口 work/enroll
     *
     * @param missionId
     * @param callback
     */
    public void enrollMission(String missionId, ResultCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("missionId", missionId);
        HttpClient.postWithParams(params, "work/enroll", callback);
    }


    /**
     * 获取任务详情 mission/userdetails
     *
     * @param missionId
     * @param workId
     * @param callback
     */
    public void getMissionDetails(String missionId, String workId, ResultCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // Each id is added only when it is non-empty. Callers can therefore pass a mission id, a
        // work id or both, and a blank id is left out of the query instead of being sent empty.
        if (!TextUtils.isEmpty(missionId)) {
            params.put("missionid", missionId);
        }
        if (!TextUtils.isEmpty(workId)) {
            params.put("workid", workId);
        }
        HttpClient.getWithParams(params, "mission/userdetails", callback);
    }

    /**
     * 举报任务接口 work/report
     *
     * @param workId
     * @param types
     * @param workDesc
     * @param images
     * @param callback
     */
    public void reportWork(String workId, String types, String workDesc, List<TaskImgInfo> images,
                           ResultCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("types", types);
        params.put("work_desc", workDesc);
        params.put("workId", workId);
        try {
            JSONArray array = new JSONArray();
            // Only entries of TYPE_IMG with a non-empty URL are kept, so other slot types and
            // images without a URL are skipped. With URLs a and b the value becomes ["a","b"], and
            // with none it becomes [].
            for (int i = 0; i < images.size(); i++) {
                TaskImgInfo info = images.get(i);
                if (!TextUtils.isEmpty(info.getImgUrl()) && info.getType() == TaskImgInfo.TYPE_IMG) {
                    array.put(info.getImgUrl());
                }
            }
            params.put("sceenshot", array.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpClient.getWithParams(params, "work/report", callback);
    }

    /**
     * 提交审核 work/commit
     *
     * @param missionId
     * @param explain
     * @param images
     * @param callback
     */
    public void commitWork(String missionId, String explain, List<TaskImgInfo> images, ResultCallback<String> callback){
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("missionId", missionId);
        params.put("explan", explain);

        try {
            JSONArray array = new JSONArray();
            // Uses the same filtering and JSON packing as reportWork, but stores the result under
            // screenShot and sends it by POST.
            for (int i = 0; i < images.size(); i++) {
                TaskImgInfo info = images.get(i);
                if (!TextUtils.isEmpty(info.getImgUrl()) && info.getType() == TaskImgInfo.TYPE_IMG) {
                    array.put(info.getImgUrl());
                }
            }
            params.put("screenShot", array.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpClient.postWithParams(params, "work/commit", callback);
    }

    /**
     * 获取任务详情 work/details
     *
     * @param workId
     * @param callback
     */
    public void getWorkDetails(String workId, ResultCallback<String> callback){
        ArrayMap<String, String> params = new ArrayMap<>();
        // Concatenation turns the id into a String; a null id is sent as the text null.
        params.put("workid", workId + "");
        HttpClient.getWithParams(params, "work/details", callback);
    }
}
