/*
 * Fills a header row with a left title and a right link text, both parsed as HTML; tapping the
 * link text routes its jump URL.
 */
package com.ixdemex.shangtaojin.home.viewholder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.entity.Entry;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.home.entity.TitleInfo;

public class TitleHolder extends RecyclerView.ViewHolder {
    private TextView titleView;
    private TextView moreView;

    public TitleHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title_tv);
        moreView = itemView.findViewById(R.id.more_tv);
    }

    public void bind(Entry entry) {
        // The cast is unchecked, so any entry other than a TitleInfo throws here.
        final TitleInfo titleInfo = (TitleInfo) entry;
        // The concatenation keeps null away from fromHtml: a null title shows as "null".
        titleView.setText(Html.fromHtml(titleInfo.getLefttitle() + ""));
        moreView.setText(Html.fromHtml(titleInfo.getRighttitle() + ""));
        // Only the link view gets a listener, not the whole row.
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SchemeRouter.handleUrl(view.getContext(), titleInfo.getRightJumpUrl());
            }
        });
    }

}
