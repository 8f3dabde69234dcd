package com.ixdemex.shangtaojin.mine.recharge.prepaid;

import android.support.v4.util.ArrayMap;

import com.ixdemex.shangtaojin.common.http.HttpClient;
import com.ixdemex.shangtaojin.common.http.ResultCallback;

/**
 * 充值卡充值
 */

public class PrepaidOrderApi {

    /**
     * Posts a prepaid payment order. The pay type is sent under the "payType" key, and the amount
     * is sent as a decimal string.
     */
    public void createPrepaidOrder(int rmb, String payType, ResultCallback<String> callback) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("cashFee", rmb + "");
        map.put("payChannel", "prepaid");
        map.put("payType", payType);

        HttpClient.postWithParams(map, "order/payment", callback);
    }

}
