/*
 * Shows a list of RewardInfo task records in a RecyclerView and picks each row's texts, buttons
 * and click actions from the record's workStateKey string. RecyclerView calls onCreateViewHolder,
 * which inflates a row into a TaskViewHolder through createHolder. It then calls onBindViewHolder,
 * which looks up the record by position in bindHolder and hands it to TaskViewHolder.bind. Most
 * clicks go to one OnTaskActionListener with the click-time adapter position and the record;
 * APPLY's submit button instead opens SubmitTaskActivity directly. The list is stored by
 * reference, and binding an expired APPLY record changes that record's state in place.
 */
package com.ixdemex.shangtaojin.mine.mytask.adapter;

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
import com.ixdemex.shangtaojin.common.utils.TimeUtils;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;
import com.ixdemex.shangtaojin.common.view.ViewHelper;
import com.ixdemex.shangtaojin.mine.myreward.entity.RewardInfo;
import com.ixdemex.shangtaojin.taskhall.SubmitTaskActivity;

import java.util.List;

/**
 * The Activity serves two purposes: it supplies the LayoutInflater, and it is the context from
 * which the APPLY submit button starts SubmitTaskActivity.
 */
public class MyTaskAdapter extends RecyclerView.Adapter {
    private Activity activity;
    /**
     * This is the caller's list reference, stored as given. getItemCount calls size() on it, so it
     * must not be null, and any later change to it needs a notify call on this adapter.
     */
    private List<RewardInfo> rewardList;

    /**
     * Created once in the constructor and reused for every row.
     */
    private LayoutInflater inflater;

    /**
     * Both arguments are used later without null checks: data when RecyclerView asks for the item
     * count, and activity for inflating rows and starting SubmitTaskActivity.
     */
    public MyTaskAdapter(Activity activity, List<RewardInfo> data) {
        this.activity = activity;
        this.rewardList = data;
        this.inflater = LayoutInflater.from(this.activity);
    }

