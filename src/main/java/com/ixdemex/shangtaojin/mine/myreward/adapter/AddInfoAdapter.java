/*
 * Lists AddInfo records in a RecyclerView, one my_reward_add_num_record_item row each.
 * onCreateViewHolder inflates a row and caches its four text views in AddInfoViewHolder, and
 * onBindViewHolder fills them from the record at that position.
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

/**
 * 增加数量记录列表，每行一条 AddInfo
 */
public class AddInfoAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    /**
     * Kept by reference, not copied: changes to the caller's list show once the adapter is
     * notified.
     */
    private List<AddInfo> records;

    public AddInfoAdapter(Activity activity, List<AddInfo> infos) {
        records = infos;
        inflater = LayoutInflater.from(activity);
    }

    class AddInfoViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView, timeView, moneyView, numView;

        public AddInfoViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_tv);
            timeView = itemView.findViewById(R.id.time_tv);
            moneyView = itemView.findViewById(R.id.money_tv);
            numView = itemView.findViewById(R.id.num_tv);
        }

        public void bind(AddInfo info) {
            titleView.setText(info.getName());
            timeView.setText(info.getTimes());
            // Money gets a ￥ prefix and the added number a plus sign, so an addnum of 5 shows as
            // "+5".
            moneyView.setText("￥" + info.getMoney());
            numView.setText("+" + info.getAddnum());
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * The cast holds because onCreateViewHolder only ever makes AddInfoViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AddInfoViewHolder) holder).bind(records.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new AddInfoViewHolder(inflater.inflate(R.layout.my_reward_add_num_record_item, parent, false));
    }
}
