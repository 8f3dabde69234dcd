/*
 * Receives AlipayHelper.auth's outcome, either on the UI thread or synchronously for empty info.
 */
package com.ixdemex.shangtaojin.common.utils.pay.alipay;

/**
 * 授权结果回调
 */
public interface AuthCallback {
    void onAuthResult(AlipayAuthResult result);
}
