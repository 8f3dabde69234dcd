/*
 * Holds a section heading row with two separate text and link pairs, one for the left side and one
 * for the right; getItemType returns TITLE, which HomeAdapter binds through a TitleHolder.
 */
package com.ixdemex.shangtaojin.home.entity;

import android.support.annotation.Keep;

import com.ixdemex.shangtaojin.common.entity.Entry;

@Keep
public class TitleInfo extends Entry {
    private String leftJumpUrl;
    /**
     * Field and accessor names keep the lowercase spellings lefttitle and righttitle, unlike the
     * camel-case jump URL fields.
     */
    private String lefttitle;
    private String rightJumpUrl;
    private String righttitle;

    @Override
    public int getItemType() {
        return MainItemType.TITLE;
    }

    public String getLeftJumpUrl() {
        return this.leftJumpUrl;
    }

    public String getLefttitle() {
        return this.lefttitle;
    }

    public String getRightJumpUrl() {
        return this.rightJumpUrl;
    }

    public String getRighttitle() {
        return this.righttitle;
    }

    public void setLeftJumpUrl(String leftJumpUrl) {
        this.leftJumpUrl = leftJumpUrl;
    }

    public void setLefttitle(String lefttitle) {
        this.lefttitle = lefttitle;
    }

    public void setRightJumpUrl(String rightJumpUrl) {
        this.rightJumpUrl = rightJumpUrl;
    }

    public void setRighttitle(String righttitle) {
        this.righttitle = righttitle;
    }
}
