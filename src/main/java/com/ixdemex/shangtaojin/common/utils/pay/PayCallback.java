/*
 * Reports a payment result code and message back to the caller.
 */
package com.ixdemex.shangtaojin.common.utils.pay;

public interface PayCallback {
    //code 0:成功
    void onPayResult(String code, String message);
}
