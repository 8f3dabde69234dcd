/*
 * A named group of VipItemInfo rows parsed from JSON, with @Keep protecting the field names.
 */
package com.ixdemex.shangtaojin.mine.vip.entity;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class VipTabInfo {
    public String name;
    public int istuijian;
    public List<VipItemInfo> list;
}
