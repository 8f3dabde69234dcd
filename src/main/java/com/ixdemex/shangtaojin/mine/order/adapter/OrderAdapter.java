/*
 * Shows a list of OrderInfo rows in a RecyclerView, one order_list_item_layout row per entry. The
 * holder renders four strings as HTML-styled text and colours the amount by whether it contains a
 * plus sign. onCreateViewHolder and onBindViewHolder only forward to the typed helpers
 * createOrderViewHolder and bindOrderViewHolder. The adapter keeps the caller's list reference, so
 * the caller must follow any change to that list with a notify call.
 */
package com.ixdemex.shangtaojin.mine.order.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.utils.HtmlUtils;
import com.ixdemex.shangtaojin.mine.order.entity.OrderInfo;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter {

    private List<OrderInfo> orders;
    private Context context;
    private LayoutInflater inflater;

    /**
     * The inflater is built once here and reused for every row that onCreateViewHolder asks for.
     */
    public OrderAdapter(Context context, List<OrderInfo> orders) {
        this.orders = orders;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    public OrderViewHolder createOrderViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself; passing parent
        // still lets the row's layout params resolve.
        View view = inflater.inflate(R.layout.order_list_item_layout, parent, false);
        return new OrderViewHolder(view);
    }

    public void bindOrderViewHolder(@NonNull OrderViewHolder holder, int position) {
        // The position comes from RecyclerView and stays within 0 to getItemCount() - 1, so the
        // get cannot run past the list.
        holder.bind(orders.get(position));
    }


    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * Inner (non-static) class so bind can reach the adapter's context for colour resources.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {

        TextView leftTitleView;
        TextView leftContentView;
        TextView rightMoneyView;
        TextView rightDescView;

        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);
            leftTitleView = itemView.findViewById(R.id.left_title_tv);
            leftContentView = itemView.findViewById(R.id.left_content_tv);
            rightMoneyView = itemView.findViewById(R.id.right_money_tv);
            rightDescView = itemView.findViewById(R.id.right_desc_tv);
        }

        public void bind(OrderInfo info) {
            leftTitleView.setText(HtmlUtils.toSpanned(info.getLeftTitle()));
            leftContentView.setText(HtmlUtils.toSpanned(info.getLeftTime()));
            // Both branches set a colour because a recycled holder keeps the previous row's
            // colour. For example, "+12.00" gets moneyColor, while "-5.00", an empty string and
            // null all get textColor2b.
            if (!TextUtils.isEmpty(info.getRightMoney()) && info.getRightMoney().contains("+")) {
                rightMoneyView.setTextColor(context.getResources().getColor(R.color.moneyColor));
            } else {
                rightMoneyView.setTextColor(context.getResources().getColor(R.color.textColor2b));
            }
            rightMoneyView.setText(HtmlUtils.toSpanned(info.getRightMoney()));
            rightDescView.setText(HtmlUtils.toSpanned(info.getRightDesc()));
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever produces OrderViewHolder instances.
        bindOrderViewHolder((OrderViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createOrderViewHolder(parent, viewType);
    }
}
