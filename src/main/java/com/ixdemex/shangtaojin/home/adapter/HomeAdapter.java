/*
 * Drives the home list: each Entry reports an item type, getItemViewType hands it to the
 * RecyclerView, onCreateViewHolder inflates the layout and holder for that type, and
 * onBindViewHolder passes the entry to the holder chosen by its class. Creation and binding must
 * stay in step, since binding depends on which holder class creation produced for a type. The
 * entry list is held by reference and is not copied.
 */
package com.ixdemex.shangtaojin.home.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.entity.Entry;
import com.ixdemex.shangtaojin.home.entity.MainItemType;
import com.ixdemex.shangtaojin.home.viewholder.BannerHolder;
import com.ixdemex.shangtaojin.home.viewholder.ChannelHolder;
import com.ixdemex.shangtaojin.home.viewholder.PlainHolder;
import com.ixdemex.shangtaojin.home.viewholder.TaskHallEntryHolder;
import com.ixdemex.shangtaojin.home.viewholder.TaskHolder;
import com.ixdemex.shangtaojin.home.viewholder.TitleHolder;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements me.a.a.a.a_2 {

    private Activity activity;
    private LayoutInflater inflater;

    private List<Entry> entries;

    /**
     * The inflater is built once from the activity and reused for every row.
     */
    public HomeAdapter(Activity activity, List<Entry> entries) {
        this.activity = activity;
        this.entries = entries;
        inflater = LayoutInflater.from(this.activity);
    }

    /**
     * Returns true only for the channel type and false for every other type.
     */
    @Override
    public boolean a(int itemViewType) {
        return itemViewType == MainItemType.CHANNEL;
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the entry itself; for example, a ChannelInfo returns 1, which
        // selects the channel grid layout.
        return entries.get(position).getItemType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Entry entry = entries.get(position);
        // Dispatch is by holder class; a PlainHolder matches no branch, so line rows keep their
        // inflated layout without any binding.
        if (viewHolder instanceof BannerHolder) {
            ((BannerHolder) viewHolder).bind(entry);
        } else if (viewHolder instanceof ChannelHolder) {
            ((ChannelHolder) viewHolder).bind(entry);
        } else if (viewHolder instanceof TitleHolder) {
            ((TitleHolder) viewHolder).bind(entry);
        } else if (viewHolder instanceof TaskHolder) {
            ((TaskHolder) viewHolder).bind(entry);
        } else if (viewHolder instanceof TaskHallEntryHolder) {
            ((TaskHallEntryHolder) viewHolder).bind(entry);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        if (viewType == MainItemType.BANNER) {
            view = inflater.inflate(R.layout.main_fragment_header_banner_layout, viewGroup, false);
            holder = new BannerHolder(view);
        } else if (viewType == MainItemType.CHANNEL) {
            view = inflater.inflate(R.layout.main_fragment_header_gridview_layout, viewGroup, false);
            holder = new ChannelHolder(view);
        } else if (viewType == MainItemType.TITLE) {
            view = inflater.inflate(R.layout.main_fragment_title_layout, viewGroup, false);
            holder = new TitleHolder(view);
        } else if (viewType == MainItemType.LINE) {
            view = inflater.inflate(R.layout.main_fragment_empty_layout, viewGroup, false);
            holder = new PlainHolder(view);
        } else if (viewType == MainItemType.SEE_MORE) {
            view = inflater.inflate(R.layout.main_fragment_see_more_item, viewGroup, false);
            holder = new TaskHallEntryHolder(view);
        } else {
            view = inflater.inflate(R.layout.main_fragment_task_item_layout, viewGroup, false);
            holder = new TaskHolder(view);
        }
        return holder;
    }
}
