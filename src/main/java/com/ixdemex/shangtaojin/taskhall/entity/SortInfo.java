/*
 * Sort or filter option pairing display text with a sortType value. Unlike the other entities it
 * has setters, so options can also be built or changed in code.
 */
package com.ixdemex.shangtaojin.taskhall.entity;

import android.support.annotation.Keep;

/**
 * 排序/筛选选项，sortList 的一项
 */
@Keep
public class SortInfo {
    private String text;
    private String sortType;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSortType() {
        return sortType;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }
}
