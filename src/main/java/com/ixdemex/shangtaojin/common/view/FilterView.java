/*
 * Overlay that lists sort options, sliding the list in while the whole view fades, and hides
 * itself after a row is tapped. setSortInfoList copies the options into the list the adapter
 * reads. A tap stores the chosen index, plays the hide animations, redraws the check marks and
 * tells the OnSortSelectListener. show makes the view visible at once, and the hide animations'
 * shared listener sets it GONE when they end.
 */
package com.ixdemex.shangtaojin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.taskhall.entity.SortInfo;

import java.util.ArrayList;
import java.util.List;

public class FilterView extends RelativeLayout {
    private ListView listView;
    private List<SortInfo> sortInfos = new ArrayList<>();
    private OnSortSelectListener listener;
    private SortAdapter adapter;
    private Animation showAnim, hideAnim, fadeOutAnim, fadeInAnim;

    public FilterView(Context context) {
        super(context);
        initView();
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The layout is inflated without attaching, then added only after the adapter and
        // animations are ready.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.filter_view, this, false);
        listView = view.findViewById(R.id.list_view);
        adapter = new SortAdapter(getContext());
        listView.setAdapter(adapter);
        // Being clickable lets the overlay consume taps, so they do not reach views beneath it.
        setClickable(true);
        initAnimations();
        addView(view);
    }

    private void initAnimations() {
        showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.top_in);
        showAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        showAnim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(VISIBLE);
            }
        });

        // One listener serves both hideAnim and fadeOutAnim, which always run together, so GONE is
        // set when either ends.
        SimpleAnimationListener hideAnimListener = new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }
        };

        hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.top_out);
        hideAnim.setAnimationListener(hideAnimListener);

        fadeOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_to_zero);
        // The 300 ms set here replaces any duration in the animation resource.
        fadeOutAnim.setDuration(300);
        fadeOutAnim.setAnimationListener(hideAnimListener);

        fadeInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_to_one);
        fadeInAnim.setDuration(300);
    }

    /**
     * Visibility is set before the animations start so they are drawn. The list slides in from the
     * top while the whole view fades in.
     */
    public void show() {
        setVisibility(VISIBLE);
        listView.startAnimation(showAnim);
        startAnimation(fadeInAnim);
    }

    public void hide() {
        listView.startAnimation(hideAnim);
        startAnimation(fadeOutAnim);
    }

    public OnSortSelectListener getOnItemClickListener() {
        return listener;
    }

    public void setOnItemClickListener(OnSortSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Entries are copied, so later changes to the caller's list are not seen. The selected index
     * is not reset and keeps its old position in the new list.
     */
    public void setSortInfoList(List<SortInfo> sortInfos) {
        this.sortInfos.clear();
        this.sortInfos.addAll(sortInfos);
        adapter.notifyDataSetChanged();
    }

    public interface OnSortSelectListener {
        public void onSortSelected(int index, SortInfo sortInfo);
    }

    class SortAdapter extends BaseAdapter {
        private Context context;
        /**
         * Starts at 0, so the first row is checked until another is tapped.
         */
        public int selectedIndex = 0;// 当前选中

        public SortAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return sortInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return sortInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so the text, check state and click listener are set again
            // on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.fiflter_listview_item, parent, false);
            }
            final SortInfo sortInfo = sortInfos.get(position);
            TextView textTV = convertView.findViewById(R.id.text_tv);
            CheckBox checkBox = convertView.findViewById(R.id.balance_checkbox);
            textTV.setText(sortInfo.getText());
            // Only the row at selectedIndex shows as checked.
            checkBox.setChecked(selectedIndex == position);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same hide animations as hide() play before the selection is recorded and
                    // the listener is told.
                    listView.startAnimation(hideAnim);
                    startAnimation(fadeOutAnim);
                    adapter.selectedIndex = position;
                    adapter.notifyDataSetChanged();
                    if (listener != null) {
                        listener.onSortSelected(position, sortInfo);
                    }
                }
            });
            return convertView;
        }
    }

}
