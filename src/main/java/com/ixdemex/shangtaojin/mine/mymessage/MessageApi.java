/*
 * Requests one page of the member's messages with a GET to member/mynews, sending the page number
 * as a string parameter and leaving parsing to the callback.
 */
package com.ixdemex.shangtaojin.mine.mymessage;

import android.support.v4.util.ArrayMap;

import com.ixdemex.shangtaojin.common.http.HttpClient;
import com.ixdemex.shangtaojin.common.http.ResultCallback;

public class MessageApi {

    public void fetchMessages(int pageIndex, ResultCallback<String> callback){
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("page", pageIndex + "");
        HttpClient.getWithParams(params, "member/mynews", callback);
    }

}
