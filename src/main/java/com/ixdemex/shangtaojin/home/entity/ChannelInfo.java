/*
 * Holds one channel cell of the home grid: icon, title, jump URL and an optional flag made of a
 * text and an icon URL. ChannelAdapter hides each flag part whose value is null or empty.
 */
package com.ixdemex.shangtaojin.home.entity;

import android.support.annotation.Keep;

import com.ixdemex.shangtaojin.common.entity.Entry;

@Keep
public class ChannelInfo extends Entry {
    private String flagIconUrl;
    private String flagTxt;
    private String icon;
    private String jumpUrl;
    private String title;

    public String getFlagIconUrl() {
        return this.flagIconUrl;
    }

    public String getFlagTxt() {
        return this.flagTxt;
    }

    public String getIcon() {
        return this.icon;
    }

    /**
     * Returns CHANNEL, the type for which HomeAdapter creates the grid layout and a ChannelHolder.
     */
    @Override
    public int getItemType() {
        return MainItemType.CHANNEL;
    }

    public String getJumpUrl() {
        return this.jumpUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public void setFlagIconUrl(String flagIconUrl) {
        this.flagIconUrl = flagIconUrl;
    }

    public void setFlagTxt(String flagTxt) {
        this.flagTxt = flagTxt;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
