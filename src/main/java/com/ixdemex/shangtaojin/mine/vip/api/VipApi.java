/*
 * Wraps two server calls for the VIP screens and hands each raw response string to the caller's
 * callback. The list is fetched with GET and cancellation is sent with POST, both with an empty
 * parameter map.
 */
package com.ixdemex.shangtaojin.mine.vip.api;

import android.support.v4.util.ArrayMap;

import com.ixdemex.shangtaojin.common.http.HttpClient;
import com.ixdemex.shangtaojin.common.http.ResultCallback;

public class VipApi {
    public void getVipList(ResultCallback<String> callback) {
        HttpClient.getWithParams(new ArrayMap<String, String>(), "member/userviplist", callback);
    }
    public void cancelVip(ResultCallback<String> callback) {
        HttpClient.postWithParams(new ArrayMap<>(), "member/cancelvip", callback);
    }
}
