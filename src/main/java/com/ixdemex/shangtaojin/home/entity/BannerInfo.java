/*
 * Holds one banner item with an image, a title and a jump URL; getItemType returns BANNER (0), for
 * which HomeAdapter inflates the banner layout and creates a BannerHolder.
 */
package com.ixdemex.shangtaojin.home.entity;

import android.support.annotation.Keep;

import com.ixdemex.shangtaojin.common.entity.Entry;

@Keep
public class BannerInfo extends Entry {
    private String image;
    private String jumpUrl;
    private String title;

    public String getImage() {
        return this.image;
    }

    @Override
    public int getItemType() {
        return MainItemType.BANNER;
    }

    public String getJumpUrl() {
        return this.jumpUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
