/*
 * Builds the home screen from a single task-loader response, filling a banner carousel, a channel
 * grid, a row of activity images and a set of tabbed task lists. initData triggers loadData, whose
 * success callback passes each parsed list to its setter; each setter hides its section when its
 * list is null or empty. Tab pages are created only once, when no tab fragments exist yet; later
 * loads only ask the existing TaskListFragment pages to refresh. The app bar offset listener keeps
 * the divider and the pull-to-refresh gesture in step with how far the header has collapsed.
 */
package com.ixdemex.shangtaojin.home;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseFragment;
import com.ixdemex.shangtaojin.common.http.ErrorMessages;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.DimensionUtils;
import com.ixdemex.shangtaojin.common.utils.LoadingDialogUtils;
import com.ixdemex.shangtaojin.common.utils.ScreenUtils;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;
import com.ixdemex.shangtaojin.common.utils.umeng.UmengHelper;
import com.ixdemex.shangtaojin.common.view.FragmentAdapter;
import com.ixdemex.shangtaojin.common.view.MyGridView;
import com.ixdemex.shangtaojin.common.view.VpSwipeRefreshLayout;
import com.ixdemex.shangtaojin.home.adapter.ChannelAdapter;
import com.ixdemex.shangtaojin.home.tasks.TaskLoader;
import com.ixdemex.shangtaojin.home.entity.BannerInfo;
import com.ixdemex.shangtaojin.home.entity.ChannelInfo;
import com.ixdemex.shangtaojin.home.entity.MainTabInfo;
import com.ixdemex.shangtaojin.taskhall.TaskListFragment;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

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

import org.json.JSONObject;

/**
 * 首页
 */
public class HomeTabFragment2 extends BaseFragment implements AppBarLayout.OnOffsetChangedListener {


    private AppBarLayout appBarLayout;
    private VpSwipeRefreshLayout swipeRefreshLayout;
    private CollapsingToolbarLayout collapseToolbar;
    private View divider;
    private Banner banner;
    private MyGridView gridView;
    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    /**
     * Task-list pages in tab order, filled only by setTabs and read by loadData, refreshTaskLists
     * and the page-change listener. Every entry is a TaskListFragment, which is why those readers
     * can cast each element.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private LinearLayout horizontalLayout;
    /**
     * Stays null until setTabs has built the pager; loadData uses it, together with an empty
     * fragments list, to decide whether tabs still need creating.
     */
    FragmentAdapter tabAdapter;


