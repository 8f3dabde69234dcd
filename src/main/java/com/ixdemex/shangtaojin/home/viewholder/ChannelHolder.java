/*
 * Shows an entry's data list as a grid by attaching a ChannelAdapter to the row's grid view.
 */
package com.ixdemex.shangtaojin.home.viewholder;

import android.support.annotation.NonNull;
import android.view.View;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseViewHolder;
import com.ixdemex.shangtaojin.common.entity.Entry;
import com.ixdemex.shangtaojin.common.view.MyGridView;
import com.ixdemex.shangtaojin.home.adapter.ChannelAdapter;

import java.util.List;

public class ChannelHolder extends BaseViewHolder {
    private MyGridView gridView;
    private ChannelAdapter adapter;

    public ChannelHolder(@NonNull View itemView) {
        super(itemView);
        gridView = itemView.findViewById(R.id.my_grid_view);
    }

    public void bind(Entry entry) {
        List dataList = entry.getDataList();
        // A fresh adapter is built on every bind, so a recycled holder always shows the new
        // entry's list; the field keeps only the latest adapter.
        adapter = new ChannelAdapter(gridView.getContext(), dataList);
        gridView.setAdapter(adapter);
    }
}
