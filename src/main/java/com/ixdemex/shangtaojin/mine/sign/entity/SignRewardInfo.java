/*
 * Row data for SignRewardAdapter, made of four strings. lefttitle and desc are shown through
 * HtmlUtils.toSpanned, and lefttime and rightaward are shown as plain text. @Keep keeps the field
 * names intact through shrinking, so reflective mapping can still match them.
 */
package com.ixdemex.shangtaojin.mine.sign.entity;

import android.support.annotation.Keep;

@Keep
public class SignRewardInfo {

    private String desc;

    private String lefttime;

    private String lefttitle;

    private String rightaward;

    public String getDesc() {
        return desc;
    }

    public String getLefttime() {
        return lefttime;
    }

    public String getLefttitle() {
        return lefttitle;
    }

    public String getRightaward() {
        return rightaward;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setLefttime(String lefttime) {
        this.lefttime = lefttime;
    }

    public void setLefttitle(String lefttitle) {
        this.lefttitle = lefttitle;
    }

    public void setRightaward(String rightaward) {
        this.rightaward = rightaward;
    }
}
