/*
 * Binds a list of ChannelInfo items to grid cells, each showing an icon, a title and an optional
 * flag badge, and opening the channel's jump URL through SchemeRouter when tapped. getView reuses
 * a recycled cell when one is passed in, so every view it touches is set again on each call.
 */
package com.ixdemex.shangtaojin.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.utils.HtmlUtils;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;
import com.ixdemex.shangtaojin.home.entity.ChannelInfo;

import java.util.List;

public class ChannelAdapter extends BaseAdapter {

    private Context context;

    private List<ChannelInfo> channels;

    /**
     * The list is stored as given, not copied, and getCount and getView read it directly, so
     * changes made to it by the caller are what the grid sees.
     */
    public ChannelAdapter(Context context, List<ChannelInfo> channels) {
        this.context = context;
        this.channels = channels;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to a channel only while the list
        // order does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.main_fragment_header_grid_item,
                    parent, false);
        }
        ImageView iconView = convertView.findViewById(R.id.icon_iv);
        TextView titleView = convertView.findViewById(R.id.title_tv);
        View flagLayout = convertView.findViewById(R.id.flag_layout);
        ImageView flagIconView = convertView.findViewById(R.id.flag_iv);
        TextView flagTextView = convertView.findViewById(R.id.flag_txt);

        final ChannelInfo channel = channels.get(position);
        // Visibility is set in both branches because a recycled cell may still show the previous
        // channel's flag; TextUtils.isEmpty treats null and an empty string alike.
        if (!TextUtils.isEmpty(channel.getFlagTxt())) {
            flagTextView.setVisibility(View.VISIBLE);
            flagTextView.setText(HtmlUtils.toSpanned(channel.getFlagTxt()));
        } else {
            flagTextView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(channel.getFlagIconUrl())) {
            flagIconView.setVisibility(View.VISIBLE);
            ImageLoadUtils.loadWithDefaultPlaceholder(context, channel.getFlagIconUrl(), flagIconView);
        } else {
            flagIconView.setVisibility(View.GONE);
        }
        // The flag container is hidden only when both text and icon are empty; for example, an
        // empty text with an icon URL leaves the text gone and both the icon and the container
        // visible.
        if (TextUtils.isEmpty(channel.getFlagTxt()) && TextUtils.isEmpty(channel.getFlagIconUrl())) {
            flagLayout.setVisibility(View.GONE);
        }else {
            flagLayout.setVisibility(View.VISIBLE);
        }
        ImageLoadUtils.load(context, channel.getIcon(), iconView);
        titleView.setText(HtmlUtils.toSpanned(channel.getTitle()));
        // A new listener is set on every bind so the captured channel is the one at this position,
        // not the one the recycled cell showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchemeRouter.handleUrl(context, channel.getJumpUrl());
            }
        });

        return convertView;
    }
}
