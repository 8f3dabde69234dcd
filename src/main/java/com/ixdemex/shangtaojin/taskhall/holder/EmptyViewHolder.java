/*
 * An empty-state row that shows an EmptyView and wires its refresh action to a listener supplied
 * from outside. The listener must be set with setRefreshListener before bind, because bind passes
 * on only what is stored at that moment. The RewardInfo item itself is ignored.
 */
package com.ixdemex.shangtaojin.taskhall.holder;

import android.support.annotation.NonNull;
import android.view.View;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseViewHolder;
import com.ixdemex.shangtaojin.common.view.EmptyView;
import com.ixdemex.shangtaojin.mine.myreward.entity.RewardInfo;

public class EmptyViewHolder extends BaseViewHolder<RewardInfo> {

    private EmptyView emptyView;
    private View.OnClickListener refreshListener;

    public EmptyViewHolder(@NonNull View itemView) {
        super(itemView);
        emptyView = itemView.findViewById(R.id.empty_view);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void setRefreshListener(View.OnClickListener listener) {
        refreshListener = listener;
    }

    @Override
    public void bind(RewardInfo item) {
        emptyView.setOnRefreshListener(refreshListener);
    }
}
