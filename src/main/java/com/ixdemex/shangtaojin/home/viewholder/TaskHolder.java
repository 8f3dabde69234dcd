/*
 * Shows one task row from a TaskInfo: logo, title coloured by read state, audit cycle, remaining
 * places and award. Tapping the row routes the jump URL, records the task id in TaskIdCache and
 * marks the task read. Entries that are not TaskInfo leave all views and the listener as last
 * bound.
 */
package com.ixdemex.shangtaojin.home.viewholder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.entity.Entry;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;
import com.ixdemex.shangtaojin.home.entity.TaskInfo;
import com.ixdemex.shangtaojin.taskhall.TaskIdCache;

public class TaskHolder extends RecyclerView.ViewHolder {
    private ImageView icon;
    private TextView titleView;
    private TextView authorJoinNumView;
    private TextView awardView;
    private TextView leftNumView;

    public TaskHolder(@NonNull View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.icon_iv);
        titleView = itemView.findViewById(R.id.title_tv);
        authorJoinNumView = itemView.findViewById(R.id.author_join_num_tv);
        awardView = itemView.findViewById(R.id.award_tv);
        leftNumView = itemView.findViewById(R.id.left_num_tv);
    }

    public void bind(Entry entry) {
        if (entry instanceof TaskInfo) {
            final TaskInfo taskInfo = (TaskInfo) entry;
            ImageLoadUtils.load(icon.getContext(), taskInfo.getLogo(), icon);

            // Colour is reset from isRead on each bind, so a recycled row never keeps the previous
            // task's colour.
            titleView.setTextColor(taskInfo.isRead() ? itemView.getContext().getResources().getColor(R.color.textColor999) : itemView.getContext().getResources().getColor(R.color.textColor2b));
            titleView.setText(Html.fromHtml(taskInfo.getTitle()));
            // For example an audit cycle of 24 shows "24小时到账".
            authorJoinNumView.setText(taskInfo.getAuditCycle()+"小时到账");
            leftNumView.setText("剩余" + taskInfo.getRemainPlaces() + "次");
            // The award goes through Html.fromHtml after the ￥ prefix, so any markup in it is
            // rendered; an award of 5.00 shows ￥5.00.
            awardView.setText(Html.fromHtml("￥" + taskInfo.getAward()));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the model's read flag keeps the title grey when this TaskInfo is
                    // bound again. The direct colour change updates the visible row without
                    // waiting for a rebind.
                    SchemeRouter.handleUrl(icon.getContext(), taskInfo.getJumpUrl());
                    TaskIdCache.getInstance().addTaskId(taskInfo.getId());
                    taskInfo.setRead(true);
                    titleView.setTextColor(v.getContext().getResources().getColor(R.color.textColor999));
                }
            });
        }
    }
}
