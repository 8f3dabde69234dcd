/*
 * Holds one order tab's id and display name, both strings set through plain accessors and kept
 * from shrinking by @Keep.
 */
package com.ixdemex.shangtaojin.mine.order.entity;

import android.support.annotation.Keep;

@Keep
public class OrderTabInfo {
    private String tabid;
    private String tabname;

    public String getTabid() {
        return tabid;
    }

    public String getTabname() {
        return tabname;
    }

    public void setTabid(String tabid) {
        this.tabid = tabid;
    }

    public void setTabname(String tabname) {
        this.tabname = tabname;
    }
}
