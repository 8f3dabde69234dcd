/*
 * Binds a mixed list of Entry items to a RecyclerView with three kinds of row: task rows, ad rows
 * and an empty-state row. getItemViewType reads each entry's own item type, and onCreateViewHolder
 * inflates the matching layout and holder for it. onBindViewHolder then hands the entry to that
 * holder. The listener set through setOnItemClickListener reaches only the empty-state row, where
 * it becomes the refresh action.
 */
package com.ixdemex.shangtaojin.taskhall.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseViewHolder;
import com.ixdemex.shangtaojin.common.entity.Entry;
import com.ixdemex.shangtaojin.mine.myreward.entity.RewardInfo;
import com.ixdemex.shangtaojin.taskhall.holder.AdViewHolder;
import com.ixdemex.shangtaojin.taskhall.holder.EmptyViewHolder;
import com.ixdemex.shangtaojin.taskhall.holder.TaskViewHolder;

import java.util.List;

public class EntryAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Activity activity;
    /**
     * The list is kept by reference, so callers that change it must notify the adapter themselves.
     */
    private List<Entry> entries;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;

    public EntryAdapter(Activity activity, List<Entry> entries) {
        this.activity = activity;
        this.entries = entries;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than task or quick-enter falls through to the empty-state layout,
        // including values this adapter does not know.
        if (viewType == RewardInfo.ITEM_TYPE_TASK) {
            View view = inflater.inflate(R.layout.main_fragment_task_item_layout, parent, false);
            return new TaskViewHolder(view);
        } else if (viewType == RewardInfo.ITEM_TYPE_QUICK_ENTER) {
            View view = inflater.inflate(R.layout.main_fragment_third_ad_item, parent, false);
            return new AdViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.main_frament_empty_item, parent, false);
            return new EmptyViewHolder(view);
        }
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        Entry entry = entries.get(position);
        // Every holder that is not a task or ad holder is cast to EmptyViewHolder, which matches
        // the fallback in onCreateViewHolder. The listener is set before bind because bind is
        // where the empty view picks it up.
        if (holder instanceof TaskViewHolder || holder instanceof AdViewHolder) {
            holder.bind(entry);
        } else {
            EmptyViewHolder emptyHolder = (EmptyViewHolder) holder;
            emptyHolder.setRefreshListener(clickListener);
            holder.bind(entry);
        }
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public int getItemViewType(int position) {
        Entry entry = entries.get(position);
        return entry.getItemType();
    }
}
