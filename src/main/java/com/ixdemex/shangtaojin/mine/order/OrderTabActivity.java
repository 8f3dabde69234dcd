/*
 * Shows bill categories as tabs over a swipeable pager. start opens the screen only when the login
 * check passes and carries the starting tab index. initListeners reads that index and calls
 * loadTabs, which fetches the tab list and passes it to setupTabs. setupTabs creates one
 * OrderListFragment for each tab, builds the scrolling title strip and its line indicator,
 * attaches a new pager adapter and binds the strip to the pager. The base class's refresh action
 * calls loadTabs again, which rebuilds all of this from the new response.
 */
package com.ixdemex.shangtaojin.mine.order;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.google.gson.reflect.TypeToken;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.entity.DataResult;
import com.ixdemex.shangtaojin.common.http.ErrorMessages;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.DimensionUtils;
import com.ixdemex.shangtaojin.common.view.FragmentAdapter;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.order.api.OrderApi;
import com.ixdemex.shangtaojin.mine.order.entity.OrderTabInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 账单类型页面
 *
 */

public class OrderTabActivity extends BaseSwipeBackActivity {
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;

    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Index of the tab to select once the tabs arrive; it comes from the start intent and is 0
     * when the extra is absent.
     */
    private int tabPosition;

    public static void start(Context context, int tabPosition) {
        Intent intent = new Intent(context, OrderTabActivity.class);
        // This flag lets start launch the screen from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("tabPosition", tabPosition);
        // The intent is passed to the login check, and the activity is started only if the check
        // returns true.
        if (UserInfo.getUserInfo().isLoginWithDialog(intent, context)) {
            context.startActivity(intent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.order_tab_activity;
    }

    @Override
    public String getTitleText() {
        return "账单明细";
    }

    @Override
    public void initView() {
        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pager);
    }

    @Override
    public void initListeners() {
        // Read before loadTabs is called, because setupTabs uses this value when the response
        // arrives.
        tabPosition = getIntent().getIntExtra("tabPosition", 0);
        loadTabs();

        setOnRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadTabs();
            }
        });
    }

    private void loadTabs() {
        new OrderApi().loadBillTable(new ResultCallback<String>() {
            @Override
            public void onSuccess(String responseString) {
                if (ResponseParser.isSuccess(responseString)) {
                    hideEmptyView();
                    Type type = new TypeToken<DataResult<List<OrderTabInfo>>>() {}.getType();
                    // The tab list is taken from result.getData(); a null or empty list makes
                    // setupTabs return without changing any tabs or pages.
                    DataResult<List<OrderTabInfo>> result = ResponseParser.fromJson(responseString, type);
                    setupTabs(result.getData());
                } else {
                    showToast(ResponseParser.getMessage(responseString));
                    showEmpty();
                }

            }

            @Override
            public void onFailure(Throwable error, boolean isOnCallback) {
                showToast(ErrorMessages.describe(error));
                showExceptionState(error);
            }
        });
    }

    private void setupTabs(final List<OrderTabInfo> tabInfos) {
        // Returning here leaves any tabs built earlier in place, and the empty view stays hidden
        // because loadTabs hid it before this call.
        if (tabInfos == null || tabInfos.isEmpty()) {
            return;
        }

        // Cleared so a reload through the refresh action replaces the previous fragments instead
        // of appending to them; the new list goes to a new adapter below.
        fragments.clear();

        for (int i = 0; i < tabInfos.size(); i++) {
            OrderListFragment fragment = new OrderListFragment();
            fragment.setTabInfo(tabInfos.get(i));
            fragments.add(fragment);
        }
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // With adjust mode off, titles keep their own widths and the strip scrolls sideways
        // instead of splitting its width evenly. Pivot scroll keeps the selected title scrolled
        // into view.
        commonNavigator.setAdjustMode(false);
        commonNavigator.setLeftPadding(DimensionUtils.dpToPx(10.0f));
        commonNavigator.setRightPadding(DimensionUtils.dpToPx(10.0f));
        commonNavigator.setEnablePivotScroll(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The count comes from tabInfos, the same list the fragments were built from, so
                // title i and page i always match.
                return tabInfos.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setLineHeight(UIUtil.dip2px(context, 4.0));
                indicator.setLineWidth(UIUtil.dip2px(context, 10.0));
                // Different start and end interpolators move the two ends of the line at different
                // speeds during a swipe, so the line stretches and then contracts.
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(ContextCompat.getColor(getActivity(), R.color.themeYellowColor));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(tabInfos.get(position).getTabname());
                simplePagerTitleView.setTextSize(14f);
                simplePagerTitleView.setPadding(DimensionUtils.dpToPx(15.0f), 0, DimensionUtils.dpToPx(15.0f), 0);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(context, R.color.textColor999));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(context, R.color.textColor2b));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(position);
                    }
                });
                return simplePagerTitleView;
            }
        });

        magicIndicator.setNavigator(commonNavigator);

        //设置ViewPager

        FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentAdapter);

        // The bind forwards the pager's scroll and selection events to the indicator, so the title
        // strip follows both swipes and taps.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Swipe-back is on only for the first tab, so on any later tab a sideways swipe is
                // left to the pager instead of closing the screen.
                setSwipeBackEnable(position == 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        // Selected after the bind so the indicator follows, and after the listener so swipe-back
        // matches the start tab. ViewPager clamps an out-of-range index, so 7 with three tabs
        // selects the last one.
        viewPager.setCurrentItem(tabPosition);
    }

}
