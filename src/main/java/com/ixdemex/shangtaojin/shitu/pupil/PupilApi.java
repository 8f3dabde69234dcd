/*
 * Wraps two member endpoints as GET requests through HttpClient and passes the raw response string
 * to the given callback.
 */
package com.ixdemex.shangtaojin.shitu.pupil;

import android.support.v4.util.ArrayMap;

import com.ixdemex.shangtaojin.common.http.HttpClient;
import com.ixdemex.shangtaojin.common.http.ResultCallback;

/**
 * 徒弟api
 */

public class PupilApi {

    public void loadRewardPupils(int pageNumber, String category,
                                 String sortType, ResultCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // The page number is sent as its decimal string; sortType may be an empty string when no
        // sort applies.
        params.put("page", pageNumber + "");
        params.put("sortType", sortType);
        params.put("category", category);
        HttpClient.getWithParams(params, "member/rewardpupilist", callback);
    }

    public void loadPupilStat(ResultCallback<String> callback) {
        HttpClient.getWithParams(new ArrayMap<String, String>(),
                "member/pupilstat", callback);
    }
}
