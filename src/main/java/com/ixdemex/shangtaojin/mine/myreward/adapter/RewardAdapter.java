/*
 * Binds a list of RewardInfo tasks into RecyclerView rows whose buttons, labels and section
 * heights depend on the task's state key. onCreateViewHolder and onBindViewHolder hand off to
 * inflateHolder and bindHolder, and RewardViewHolder.bind then picks a layout for the state and
 * wires click handlers for it. Every tap is passed to the one RewardActionListener stored by
 * setListener. Button handlers call that listener without checking for null, so setListener must
 * run before any row button can be tapped.
 */
package com.ixdemex.shangtaojin.mine.myreward.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.utils.HtmlUtils;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;
import com.ixdemex.shangtaojin.common.utils.MoneyUtils;
import com.ixdemex.shangtaojin.common.view.ViewHelper;
import com.ixdemex.shangtaojin.mine.myreward.entity.RewardInfo;

import java.util.List;

public class RewardAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    /**
     * Kept by reference, not copied, so getItemCount and bindHolder read the caller's current
     * list.
     */
    private List<RewardInfo> rewardList;
    private Activity activity;
    public String stateKey;

    public RewardAdapter(Activity activity, List<RewardInfo> rewardList) {
        this.activity = activity;
        this.rewardList = rewardList;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Passing false for attachToRoot lets RecyclerView attach the row itself, while parent still
     * supplies the layout params.
     */
    public RewardViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.my_reward_listview_item, parent, false);
        return new RewardViewHolder(view);
    }

    public void bindHolder(RewardViewHolder holder, int position) {
        holder.bind(rewardList.get(position));
    }

    /**
     * Click handlers read this adapter field when the tap happens, not when the row is bound. A
     * listener set later therefore also serves rows that are already on screen, and calling this
     * again replaces the previous listener for every row.
     */
    public void setListener(RewardActionListener listener) {
        this.listener = listener;
    }

    /**
     * 页面item点击事件
     */
    private RewardActionListener listener;

    /**
     * onRemoveClick also receives the adapter position. That position is read at tap time and can
     * be RecyclerView.NO_POSITION while the data set is changing.
     */
    public interface RewardActionListener {
        /**
         * Called only from the right button in the WAIPAY and FAIL states.
         */
        void onRemoveClick(int position, RewardInfo info);

        /**
         * Called from the middle button in the APPROVE and STOP states.
         */
        void onAddClick(RewardInfo info);

        /**
         * Called from the right button in the APPROVE, FREEZE, STOP and COMPLETE states.
         */
        void onStatsClick(RewardInfo info);

        /**
         * Called from the left button in the WAIPAY and FAIL states.
         */
        void onEditClick(RewardInfo info);

        /**
         * Wired to the middle button in the WAIPAY and FAIL states.
         */
        void onPayClick(RewardInfo info);

        /**
         * Called when the whole row is tapped, in every state. This is the one callback that first
         * checks that a listener is set.
         */
        void onItemClick(RewardInfo info);

        /**
         * Called from the middle button in the COMPLETE state.
         */
        void onRepublishClick(RewardInfo info);

        /**
         * Called from the left button in the STOP state.
         */
        void onStartClick(RewardInfo info);
    }

    class RewardViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView, arrowView;
        private TextView titleView, contentView, awardView, overDateView;
        private TextView leftView, middleView, rightView, reasonView, rightRedView, oneWordView;
        private TextView enrollNumView, passNumView, leftNumView;
        private View topLine, bottomLayout, bottomLine, reasonLayout, numLayout, statusLayout;
        private View rightLayout;

        /**
         * Looks up every child view once, so repeated bind calls on a recycled holder need no
         * findViewById lookups.
         */
        public RewardViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon_iv);
            titleView = itemView.findViewById(R.id.title_tv);
            contentView = itemView.findViewById(R.id.content_tv);
            awardView = itemView.findViewById(R.id.award_tv);      // 赏金
            overDateView = itemView.findViewById(R.id.over_date_tv);
            oneWordView = itemView.findViewById(R.id.one_word_tv);
            statusLayout = itemView.findViewById(R.id.status_layout);
            reasonLayout = itemView.findViewById(R.id.reason_layout);
            rightRedView = itemView.findViewById(R.id.right_red_tv);

            leftView = itemView.findViewById(R.id.left_tv);
            middleView = itemView.findViewById(R.id.middle_tv);
            rightLayout = itemView.findViewById(R.id.right_layout);
            rightView = itemView.findViewById(R.id.right_tv);
            reasonView = itemView.findViewById(R.id.reason_tv);

            enrollNumView = itemView.findViewById(R.id.enroll_num_tv); // 报名
            passNumView = itemView.findViewById(R.id.pass_num_tv);     // 通过
            leftNumView = itemView.findViewById(R.id.left_num_tv);     // 剩余

            bottomLayout = itemView.findViewById(R.id.bottom_layout);
            numLayout = itemView.findViewById(R.id.num_layout);
            topLine = itemView.findViewById(R.id.top_line);
            bottomLine = itemView.findViewById(R.id.botton_line);
            arrowView = itemView.findViewById(R.id.arrow_iv);
        }

        /**
         * 按任务状态绑定我的发布列表的item
         */
        public void bind(final RewardInfo info) {
            // Logo loading goes through ImageLoadUtils with the icon's own context, so the
            // adapter's activity is not needed here.
            ImageLoadUtils.load(iconView.getContext(), info.getLogo(), iconView);
            // For example, 5 remaining places gives the text " / 剩余5". The view is made visible
            // only in the NOREVIEW, WAIPAY and FAIL branches.
            contentView.setText(" / 剩余" + info.getRemainPlaces());
            awardView.setText("￥" + MoneyUtils.formatMoney(info.getPrice()));
            // The yellow background is reset on every bind because the WAIPAY and FAIL branches
            // switch it to white_c_20_b_1. Without this reset, a recycled row showing another
            // state would keep the white style.
            rightLayout.setBackgroundResource(R.drawable.button_yellow_ripple); // 右边布局 默认背景
            // The constant comes first in each comparison, so a null state key matches no branch
            // instead of throwing. Holders are recycled, so each branch explicitly sets the
            // visibility and heights that a previous state may have changed.
            if ("NOREVIEW".equals(info.getStateKey())) {  // 未审核
                leftView.setVisibility(View.GONE);
                middleView.setVisibility(View.GONE);
                rightLayout.setVisibility(View.GONE);
                topLine.setVisibility(View.GONE);
                arrowView.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
                oneWordView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.VISIBLE);
                rightRedView.setVisibility(View.GONE);
                // Sections are collapsed by setting their height to 0 rather than through
                // visibility. Height 0 on reasonLayout hides the failure reason, and height 0 on
                // numLayout hides the row of enroll, pass and remaining counts.
                ViewHelper.setHeightDp(reasonLayout, 0);
                ViewHelper.setHeightDp(bottomLayout, 50);
                ViewHelper.setHeightDp(numLayout, 0);
                titleView.setText(Html.fromHtml(info.getQuestTitle() + ""));
                // The status colour comes from a font tag that Html.fromHtml turns into a styled
                // span.
                overDateView.setText(Html.fromHtml("<font color='#00BB00'>审核中</font>"));
                oneWordView.setText("正在审核中，请耐心等待");
            } else if ("WAIPAY".equals(info.getStateKey())) { // 待支付
                leftView.setVisibility(View.VISIBLE);
                middleView.setVisibility(View.VISIBLE);
                rightLayout.setVisibility(View.VISIBLE);
                oneWordView.setVisibility(View.GONE);
                arrowView.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);
                topLine.setVisibility(View.GONE);
                bottomLine.setVisibility(View.VISIBLE);
                overDateView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.VISIBLE);
                rightRedView.setVisibility(View.GONE);
                // The label is set before the buttons, giving this state "待支付" in orange with
                // edit, pay and remove buttons all showing.
                overDateView.setText(Html.fromHtml("<font color='#ffaa00'>待支付</font>"));
                ViewHelper.setHeightDp(reasonLayout, 0);
                ViewHelper.setHeightDp(bottomLayout, 50);
                ViewHelper.setHeightDp(numLayout, 0);
                leftView.setText("修改任务");
                middleView.setText("支付赏金");
                rightView.setText("移除");
                // White replaces the yellow default set before the branches, which marks remove as
                // a secondary action.
                rightLayout.setBackgroundResource(R.drawable.white_c_20_b_1);
                titleView.setText(Html.fromHtml(info.getQuestTitle() + ""));
                leftView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onEditClick(info);
                    }
                });
                middleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onPayClick(info);
                    }
                });
                // The right button reports through onRemoveClick with the position read when tapped.
                rightLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onRemoveClick(getAdapterPosition(), info);
                    }
                });
            } else if ("FAIL".equals(info.getStateKey())) { // 审核未通过
                // In this state the failure reason is loaded into reasonView but stays collapsed
                // until the status row is tapped.
                leftView.setVisibility(View.VISIBLE);
                middleView.setVisibility(View.GONE);
                rightLayout.setVisibility(View.GONE);
                oneWordView.setVisibility(View.GONE);
                arrowView.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.VISIBLE);
                topLine.setVisibility(View.GONE);
                bottomLine.setVisibility(View.VISIBLE);
                // This later call overrides the GONE set a few lines above, so the remove button
                // ends up showing.
                rightLayout.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.VISIBLE);
                rightRedView.setVisibility(View.GONE);
                ViewHelper.setHeightDp(bottomLayout, 50);
                ViewHelper.setHeightDp(numLayout, 0);
                overDateView.setText("审核未通过");
                leftView.setText("修改任务");
                middleView.setText("支付赏金");
                rightLayout.setBackgroundResource(R.drawable.white_c_20_b_1);
                rightView.setText("移除");
                titleView.setText(Html.fromHtml(info.getQuestTitle() + ""));
                // The reason is parsed as HTML, so markup sent with it is rendered as styling.
                reasonView.setText(Html.fromHtml(info.getReason()));
                leftView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onEditClick(info);
                    }
                });
                middleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onPayClick(info);
                    }
                });
                // The arrow's rotation doubles as the expanded flag. At 0 degrees a tap rotates it
                // to 180 and expands the reason section through ViewHelper.setHeightOrHide with 40
                // and 40. At 180 degrees a tap rotates it back to 0 and collapses the section to
                // height 0.
                statusLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (arrowView.getRotation() == 180.0f) {
                            arrowView.setRotation(0);
                            ViewHelper.setHeightDp(reasonLayout, 0);
                        } else {
                            arrowView.setRotation(180.0f);// 设置旋转
                            ViewHelper.setHeightOrHide(reasonLayout, 40, 40);
                        }
                    }
                });
                rightLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onRemoveClick(getAdapterPosition(), info);
                    }
                });
            } else if ("APPROVE".equals(info.getStateKey())) { //进行中
                // In the running state numLayout grows to 72dp to show the enroll, pass and
                // remaining counts. The middle button adds places and the right button opens the
                // stats.
                leftView.setVisibility(View.GONE);
                middleView.setVisibility(View.VISIBLE);
                rightLayout.setVisibility(View.VISIBLE);
                topLine.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                oneWordView.setVisibility(View.GONE);
                arrowView.setVisibility(View.GONE);
                ViewHelper.setHeightDp(bottomLayout, 50);
                ViewHelper.setHeightDp(numLayout, 72);
                ViewHelper.setHeightDp(reasonLayout, 0);
                middleView.setText("增加数量");
                rightView.setText("效果查看");

                // The red badge shows the count as text, so a red count of 3 shows "3", while 0 or
                // a negative count hides the badge. The same check appears in the FREEZE, STOP and
                // COMPLETE branches.
                if (info.getRedCount() > 0) {
                    rightRedView.setVisibility(View.VISIBLE);
                    rightRedView.setText(info.getRedCount() + "");
                } else {
                    rightRedView.setVisibility(View.GONE);
                }

                // This branch uses HtmlUtils.toSpanned rather than Html.fromHtml to turn the title
                // markup into styled text.
                titleView.setText(HtmlUtils.toSpanned(info.getQuestTitle() + ""));
                overDateView.setText("进行中");
                enrollNumView.setText(info.getEnrollNum());
                passNumView.setText(info.getPassNum());
                leftNumView.setText(info.getRemainPlaces());

                middleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onAddClick(info);
                    }
                });
                rightLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onStatsClick(info);
                    }
                });
            } else if ("FREEZE".equals(info.getStateKey())) {// 冻结
                // In the frozen state only the right stats button shows. The left and middle
                // buttons are hidden, so any handlers left on them from an earlier state cannot be
                // tapped.
                ViewHelper.setHeightDp(bottomLayout, 50);
                ViewHelper.setHeightDp(numLayout, 72);
                ViewHelper.setHeightDp(reasonLayout, 0);
                leftView.setVisibility(View.GONE);
                middleView.setVisibility(View.GONE);
                rightLayout.setVisibility(View.VISIBLE);
                topLine.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                oneWordView.setVisibility(View.GONE);
                arrowView.setVisibility(View.GONE);
                rightView.setText("效果查看");

                if (info.getRedCount() > 0) {
                    rightRedView.setVisibility(View.VISIBLE);
                    rightRedView.setText(info.getRedCount() + "");
                } else {
                    rightRedView.setVisibility(View.GONE);
                }

                enrollNumView.setText(info.getEnrollNum());
                passNumView.setText(info.getPassNum());
                leftNumView.setText(info.getRemainPlaces());
                overDateView.setText(HtmlUtils.toSpanned("<font color='#FF6666'>已冻结</font>"));

                // Unlike the other branches, the title is passed straight to setText here without
                // HTML parsing.
                titleView.setText(info.getQuestTitle());

                rightLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onStatsClick(info);
                    }
                });
            } else if ("STOP".equals(info.getStateKey())) { // 暂停
                // In the paused state the left button restarts the task, the middle button adds
                // places and the right button opens the stats, with the 72dp counts row showing.
                leftView.setVisibility(View.VISIBLE);
                middleView.setVisibility(View.VISIBLE);
                rightLayout.setVisibility(View.VISIBLE);
                topLine.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                oneWordView.setVisibility(View.GONE);
                arrowView.setVisibility(View.GONE);
                ViewHelper.setHeightDp(bottomLayout, 50);
                ViewHelper.setHeightDp(numLayout, 72);
                ViewHelper.setHeightDp(reasonLayout, 0);


                leftView.setText("开启任务");
                middleView.setText("增加数量");
                rightView.setText("效果查看");
                if (info.getRedCount() > 0) {
                    rightRedView.setVisibility(View.VISIBLE);
                    rightRedView.setText(info.getRedCount() + "");
                } else {
                    rightRedView.setVisibility(View.GONE);
                }
                enrollNumView.setText(info.getEnrollNum());
                passNumView.setText(info.getPassNum());
                leftNumView.setText(info.getRemainPlaces());
                overDateView.setText(info.getDueTime());
                overDateView.setText(HtmlUtils.toSpanned("<font color='#59809E'>已暂停</font>"));
                titleView.setText(HtmlUtils.toSpanned(info.getQuestTitle()));

                leftView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onStartClick(info);
                    }
                });
                middleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onAddClick(info);
                    }
                });
                rightLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onStatsClick(info);
                    }
                });
            } else if ("COMPLETE".equals(info.getStateKey())) { // 完成
                // In the completed state the counts row is collapsed to height 0, and the middle
                // button republishes the task instead of adding places.
                leftView.setVisibility(View.GONE);
                middleView.setVisibility(View.VISIBLE);
                rightLayout.setVisibility(View.VISIBLE);
                topLine.setVisibility(View.GONE);
                bottomLine.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                oneWordView.setVisibility(View.GONE);
                arrowView.setVisibility(View.GONE);
                ViewHelper.setHeightDp(bottomLayout, 50);
                ViewHelper.setHeightDp(numLayout, 0);
                ViewHelper.setHeightDp(reasonLayout, 0);


                overDateView.setText("已结束");
                middleView.setText("重新发布");
                rightView.setText("效果查看");

                if (info.getRedCount() > 0) {
                    rightRedView.setVisibility(View.VISIBLE);
                    rightRedView.setText(info.getRedCount() + "");
                } else {
                    rightRedView.setVisibility(View.GONE);
                }
                titleView.setText(HtmlUtils.toSpanned(info.getQuestTitle() + ""));
                middleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onRepublishClick(info);
                    }
                });
                rightLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onStatsClick(info);
                    }
                });
            }
            // This runs after the state chain, so every bind replaces the row click handler.
            // Because each handler captures the info passed to this call, a recycled row always
            // reports its current item rather than the one it showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(info);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the current size of the shared list, so the caller must notify the
        // adapter after changing it.
        return rewardList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a RewardViewHolder.
        bindHolder((RewardViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }
}
