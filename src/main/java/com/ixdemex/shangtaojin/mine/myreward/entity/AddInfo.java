/*
 * Holds five text values, each with a plain getter and setter and no other logic. @Keep stops code
 * shrinking from removing or renaming the class.
 */
package com.ixdemex.shangtaojin.mine.myreward.entity;

import android.support.annotation.Keep;

@Keep
public class AddInfo {
    /**
     * All five values, even the count-like addnum and money, are stored as Strings, so callers
     * must parse them and handle null while a value is unset.
     */
    private String addnum;
    private String money;
    private String remark;
    private String times;
    private String name;


    public String getAddnum() {
        return addnum;
    }

    public String getMoney() {
        return money;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public String getTimes() {
        return times;
    }

    public void setAddnum(String addnum) {
        this.addnum = addnum;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTimes(String times) {
        this.times = times;
    }


}
