package com.ixdemex.shangtaojin.common.utils.pay.wxpay;

import android.content.Context;

import com.ixdemex.shangtaojin.common.utils.pay.PayCallback;
import com.ixdemex.shangtaojin.common.utils.pay.PayConstants;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 微信支付助手
 */
public class WxPayHelper {

    private static WxPayHelper instance;
    private Context context;
    private IWXAPI api;
    private PayCallback payCallback;

    /**
     * Only the first context given is kept. Contexts passed to later getInstance calls are
     * ignored.
     */
    private WxPayHelper(Context context) {
        this.context = context;
        api = WXAPIFactory.createWXAPI(context, PayConstants.WX_APPID);
    }

    public static WxPayHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WxPayHelper(context);
        }

        return instance;
    }

    public void register() {
        WXAPIFactory.createWXAPI(context, null).registerApp(PayConstants.WX_APPID);
    }

    /**
     * 调起微信进行支付
     *
     * @param info     支付参数JSON
     * @param callback 回调方法
     */
    public void pay(String info, PayCallback callback) {
        try {
            // Stored before parsing, so a failed call still replaces the previous callback. Only
            // one callback is held at a time.
            payCallback = callback;
            // All keys except extdata are required. A missing key throws, is logged and reported as
            // unpaid. A missing extdata becomes an empty string.
            JSONObject json = new JSONObject(info);
            com.tencent.mm.opensdk.modelpay.PayReq req = new com.tencent.mm.opensdk.modelpay.PayReq();
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.getString("package");
            req.sign = json.getString("sign");
            req.extData = json.optString("extdata");

            if (api.sendReq(req)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // WeChat was not opened (not installed, or the pay info is incomplete), so no result will
        // come back through WXPayEntryActivity.
        if (callback != null) {
            callback.onPayResult("-1", "无法打开微信，支付未完成");
        }
    }


    /**
     * Returns the callback from the latest pay call, or null before any call.
     */
    public PayCallback getPayCallback() {
        return payCallback;
    }
}
