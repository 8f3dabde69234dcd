/*
 * Shows the task hall as a strip of category tabs over a pager of task-list pages, with a
 * drop-down sort menu above them. initView binds the views, loads the animations and wires the
 * menu handlers. initListeners then requests the menu from TaskApi, and its success handler fills
 * classifyTabs and sortList before initTabs builds the tab strip, one TaskListFragment per
 * category, and the pager adapter. The adapters read classifyTabs, sortList and fragments
 * directly, so those lists must be filled before the adapters use them. Choosing a sort entry
 * reloads only the page shown at that moment.
 */
package com.ixdemex.shangtaojin.taskhall;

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

import com.google.gson.reflect.TypeToken;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.DimensionUtils;
import com.ixdemex.shangtaojin.common.view.AnimationEndListener;
import com.ixdemex.shangtaojin.taskhall.adapter.FilterAdapter;
import com.ixdemex.shangtaojin.taskhall.data.TaskApi;
import com.ixdemex.shangtaojin.taskhall.entity.ClassifyTabInfo;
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
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ScaleTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.json.JSONObject;

public class TaskHallTabActivity extends BaseSwipeBackActivity {

    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    /**
     * Filled from the "catelist" array of the menu response. Its order sets both the tab titles
     * and the page order, and the title views index into it by position.
     */
    private List<ClassifyTabInfo> classifyTabs = new ArrayList<>();
    /**
     * Holds one TaskListFragment for each entry of classifyTabs, at the same index. The pager
     * adapter hands out these instances, and the sort handler casts the current one back to
     * TaskListFragment.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private TaskPagerAdapter pagerAdapter;
    private View filterTitleLayout;
    private TextView filterText;
    private View filterMenuLayout;
    private ListView listView;
    private ImageView filterArrow;
    private FilterAdapter filterAdapter;
    private Animation topInAnim;
    private Animation topOutAnim;
    /**
     * Backs filterAdapter directly, so it is cleared and refilled in place and the adapter is
     * notified rather than rebuilt.
     */
    private List<SortInfo> sortList = new ArrayList<>();
    private View maskLayout;
    private Animation alphaToZeroAnim;
    private Animation alphaToOneAnim;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
     * Activity.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, TaskHallTabActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    public void initView() {
        // Loaded before the listeners below because those listeners start these animations.
        initAnimations();

        viewPager = findViewById(R.id.view_pager);
        magicIndicator = findViewById(R.id.magic_indicator);
        magicIndicator.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        filterText = findViewById(R.id.filte_tv);
        filterTitleLayout = findViewById(R.id.filter_title_layout);
        filterMenuLayout = findViewById(R.id.filer_menu_layout);
        maskLayout = findViewById(R.id.mask_layout);
        listView = findViewById(R.id.list_view);
        filterArrow = findViewById(R.id.filter_arrow_iv);

        filterAdapter = new FilterAdapter(getActivity(), sortList);
        listView.setAdapter(filterAdapter);

        filterTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the menu is hidden, it is made visible first so the list can slide in and
                // the mask fade in on screen, and the arrow is turned 180 degrees. When the menu
                // is shown, only the out animations start, and their end listener sets GONE
                // afterwards, so the menu stays visible while it animates away.
                if (filterMenuLayout.getVisibility() == View.GONE) {
                    filterMenuLayout.setVisibility(View.VISIBLE);
                    listView.startAnimation(topInAnim);
                    maskLayout.startAnimation(alphaToOneAnim);
                    filterArrow.setRotation(180f);
                } else {
                    listView.startAnimation(topOutAnim);
                    maskLayout.startAnimation(alphaToZeroAnim);
                    filterArrow.setRotation(0);
                }
            }
        });

        // A tap on the menu layout itself closes the menu the same way as the close branch above.
        filterMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listView.startAnimation(topOutAnim);
                maskLayout.startAnimation(alphaToZeroAnim);
                filterArrow.setRotation(0);
            }
        });

        // Closes the menu, moves the highlight to the chosen row, shows its text in the title and
        // reloads only the current page with the new sort, while other pages keep their own sort.
        // Example: choosing index 2 while page 1 is showing calls applySortType on
        // fragments.get(1) alone.
        filterAdapter.setOnFilterSelectListener(new FilterAdapter.OnFilterSelectListener() {
            @Override
            public void onItemSelected(int index) {
                listView.startAnimation(topOutAnim);
                maskLayout.startAnimation(alphaToZeroAnim);
                filterArrow.setRotation(0);
                filterAdapter.selectedPosition = index;
                filterAdapter.notifyDataSetChanged();
                SortInfo sortInfo = sortList.get(index);
                filterText.setText(sortInfo.getText());
                TaskListFragment listFragment = (TaskListFragment) fragments.get(viewPager
                      .getCurrentItem());
                listFragment.applySortType(sortInfo.getSortType());
            }
        });
    }

    private void initAnimations() {
        topInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.top_in);
        topInAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        topInAnim.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                filterMenuLayout.setVisibility(View.VISIBLE);
            }
        });

        // Shared by the slide-out and the fade-out, which start together. Each of them sets GONE
        // when it ends, and setting it a second time changes nothing.
        AnimationEndListener listener = new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                filterMenuLayout.setVisibility(View.GONE);
            }
        };

        topOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.top_out);
        topOutAnim.setAnimationListener(listener);

        alphaToZeroAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_to_zero);
        // Both fades are set to 300 ms in code, whatever duration the animation resources hold.
        alphaToZeroAnim.setDuration(300);
        alphaToZeroAnim.setAnimationListener(listener);

        alphaToOneAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_to_one);
        alphaToOneAnim.setDuration(300);
    }

    @Override
    public void initListeners() {
        loadTabs();
    }

    private void loadTabs() {
        new TaskApi().getTaskMenu(new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // On a success code, "catelist" becomes the tab list and "sortList" the sort
                // options. Any other result goes to showErrorToast, and no tabs are built.
                if (ResponseParser.isSuccess(result)) {
                    JSONObject json = ResponseParser.getJson(result);
                    String catelist = json.optString("catelist");
                    List<ClassifyTabInfo> tabs = ResponseParser.fromJson(catelist,
                          new TypeToken<List<ClassifyTabInfo>>() {
                          }.getType());
                    classifyTabs.clear();
                    classifyTabs.addAll(tabs);

                    String sortJson = json.optString("sortList");
                    List<SortInfo> sorts = ResponseParser.fromJson(sortJson, new TypeToken<List<SortInfo>>() {
                    }.getType());

                    sortList.clear();
                    if (sorts != null) {
                        sortList.addAll(sorts);
                    }

                    // A missing or empty sort list hides the sort title, so the menu cannot be
                    // opened without options.
                    if (sorts != null && sorts.size() > 0) {
                        filterTitleLayout.setVisibility(View.VISIBLE);
                        filterAdapter.notifyDataSetChanged();
                    } else {
                        filterTitleLayout.setVisibility(View.GONE);
                    }

                    // Runs only after classifyTabs holds the response, because the navigator and
                    // pager adapters read it.
                    initTabs();
                } else {
                    showErrorToast(result);
                }
            }

            @Override
            public void onError(Throwable t, boolean isOnCallback) {
                // On a failed request, no tabs or pages are built.
                showExceptionToast(t);
            }
        });
    }

    private void initTabs() {
        CommonNavigator navigator = new CommonNavigator(this);
        // More than five tabs give a scrolling strip that keeps the selected title near the centre
        // (pivot 0.5), and five or fewer share the width evenly. Example: six categories give a
        // scrolling strip with 5 dp side padding on each title; four give a fixed strip with no
        // title padding.
        if (classifyTabs.size() > 5) {
            navigator.setAdjustMode(false);
            navigator.setScrollPivotX(0.5f);
        } else {
            navigator.setAdjustMode(true);
        }
        navigator.setLeftPadding(DimensionUtils.dpToPx(5));
        navigator.setRightPadding(DimensionUtils.dpToPx(5));
        navigator.setEnablePivotScroll(true);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return classifyTabs == null ? 0 : classifyTabs.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed 10 dp width set below, not at the
                // title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 4));
                indicator.setLineWidth(UIUtil.dip2px(context, 10));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2f));
                indicator.setColors(ContextCompat.getColor(getActivity(), R.color.themeYellowColor));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                SimplePagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
                titleView.setText(classifyTabs.get(position).getCategoryName());
                titleView.setTextSize(16f);
                if (classifyTabs.size() > 5) {
                    titleView.setPadding(DimensionUtils.dpToPx(5), 0, DimensionUtils.dpToPx(5), 0);
                } else {
                    titleView.setPadding(0, 0, 0, 0);
                }
                titleView.setNormalColor(ContextCompat.getColor(context, R.color.textColor999));
                titleView.setSelectedColor(ContextCompat.getColor(context, R.color.textColor2b));
                // position is final, so each title's listener switches the pager to its own page.
                // ViewPagerHelper.bind below keeps the indicator in step with the pager.
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(position);
                    }
                });
                return titleView;
            }
        });
        magicIndicator.setNavigator(navigator);

        // Each page gets a new fragment that is given its category id before any page view is
        // created.
        for (int i = 0; i < classifyTabs.size(); i++) {
            ClassifyTabInfo tabInfo = classifyTabs.get(i);
            TaskListFragment listFragment = new TaskListFragment();
            listFragment.setCategoryId(tabInfo.getCategoryId());
            fragments.add(listFragment);
        }

        // Must come after the loop because the adapter's count and items come from the fragments
        // list.
        pagerAdapter = new TaskPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        ViewPagerHelper.bind(magicIndicator, viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // swipe back only on the first tab
                setSwipeBackEnable(position == 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.task_hall_tab_activity;
    }

    @Override
    public String getTitleText() {
        return "淘金大厅";
    }

    /**
     * FragmentStatePagerAdapter may destroy pages that are away from the current one, but getItem
     * returns the same instances held in fragments. Each page therefore keeps its category id and
     * sort type.
     */
    class TaskPagerAdapter extends FragmentStatePagerAdapter {
        public TaskPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
