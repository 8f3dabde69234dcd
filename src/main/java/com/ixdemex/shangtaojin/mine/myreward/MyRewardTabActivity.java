/*
 * Hosts three MyRewardListFragment pages, one for each top-level task state, behind a
 * MagicIndicator tab bar bound to a ViewPager. initTabs creates each fragment with its own
 * stateKey. Tapping the tab that is already selected on the first or second page opens a drop-down
 * filter of finer states for that page. Choosing an entry writes its sort type into the current
 * fragment's stateKey, renames the tapped tab and refreshes that fragment. The tab click handlers,
 * the filter listener and the page listener share currentPage and the tapped tab's views, and
 * initView must run before initListeners, which builds the tabs.
 */
package com.ixdemex.shangtaojin.mine.myreward;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.utils.DimensionUtils;
import com.ixdemex.shangtaojin.common.view.AnimationEndListener;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.publish.PublishClassifyActivity;
import com.ixdemex.shangtaojin.taskhall.adapter.FilterAdapter;
import com.ixdemex.shangtaojin.taskhall.entity.SortInfo;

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
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

/**
 * description: 我的悬赏任务管理页
 */
public class MyRewardTabActivity extends BaseSwipeBackActivity {

    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private MyRewardPagerAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    String[] tabTitles = {"未上线", "已上线", "已结束"};
    private TextView publishButton;
    private View filterMenu;
    private ListView filterList;
    private View maskLayout;
    /**
     * Index of the page on screen, changed only by onPageSelected. Its default 0 matches the
     * pager's start, so a tap on tab 0 right after opening counts as a repeat tap.
     */
    private int currentPage;
    private FilterAdapter filterAdapter;
    /**
     * Entries of the filter menu, handed to FilterAdapter and rebuilt for the tapped tab on each
     * repeat tap.
     */
    final List<SortInfo> sortInfos = new ArrayList<>();
    /**
     * Slide and fade animations used for every opening and closing of the filter menu;
     * initAnimations must run before any tap can start them.
     */
    private Animation topInAnim;
    private Animation topOutAnim;
    private Animation alphaToZeroAnim;
    private Animation alphaToOneAnim;
    /**
     * Page to show first, read from the "position" intent extra, which defaults to 0.
     */
    private int initialPosition;
    /**
     * Both assigned on every tab click. The filter menu opens only from a tab click, so they are
     * set before onItemSelected or a tap on the menu can use them.
     */
    private TextView selectedTitle;
    private ImageView selectedIcon;

    // 未上线 NOPUTAWAY
    // 待支付 WAIPAY
    // 待审核 NOREVIEW
    // 未通过 FAIL
    // 进行中 APPROVE
    // 暂停中 STOP
    // 已冻结 FREEZE

