/*
 * Gson-mapped VIP status record, kept by @Keep so its field names survive shrinking.
 */
package com.ixdemex.shangtaojin.mine.vip.entity;

import android.support.annotation.Keep;

@Keep
public class VipInfo {
    public String id;
    public double vip;
    public int isvip;
}
