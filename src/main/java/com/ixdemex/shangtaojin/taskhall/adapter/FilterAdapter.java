/*
 * Feeds a list of SortInfo options into an AdapterView. Each row shows the option text and a check
 * box, which is ticked only at selectedPosition. Tapping a row reports its position through
 * OnFilterSelectListener, but the adapter does not move the tick itself. To show the new choice,
 * the caller must update selectedPosition and refresh the list.
 */
package com.ixdemex.shangtaojin.taskhall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.taskhall.entity.SortInfo;

import java.util.List;

public class FilterAdapter extends BaseAdapter {
    /**
     * 上下文
     */
    private Context context;

    /**
     * 数据集合
     */
    private List<SortInfo> items;

    /**
     * 上一次选择的item
     */
    public int selectedPosition = 0;

    /**
     * This is optional; while it is null, row taps do nothing.
     */
    private OnFilterSelectListener listener;

    public void setOnFilterSelectListener(OnFilterSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public FilterAdapter(Context context, List<SortInfo> items) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused as it is, so every field below is reset on each call, not
        // only when the row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fiflter_listview_item, parent, false);
        }
        final SortInfo item = items.get(position);
        TextView title = convertView.findViewById(R.id.text_tv);
        CheckBox checkBox = convertView.findViewById(R.id.balance_checkbox);
        title.setText(item.getText());
        // Both branches are needed because a recycled row may still carry the tick from the
        // position it showed before.
        if (selectedPosition == position) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        // A new listener is made on each call and captures the current position, so a reused view
        // never reports its old row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (listener != null) {
                   listener.onItemSelected(position);
               }
            }
        });
        return convertView;
    }

    public interface OnFilterSelectListener {
        void onItemSelected(int position);
    }
}
