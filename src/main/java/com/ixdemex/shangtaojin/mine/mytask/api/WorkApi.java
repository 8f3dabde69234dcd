/*
 * Wraps three work-related server calls. Each method packs its arguments into a string map and
 * passes it to HttpClient with an endpoint path and the caller's callback, which receives the
 * response as a string. The methods share no state and can be called in any order.
 */
package com.ixdemex.shangtaojin.mine.mytask.api;

import android.support.v4.util.ArrayMap;

import com.ixdemex.shangtaojin.common.http.HttpClient;
import com.ixdemex.shangtaojin.common.http.ResultCallback;

public class WorkApi {

    //申诉
    public void fetchAppeals( String workId, ResultCallback<String> callback){
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("workId", workId);
        HttpClient.getWithParams(params, "work/appeallist", callback);
    }

    //个人申诉
    public void submitAppeal(String workId,  String appealContent, String appealImages,int appealStatus, ResultCallback<String> callback){
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("workId", workId);
        params.put("work_desc", appealContent);
        params.put("sceenshot", appealImages);
        // The map holds only strings, so the integer status is sent as its decimal text, for
        // example 2 becomes "2".
        params.put("status",appealStatus + "");
        HttpClient.postWithParams(params, "work/userappeal", callback);
    }

    /**
     * 接任务
     */
    public void applyWork(String workId, ResultCallback<String> callback){
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("workId", workId + "");
        HttpClient.postWithParams(map, "work/apply", callback);
    }

}
