/*
 * Routes one payment to the Alipay or WeChat helper through a lazily created single instance. pay
 * rejects an empty channel or pay string with a toast before dispatching.
 */
package com.ixdemex.shangtaojin.common.utils.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.ixdemex.shangtaojin.common.utils.ToastUtils;
import com.ixdemex.shangtaojin.common.utils.pay.alipay.AlipayHelper;
import com.ixdemex.shangtaojin.common.utils.pay.wxpay.WxPayHelper;

public class PayManager {

    private static PayManager instance;

    private PayManager() {

    }

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * @param payType     微信还是支付宝
     * @param payInfo     后台返回的支付信息
     * @param payCallback 支付回调
     */
    public void pay(Activity activity, String payType, String payInfo, PayCallback payCallback) {
        // Both checks return early with a toast and do not call payCallback.
        if (TextUtils.isEmpty(payType)) {
            ToastUtils.showToast("支付渠道为空");
            return;
        }
        if (TextUtils.isEmpty(payInfo)) {
            ToastUtils.showToast("支付信息为空");
            return;
        }
        // "alipay" is tested first, so a type containing both words goes to Alipay. A type
        // containing neither is dropped and the callback is never called.
        if (payType.contains("alipay")) {
            //支付宝支付
            AlipayHelper.getInstance().pay(activity, payInfo, payCallback);
        } else if (payType.contains("wechat")) {
            //微信支付
            WxPayHelper.getInstance(activity).pay(payInfo, payCallback);
        }
    }


}
