package com.ixdemex.shangtaojin.mine.publish.api;

import android.support.v4.util.ArrayMap;

import com.ixdemex.shangtaojin.common.http.HttpClient;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.mine.myreward.entity.RewardInfo;
import com.ixdemex.shangtaojin.mine.publish.PublishManager;

/**
 * Thin wrappers over HttpClient for the mission publishing endpoints; each callback receives the
 * raw response body as a string.
 */
public class MissionApi {

    public void loadCategories(ResultCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // No parameters are sent; the params map stays empty.
        final String URL = "mission/catelist";
        HttpClient.getWithParams(params, URL, callback);
    }


    public void saveMission(RewardInfo rewardInfo, ResultCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // The whole RewardInfo travels as one serialized form field, and the same endpoint handles
        // both creating and editing a mission.
        params.put("missionInfo", PublishManager.getInstance().serialize(rewardInfo));

        HttpClient.postWithParams(params, "mission/createandedit", callback);
    }

    public void loadCategoryInfo(String categoryId, ResultCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("categoryId", categoryId);
        HttpClient.getWithParams(params, "mission/cateinfo", callback);
    }
}
