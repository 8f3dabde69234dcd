/*
 * Plain holder for two integer bounds, minmoney and maxmoney, and a double charge, with getters
 * and setters. Nothing checks that the minimum stays below the maximum. @Keep stops code shrinking
 * from removing or renaming its members.
 */
package com.ixdemex.shangtaojin.mine.withdraw.entity;

import android.support.annotation.Keep;

/**
 * 手续费条件实体类
 */
@Keep
public class FeeConditionInfo {

    private int maxmoney;
    private int minmoney;
    private double charge;

    public double getCharge() {
        return charge;
    }

    public int getMaxmoney() {
        return maxmoney;
    }

    public int getMinmoney() {
        return minmoney;
    }

    public void setCharge(double charge) {
        this.charge = charge;
    }

    public void setMaxmoney(int maxmoney) {
        this.maxmoney = maxmoney;
    }

    public void setMinmoney(int minmoney) {
        this.minmoney = minmoney;
    }
}
