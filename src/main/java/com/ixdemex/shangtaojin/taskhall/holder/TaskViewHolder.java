/*
 * Fills one task row from a RewardInfo and handles taps on it. Binding loads the logo and greys
 * the title for tasks already read. The pinned label, payout time, remaining count and the reward
 * or in-progress label appear only when their data is present. A tap opens the task's jump URL,
 * records the mission id in TaskIdCache and marks the item read. It also greys the title at once,
 * without waiting for a rebind.
 */
package com.ixdemex.shangtaojin.taskhall.holder;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseViewHolder;
import com.ixdemex.shangtaojin.common.utils.HtmlUtils;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;
import com.ixdemex.shangtaojin.mine.myreward.entity.RewardInfo;
import com.ixdemex.shangtaojin.taskhall.TaskIdCache;

public class TaskViewHolder extends BaseViewHolder<RewardInfo> {

    private ImageView iconView;
    private TextView titleView;
    private TextView topView;
    private TextView joinNumView;
    private TextView leftNumView;
    private TextView rewardView;

    public TaskViewHolder(@NonNull View itemView) {
        super(itemView);

        iconView = itemView.findViewById(R.id.icon_iv);
        titleView = itemView.findViewById(R.id.title_tv);
        joinNumView = itemView.findViewById(R.id.author_join_num_tv);
        leftNumView = itemView.findViewById(R.id.left_num_tv);
        rewardView = itemView.findViewById(R.id.award_tv);
        topView = itemView.findViewById(R.id.top_tv);
    }

    @Override
    public void bind(final RewardInfo info) {
        ImageLoadUtils.load(iconView.getContext(), info.getLogo(), iconView);

        // Both colors are set on bind because the holder may be recycled from a row in the other
        // read state.
        if (info.isRead()) {
            titleView.setTextColor(titleView.getContext().getResources().getColor(R.color.textColor999));
        } else {
            titleView.setTextColor(titleView.getContext().getResources().getColor(R.color.textColor2b));
        }

        if (info.getIsTop() == 1) {
            topView.setText("置顶");
            topView.setVisibility(View.VISIBLE);
        } else {
            topView.setVisibility(View.GONE);
        }
        titleView.setText(HtmlUtils.toSpanned(info.getQuestTitle() + ""));
        if (!TextUtils.isEmpty(info.getAuditCycle())) {
            // The audit cycle is shown as a count of hours, so a value of 24 reads as 24小时到账.
            joinNumView.setText(info.getAuditCycle() + "小时到账");
            joinNumView.setVisibility(View.VISIBLE);
        } else {
            joinNumView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(info.getRemainPlaces())) {
            leftNumView.setText("剩余" + info.getRemainPlaces() + "次");
            leftNumView.setVisibility(View.VISIBLE);
        } else {
            leftNumView.setVisibility(View.GONE);
        }

        // Tasks in the APPLY state show the in-progress label at 16sp instead of a price. Every
        // other state uses 18sp and shows the discount price with a leading plus, or hides the
        // view when no price is given. The size is set in both branches so a recycled view does
        // not keep the other size.
        if ("APPLY".equals(info.getWorkStateKey())) {
            rewardView.setText("进行中");
            rewardView.setVisibility(View.VISIBLE);
            rewardView.setTextSize(16);
        } else {
            rewardView.setTextSize(18);
            if (!TextUtils.isEmpty(info.getDiscountprice())) {
                rewardView.setText(HtmlUtils.toSpanned("+" + info.getDiscountprice()));
                rewardView.setVisibility(View.VISIBLE);
            } else {
                rewardView.setVisibility(View.GONE);
            }
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SchemeRouter.handleUrl(iconView.getContext(), info.getJumpUrl());
                TaskIdCache.getInstance().addTaskId(info.getMissionId());
                // Setting the flag keeps the grey color when the row is rebound later, while the
                // direct color change updates the row that is visible now.
                info.setRead(true);
                titleView.setTextColor(titleView.getContext().getResources().getColor(R.color.textColor999));
            }
        });
    }
}
