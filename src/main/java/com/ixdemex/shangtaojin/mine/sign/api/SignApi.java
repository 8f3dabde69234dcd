/*
 * Wraps five sign-in endpoints. Each method sends a GET through HttpClient.getWithParams with an
 * empty parameter map and a fixed relative path. The raw response string goes to the caller's
 * callback unparsed, so every caller does its own parsing.
 */
package com.ixdemex.shangtaojin.mine.sign.api;

import android.support.v4.util.ArrayMap;

import com.ixdemex.shangtaojin.common.http.HttpClient;
import com.ixdemex.shangtaojin.common.http.ResultCallback;

public class SignApi {

    /**
     * A fresh empty map is built for each call, so no parameters are shared between requests.
     */
    public void requestSignIn(ResultCallback<String> callback) {
        HttpClient.getWithParams(new ArrayMap<String, String>(), "member/signin", callback);
    }

    public void requestCheckSign(ResultCallback<String> callback) {
        HttpClient.getWithParams(new ArrayMap<String, String>(), "member/checksign", callback);
    }

    public void requestSignList(ResultCallback<String> callback) {
        HttpClient.getWithParams(new ArrayMap<String, String>(), "member/signlist", callback);
    }

    /**
     * 客户端检查是否签到
     */
    public void requestCheckSignIn(ResultCallback<String> callback) {
        HttpClient.getWithParams(new ArrayMap<String, String>(), "member/checksigin", callback);
    }

    public void requestScrollItems(ResultCallback<String> callback) {
        HttpClient.getWithParams(new ArrayMap<String, String>(), "member/sigin", callback);
    }

}
