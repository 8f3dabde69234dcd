/*
 * Holds two integers, days and addaward, with getters and setters. @Keep keeps the class and its
 * field names through code shrinking.
 */
package com.ixdemex.shangtaojin.mine.sign.entity;

import android.support.annotation.Keep;

@Keep
public class SignInfo {

    private int days;

    private int addaward;

    public int getAddaward() {
        return addaward;
    }

    public int getDays() {
        return days;
    }

    public void setAddaward(int addaward) {
        this.addaward = addaward;
    }

    public void setDays(int days) {
        this.days = days;
    }
}
