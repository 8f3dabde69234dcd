/*
 * Adapts a list of WithdrawItem entries to rows of a list view. Each row is inflated from
 * withdraw_item_layout and shows the item's icon and name. A tap on a row opens the Alipay or the
 * WeChat withdraw screen, chosen by the item's pay channel string. The list passed to the
 * constructor is read directly on every call, so count and rows follow whatever that list holds
 * when the view asks.
 */
package com.ixdemex.shangtaojin.mine.withdraw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;
import com.ixdemex.shangtaojin.mine.withdraw.WithdrawAlipayActivity;
import com.ixdemex.shangtaojin.mine.withdraw.WithdrawWechatActivity;
import com.ixdemex.shangtaojin.mine.withdraw.entity.WithdrawItem;

import java.util.List;

/**
 * 提现方式列表适配器
 */

public class WithdrawAdapter extends BaseAdapter {

    private Context context;
    private List<WithdrawItem> items;

    public WithdrawAdapter(Context context, List<WithdrawItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id names a slot in the list rather than a
        // particular item.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled row is reused as is; a new one is inflated against the parent with
        // attachToRoot false, because the list view attaches rows itself.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.withdraw_item_layout, viewGroup,
                    false);
        }
        ImageView iconView = view.findViewById(R.id.icon_iv);
        TextView nameView = view.findViewById(R.id.name_tv);
        final WithdrawItem item = items.get(position);
        ImageLoadUtils.load(context, item.getIcon(), iconView);
        nameView.setText(item.getName());
        // The listener is set again on every bind so that a recycled row opens the screen for its
        // current item and not for the one it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comparing from the constant side means a null channel matches neither branch,
                // and any channel other than "alipay" or "wechat" makes the tap do nothing.
                if ("alipay".equals(item.getPayChannel())) {
                    WithdrawAlipayActivity.start(context);
                } else if ("wechat".equals(item.getPayChannel())) {
                    WithdrawWechatActivity.start(context);
                }
            }
        });
        return view;
    }
}
