/*
 * Plain data holder for one order row: title, time, amount, description and status strings. The
 * adapter reads the first four. @Keep stops code shrinking from removing or renaming the class and
 * its members, so field names stay as written.
 */
package com.ixdemex.shangtaojin.mine.order.entity;

import android.support.annotation.Keep;

@Keep
public class OrderInfo {
    private String leftTitle;
    private String leftTime;
    private String rightMoney;
    private String rightDesc;
    private String rightStatus;

    public String getLeftTime() {
        return leftTime;
    }

    public String getLeftTitle() {
        return leftTitle;
    }

    public String getRightDesc() {
        return rightDesc;
    }

    /**
     * OrderAdapter checks this string for a "+" to choose the amount colour. It may be null or
     * empty, and then the non-plus colour is used.
     */
    public String getRightMoney() {
        return rightMoney;
    }

    public String getRightStatus() {
        return rightStatus;
    }

    public void setLeftTime(String leftTime) {
        this.leftTime = leftTime;
    }

    public void setLeftTitle(String leftTitle) {
        this.leftTitle = leftTitle;
    }

    public void setRightDesc(String rightDesc) {
        this.rightDesc = rightDesc;
    }

    public void setRightMoney(String rightMoney) {
        this.rightMoney = rightMoney;
    }

    public void setRightStatus(String rightStatus) {
        this.rightStatus = rightStatus;
    }
}
