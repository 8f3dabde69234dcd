/*
 * Displays a list of submitted work items as review rows in a RecyclerView, each row laid out
 * according to its work state key string. The adapter inflates one row layout per holder and binds
 * the WorkInfo at each position. Row buttons either forward the item to an OnWorkActionListener
 * or, for an appeal in progress, open AppealListActivity directly. The adapter and the caller
 * share the same WorkInfo objects: bindWork writes the checked flag and sometimes the state key
 * back into them. The listener is read at click time, so it may be set before or after rows are
 * bound.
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
import com.ixdemex.shangtaojin.common.utils.TimeUtils;
import com.ixdemex.shangtaojin.common.utils.HtmlUtils;
import com.ixdemex.shangtaojin.common.view.MyGridView;
import com.ixdemex.shangtaojin.common.view.ViewHelper;
import com.ixdemex.shangtaojin.mine.myreward.entity.WorkInfo;
import com.ixdemex.shangtaojin.mine.mytask.AppealListActivity;

import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter, so holders arrive typed as the base class and
 * onBindViewHolder must cast them.
 */
public class MyRewardCheckAdapter extends RecyclerView.Adapter {

    public String taskId;
    /**
     * Stored as passed, not copied; getItemCount and bindHolder read it live, so a caller that
     * changes the list must notify the adapter.
     */
    private List<WorkInfo> workInfos;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The inflater is derived once from the activity and reused for every row.
     */
    public MyRewardCheckAdapter(Activity activity,List<WorkInfo> workInfos){

        this.activity = activity;
        this.workInfos = workInfos;
        this.inflater = LayoutInflater.from(this.activity);
    }

    /**
     * There is only one row type, so viewType is passed along but never used to choose a layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because createHolder returns only WorkViewHolder instances.
        bindHolder((WorkViewHolder) holder, position);
    }

    public WorkViewHolder createHolder(ViewGroup parent,int viewType){

            // Passing parent with attachToRoot false applies the XML layout params but leaves
            // adding the view to RecyclerView.
            View workView = inflater.inflate(R.layout.my_reward_check_list_item,parent,false);
            return new WorkViewHolder(workView);
    }

    public void bindHolder(WorkViewHolder holder,int position){

        // position comes from RecyclerView and must lie within workInfos; a stale index after an
        // unnotified list change throws.
        WorkInfo workInfo = workInfos.get(position);
        holder.bindWork(workInfo);
    }

    @Override
    public int getItemCount() {
        return workInfos.size();
    }

    /**
     * Caches the row's child views once; RecyclerView reuses holders across items, so every bind
     * has to reset the visibility, text and click handler of each view a state branch touches.
     */
    class WorkViewHolder extends RecyclerView.ViewHolder {

        private ImageView checkBox;
        private TextView workIdView;
        private TextView explainView;
        private MyGridView gridView;
        private TextView submitTimeView;
        private TextView timeCountView;
        private TextView noPassView;
        private TextView passView;
        private TextView statusView;
        private TextView reasonView;
        private View reasonLayout;
        public WorkViewHolder(@NonNull View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.checkbox);
            workIdView = itemView.findViewById(R.id.work_id_tv);
            explainView = itemView.findViewById(R.id.explain_tv);
            gridView = itemView.findViewById(R.id.my_grid_view);
            submitTimeView = itemView.findViewById(R.id.submit_time_tv);
            noPassView = itemView.findViewById(R.id.no_pass_tv);
            passView = itemView.findViewById(R.id.pass_tv);
            reasonView = itemView.findViewById(R.id.reason_tv);
            reasonLayout = itemView.findViewById(R.id.reason_layout);
            statusView = itemView.findViewById(R.id.status_tv);
            timeCountView = itemView.findViewById(R.id.time_count_tv);
        }