    /**
     * viewType is ignored because every row uses the same layout. The row is inflated with
     * attachToRoot false, since RecyclerView adds the view to the parent itself.
     */
    public TaskViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = this.inflater.inflate(R.layout.my_task_listview_item, parent, false);
        return new TaskViewHolder(itemView);
    }

    /**
     * position comes straight from RecyclerView and indexes rewardList, so it must be within the
     * list's size when binding.
     */
    public void bindHolder(TaskViewHolder holder, int position) {
        RewardInfo reward = this.rewardList.get(position);
        holder.bind(reward);
    }

    /**
     * This may stay null. Every click handler reads this field at click time and checks it for
     * null, so rows bound before the listener was set still reach it later, and clicks do nothing
     * while it is null.
     */
    private OnTaskActionListener listener;

    public void setOnTaskActionListener(OnTaskActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows, so no holder is created or bound.
        return this.rewardList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((TaskViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The return type is widened to RecyclerView.ViewHolder to match the raw adapter's
        // signature.
        return this.createHolder(parent, viewType);
    }

    /**
     * This is an inner, non-static class, so its click handlers can read the adapter's listener
     * and activity.
     */
    class TaskViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView,contentView,awardView,cancelView,commitView,reasonView,oneWordView,removeView;
        private View reasonLayout,bottomLayout,lineView,contentLayout;
        private ImageView arrowView;

        /**
         * The view lookups run once per inflated row, and bind then reuses the same fields each
         * time the row is recycled.
         */
        public TaskViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon_iv);
            titleView = itemView.findViewById(R.id.title_tv);
            contentView = itemView.findViewById(R.id.content_tv);
            awardView = itemView.findViewById(R.id.award_tv);
            cancelView = itemView.findViewById(R.id.cancel_tv);
            commitView = itemView.findViewById(R.id.commit_tv);
            reasonView = itemView.findViewById(R.id.reason_tv);
            oneWordView = itemView.findViewById(R.id.one_word_tv);
            reasonLayout = itemView.findViewById(R.id.reason_layout);
            bottomLayout = itemView.findViewById(R.id.bottom_layout);
            lineView = itemView.findViewById(R.id.line_v);
            arrowView = itemView.findViewById(R.id.arrow_iv);
            contentLayout = itemView.findViewById(R.id.content_layout);
            removeView = itemView.findViewById(R.id.remove_tv);
        }

        /**
         * Called again for each record a recycled row shows. Every branch sets the visibility of
         * the commit, cancel, one-word and remove views, and all but FAIL reset the reason panel's
         * height. The click listeners set inside the handlers keep a reference to this reward
         * object, not a list index.
         */
        public void bind(RewardInfo reward) {
            ImageLoadUtils.load(iconView.getContext(), reward.getLogo(), iconView);
            // Appending the empty string makes the argument a non-null String, so a null title
            // shows the text "null" instead of passing null to Html.fromHtml.
            titleView.setText(Html.fromHtml(reward.getQuestTitle() + ""));

            // The price gets a plus sign in front, so a discountprice of 5 displays as "+5".
            awardView.setText(Html.fromHtml("+"+reward.getDiscountprice()));
            // Hidden first so a recycled row starts without the line, the arrow and the content
            // tap of a FAIL row; the branches below turn them back on.
            lineView.setVisibility(View.GONE);
            arrowView.setVisibility(View.GONE);
            contentLayout.setOnClickListener(null);
            contentLayout.setClickable(false);
            // APPLY is the only state with a submit countdown. When the left time has run out, the
            // shared RewardInfo in the list is switched to OVERTIME_SUBMIT, and this bind goes on
            // to that branch below.
            if ("APPLY".equals(reward.getWorkStateKey())) {
                // An APPLY row shows the commit and remove buttons, and the reason panel is
                // collapsed to zero height.
                commitView.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.GONE);
                oneWordView.setVisibility(View.GONE);
                lineView.setVisibility(View.VISIBLE);
                removeView.setVisibility(View.VISIBLE);
                ViewHelper.setHeightDp(bottomLayout,50);
                ViewHelper.setHeightDp(reasonLayout,0);

                //剩余时长
                if (reward.getLeftTime() <= 0) {
                    // time is up: the state is updated here and the OVERTIME_SUBMIT branch binds it
                    reward.setWorkStateKey("OVERTIME_SUBMIT");
                } else {
                    // Labels and handlers are set only while time remains. An expired row gets its
                    // labels and handlers from the OVERTIME_SUBMIT branch later in this same call.
                    commitView.setText("提交任务");
                    removeView.setText("取消任务");
                    String leftTime = TimeUtils.formatDuration(reward.getLeftTime());

                    // Shows the remaining time, formatted by TimeUtils.formatDuration, in orange
                    // (#ff6600) after the "剩余时间：" label.
                    contentView.setText(Html.fromHtml("剩余时间：<font color='#ff6600'>"+leftTime+"</font>"));
                    commitView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This is the one action that skips the listener and opens the submit
                            // screen from the adapter itself, keyed by the record's missionId.
                            SubmitTaskActivity.start(activity,reward.getMissionId());
                        }
                    });
                    removeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                // getAdapterPosition is read when the click happens, so it
                                // reflects any inserts or removals made since bind. RecyclerView
                                // returns NO_POSITION (-1) for a row that is no longer laid out.
                                listener.onCancel(getAdapterPosition(), reward);
                            }
                        }
                    });
                }
                // For an expired APPLY row this listener is replaced by the shared one at the end
                // of bind, because a View holds a single OnClickListener.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(getAdapterPosition(),reward);
                        }
                    }
                });
                // APPLY sets its own row click above, so this return skips the shared handler at
                // the end of bind. An expired APPLY row goes on to the OVERTIME_SUBMIT branch.
                if ("APPLY".equals(reward.getWorkStateKey())) {
                    return;
                }
            }

            // COMPLETE means under review. The one-word line shows the audit cycle in hours; for
            // example, an auditCycle of 24 gives "请耐心等待，24小时内到账".
            if ("COMPLETE".equals(reward.getWorkStateKey())) {
                lineView.setVisibility(View.VISIBLE);
                commitView.setVisibility(View.GONE);
                cancelView.setVisibility(View.GONE);
                removeView.setVisibility(View.GONE);
                oneWordView.setVisibility(View.VISIBLE);
                ViewHelper.setHeightDp(bottomLayout,50);
                ViewHelper.setHeightDp(reasonLayout,0);

                contentView.setText(Html.fromHtml("审核中"));
                oneWordView.setText("请耐心等待，"+reward.getAuditCycle()+"小时内到账");
            }else if ("APPROVE".equals(reward.getWorkStateKey())) {
                //审核通过
                commitView.setVisibility(View.GONE);
                // APPROVE shows the record's update time exactly as the string is given, with no
                // buttons.
                cancelView.setVisibility(View.GONE);
                oneWordView.setVisibility(View.VISIBLE);
                removeView.setVisibility(View.GONE);
                lineView.setVisibility(View.VISIBLE);
                ViewHelper.setHeightDp(bottomLayout,50);
                ViewHelper.setHeightDp(reasonLayout,0);

                contentView.setText("审核通过");
                oneWordView.setText(reward.getUpdatetime());
            } else if ("FAIL".equals(reward.getWorkStateKey())) {
                // FAIL is the only branch that shows the arrow and sets a tap handler on the
                // content area. It does not reset the reason panel height, so the panel keeps
                // whatever height it had before.
                cancelView.setVisibility(View.GONE);
                commitView.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                arrowView.setVisibility(View.VISIBLE);
                oneWordView.setVisibility(View.GONE);
                removeView.setVisibility(View.GONE);
                ViewHelper.setHeightDp(bottomLayout,50);

                // This overrides the VISIBLE set just above: the appeal button stays visible only
                // while leftTime is above zero, so a leftTime of 0 hides it.
                if (reward.getLeftTime() > 0) {
                    commitView.setVisibility(View.VISIBLE);
                } else {
                    commitView.setVisibility(View.GONE);
                }

                contentView.setText("审核未通过");
                // Appending the empty string keeps a null reason from reaching Html.fromHtml; the
                // text "null" is shown instead.
                reasonView.setText(Html.fromHtml(reward.getReason()+""));

                commitView.setText("我要申诉");
                // In FAIL the commit button is relabelled as an appeal and reports onComplain
                // rather than a submit.
                commitView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onComplain(getAdapterPosition(),reward);
                        }
                    }
                });

                // The arrow's rotation is the only record of whether the reason panel is open. At
                // 180 the tap collapses the panel to zero height and resets the arrow; at any
                // other rotation it turns the arrow to 180 and expands the panel through
                // setHeightOrHide.
                contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (arrowView.getRotation() == 180f) {
                            arrowView.setRotation(0f);
                            ViewHelper.setHeightDp(reasonLayout,0);
                        } else {
                            arrowView.setRotation(180f);
                            ViewHelper.setHeightOrHide(reasonLayout,40,40);
                        }
                    }
                });
            } else if ("CANCEL".equals(reward.getWorkStateKey())) {//取消
                // A CANCEL row offers reclaim through the commit button and removal through the
                // remove button.
                commitView.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.GONE);
                oneWordView.setVisibility(View.GONE);
                lineView.setVisibility(View.VISIBLE);
                removeView.setVisibility(View.VISIBLE);
                ViewHelper.setHeightDp(bottomLayout,50);
                ViewHelper.setHeightDp(reasonLayout,0);

                // reasonView gets text here, but the reason panel is set to zero height just
                // above, so it is not visible.
                reasonView.setText("移除");
                removeView.setText("移除");
                commitView.setText("重新领取");
                commitView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onReclaim(getAdapterPosition(),reward);
                        }
                    }
                });

                contentView.setText("任务取消");

                removeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onRemove(getAdapterPosition(),reward);
                        }
                    }
                });
            } else if ("OVERTIME_SUBMIT".equals(reward.getWorkStateKey())) {
                // OVERTIME_SUBMIT matches CANCEL except for the status text. It is reached both
                // for records that already have this state and for APPLY records found expired
                // earlier in the same call.
                commitView.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.GONE);
                oneWordView.setVisibility(View.GONE);
                lineView.setVisibility(View.VISIBLE);
                removeView.setVisibility(View.VISIBLE);
                ViewHelper.setHeightDp(bottomLayout,50);
                ViewHelper.setHeightDp(reasonLayout,0);

                removeView.setText("移除");
                reasonView.setText("移除");
                commitView.setText("重新领取");
                commitView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onReclaim(getAdapterPosition(),reward);
                        }
                    }
                });

                contentView.setText("超时未提交");

                removeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onRemove(getAdapterPosition(),reward);
                        }
                    }
                });
            } else if ("APPEALING".equals(reward.getWorkStateKey())) {
                // APPEALING shows the appeal-viewing button and a waiting message, and has no
                // remove option.
                cancelView.setVisibility(View.GONE);
                commitView.setVisibility(View.VISIBLE);
                oneWordView.setVisibility(View.VISIBLE);
                removeView.setVisibility(View.GONE);
                lineView.setVisibility(View.VISIBLE);
                ViewHelper.setHeightDp(bottomLayout,50);
                ViewHelper.setHeightDp(reasonLayout,0);

                contentView.setText(HtmlUtils.toSpanned("<font color='#ffaa00'>申诉中</font>"));
                commitView.setText("查看申诉");
                oneWordView.setText("请耐心等待金主处理");
                commitView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onViewAppeal(getAdapterPosition(),reward);
                        }
                    }
                });
            } else if ("APPEAL_PASS".equals(reward.getWorkStateKey())) {
                // APPEAL_PASS shows a green status and only the appeal-viewing button.
                cancelView.setVisibility(View.GONE);
                commitView.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                oneWordView.setVisibility(View.GONE);
                removeView.setVisibility(View.GONE);
                ViewHelper.setHeightDp(bottomLayout,50);
                ViewHelper.setHeightDp(reasonLayout,0);

                contentView.setText(HtmlUtils.toSpanned("<font color='#00bb00'>申诉通过</font>"));
                commitView.setText("查看申诉");
                commitView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onViewAppeal(getAdapterPosition(),reward);
                        }
                    }
                });
            } else if ("APPEAL_NO_PASS".equals(reward.getWorkStateKey())) {
                // APPEAL_NO_PASS shows a grey status, and the one-word line depends on the
                // remaining time below.
                cancelView.setVisibility(View.GONE);
                lineView.setVisibility(View.VISIBLE);
                oneWordView.setVisibility(View.VISIBLE);
                removeView.setVisibility(View.GONE);
                ViewHelper.setHeightDp(bottomLayout,50);
                ViewHelper.setHeightDp(reasonLayout,0);

                commitView.setVisibility(View.VISIBLE);
                contentView.setText(HtmlUtils.toSpanned("<font color='#666666'>申诉未通过</font>"));
                // A deadline is shown only while time remains; for example, with leftTime above
                // zero the line reads "请在" followed by the formatted duration in orange and then
                // "内处理". A leftTime of 0 or less hides the line.
                if (reward.getLeftTime() > 0) {
                    String leftTime = TimeUtils.formatDuration(reward.getLeftTime());
                    oneWordView.setText(Html.fromHtml("请在<font color='#ff6600'>"+leftTime+"</font>内处理"));
                    oneWordView.setVisibility(View.VISIBLE);
                } else {
                    oneWordView.setVisibility(View.GONE);
                }
                commitView.setText("查看申诉");
                commitView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onViewAppeal(getAdapterPosition(),reward);
                        }
                    }
                });
            } else if ("APPEAL_GIVE_UP".equals(reward.getWorkStateKey())) {
                // APPEAL_GIVE_UP shows the same grey status text as APPEAL_NO_PASS but never shows
                // a deadline line.
                cancelView.setVisibility(View.GONE);
                lineView.setVisibility(View.VISIBLE);
                oneWordView.setVisibility(View.GONE);
                removeView.setVisibility(View.GONE);
                ViewHelper.setHeightDp(bottomLayout,50);
                ViewHelper.setHeightDp(reasonLayout,0);

                commitView.setVisibility(View.VISIBLE);
                contentView.setText(HtmlUtils.toSpanned("<font color='#666666'>申诉未通过</font>"));
                commitView.setText("查看申诉");
                commitView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onViewAppeal(getAdapterPosition(),reward);
                        }
                    }
                });
            } else if ("VERB".equals(reward.getWorkStateKey())) {
                // VERB shows a grey status with a waiting message, plus the appeal-viewing button.
                cancelView.setVisibility(View.GONE);
                commitView.setVisibility(View.VISIBLE);
                oneWordView.setVisibility(View.VISIBLE);
                removeView.setVisibility(View.GONE);
                lineView.setVisibility(View.VISIBLE);

                ViewHelper.setHeightDp(bottomLayout,50);
                ViewHelper.setHeightDp(reasonLayout,0);

                contentView.setText(HtmlUtils.toSpanned("<font color='#666666'>客服处理中</font>"));
                commitView.setText("查看申诉");
                oneWordView.setText("请耐心等待客服处理");
                commitView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onViewAppeal(getAdapterPosition(),reward);
                        }
                    }
                });
            } else if ("VERBPASS".equals(reward.getWorkStateKey())) {
                // VERBPASS is laid out the same way as APPEAL_PASS.
                cancelView.setVisibility(View.GONE);
                commitView.setVisibility(View.VISIBLE);
                oneWordView.setVisibility(View.GONE);
                removeView.setVisibility(View.GONE);
                lineView.setVisibility(View.VISIBLE);
                ViewHelper.setHeightDp(bottomLayout,50);
                ViewHelper.setHeightDp(reasonLayout,0);

                contentView.setText(HtmlUtils.toSpanned("<font color='#00bb00'>申诉通过</font>"));
                commitView.setText("查看申诉");
                commitView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onViewAppeal(getAdapterPosition(),reward);
                        }
                    }
                });
            } else if ("VERBNOPASS".equals(reward.getWorkStateKey())) {
                // VERBNOPASS is laid out the same way as APPEAL_GIVE_UP.
                cancelView.setVisibility(View.GONE);
                commitView.setVisibility(View.VISIBLE);
                oneWordView.setVisibility(View.GONE);
                removeView.setVisibility(View.GONE);
                lineView.setVisibility(View.VISIBLE);
                ViewHelper.setHeightDp(bottomLayout,50);
                ViewHelper.setHeightDp(reasonLayout,0);

                contentView.setText(HtmlUtils.toSpanned("<font color='#666666'>申诉未通过</font>"));
                commitView.setText("查看申诉");
                commitView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onViewAppeal(getAdapterPosition(),reward);
                        }
                    }
                });
            } else {
                // Any other key lands here, including null, because equals on a string literal
                // returns false for null. These rows offer reclaim and remove with the "超时未提交任务"
                // status.
                cancelView.setVisibility(View.GONE);
                commitView.setVisibility(View.VISIBLE);
                oneWordView.setVisibility(View.GONE);
                removeView.setVisibility(View.VISIBLE);
                removeView.setText("移除");
                commitView.setText("重新领取");
                lineView.setVisibility(View.VISIBLE);
                contentView.setText("超时未提交任务");
                ViewHelper.setHeightDp(bottomLayout,50);
                ViewHelper.setHeightDp(reasonLayout,0);

                commitView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onReclaim(getAdapterPosition(),reward);
                        }
                    }
                });

                removeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onRemove(getAdapterPosition(),reward);
                        }
                    }
                });
            }

            // Every state except an unexpired APPLY reaches this point and gets the same row
            // click. For an expired APPLY row it replaces the listener set earlier.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(getAdapterPosition(),reward);
                    }
                }
            });
        }
    }

    /**
     * Every callback receives the click-time adapter position and the row's record. The adapter
     * never adds or removes list items itself, so an implementation that changes the data must
     * update the list and notify the adapter.
     */
    public interface OnTaskActionListener {
        /**
         * Sent only from the remove button of an APPLY row that still has time left.
         */
        void onCancel(int position,RewardInfo reward);
        /**
         * Sent only from the commit button of a FAIL row.
         */
        void onComplain(int position,RewardInfo reward);
        /**
         * Sent from the commit button in seven states: APPEALING, APPEAL_PASS, APPEAL_NO_PASS,
         * APPEAL_GIVE_UP, VERB, VERBPASS and VERBNOPASS.
         */
        void onViewAppeal(int position, RewardInfo reward);
        /**
         * Sent from the commit button in CANCEL, OVERTIME_SUBMIT and any unrecognised state.
         */
        void onReclaim(int position,RewardInfo reward);
        /**
         * Sent from the remove button in the same three cases as onReclaim.
         */
        void onRemove(int position,RewardInfo reward);
        /**
         * Sent when any bound row is tapped, whatever its state.
         */
        void onItemClick(int position,RewardInfo reward);
    }
}
