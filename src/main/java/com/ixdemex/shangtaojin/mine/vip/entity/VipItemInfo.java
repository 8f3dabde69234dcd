/*
 * One VIP benefit row as parsed from JSON. Its fields are read directly by VipListAdapter.
 */
package com.ixdemex.shangtaojin.mine.vip.entity;

import android.support.annotation.Keep;

@Keep
public class VipItemInfo {
    public String viplogo;
    public String vipname;
    public String vipremark;
    public int islight;
}
