/*
 * Shows a list of SignRewardInfo rows in a RecyclerView. onCreateViewHolder hands off to
 * createRewardHolder, which inflates one item layout into a RewardHolder, and onBindViewHolder
 * casts the holder back and passes the item at that position to showReward. The list is held by
 * reference, so the item count follows whatever the caller's list contains each time RecyclerView
 * asks.
 */
package com.ixdemex.shangtaojin.mine.sign.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.utils.HtmlUtils;
import com.ixdemex.shangtaojin.mine.sign.entity.SignRewardInfo;

import java.util.List;

/**
 * 签到奖励列表
 */
public class SignRewardAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<SignRewardInfo> rewardList;

    public SignRewardAdapter(Activity activity, List<SignRewardInfo> rewardList) {
        this.activity = activity;
        this.rewardList = rewardList;
        // The inflater is built once from the activity and reused for every row.
        this.inflater = LayoutInflater.from(this.activity);
    }

    /**
     * Caches the four text views of one row, so binding does not search the view tree again on
     * each scroll.
     */
    class RewardHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView timeView;
        private TextView moneyView;
        private TextView descView;

        public RewardHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_tv);
            timeView = itemView.findViewById(R.id.time_tv);
            moneyView = itemView.findViewById(R.id.money_tv);
            descView = itemView.findViewById(R.id.desc_tv);
        }

        public void showReward(SignRewardInfo rewardInfo) {
            // Title and description go through HtmlUtils.toSpanned so that markup in them is
            // rendered; time and amount are set as plain text.
            titleView.setText(HtmlUtils.toSpanned(rewardInfo.getLefttitle()));
            timeView.setText(rewardInfo.getLefttime());
            moneyView.setText(rewardInfo.getRightaward());
            descView.setText(HtmlUtils.toSpanned(rewardInfo.getDesc()));
        }
    }

    public RewardHolder createRewardHolder(ViewGroup parent, int viewType) {
        // Passing false keeps the row out of parent for now, because RecyclerView attaches it
        // itself.
        View root = inflater.inflate(R.layout.sign_reward_list_item, parent, false);
        return new RewardHolder(root);
    }

    public void bindReward(RewardHolder holder, int position) {
        holder.showReward(rewardList.get(position));
    }

    @Override
    public int getItemCount() {
        return rewardList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates a RewardHolder for every viewType.
        bindReward((RewardHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRewardHolder(parent, viewType);
    }

}
