/*
 * Holds the WeChat app id string, kept intact by @Keep.
 */
package com.ixdemex.shangtaojin.common.utils.pay;

import android.support.annotation.Keep;

/**
 * 微信支付需要的一些常量
 *
 */
@Keep
public class PayConstants {

    public static String WX_APPID = "YOUR_WX_APPID";

}
