/*
 * Groups items under one integer item type. The entry owns its list and never replaces it.
 */
package com.ixdemex.shangtaojin.common.entity;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class Entry<T> {
    private int itemType;
    private List<T> dataList = new ArrayList<>();

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> dataList) {
        // Copies into the existing list instead of keeping the caller's list, so later changes to
        // the argument do not show up here. A null argument makes addAll throw.
        this.dataList.clear();
        this.dataList.addAll(dataList);
    }

    public void addData(T t){
        dataList.add(t);
    }
}
