/*
 * Holds one server-defined ad entry parsed from the adlist response and stored in Entry lists
 * beside ordinary rows. AdManager.insertAds uses adid to skip duplicates, tabid to choose the tab,
 * and adposition as the insertion index, appending when that index is negative or at or past the
 * list end. @Keep stops code shrinking from removing or renaming these members, which keeps them
 * matched to the response keys.
 */
package com.ixdemex.shangtaojin.common.utils.thirdadsdk;

import android.support.annotation.Keep;

import com.ixdemex.shangtaojin.common.entity.Entry;

/**
 * 第三方广告
 */
@Keep
public class ThirdAdItemInfo extends Entry {
    /**
     * Compared with equals in insertAds, so a null value throws there.
     */
    private String adid;

    private String adtype;

    private String tabid;

    /**
     * Used directly as a list index when it is between 0 and the list size minus one.
     */
    private int adposition;

    private String adtitle;

    private String addesc;

    private String adicon;

    private String jumpUrl;

    private String limit;

    private String content;

    public String getAddesc() {
        return addesc;
    }

    public String getAdicon() {
        return adicon;
    }

    public String getAdid() {
        return adid;
    }

    public int getAdposition() {
        return adposition;
    }

    public String getAdtitle() {
        return adtitle;
    }

    public String getAdtype() {
        return adtype;
    }

    public String getContent() {
        return content;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getLimit() {
        return limit;
    }

    public String getTabid() {
        return tabid;
    }

    public void setAddesc(String addesc) {
        this.addesc = addesc;
    }

    public void setAdicon(String adicon) {
        this.adicon = adicon;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public void setAdposition(int adposition) {
        this.adposition = adposition;
    }

    public void setAdtitle(String adtitle) {
        this.adtitle = adtitle;
    }

    public void setAdtype(String adtype) {
        this.adtype = adtype;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setTabid(String tabid) {
        this.tabid = tabid;
    }
}
