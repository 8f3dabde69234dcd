/*
 * Read-only withdrawal channel entry holding an icon, a display name and the payChannel value;
 * @Keep guards the fields from code shrinking.
 */
package com.ixdemex.shangtaojin.mine.withdraw.entity;

import android.support.annotation.Keep;

/**
 * 提现渠道，payChannel 为 alipay 或 wechat
 */
@Keep
public class WithdrawItem {
    private String icon;
    private String name;
    private String payChannel;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPayChannel() {
        return payChannel;
    }
}
