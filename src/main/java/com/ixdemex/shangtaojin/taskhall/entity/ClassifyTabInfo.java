/*
 * Read-only category tab pairing a category id with its display name; @Keep guards the fields from
 * shrinking.
 */
package com.ixdemex.shangtaojin.taskhall.entity;

import android.support.annotation.Keep;

/**
 * 任务大厅分类标签，catelist 的一项
 */
@Keep
public class ClassifyTabInfo {
    private String categoryId;
    private String categoryName;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
