/*
 * Shows a list of reason strings as a single-choice RecyclerView. Each row pairs the text with a
 * check box. The row at selectedPosition is checked and drawn in the darker color, and all others
 * are unchecked and grey. Tapping a row makes it the selection and redraws the whole list, which
 * clears the previous choice.
 */
package com.ixdemex.shangtaojin.taskhall.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;

import java.util.List;

public class InformReasonAdapter extends RecyclerView.Adapter<InformReasonAdapter.ReasonHolder> {
    private Activity activity;
    private List<String> reasons;
    private LayoutInflater inflater;

    /**
     * The value -1 means nothing is chosen yet, since no row index matches it; callers read this
     * field to get the picked reason.
     */
    public int selectedPosition = -1;

    public InformReasonAdapter(Activity activity, List<String> list) {
        this.activity = activity;
        reasons = list;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public ReasonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = inflater.inflate(R.layout.inform_listview_item, parent, false);
        return new ReasonHolder(item);
    }

    @Override
    public void onBindViewHolder(ReasonHolder holder, final int position) {
        holder.reasonText.setText(reasons.get(position));

        if (selectedPosition == position) {
            holder.checkBox.setChecked(true);
            holder.reasonText.setTextColor(activity.getResources().getColor(R.color.textColor2b));
        } else {
            holder.checkBox.setChecked(false);
            holder.reasonText.setTextColor(activity.getResources().getColor(R.color.textColor999));
        }

        // The position is fixed when the row is bound. notifyDataSetChanged rebinds every visible
        // row, which refreshes the old and new selection together with their captured positions.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return reasons.size();
    }

    /**
     * The text and check box are looked up once per inflated row, so binding does not search the
     * view tree again.
     */
    class ReasonHolder extends RecyclerView.ViewHolder {
        TextView reasonText;
        CheckBox checkBox;

        public ReasonHolder(@NonNull View itemView) {
            super(itemView);
            reasonText = itemView.findViewById(R.id.reason_tv);
            checkBox = itemView.findViewById(R.id.check_box);
        }
    }

}
