/*
 * Builds a tabbed home screen from one task-loader response: a banner carousel, a channel grid, a
 * horizontal row of activity images and a tab strip over a ViewPager of TaskListFragment pages.
 * loadData sends each JSON list to its own setter, and the banner, channel and activity setters
 * hide their view when the list is null or empty. ScrollableLayout asks the current page whether
 * it can scroll and passes it leftover flings, finding the page in fragments by the ViewPager's
 * current index, so fragments must match the adapter's page order. The first load and retry clicks
 * both call loadData with the loading dialog.
 */
package com.ixdemex.shangtaojin.home;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseFragment;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.DimensionUtils;
import com.ixdemex.shangtaojin.common.utils.LoadingDialogUtils;
import com.ixdemex.shangtaojin.common.utils.ScreenUtils;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.utils.StatusBarUtils;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;
import com.ixdemex.shangtaojin.common.view.FragmentAdapter;
import com.ixdemex.shangtaojin.common.view.MyGridView;
import com.ixdemex.shangtaojin.common.view.ViewHelper;
import com.ixdemex.shangtaojin.home.adapter.ChannelAdapter;
import com.ixdemex.shangtaojin.home.entity.BannerInfo;
import com.ixdemex.shangtaojin.home.entity.ChannelInfo;
import com.ixdemex.shangtaojin.home.entity.MainTabInfo;
import com.ixdemex.shangtaojin.home.tasks.TaskLoader;
import com.ixdemex.shangtaojin.taskhall.TaskListFragment;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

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

import org.json.JSONObject;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnFlingOverListener;
import ru.noties.scrollable.ScrollableLayout;

