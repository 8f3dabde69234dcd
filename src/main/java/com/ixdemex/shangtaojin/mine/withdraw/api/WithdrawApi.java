/*
 * Builds request parameters for four member endpoints and hands them to the shared HttpClient. Two
 * are GET lookups (exchange channels and draw account) and two are POSTs (submit a withdrawal and
 * bind a WeChat payee). Each method passes the caller's callback straight through, so results
 * arrive as the raw response string.
 */
package com.ixdemex.shangtaojin.mine.withdraw.api;

import android.support.v4.util.ArrayMap;

import com.ixdemex.shangtaojin.common.http.HttpClient;
import com.ixdemex.shangtaojin.common.http.ResultCallback;

public class WithdrawApi {

    public void loadExchangeChannels(int types, ResultCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // The map holds only strings, so the int type is turned into its decimal text, for example
        // 2 becomes "2".
        params.put("types", types + "");
        HttpClient.getWithParams(params, "member/exchange", callback);
    }

    public void loadDrawAccount(String types, ResultCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("types", types);
        HttpClient.getWithParams(params, "member/drawaccount", callback);
    }

    public void submitWithdraw(String drawMoney, String drawType, ResultCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("drawType", drawType);
        params.put("drawMoney", drawMoney);
        HttpClient.postWithParams(params, "member/extract", callback);
    }

    public void bindWechatAccount(String account, ResultCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // The account is sent under the key "payee". The type is fixed to "wechat", so this call
        // never binds any other channel.
        params.put("payee", account);
        params.put("types", "wechat");
        HttpClient.postWithParams(params, "member/binddraw", callback);
    }
}
