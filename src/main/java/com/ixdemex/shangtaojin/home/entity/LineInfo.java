/*
 * Holds a spacer row with an integer height, zero unless set; its type LINE makes HomeAdapter
 * inflate the empty layout.
 */
package com.ixdemex.shangtaojin.home.entity;

import android.support.annotation.Keep;

import com.ixdemex.shangtaojin.common.entity.Entry;

@Keep
public class LineInfo extends Entry {
    private int height;

    public int getHeight() {
        return this.height;
    }

    @Override
    public int getItemType() {
        return MainItemType.LINE;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
