/*
 * Makes a whole row open the task hall tab screen when tapped; the bound entry's content is never
 * read.
 */
package com.ixdemex.shangtaojin.home.viewholder;

import android.support.annotation.NonNull;
import android.view.View;

import com.ixdemex.shangtaojin.common.base.BaseViewHolder;
import com.ixdemex.shangtaojin.common.entity.Entry;
import com.ixdemex.shangtaojin.taskhall.TaskHallTabActivity;

public class TaskHallEntryHolder extends BaseViewHolder<Entry> {
    public TaskHallEntryHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Entry entry) {
        // The listener is set again on every bind and replaces any earlier one on this item view.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TaskHallTabActivity.start(v.getContext());
            }
        });
    }
}
