/*
 * Shows a list of VipItemInfo rows in a RecyclerView. onCreateViewHolder inflates one row layout
 * per holder, and onBindViewHolder fills that row from the item at its position. A row is drawn
 * dimmed, with a gray filter and a fixed light text color, when islight is 0. Any other value gets
 * the normal theme colors.
 */
package com.ixdemex.shangtaojin.mine.vip.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;
import com.ixdemex.shangtaojin.common.view.ViewHelper;
import com.ixdemex.shangtaojin.mine.vip.entity.VipItemInfo;

import java.util.List;

public class VipListAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * The caller's list is kept by reference, so later changes to it show up here. It may be null,
     * and getItemCount then reports zero rows.
     */
    private List<VipItemInfo> items;
    private LayoutInflater inflater;

    public VipListAdapter(Activity activity, List<VipItemInfo> items) {
        this.activity = activity;
        this.items = items;
        // Built once from the activity and reused for every row that createItemViewHolder
        // inflates.
        inflater = LayoutInflater.from(this.activity);
    }


    public VipItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. parent is still
        // passed so the row's layout params resolve against it.
        View view = inflater.inflate(R.layout.vip_list_item, parent, false);
        return new VipItemViewHolder(view);
    }


    public void bindItemViewHolder(VipItemViewHolder holder, int position) {
        // items is non-null here, because a null list makes getItemCount return 0 and no position
        // is ever bound.
        holder.bind(items.get(position));
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only VipItemViewHolder, whatever the
        // viewType.
        bindItemViewHolder((VipItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }


    /**
     * Non-static so that bind can reach the outer activity for image loading and color resources.
     */
    class VipItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView titleView;
        private TextView contentView;

        public VipItemViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar_iv);
            titleView = itemView.findViewById(R.id.title_tv);
            contentView = itemView.findViewById(R.id.content_tv);
        }

        public void bind(VipItemInfo item) {
            ImageLoadUtils.load(activity, item.viplogo, avatarView);
            // vipname and vipremark are parsed as HTML, so markup in the server text shows as
            // styled text.
            titleView.setText(Html.fromHtml(item.vipname));
            contentView.setText(Html.fromHtml(item.vipremark));
            // Both branches set the gray filter and both text colors, because a recycled holder
            // keeps the previous row's styling. islight is passed to ViewHelper unchanged in both
            // cases.
            if (item.islight == 0) {
                ViewHelper.setGrayFilter(avatarView, item.islight);
                titleView.setTextColor(Color.parseColor("#D9D9D9"));
                contentView.setTextColor(Color.parseColor("#D9D9D9"));
            } else {
                ViewHelper.setGrayFilter(avatarView, item.islight);
                titleView.setTextColor(activity.getResources().getColor(R.color.textColor2b));
                contentView.setTextColor(activity.getResources().getColor(R.color.textColor999));
            }
        }
    }
}
