/*
 * Wraps the order, VIP and Alipay endpoints. Each method puts its arguments into a fresh map under
 * the server's field names, and HttpClient then signs and sends the request and passes the raw
 * string reply to the given callback.
 */
package com.ixdemex.shangtaojin.common.api;

import android.support.v4.util.ArrayMap;

import com.ixdemex.shangtaojin.common.http.HttpClient;
import com.ixdemex.shangtaojin.common.http.ResultCallback;

public class OrderApi {
    /**
     * 订单支付
     */
    public void createPayment(String orderNum,String payType,String payChannel,ResultCallback<String> callback)
    {
        ArrayMap<String,String> params = new ArrayMap<>();
        params.put("orderNum",orderNum);
        params.put("payType",payType);
        params.put("payChannel",payChannel);
        // Payment and VIP order creation use POST, while the two Alipay lookups use GET.
        HttpClient.postWithParams(params, "order/payment", callback);
    }

    /**
     * 根据支付宝授权码获取信息
     */
    public void loadAliShareInfo(String authCode,String alipayOpenId,ResultCallback<String> callback)
    {
        ArrayMap<String,String> params = new ArrayMap<>();
        params.put("authCode",authCode);
        params.put("alipayOpenId",alipayOpenId);
        HttpClient.getWithParams(params, "member/alishareinfo", callback);
    }

    /**
     * 创建VIP支付订单
     */
    public void getVipOrder(String productId,ResultCallback<String> callback)
    {
        ArrayMap<String,String> params = new ArrayMap<>();
        params.put("productId",productId);
        HttpClient.postWithParams(params, "member/getviporder", callback);
    }

    /**
     * 获取支付宝授权参数
     */
    public void loadAliAuth(ResultCallback<String> callback)
    {
        // An empty map is still needed, because HttpClient adds the access token to it and signs
        // it before sending.
        ArrayMap<String,String> params = new ArrayMap<>();
        HttpClient.getWithParams(params, "member/aliauth", callback);
    }
}