        /**
         * Fills the fields common to all states, then picks exactly one branch by comparing the
         * state key. A key that matches no branch leaves the checkbox, buttons, submit time and
         * reason area as the previously bound item left them.
         */
        public void bindWork(final WorkInfo workInfo){

            workIdView.setText("交稿编号："+workInfo.getWorkId());
            explainView.setText(workInfo.getExplan());
            // Appending an empty string turns a null verdict into the text "null" instead of
            // throwing, and the result is parsed as HTML.
            reasonView.setText(Html.fromHtml(workInfo.getVerdict()+""));
            // A fresh image adapter is built on every bind from this item's screenshots.
            RewardImgAdapter adapter = new RewardImgAdapter(activity,workInfo.getScreenShot());
            gridView.setAdapter(adapter);

            // The time count view is hidden in every state before the branch runs.
            timeCountView.setVisibility(View.GONE);
            // Calling equals on the literal keeps a null state key from throwing; it simply
            // matches no branch.
            if("COMPLETE".equals(workInfo.getWorkStateKey())){//完成待审核

                checkBox.setVisibility(View.VISIBLE);
                passView.setVisibility(View.VISIBLE);
                noPassView.setVisibility(View.VISIBLE);
                submitTimeView.setVisibility(View.VISIBLE);
                submitTimeView.setText(workInfo.getEndtime());
                ViewHelper.setHeightOrHide(reasonLayout,0,0);
                statusView.setText("待审核");
                // The pass label is set again here because the FAIL and appeal branches relabel
                // the same recycled view.
                passView.setText("通过");

                // The image follows the flag stored in WorkInfo, so a recycled row shows this
                // item's selection rather than the previous item's.
                checkBox.setImageResource(workInfo.isChecked() ? R.drawable.pay_checkbox_sel : R.drawable.pay_checkbox_nor);//默认显示
                // Each bind installs a new listener that captures this row's workInfo, replacing
                // the one captured for the item bound before.
                checkBox.setOnClickListener(new View.OnClickListener() {//check选择
                    @Override
                    public void onClick(View view) {

                        // The toggle is written into the shared WorkInfo before the callback runs,
                        // so onCheckClick sees the new value; for example, false becomes true, the
                        // selected drawable is shown, and then the listener fires.
                        workInfo.setChecked(!workInfo.isChecked());
                        checkBox.setImageResource(workInfo.isChecked() ? R.drawable.pay_checkbox_sel : R.drawable.pay_checkbox_nor);
                        if (listener != null) {
                            listener.onCheckClick(workInfo);
                        }
                    }
                });

                noPassView.setOnClickListener(new View.OnClickListener() {//不通过
                    @Override
                    public void onClick(View view) {

                        if (listener != null) {
                            listener.onRejectClick(workInfo);
                        }
                    }
                });

                passView.setOnClickListener(new View.OnClickListener() {//通过
                    @Override
                    public void onClick(View view) {

                        if (listener != null) {
                            listener.onPassClick(workInfo);
                        }
                    }
                });
            }else if("APPROVE".equals(workInfo.getWorkStateKey())){//审核通过

                checkBox.setVisibility(View.GONE);
                passView.setVisibility(View.GONE);
                noPassView.setVisibility(View.GONE);
                submitTimeView.setText(workInfo.getEndtime());
                submitTimeView.setVisibility(View.VISIBLE);
                ViewHelper.setHeightOrHide(reasonLayout,0,0);
                statusView.setText("审核通过");
            }else if("FAIL".equals(workInfo.getWorkStateKey())){//审核不通过

                checkBox.setVisibility(View.GONE);
                // In the failed state the pass button is reused as a details toggle and its click
                // handler is replaced.
                passView.setVisibility(View.VISIBLE);
                noPassView.setVisibility(View.GONE);
                submitTimeView.setText(workInfo.getEndtime());
                submitTimeView.setVisibility(View.VISIBLE);
                // The reason area starts from setHeightDp with 0 rather than setHeightOrHide, and
                // the toggle below branches on the visibility that results.
                ViewHelper.setHeightDp(reasonLayout,0);
                statusView.setText("审核未通过");
                passView.setText("查看明细");
                passView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Only GONE takes the branch that calls setHeightOrHide with 40 and 40;
                        // any other visibility calls setHeightDp with 0, so successive clicks
                        // alternate according to what each helper leaves.
                        if(reasonLayout.getVisibility() == View.GONE){
                            ViewHelper.setHeightOrHide(reasonLayout,40,40);
                        }else {

                            ViewHelper.setHeightDp(reasonLayout,0);
                        }
                    }
                });

            }else if("APPEALING".equals(workInfo.getWorkStateKey())){//申诉中
                checkBox.setVisibility(View.GONE);
                noPassView.setVisibility(View.GONE);
                passView.setVisibility(View.VISIBLE);
                submitTimeView.setVisibility(View.VISIBLE);
                statusView.setText("申诉中");
                // A positive remaining time is formatted by TimeUtils and embedded in an HTML font
                // tag, then converted to styled text by HtmlUtils.
                if(workInfo.getLeftTime() > 0) {
                    String timeContent = TimeUtils.formatDuration(workInfo.getLeftTime());
                    submitTimeView.setText(HtmlUtils.toSpanned("可在<font color='#ff6600'>" + timeContent + "</font>内处理"));
                }else {
                    submitTimeView.setVisibility(View.GONE);
                    // Rewrites the state key in the shared model: this bind still shows the
                    // APPEALING label, but the next bind of the same item takes the APPEAL_PASS
                    // branch.
                    workInfo.setWorkStateKey("APPEAL_PASS");
                }
                ViewHelper.setHeightOrHide(reasonLayout,0,0);
                passView.setText("查看申诉");
                passView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Unlike the other appeal states, this one does not go through the
                        // listener; it opens AppealListActivity with the work id and 1, so it
                        // works even when no listener is set.
                        AppealListActivity.start(activity,workInfo.getWorkId(),1);
                    }
                });
            }else if ("APPEAL_NO_PASS".equals(workInfo.getWorkStateKey())){//申诉不通过
                checkBox.setVisibility(View.GONE);
                noPassView.setVisibility(View.GONE);
                passView.setVisibility(View.VISIBLE);
                submitTimeView.setVisibility(View.VISIBLE);
                statusView.setText("申诉未通过");
                submitTimeView.setText("等待淘金客处理");
                ViewHelper.setHeightOrHide(reasonLayout,0,0);
                passView.setText("查看申诉");
                passView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (listener != null) {
                            listener.onAppealClick(workInfo);
                        }
                    }
                });
            }else if ("APPEAL_PASS".equals(workInfo.getWorkStateKey())){//申诉通过
                checkBox.setVisibility(View.GONE);
                noPassView.setVisibility(View.GONE);
                passView.setVisibility(View.VISIBLE);
                // Both the submit time and the reason area are hidden, so only the status label
                // and the appeal button remain.
                submitTimeView.setVisibility(View.GONE);
                ViewHelper.setHeightOrHide(reasonLayout,0,0);
                passView.setText("查看申诉");
                statusView.setText("申诉通过");
                passView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (listener != null) {
                            listener.onAppealClick(workInfo);
                        }
                    }
                });
            }else if ("VERB".equals(workInfo.getWorkStateKey())){//客服仲裁中
                // While the arbitration is pending, the submit time view carries a fixed waiting
                // message instead of a time.
                checkBox.setVisibility(View.GONE);
                noPassView.setVisibility(View.GONE);
                passView.setVisibility(View.VISIBLE);
                submitTimeView.setVisibility(View.VISIBLE);
                ViewHelper.setHeightOrHide(reasonLayout,0,0);
                statusView.setText("客服仲裁中");
                submitTimeView.setText("请耐心等待客服的处理");
                passView.setText("查看申诉");
                passView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (listener != null) {
                            listener.onAppealClick(workInfo);
                        }
                    }
                });
            }else if ("VERBNOPASS".equals(workInfo.getWorkStateKey())){//客服仲裁不通过
                checkBox.setVisibility(View.GONE);
                noPassView.setVisibility(View.GONE);
                passView.setVisibility(View.VISIBLE);
                submitTimeView.setVisibility(View.VISIBLE);
                statusView.setText("申诉未通过");
                submitTimeView.setText("等待淘金客处理");
                ViewHelper.setHeightOrHide(reasonLayout,0,0);
                passView.setText("查看申诉");
                passView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (listener != null) {
                            listener.onAppealClick(workInfo);
                        }
                    }
                });
            }else if ("VERBPASS".equals(workInfo.getWorkStateKey())){//客服仲裁通过
                checkBox.setVisibility(View.GONE);
                noPassView.setVisibility(View.GONE);
                passView.setVisibility(View.VISIBLE);
                submitTimeView.setVisibility(View.GONE);
                ViewHelper.setHeightOrHide(reasonLayout,0,0);
                passView.setText("查看申诉");
                statusView.setText("申诉通过");
                passView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (listener != null) {
                            listener.onAppealClick(workInfo);
                        }
                    }
                });
            }else if ("APPEAL_GIVE_UP".equals(workInfo.getWorkStateKey())){//放弃申诉
                // Giving up an appeal shows the same status label as a failed appeal, with no time
                // line.
                checkBox.setVisibility(View.GONE);
                noPassView.setVisibility(View.GONE);
                passView.setVisibility(View.VISIBLE);
                submitTimeView.setVisibility(View.GONE);
                statusView.setText("申诉未通过");
                ViewHelper.setHeightOrHide(reasonLayout,0,0);
                passView.setText("查看申诉");
                passView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (listener != null) {
                            listener.onAppealClick(workInfo);
                        }
                    }
                });
            }
        }
    }

    /**
     * onPassClick, onRejectClick and onCheckClick are fired only from rows in the COMPLETE state;
     * onAppealClick is fired from every appeal and arbitration state except APPEALING.
     */
    public interface OnWorkActionListener{
        void onPassClick(WorkInfo workInfo);
        void onRejectClick(WorkInfo workInfo);
        void onCheckClick(WorkInfo workInfo);
        void onAppealClick(WorkInfo workInfo);
    }

    /**
     * The listener is read when a click happens, not when a row is bound, so setting or replacing
     * it takes effect for rows already on screen; a null listener makes those clicks do nothing.
     */
    public void setOnWorkActionListener(OnWorkActionListener listener){
        this.listener = listener;
    }
    private OnWorkActionListener listener;
}
