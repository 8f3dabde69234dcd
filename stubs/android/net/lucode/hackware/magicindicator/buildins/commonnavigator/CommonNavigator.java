// Stand-in for MagicIndicator's CommonNavigator: a (scrollable) row of titles with an indicator under them.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends HorizontalScrollView {
    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;
    private boolean enablePivotScroll;
    private float scrollPivotX = 0.5f;
    private int leftPadding;
    private int rightPadding;
    private IPagerIndicator indicator;
    private List<View> titles = new ArrayList<>();
    private int selected;

    public CommonNavigator(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public void setScrollPivotX(float scrollPivotX) {
        this.scrollPivotX = scrollPivotX;
    }

    public void setLeftPadding(int leftPadding) {
        this.leftPadding = leftPadding;
    }

    public void setRightPadding(int rightPadding) {
        this.rightPadding = rightPadding;
    }

    public void setEnablePivotScroll(boolean enablePivotScroll) {
        this.enablePivotScroll = enablePivotScroll;
    }

    /**
     * Titles and the indicator are built once from the adapter. CommonNavigator rebuilds on the
     * adapter's notifyDataSetChanged, which nothing here listens for, so changed data shows only
     * after another build.
     */
    public void build() {
        removeAllViews();
        titles.clear();
        setFillViewport(adjustMode);
        FrameLayout content = new FrameLayout(getContext());
        LinearLayout titleRow = new LinearLayout(getContext());
        titleRow.setPadding(leftPadding, 0, rightPadding, 0);
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View title = (View) adapter.getTitleView(getContext(), i);
            titles.add(title);
            titleRow.addView(title, adjustMode ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        content.addView(titleRow, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = adapter == null ? null : adapter.getIndicator(getContext());
        if (indicator != null) {
            content.addView((View) indicator, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        addView(content, new LayoutParams(adjustMode ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        onPageSelected(selected);
    }

    public void onPageScrolled(int position, float offset) {
        if (position < 0 || position >= titles.size()) {
            return;
        }
        int count = titles.size();
        ((IPagerTitleView) titles.get(position)).onLeave(position, count, offset, true);
        if (position + 1 < count) {
            ((IPagerTitleView) titles.get(position + 1)).onEnter(position + 1, count, offset, true);
        }
        if (indicator != null) {
            indicator.onPageScrolled(titles, position, offset);
        }
        if (!adjustMode && enablePivotScroll) {
            View from = titles.get(position);
            View to = position + 1 < count ? titles.get(position + 1) : from;
            float center = from.getLeft() + from.getWidth() / 2f + (to.getLeft() + to.getWidth() / 2f - from.getLeft() - from.getWidth() / 2f) * offset;
            scrollTo((int) (center - getWidth() * scrollPivotX), 0);
        }
    }

    public void onPageSelected(int position) {
        selected = position;
        for (int i = 0; i < titles.size(); i++) {
            if (i == position) {
                ((IPagerTitleView) titles.get(i)).onSelected(i, titles.size());
            } else {
                ((IPagerTitleView) titles.get(i)).onDeselected(i, titles.size());
            }
        }
        onPageScrolled(position, 0);
    }
}