    /**
     * 启动我的悬赏标签页
     *
     * @param context 上下文
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MyRewardTabActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The screen starts only when isLoginWithDialog returns true; otherwise nothing is started
        // here.
        if (UserInfo.getUserInfo().isLoginWithDialog(intent, context)) {
            context.startActivity(intent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.my_reward_tab_activity;
    }

    @Override
    public void initView() {
        initAnimations();
        viewPager = findViewById(R.id.view_pager);
        magicIndicator = findViewById(R.id.magic_indicator);
        magicIndicator.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        publishButton = findViewById(R.id.publish_rewards_tv);
        publishButton.setVisibility(View.VISIBLE);
        filterMenu = findViewById(R.id.filer_menu_layout);
        maskLayout = findViewById(R.id.mask_layout);
        filterList = findViewById(R.id.list_view);
        filterAdapter = new FilterAdapter(getActivity(), sortInfos);
        filterList.setAdapter(filterAdapter);

        // A tap on the menu layout closes the menu: the list slides out, the mask fades and the
        // arrow turns back. The layout goes GONE only when the animations end.
        filterMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterList.startAnimation(topOutAnim);
                maskLayout.startAnimation(alphaToZeroAnim);
                selectedIcon.setRotation(0);
            }
        });

        filterAdapter.setOnFilterSelectListener(new FilterAdapter.OnFilterSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // Closes the menu, marks the chosen entry and writes its text into the title of
                // the tab that was tapped.
                filterList.startAnimation(topOutAnim);
                maskLayout.startAnimation(alphaToZeroAnim);
                selectedIcon.setRotation(0);
                filterAdapter.selectedPosition = position;
                filterAdapter.notifyDataSetChanged();
                selectedTitle.setText(sortInfos.get(position).getText());
                // instantiateItem on the current position returns the fragment the pager already
                // holds for that page, so the new key reaches the page on screen and not a new
                // instance. The first entries reuse the tabs' own keys: picking the first entry on
                // tab 0 sets NOPUTAWAY again.
                MyRewardListFragment fragment = (MyRewardListFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                fragment.setStateKey(sortInfos.get(position).getSortType());
                fragment.refresh();
            }
        });

        // 发布任务
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublishClassifyActivity.start(getActivity());
            }
        });
    }

    private void initAnimations() {
        topInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.top_in);
        topInAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        // Opening already sets the menu VISIBLE before topInAnim starts, so this listener only
        // sets it again.
        topInAnim.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                filterMenu.setVisibility(View.VISIBLE);
            }
        });
        // One listener serves topOutAnim and alphaToZeroAnim, so the menu goes GONE when either of
        // them ends. Each call that starts one of them here also starts the other.
        AnimationEndListener hideListener = new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                filterMenu.setVisibility(View.GONE);
            }
        };
        topOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.top_out);
        topOutAnim.setAnimationListener(hideListener);
        alphaToZeroAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_to_zero);
        // Calling setDuration after loading makes both fades last 300 ms, whatever the animation
        // resources say.
        alphaToZeroAnim.setDuration(300);
        alphaToZeroAnim.setAnimationListener(hideListener);
        alphaToOneAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_to_one);
        // alphaToOneAnim has no listener, because opening sets visibility before the animation
        // starts.
        alphaToOneAnim.setDuration(300);
    }

    @Override
    public void initListeners() {
        // initTabs uses viewPager and magicIndicator, which initView assigns, so it depends on
        // initView having run first.
        initialPosition = getIntent().getIntExtra("position", 0);
        initTabs();
    }

    private void initTabs() {
        for (int i = 0; i < tabTitles.length; i++) {
            // Each tab gets a fragment with a fixed starting key: tab 0 NOPUTAWAY, tab 1 ONGING,
            // tab 2 UNSHELVED. Tab 2 has no filter menu, so this screen never changes its key.
            MyRewardListFragment fragment = new MyRewardListFragment();
            if (i == 0) {
                fragment.stateKey = "NOPUTAWAY";
            } else if (i == 1) {
                fragment.stateKey = "ONGING";
            } else if (i == 2) {
                fragment.stateKey = "UNSHELVED";
            }

            fragments.add(fragment);
        }

        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setLeftPadding(DimensionUtils.dpToPx(5.0F));
        commonNavigator.setRightPadding(DimensionUtils.dpToPx(5.0F));
        commonNavigator.setEnablePivotScroll(true);

        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed 10 dp width given by setLineWidth,
                // not at the title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 4.0));
                indicator.setLineWidth(UIUtil.dip2px(context, 10.0));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(ContextCompat.getColor(getActivity(), R.color.themeYellowColor));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                final CommonPagerTitleView titleView = new CommonPagerTitleView(context);
                View customLayout = getLayoutInflater().inflate(R.layout.my_reward_tab_title_layout, titleView, false);
                titleView.setContentView(customLayout);

                final ImageView icon = customLayout.findViewById(R.id.icon_iv);
                final TextView titleText = customLayout.findViewById(R.id.title_tv);
                titleText.setText(tabTitles[position]);
                // The arrow icon appears only on the two tabs that have filter menus.
                icon.setVisibility(position == 0 || position == 1 ? View.VISIBLE : View.GONE);

                titleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        titleText.setTextColor(getResources().getColor(R.color.textColor2b));
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                    }

                    // Leaving a tab turns its arrow back to the closed position.
                    @Override
                    public void onDeselected(int index, int totalCount) {
                        titleText.setTextColor(getResources().getColor(R.color.textColor999));
                        icon.setRotation(0);
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                    }
                });
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stored before anything else, so the filter listener and the menu-layout
                        // handler rename and rotate the tab that was just tapped.
                        selectedTitle = titleText;
                        selectedIcon = icon;
                        // 再次点击当前标签时展开或收起筛选菜单
                        if (position == currentPage && (position == 0 || position == 1)) {
                            // The entries are rebuilt on every repeat tap. Example: a tap on tab 1
                            // while page 1 is shown fills four entries, and the first one is
                            // ONGING, the key tab 1 started with.
                            sortInfos.clear();
                            if (position == 0) {
                                SortInfo weishangxian = new SortInfo();
                                SortInfo daizhifu = new SortInfo();
                                SortInfo daishenhe = new SortInfo();
                                SortInfo weitongguo = new SortInfo();
                                weishangxian.setSortType("NOPUTAWAY");
                                weishangxian.setText("未上线");
                                daizhifu.setText("待支付");
                                daizhifu.setSortType("WAIPAY");
                                daishenhe.setText("待审核");
                                daishenhe.setSortType("NOREVIEW");
                                weitongguo.setText("未通过");
                                weitongguo.setSortType("FAIL");
                                sortInfos.add(weishangxian);
                                sortInfos.add(daizhifu);
                                sortInfos.add(daishenhe);
                                sortInfos.add(weitongguo);
                            } else if (position == 1) {
                                SortInfo shangxian = new SortInfo();
                                SortInfo jinxingzhong = new SortInfo();
                                SortInfo zantingzhong = new SortInfo();
                                SortInfo yijiedong = new SortInfo();

                                shangxian.setSortType("ONGING");
                                shangxian.setText("已上线");
                                jinxingzhong.setSortType("APPROVE");
                                jinxingzhong.setText("进行中");
                                zantingzhong.setSortType("STOP");
                                zantingzhong.setText("暂停中");
                                yijiedong.setSortType("FREEZE");
                                yijiedong.setText("已冻结");

                                sortInfos.add(shangxian);
                                sortInfos.add(jinxingzhong);
                                sortInfos.add(zantingzhong);
                                sortInfos.add(yijiedong);
                            }

                            filterAdapter.notifyDataSetChanged();
                            // Opening sets VISIBLE before the slide-in so the list shows during
                            // the animation; closing leaves the menu VISIBLE until hideListener
                            // sets GONE at the end.
                            if (filterMenu.getVisibility() == View.GONE) {
                                filterMenu.setVisibility(View.VISIBLE);
                                filterList.startAnimation(topInAnim);
                                maskLayout.startAnimation(alphaToOneAnim);
                                icon.setRotation(180);
                            } else {
                                filterList.startAnimation(topOutAnim);
                                maskLayout.startAnimation(alphaToZeroAnim);
                                icon.setRotation(0);
                            }
                        } else {
                            // A tap on another tab, or any tap on the third tab, closes an open
                            // menu and moves to that page. onDeselected resets the arrow of the
                            // tab being left.
                            if (filterMenu.getVisibility() == View.VISIBLE) {
                                filterList.startAnimation(topOutAnim);
                                maskLayout.startAnimation(alphaToZeroAnim);
                            }

                            viewPager.setCurrentItem(position);
                        }
                    }
                });
                return titleView;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        // The pager serves the fragments built above by index, and ViewPagerHelper.bind keeps the
        // tab bar in step with paging.
        pagerAdapter = new MyRewardPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        ViewPagerHelper.bind(magicIndicator, viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Swipe-back is turned on only while the first page is shown.
                setSwipeBackEnable(position == 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // For a non-zero initialPosition this fires onPageSelected, which sets currentPage. For 0
        // the default already matches, so in both cases currentPage ends equal to initialPosition.
        viewPager.setCurrentItem(initialPosition);
    }

    @Override
    public String getTitleText() {
        return " 管理任务";
    }

    /**
     * Gives out the fragments created in initTabs by position. As a state adapter it saves the
     * state of pages that leave the offscreen range and may destroy them.
     */
    class MyRewardPagerAdapter extends FragmentStatePagerAdapter {

        public MyRewardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager calls this only when it holds no fragment for the position; it then
            // receives the pre-built instance from the list.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
