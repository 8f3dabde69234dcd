/*
 * Plain holder for an avatar string and a text string. @Keep stops code shrinking from removing or
 * renaming it, so reflection that matches field names still finds them.
 */
package com.ixdemex.shangtaojin.mine.sign.entity;

import android.support.annotation.Keep;

@Keep
public class ScrollItem {

    private String signAvatar;
    private String signText;

    public String getSignAvatar() {
        return signAvatar;
    }

    public String getSignText() {
        return signText;
    }

    public void setSignAvatar(String signAvatar) {
        this.signAvatar = signAvatar;
    }

    public void setSignText(String signText) {
        this.signText = signText;
    }
}
