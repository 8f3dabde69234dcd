/*
 * For any intent it receives, registers the WeChat app ID through the shared WxPayHelper instance.
 */
package com.ixdemex.shangtaojin.common.utils.pay.wxpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 广播接收器，注册微信应用
 */
public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WxPayHelper.getInstance(context).register();
    }
}
