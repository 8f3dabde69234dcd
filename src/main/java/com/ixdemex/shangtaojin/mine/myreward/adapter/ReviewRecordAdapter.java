/*
 * Shows a list of AddInfo records in a RecyclerView, one inflated my_reward_review_record_item row
 * per entry. onCreateViewHolder and onBindViewHolder hand off to inflateHolder and bindHolder, and
 * the holder copies each record's name, times and remark into three text views.
 */
package com.ixdemex.shangtaojin.mine.myreward.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.mine.myreward.entity.AddInfo;

import java.util.List;

public class ReviewRecordAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Kept by reference, not copied, so getItemCount always reads the caller's list as it is now.
     */
    private List<AddInfo> records;

    public ReviewRecordAdapter(Activity activity, List<AddInfo> infos) {
        this.activity = activity;
        records = infos;
        inflater = LayoutInflater.from(activity);
    }

    public ReviewRecordViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself, while parent
        // still supplies the layout params.
        View view = inflater.inflate(R.layout.my_reward_review_record_item, parent, false);
        return new ReviewRecordViewHolder(view);
    }

    public void bindHolder(ReviewRecordViewHolder holder, int position) {
        holder.bind(records.get(position));
    }

    class ReviewRecordViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView, timeView, moneyView;

        public ReviewRecordViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_tv);
            timeView = itemView.findViewById(R.id.time_tv);
            moneyView = itemView.findViewById(R.id.money_tv);
        }

        public void bind(AddInfo info) {
            titleView.setText(info.getName());
            timeView.setText(info.getTimes());
            // The remark goes into the view with id money_tv as plain text, with no money
            // formatting here.
            moneyView.setText(info.getRemark());
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a ReviewRecordViewHolder.
        bindHolder((ReviewRecordViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }
}
