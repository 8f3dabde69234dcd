/*
 * Shows the user's tasks as five MyTaskListFragment pages in a ViewPager under a MagicIndicator
 * title strip. start opens it with a tabPosition extra once the login check passes. initView finds
 * the views, registers with EventBus and turns swipe back off. setupTabs, run from initListeners,
 * needs those views and builds the fragments, titles and pager. An AppealEvent moves the pager to
 * the last page, and onDestroy unregisters from the bus.
 */
package com.ixdemex.shangtaojin.mine.mytask;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.utils.DimensionUtils;
import com.ixdemex.shangtaojin.common.utils.eventbus.AppealEvent;
import com.ixdemex.shangtaojin.common.view.FragmentAdapter;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;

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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyTaskTabActivity extends BaseSwipeBackActivity {
  private ViewPager viewPager;
  private MagicIndicator magicIndicator;
  private FragmentAdapter fragmentAdapter;
  /**
   * Filled once by setupTabs; calling setupTabs again would append a second set of five.
   */
  private List<Fragment> fragments = new ArrayList<>();
  /**
   * Index order is shared with setupTabs, which gives fragment i the TAB_ID for title i, and with
   * onMessageEvent, which treats the last title as the appeal page.
   */
  String[] tabTitles = new String[] { "未提交", "审核中", "已通过", "未通过", "申诉"};

  /**
   * 跳转该类
   * @param context
   */
  public static void start(Context context,int position) {
    Intent intent = new Intent(context, MyTaskTabActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("tabPosition",position);
    boolean isLogin = UserInfo.getUserInfo().isLoginWithDialog(intent, context);
    if (isLogin) {
      context.startActivity(intent);
    }
  }


  private void setupTabs() {
    // Looping over tabTitles keeps the fragment count equal to the title count; indices 0 to 4 map
    // to the five TAB_ID keys in order.
    for (int i = 0; i < tabTitles.length; i++) {
      MyTaskListFragment fragment = new MyTaskListFragment();
      if(i==0){
        fragment.setTab(TAB_ID.TAB_NO_SUBMIT);
      }else if(i==1){
        fragment.setTab(TAB_ID.TAB_AUDIT);
      }else if(i==2){
        fragment.setTab(TAB_ID.TAB_PASS);
      } else if(i==3){
        fragment.setTab(TAB_ID.TAB_NO_PASS);
      }else if(i==4){
        fragment.setTab(TAB_ID.TAB_APPEAL);
      }
      fragments.add(fragment);
    }

    CommonNavigator commonNavigator = new CommonNavigator(this);
    // Adjust mode spreads the titles across the strip's width instead of scrolling them.
    commonNavigator.setAdjustMode(true);
    commonNavigator.setLeftPadding(DimensionUtils.dpToPx(5));
    commonNavigator.setRightPadding(DimensionUtils.dpToPx(5));
    commonNavigator.setEnablePivotScroll(true);
    commonNavigator.setAdapter(new CommonNavigatorAdapter() {
      @Override
      public int getCount() {
        return tabTitles.length;
      }

      @Override
      public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        // MODE_EXACTLY draws the line at the fixed 10dp width set below, not at the title's width.
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setLineHeight(UIUtil.dip2px(context, 4));
        indicator.setLineWidth(UIUtil.dip2px(context, 10));
        indicator.setStartInterpolator(new AccelerateInterpolator());
        indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
        indicator.setColors(ContextCompat.getColor(getActivity(), R.color.themeYellowColor));
        return indicator;
      }

      @Override
      public IPagerTitleView getTitleView(Context context, final int index) {
        SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
        simplePagerTitleView.setText(tabTitles[index]);
        simplePagerTitleView.setTextSize(14);
        simplePagerTitleView.setNormalColor(ContextCompat.getColor(context, R.color.textColor999));
        simplePagerTitleView.setSelectedColor(ContextCompat.getColor(context, R.color.textColor2b));
        simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Only moves the pager; the indicator follows through the ViewPagerHelper binding
            // below.
            viewPager.setCurrentItem(index);
          }
        });
        return simplePagerTitleView;
      }
    });
    magicIndicator.setNavigator(commonNavigator);

    // The adapter gets the same fragments list, so its order is the page order.
    fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
    viewPager.setAdapter(fragmentAdapter);

    // Forwards pager scroll and selection to the indicator, so swiping and title taps stay in
    // step.
    ViewPagerHelper.bind(magicIndicator, viewPager);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {

        // swipe back only on the first tab
        setSwipeBackEnable(position==0);

      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
    // Defaults to the first tab when the extra is absent. ViewPager clamps an out-of-range index
    // to a valid page. The pager starts on page 0, which fires no onPageSelected, so swipe back
    // is set here for the page it opens on.
    viewPager.setCurrentItem(getIntent().getIntExtra("tabPosition",0));
    setSwipeBackEnable(viewPager.getCurrentItem()==0);
  }
  @Override
  public int getLayoutId() {
    return R.layout.my_reward_tab_activity;
  }

  @Override
  public void initView() {
    // Paired with unregister in onDestroy; staying registered would leave the bus holding this
    // activity after it is destroyed.
    EventBus.getDefault().register(this);
    viewPager = findViewById(R.id.view_pager);
    magicIndicator = findViewById(R.id.magic_indicator);
    magicIndicator.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.white));
    // Starts disabled; setupTabs and onPageSelected turn it back on only for position 0.
    setSwipeBackEnable(false);
  }

  @Override
  public void initListeners() {
    setupTabs();
  }

  @Override
  public String getTitleText() {
    return "我的任务";
  }

  @Override
  protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(AppealEvent event) {//申诉成功进入申诉页面
    // With five titles this selects index 4. ThreadMode.MAIN delivers the event on the main
    // thread, where the pager may be changed, and onPageSelected then turns swipe back off for
    // that page.
    viewPager.setCurrentItem(tabTitles.length-1);
  }
}
