/*
 * Fills one third-party ad row from a ThirdAdItemInfo. It loads the icon and renders the title and
 * up to three optional HTML text lines. A tap routes to the ad's jump URL. Each optional line is
 * shown only when its text is non-empty and is hidden otherwise.
 */
package com.ixdemex.shangtaojin.taskhall.holder;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseViewHolder;
import com.ixdemex.shangtaojin.common.utils.HtmlUtils;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;
import com.ixdemex.shangtaojin.common.utils.thirdadsdk.ThirdAdItemInfo;

public class AdViewHolder extends BaseViewHolder<ThirdAdItemInfo> {

    private ImageView iconView;
    private TextView titleView;
    private TextView contentView;
    private TextView descView;
    private TextView limitView;

    /**
     * The views are looked up once here and reused every time the holder is rebound to another ad.
     */
    public AdViewHolder(@NonNull View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.icon_iv);
        titleView = itemView.findViewById(R.id.title_tv);
        contentView = itemView.findViewById(R.id.content_tv);
        limitView = itemView.findViewById(R.id.limit_tv);
        descView = itemView.findViewById(R.id.desc_tv);
    }

    @Override
    public void bind(final ThirdAdItemInfo info) {
        ImageLoadUtils.load(iconView.getContext(), info.getAdicon(), iconView);
        // Appending an empty string makes the title a String before HtmlUtils turns its markup
        // into styled text.
        titleView.setText(HtmlUtils.toSpanned(info.getAdtitle() + ""));

        // Visibility is set on every bind because a recycled row keeps the state of the ad it
        // showed before. GONE also removes the line's space from the layout.
        if (!TextUtils.isEmpty(info.getContent())) {
            contentView.setText(HtmlUtils.toSpanned(info.getContent()));
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(info.getLimit())) {
            limitView.setText(HtmlUtils.toSpanned(info.getLimit()));
            limitView.setVisibility(View.VISIBLE);
        } else {
            limitView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(info.getAddesc())) {
            descView.setText(HtmlUtils.toSpanned(info.getAddesc()));
            descView.setVisibility(View.VISIBLE);
        } else {
            descView.setVisibility(View.GONE);
        }

        // The listener is replaced on each bind, so a tap always opens the URL of the ad currently
        // shown.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SchemeRouter.handleUrl(iconView.getContext(), info.getJumpUrl());
            }
        });
    }
}
