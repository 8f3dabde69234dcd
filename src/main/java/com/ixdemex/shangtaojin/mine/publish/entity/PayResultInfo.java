/*
 * Carries the details of a payment (task ID, pay type, amount, time and order number) as public
 * String fields; RechargeActivity fills one and passes it to PaySuccessActivity.
 */
package com.ixdemex.shangtaojin.mine.publish.entity;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class PayResultInfo implements Serializable {

    private static final long serialVersionUID = -5856955208199910770L;

    /**
     * Codes for where a payment started; the recharge screen passes FROM_RECHARGE.
     */
    public static final int FROM_PUBLISH = 0;
    public static final int FROM_RECHARGE = 1;
    public static final int FROM_VIP = 2;
    public static final int FROM_WITHDRAW = 3;

    public String taskId;

    /**
     * 支付类型
     */
    public String payType;

    /**
     * 支付金额
     */
    public String payAmount;

    /**
     * 支付时间
     */
    public String payTime;

    /**
     * 订单编号
     */
    public String orderId;

}
