/*
 * String identifiers for the payment channels, for use where a channel must be named as a string
 * value.
 */
package com.ixdemex.shangtaojin.common.utils.pay;

import android.support.annotation.Keep;

@Keep
public interface PAY_CHANNEL {

    String BALANCE = "balance";

    String ALIPAY = "alipay"; // 支付宝

    String WECHAT = "wechat";  // 微信

    String WECHAT_BALANCE = "wechat_balance"; // 微信 余额支付

    String ALIPAY_BALANCE = "alipay_balance"; // 支付宝 余额支付

}