    /**
     * A null or empty list hides the carousel and skips all setup below.
     */
    private void setBanners(List<BannerInfo> banners) {
        if (banners == null || banners.isEmpty()) {
            banner.setVisibility(View.GONE);
            return;
        }
        banner.setVisibility(View.VISIBLE);
        banner.a(7);
        List<String> titles = new ArrayList<>();

        for (BannerInfo info : banners) {
            titles.add(TextUtils.isEmpty(info.getTitle()) ? "" : "" + info.getTitle());
        }
        // One title per banner, "" where an item has none, so each title stays with its image. The
        // branch depends only on whether at least one title exists.
        if (!TextUtils.isEmpty(TextUtils.join("", titles))) {
            banner.b(5);
        } else {
            banner.b(1);
        }
        // The loader only handles path objects that are BannerInfo; any other type leaves the
        // ImageView untouched. FIT_XY stretches the image to the item's bounds, and a tap hands
        // the item's jump URL to SchemeRouter.
        banner.a(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                if (path instanceof BannerInfo) {
                    final BannerInfo bannerInfo = (BannerInfo) path;
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    ImageLoadUtils.loadWithDefaultPlaceholder(context, bannerInfo.getImage(), imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SchemeRouter.handleUrl(banner.getContext(), bannerInfo.getJumpUrl());
                        }
                    });
                }
            }
        });
        banner.b(banners);
        banner.a(titles);
        banner.a();
    }


    /**
     * showLoading is true for the first load and for retries from the state view, and false for
     * swipe refresh, whose own spinner already shows progress.
     */
    private void loadData(final boolean showLoading) {
        if (showLoading) LoadingDialogUtils.showLoading(getActivity());
        new TaskLoader().loadDefaultTasks(new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The swipe spinner is stopped before the success check, so it ends even when the
                // server reports failure.
                swipeRefreshLayout.setRefreshing(false);
                if (ResponseParser.isSuccess(response)) {
                    LoadingDialogUtils.dismissLoading();
                    hideEmptyView();
                    JSONObject jsonObject = ResponseParser.parseObject(response);

                    // banner
                    List<BannerInfo> banners = ResponseParser.parseList(
                            jsonObject.optString("bannerlist"), new TypeToken<List<BannerInfo>>() {
                            }.getType());
                    setBanners(banners);

                    // 频道
                    List<ChannelInfo> channels = ResponseParser.parseList(
                            jsonObject.optString("channellist"), new TypeToken<List<ChannelInfo>>() {
                            }.getType());
                    setChannels(channels);

                    // 活动
                    List<BannerInfo> activities = ResponseParser.parseList(
                            jsonObject.optString("huodonglist"), new TypeToken<List<BannerInfo>>() {
                            }.getType());
                    setActivities(activities);

                    //  首次创建任务列表
                    if (tabAdapter == null || !(fragments.size() > 0)) {
                        List<MainTabInfo> tabs = ResponseParser.parseList(
                                jsonObject.optString("tablist"), new TypeToken<List<MainTabInfo>>() {
                                }.getType());
                        setTabs(tabs);
                        // Freshly created pages load their own data, so the refresh loop below is
                        // skipped.
                        return;
                    }

                    // Later loads keep the existing tabs, even if the server sends a different
                    // tablist, and only tell each page to reload.
                    for (int i = 0; i < fragments.size(); i++) {
                        ((TaskListFragment) fragments.get(i)).refresh();
                    }
                } else {
                    // The loading dialog is dismissed here, on success and in onError, so a shown
                    // dialog does not stay up after any load.
                    LoadingDialogUtils.dismissLoading();
                    showEmpty();
                }
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {
                LoadingDialogUtils.dismissLoading();
                swipeRefreshLayout.setRefreshing(false);
                // Network or parse failures show the state view for the mapped error code instead
                // of the empty view.
                showStateView(ErrorMessages.errorCode(error));
            }
        });
    }

    /**
     * Uses at most five columns, one per channel when there are fewer. For example, 3 channels
     * give 3 columns in one row, and 8 give 5 columns, so the second row holds 3.
     */
    private void setChannels(List<ChannelInfo> channels) {
        if (channels == null || channels.isEmpty()) {
            gridView.setVisibility(View.GONE);
            return;
        }
        gridView.setVisibility(View.VISIBLE);
        gridView.setNumColumns(channels.size() > 5 ? 5 : channels.size());
        ChannelAdapter adapter = new ChannelAdapter(getActivity(), channels);
        gridView.setAdapter(adapter);
    }

    private void setActivities(List<BannerInfo> activities) {
        // Views from the previous load are cleared first, so reloading does not append duplicate
        // images.
        horizontalLayout.removeAllViews();
        if (activities == null || activities.isEmpty()) {
            horizontalLayout.setVisibility(View.GONE);
            return;
        }
        horizontalLayout.setVisibility(View.VISIBLE);
        int height = DimensionUtils.dpToPx(65.0f);
        int margin = DimensionUtils.dpToPx(13.0f);
        for (int i = 0; i < activities.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            ImageView imageView = new ImageView(getActivity());

            // The width depends on how many items there are. One item fills the row. Two items
            // each take half the screen minus two margins: on a 1080 px screen at density 3, the
            // margin is 39 px, giving 540 − 78 = 462 px each. Three or more items get a fixed 150
            // dp each.
            int w;
            if (activities.size() == 1) {
                w = LinearLayout.LayoutParams.MATCH_PARENT;
            } else if (activities.size() == 2) {
                w = (ScreenUtils.getScreenWidth() / 2) - (margin * 2);
            } else {
                w = DimensionUtils.dpToPx(150.0f);
            }

            params.width = w;
            params.height = height;
            // Only a left margin is set, so the gap also comes before the first image, and there
            // is none after the last.
            params.leftMargin = margin;

            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(params);
            final BannerInfo bannerInfo = activities.get(i);
            ImageLoadUtils.loadWithDefaultPlaceholder(getActivity(), bannerInfo.getImage(), imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchemeRouter.handleUrl(getActivity(), bannerInfo.getJumpUrl());
                }
            });
            horizontalLayout.addView(imageView);
        }
    }

    /**
     * A null or empty list returns before the existing fragments are cleared, so the current pages
     * are kept.
     */
    private void setTabs(final List<MainTabInfo> tabs) {
        if (tabs == null || tabs.isEmpty()) {
            return;
        }
        fragments.clear();
        for (int i = 0; i < tabs.size(); i++) {
            MainTabInfo info = tabs.get(i);
            TaskListFragment fragment = new TaskListFragment();
            // Every page uses category "0". The tab id is passed as the sort type, which separates
            // one page from another.
            fragment.setCategoryId("0");
            fragment.setSortType(info.getTabid());
            fragments.add(fragment);
        }

        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        // With five or fewer tabs, adjust mode spreads the titles across the full width. With
        // more, the titles scroll, and a pivot of 0.5 keeps the selected title centred.
        if (tabs.size() > 5) {
            commonNavigator.setAdjustMode(false);
            commonNavigator.setScrollPivotX(0.5f);
        } else {
            commonNavigator.setAdjustMode(true);
        }
        commonNavigator.setLeftPadding(DimensionUtils.dpToPx(5.0f));
        commonNavigator.setRightPadding(DimensionUtils.dpToPx(5.0f));
        commonNavigator.setEnablePivotScroll(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed 20 dp by 4 dp size set here, not
                // at the title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 4.0));
                indicator.setLineWidth(UIUtil.dip2px(context, 20.0));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(ContextCompat.getColor(getActivity(), R.color.themeYellowColor));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                CustomPagerTitleView titleView = new CustomPagerTitleView(context);
                titleView.setText(tabs.get(index).getTabname());
                titleView.setTextSize(16);
                titleView.setNormalColor(ContextCompat.getColor(context, R.color.textColor999));
                titleView.setSelectedColor(ContextCompat.getColor(context, R.color.textColor2b));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title moves the pager. ViewPagerHelper.bind below carries
                        // pager scrolling back to the indicator.
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

        });
        magicIndicator.setNavigator(commonNavigator);
        tabAdapter = new FragmentAdapter(getFragmentManager(), fragments);
        viewPager.setAdapter(tabAdapter);
        ViewPagerHelper.bind(magicIndicator, viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // The bounds check skips positions that have no fragment. Any exception from the
                // page's callback is only printed, so a failing page cannot crash page switching.
                if (fragments.size() > 0 && position < fragments.size())
                    try {
                        ((BaseFragment) fragments.get(position)).onPositionChanged(position);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public int getLayoutId() {
        return R.layout.main_fragment_layout_2;
    }

    /**
     * Looks up each view this class uses. The later methods read these fields, so initView must
     * run before initData or any listener callback.
     */
    @Override
    public void initView() {
        collapseToolbar = findView(R.id.collapse_toolbar);
        // The collapsing layout's title is turned off so it draws no title of its own.
        collapseToolbar.setTitleEnabled(false);
        appBarLayout = findView(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(this);
        banner = findView(R.id.banner);
        gridView = findView(R.id.my_grid_view);
        horizontalLayout = findView(R.id.horizontal_layout);
        magicIndicator = findView(R.id.magic_indicator);
        swipeRefreshLayout = findView(R.id.swipe_refresh_layout);
        divider = findView(R.id.line);
        viewPager = findView(R.id.view_pager);
    }

    @Override
    public void onPositionChanged(int position) {
        UmengHelper.logEvent("tab_home");
    }

    @Override
    public void initData() {
        loadData(true);
        swipeRefreshLayout.setColorSchemeResources(R.color.themeYellowColor);
        // Retrying from the base fragment's state view reloads with the loading dialog, just like
        // the first load.
        setOnRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(true);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(false);
            }
        });
    }

    /**
     * Despite the name, no data is fetched. It expands the app bar with animation and scrolls
     * every task-list page back to its top.
     */
    public void refreshTaskLists() {
        appBarLayout.setExpanded(true,true);
        for (int i = 0; i < fragments.size(); i++) {
            TaskListFragment taskListFragment = (TaskListFragment) fragments.get(i);
            taskListFragment.scrollToTop();
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        Log.i("json", "i === " + verticalOffset + " bar = " + appBarLayout.getTotalScrollRange());
        // The divider is hidden only when the header is fully collapsed. With a range of 600, an
        // offset of −600 hides it, while −300 shows it.
        if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        // Pull-to-refresh works only while the header is fully expanded, so a downward drag on a
        // partly collapsed header expands it instead of starting a reload.
        if (verticalOffset >= 0) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops receiving offset callbacks while paused; onResume registers the listener again.
        appBarLayout.removeOnOffsetChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        appBarLayout.addOnOffsetChangedListener(this);
    }
}
