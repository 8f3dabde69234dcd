/*
 * Shows one CheckListFragment per review status in a ViewPager, with a MagicIndicator tab strip
 * above it. The mission id from start and each status code go into the fragments before they are
 * added. The CommonNavigatorAdapter supplies the strip's titles, indicator line and click
 * handling, and ViewPagerHelper keeps the strip and the pager in step. Swipe-back is allowed only
 * while the first tab is showing.
 */
package com.ixdemex.shangtaojin.mine.myreward;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.utils.DimensionUtils;
import com.ixdemex.shangtaojin.common.view.FragmentAdapter;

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
 * 效果查看：按审核状态分页的 CheckListFragment
 */
public class CheckManagerTabActivity extends BaseSwipeBackActivity {
    /**
     * Index-paired with STATUS: TITLES[i] labels the page that lists STATUS[i], so the two arrays
     * must keep the same length and order.
     */
    private static final String[] TITLES = {"待审核", "已通过", "未通过", "申诉中"};
    private static final String[] STATUS = {"COMPLETE", "APPROVE", "FAIL", "ACCUSA"};

    private List<Fragment> fragments = new ArrayList<>();

    public static void start(Context context, String missionId) {
        Intent intent = new Intent(context, CheckManagerTabActivity.class);
        intent.putExtra("missionId", missionId);
        // setFlags replaces any flags with NEW_TASK, so callers need not be activities.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.my_reward_check_manager_activity;
    }

    @Override
    public String getTitleText() {
        return "效果查看";
    }

    @Override
    public void initListeners() {
        String missionId = getIntent().getStringExtra("missionId");
        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator);
        final ViewPager viewPager = findViewById(R.id.view_pager);
        // Fragments are made in STATUS order, which is the page order the adapter shows.
        for (String status : STATUS) {
            CheckListFragment fragment = new CheckListFragment();
            fragment.setTaskId(missionId);
            fragment.setStatus(status);
            fragments.add(fragment);
        }
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the four titles evenly over the strip's width instead of scrolling
        // them.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws a fixed-size line, 10dp wide and 4dp high, whatever the
                // title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 4.0));
                indicator.setLineWidth(UIUtil.dip2px(context, 10.0));
                indicator.setColors(ContextCompat.getColor(getActivity(), R.color.themeYellowColor));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                SimplePagerTitleView titleView = new SimplePagerTitleView(context);
                titleView.setText(TITLES[position]);
                titleView.setTextSize(14f);
                titleView.setPadding(DimensionUtils.dpToPx(10.0f), 0, DimensionUtils.dpToPx(10.0f), 0);
                titleView.setNormalColor(ContextCompat.getColor(context, R.color.textColor999));
                titleView.setSelectedColor(ContextCompat.getColor(context, R.color.textColor2b));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is final per title view, so each title jumps to its own page.
                        viewPager.setCurrentItem(position);
                    }
                });
                return titleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // A limit of STATUS.length (4) keeps all three other pages alive, so switching tabs
        // doesn't rebuild them.
        viewPager.setOffscreenPageLimit(STATUS.length);
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments));
        // Bound after both the navigator and the adapter are set, so the strip follows pager
        // scrolls and selections.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // On page 0 a rightward swipe can't mean the previous tab, so swipe-back is
                // enabled there and disabled on every other page.
                setSwipeBackEnable(position == 0);
            }
        });
    }
}