public class HomeTabFragment extends BaseFragment {
    private Banner banner;
    private MyGridView channelGrid;
    private LinearLayout horizontalLayout;
    private MagicIndicator magicIndicator;
    private ScrollableLayout scrollableLayout;
    private ViewPager viewPager;
    /**
     * Pages for the ViewPager, one TaskListFragment per tab; rebuilt only by setTabs and read by
     * index from the scroll and fling callbacks.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private View statusView;

    @Override
    public int getLayoutId() {
        return R.layout.main_fragment_layout_1;
    }

    @Override
    public void initView() {
        StatusBarUtils.setTransparentStatusBar(getActivity());

        banner = findView(R.id.banner);
        channelGrid = findView(R.id.my_grid_view);
        horizontalLayout = findView(R.id.horizontal_layout);
        magicIndicator = findView(R.id.magic_indicator);
        scrollableLayout = findView(R.id.scrollable_layout);
        viewPager = findView(R.id.view_pager);
        statusView = findView(R.id.status_view);
    }

    @Override
    public void initData() {
        loadData(true);
        ViewHelper.setHeightByScreen(getActivity(), rootView, R.id.status_view);
        scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                boolean canScroll = false;
                // With no pages yet, before a response with tabs arrives, the layout is told the
                // content cannot scroll.
                if (fragments.size() > 0) {
                    // The current item index picks the page, and the cast holds because setTabs
                    // only adds TaskListFragment instances; the answer comes from that page's
                    // a(direction).
                    TaskListFragment currentFragment = (TaskListFragment) fragments.get(viewPager.getCurrentItem());
                    if (currentFragment != null && currentFragment.a(direction)) {
                        canScroll = true;
                    }
                }
                return canScroll;
            }
        });
        scrollableLayout.setOnFlingOverListener(new OnFlingOverListener() {
            @Override
            public void onFlingOver(int velocityY, long duration) {
                // Flings are forwarded only when a page exists, with velocity and duration passed
                // through unchanged to the current page.
                if (fragments.size() > 0) {
                    TaskListFragment currentFragment = (TaskListFragment) fragments.get(viewPager.getCurrentItem());
                    if (currentFragment != null) {
                        currentFragment.a(velocityY, duration);
                    }
                }

            }
        });
        setOnRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(true);
            }
        });
    }

    private void setBanners(List<BannerInfo> banners) {
        // A null or empty list hides the carousel and returns before any setup; a later non-empty
        // load makes it visible again on the next line.
        if (banners == null || banners.isEmpty()) {
            banner.setVisibility(View.GONE);
            return;
        }
        banner.setVisibility(View.VISIBLE);
        List<String> titles = new ArrayList<>();
        for (BannerInfo bannerInfo : banners) {
            // Appending "" turns a null title into the text "null" rather than adding null, and
            // keeps titles the same length as banners.
            titles.add(bannerInfo.getTitle() + "");
        }
        if (titles.size() > 0) {
            banner.b(5);
        } else {
            banner.b(1);
        }
        banner.a(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // Only BannerInfo items are drawn; any other path object leaves the ImageView as
                // it was. Images are scaled to fill the view and cropped.
                if (path instanceof BannerInfo) {
                    BannerInfo bannerInfo = (BannerInfo) path;
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoadUtils.load(context, bannerInfo.getImage(), imageView);
                }

            }
        });
        banner.b(banners);
        banner.a(titles);
        banner.a();
        banner.a(new com.youth.banner.a.b() {
            @Override
            public void a(View view, int position) {
                // The clicked position is looked up in the banners parameter captured by this
                // listener, and its jump url goes to SchemeRouter with the carousel's context.
                BannerInfo bannerInfo = banners.get(position);
                String jumpUrl = bannerInfo.getJumpUrl();
                SchemeRouter.handleUrl(banner.getContext(), jumpUrl);
            }
        });
    }

    private void loadData(boolean showLoading) {
        if (showLoading) {
            // Only the opening of the dialog depends on showLoading; both callbacks dismiss it
            // regardless.
            LoadingDialogUtils.showLoading(getActivity());
        }
        new TaskLoader().loadDefaultTasks(new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LoadingDialogUtils.dismissLoading();
                if (ResponseParser.isSuccess(response)) {
                    // Sections are updated one by one; setTabs keeps the previous pages when
                    // tablist is empty, unlike the other setters, which hide their view.
                    hideEmptyView();
                    JSONObject jsonObject = ResponseParser.toJsonObject(response);
                    Type bannerType = new TypeToken<List<BannerInfo>>() {
                    }.getType();
                    List<BannerInfo> banners = ResponseParser.parseList(jsonObject.optString("bannerlist"), bannerType);
                    setBanners(banners);

                    Type channelType = new TypeToken<List<ChannelInfo>>() {
                    }.getType();
                    List<ChannelInfo> channels = ResponseParser.parseList(jsonObject.optString("channellist"), channelType);
                    setChannels(channels);

                    Type activityType = new TypeToken<List<BannerInfo>>() {
                    }.getType();
                    // The activity list reuses BannerInfo for its items, but setActivityBanners
                    // uses only each item's image.
                    List<BannerInfo> activityBanners = ResponseParser.parseList(jsonObject.optString("huodonglist"), activityType);
                    setActivityBanners(activityBanners);

                    Type tabType = new TypeToken<List<MainTabInfo>>() {
                    }.getType();
                    List<MainTabInfo> tabs = ResponseParser.parseList(jsonObject.optString("tablist"), tabType);
                    setTabs(tabs);
                } else {
                    // A non-success response shows the empty view without a toast and leaves every
                    // section as it was.
                    showEmpty();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                LoadingDialogUtils.dismissLoading();
                // Errors likewise leave existing sections in place after closing the dialog.
                showEmpty();
            }
        });
    }

    private void setChannels(List<ChannelInfo> channelInfos) {
        if (channelInfos == null || channelInfos.isEmpty()) {
            channelGrid.setVisibility(View.GONE);
            return;
        }
        channelGrid.setVisibility(View.VISIBLE);
        // Columns equal the item count up to five: 3 channels give 3 columns in one row, 8 give 5
        // columns holding 5 and 3 items in two rows.
        channelGrid.setNumColumns(channelInfos.size() <= 5 ? channelInfos.size() : 5);
        ChannelAdapter adapter = new ChannelAdapter(channelGrid.getContext(), channelInfos);
        channelGrid.setAdapter(adapter);
    }

    private void setActivityBanners(List<BannerInfo> activityBannerList) {
        // Views are cleared before the empty check, so a reload never duplicates images and an
        // empty result leaves the row blank and hidden.
        horizontalLayout.removeAllViews();
        if (activityBannerList == null || activityBannerList.isEmpty()) {
            horizontalLayout.setVisibility(View.GONE);
            return;
        }
        horizontalLayout.setVisibility(View.VISIBLE);
        int height = DimensionUtils.dpToPx(80);
        int leftMargin = DimensionUtils.dpToPx(13);
        for (int i = 0; i < activityBannerList.size(); i++) {
            // WRAP_CONTENT is only the starting value; width and height are overwritten below.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ImageView imageView = new ImageView(getActivity());

            // 设置控件的宽高
            int width;
            // Width depends on the count: one image spans the layout, two each take half the
            // screen width minus two left margins, three or more use a fixed 150dp. If the screen
            // is 1080px and dpToPx(13) is 39, each of two images is 540 - 78 = 462px wide, and
            // with its 39px margin the pair takes 1002px.
            if (activityBannerList.size() == 1) {
                width = LinearLayout.LayoutParams.MATCH_PARENT;
            } else if (activityBannerList.size() == 2) {
                width = ScreenUtils.getScreenWidth() / 2 - leftMargin * 2;
            } else {
                width = DimensionUtils.dpToPx(150);
            }
            params.width = width;
            params.height = height;
            params.leftMargin = leftMargin;
            imageView.setLayoutParams(params);
            BannerInfo bannerInfo = activityBannerList.get(i);
            ImageLoadUtils.load(getActivity(), bannerInfo.getImage(), imageView);
            horizontalLayout.addView(imageView);
        }
    }

    private void setTabs(List<MainTabInfo> tabs) {
        // A null or empty tab list changes nothing, so the earlier pages and indicator stay in
        // place.
        if (tabs != null && !tabs.isEmpty()) {
            fragments.clear();
            // ViewPagerHelper.bind adds a page change listener each time, so old listeners are
            // removed first to keep one binding per load.
            viewPager.clearOnPageChangeListeners();
            for (int i = 0; i < tabs.size(); i++) {
                MainTabInfo tabInfo = tabs.get(i);
                TaskListFragment taskListFragment = new TaskListFragment();
                // Each page gets its tab's id as sort type; page i corresponds to tab i.
                taskListFragment.setSortType(tabInfo.getTabid());
                fragments.add(taskListFragment);
            }
            CommonNavigator commonNavigator = new CommonNavigator(getActivity());
            // With more than five tabs the strip scrolls and keeps the selected title centred
            // (pivot 0.5); with five or fewer, adjust mode spreads the titles over the full width.
            if (tabs.size() > 5) {
                commonNavigator.setAdjustMode(false);
                commonNavigator.setScrollPivotX(0.5f);
            } else {
                commonNavigator.setAdjustMode(true);
            }
            commonNavigator.setLeftPadding(DimensionUtils.dpToPx(5));
            commonNavigator.setRightPadding(DimensionUtils.dpToPx(5));
            commonNavigator.setEnablePivotScroll(true);
            commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    // Count and titles come from the tabs list captured for this load, matching
                    // the fragments list built above.
                    return tabs.size();
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                    indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                    // A 4dp-tall line in the theme yellow, its start edge accelerating and its end
                    // edge decelerating as it moves between titles.
                    indicator.setLineHeight(UIUtil.dip2px(context, 4d));
                    indicator.setLineWidth(UIUtil.dip2px(context, 20d));
                    indicator.setStartInterpolator(new AccelerateInterpolator());
                    indicator.setEndInterpolator(new DecelerateInterpolator(2f));
                    indicator.setColors(ContextCompat.getColor(getActivity(), R.color.themeYellowColor)); // 底部直线颜色
                    return indicator;
                }

                @Override
                public IPagerTitleView getTitleView(final Context context, final int index) {
                    SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                    simplePagerTitleView.setText(tabs.get(index).getTabname());
                    simplePagerTitleView.setTextSize(14);
                    simplePagerTitleView.setNormalColor(ContextCompat.getColor(context, R.color.textColor999));
                    simplePagerTitleView.setSelectedColor(ContextCompat.getColor(context, R.color.textColor2b));
                    simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a title switches the ViewPager to that page; the bound
                            // indicator then follows the page change.
                            viewPager.setCurrentItem(index);
                        }
                    });
                    return simplePagerTitleView;
                }
            });
            magicIndicator.setNavigator(commonNavigator);
            // Pages are served from fragments through FragmentAdapter, using the fragment manager
            // from getFragmentManager.
            FragmentAdapter adapter = new FragmentAdapter(getFragmentManager(), fragments);
            viewPager.setAdapter(adapter);
            ViewPagerHelper.bind(magicIndicator, viewPager);
        }
    }
}
