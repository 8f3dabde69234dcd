/*
 * Holds a tab's id and display name as strings; unlike the other home entities it does not extend
 * Entry, so it has no item type.
 */
package com.ixdemex.shangtaojin.home.entity;

import android.support.annotation.Keep;

@Keep
public class MainTabInfo {
    private String tabid;
    private String tabname;

    public String getTabid() {
        return this.tabid;
    }

    public String getTabname() {
        return this.tabname;
    }

    public void setTabid(String tabid) {
        this.tabid = tabid;
    }

    public void setTabname(String tabname) {
        this.tabname = tabname;
    }
}
