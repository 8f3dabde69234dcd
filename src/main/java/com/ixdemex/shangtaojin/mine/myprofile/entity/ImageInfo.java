/*
 * Holds one selectable avatar's image url; read-only, and kept intact by @Keep.
 */
package com.ixdemex.shangtaojin.mine.myprofile.entity;

import android.support.annotation.Keep;

/**
 * 可选头像
 */
@Keep
public class ImageInfo {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
