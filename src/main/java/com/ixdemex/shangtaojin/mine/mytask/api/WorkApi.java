package com.ixdemex.shangtaojin.mine.mytask.api;

import android.support.v4.util.ArrayMap;

import com.ixdemex.shangtaojin.common.http.HttpClient;
import com.ixdemex.shangtaojin.common.http.ResultCallback;

public class WorkApi {

    //申诉
    public void fetchAppeals( String questid, ResultCallback<String> callback){
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("workId", questid);
        // Sent as a query string on a GET, unlike the other two calls, which POST.
        HttpClient.getWithParams(params, "work/appeallist", callback);
    }

    //个人申诉
    public void submitAppeal(String questId,  String appealContent, String appealImages,int appeal_status, ResultCallback<String> callback){
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("workId", questId);
        params.put("work_desc", appealContent);
        params.put("sceenshot", appealImages);
        // The status travels as its decimal text, so 2 is sent as "2".
        params.put("status",appeal_status + "");
        HttpClient.postWithParams(params, "work/userappeal", callback);
    }

    /**
     * 接任务
     */
    public void applyWork(String questid, ResultCallback<String> callback){
        ArrayMap<String, String> map = new ArrayMap<>();
        // Concatenation turns a null id into the text "null" rather than leaving it null.
        map.put("workId", questid + "");
        HttpClient.postWithParams(map, "work/apply", callback);
    }

}
