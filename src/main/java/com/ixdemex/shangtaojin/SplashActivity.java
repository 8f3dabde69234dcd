/*
 * Launch screen. On first launch it shows four swipeable guide pages whose last page has a button
 * into the app. On later launches it shows a static splash and opens the app after 1.1 seconds.
 * The first-launch flag is read from ConfigPrefs here and cleared by MainTabActivity. Both paths
 * end in navigateToMain, which opens MainTabActivity on tab 0 and finishes this activity. onCreate
 * finishes at once when a launcher start lands in a task that already exists.
 */
package com.ixdemex.shangtaojin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdemex.shangtaojin.common.base.BaseActivity;
import com.ixdemex.shangtaojin.common.utils.ConfigPrefs;
import com.ixdemex.shangtaojin.common.utils.ScreenUtils;
import com.ixdemex.shangtaojin.common.utils.StatusBarUtils;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

public class SplashActivity extends BaseActivity {

	/**
	 * Tab 0 is the home tab; finishing removes the splash from the back stack.
	 */
	private void navigateToMain() {
		MainTabActivity.start(getActivity(), 0);
		finish();
	}

	private ViewPager viewPager;
	private int[] splashImages = {
			R.mipmap.splash_1,
			R.mipmap.splash_2,
			R.mipmap.splash_3,
			R.mipmap.splash_4
	};
	private View splashLayout;
	private DotsIndicator dotsIndicator;
	/**
	 * The Handler is created when the activity is built, so it posts to the main thread; onDestroy
	 * clears the delayed open.
	 */
	private Handler handler = new Handler();

	@Override
	public boolean shouldInitStatusBar() {
		return false;
	}

	@Override
	public int getLayoutId() {
		return R.layout.splash_activity;
	}

	@Override
	public void initData() {
		StatusBarUtils.setColor(getActivity(), ContextCompat.getColor(this, android.R.color.transparent), 0);
		viewPager = findViewById(R.id.view_pager);
		splashLayout = findViewById(R.id.splash_layout);
		dotsIndicator = findViewById(R.id.dots_indicator);

	}

	@Override
	public void onInitComplete() {
		// Defaults to true when the flag was never written, so a fresh install sees the guide.
		boolean firstOpen = ConfigPrefs.getBoolean("is_first_launch", true);
		// first launch
		if (firstOpen) {
			viewPager.setAdapter(new SplashPagerAdapter());
			dotsIndicator.setViewPager(viewPager);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dotsIndicator.getLayoutParams();
			// Scales a 108-pixel margin from a 1920-pixel design height: on a 1280-pixel screen,
			// 1280 * 108 / 1920 gives 72. Integer division rounds down.
			layoutParams.bottomMargin = ScreenUtils.getScreenHeight() * 108 / 1920;
			dotsIndicator.setLayoutParams(layoutParams);

			viewPager.setVisibility(View.VISIBLE);
			dotsIndicator.setVisibility(View.VISIBLE);
			splashLayout.setVisibility(View.GONE);

			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					// The dots are hidden on the last page (index 3), where the start button takes
					// that spot.
					if (position == splashImages.length - 1) {
						dotsIndicator.setVisibility(View.GONE);
					} else {
						dotsIndicator.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
		} else {
			viewPager.setVisibility(View.GONE);
			splashLayout.setVisibility(View.VISIBLE);
			dotsIndicator.setVisibility(View.GONE);
			// Delayed 1100 ms on the main thread.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Back or a start that is not the task root has already finished the splash.
					if (!isFinishing()) {
						navigateToMain();
					}
				}
			},1100);
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A launcher MAIN intent in a task whose root is another activity means the app is already
		// running, so the splash finishes and that task shows instead.
		if (!isTaskRoot()) {
			Intent mainIntent = getIntent();
			String action = mainIntent.getAction();
			if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null &&
					action.equals(Intent.ACTION_MAIN)) {
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The pending open goes with the splash.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * One page per entry in splashImages; each page inflates splash_item and sets its image.
	 */
	class SplashPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			// Removes the view that instantiateItem added and returned as the page key.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return splashImages.length;
		}

		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			// Inflated without attaching, then added to the container by hand below so the same
			// view can be returned as the page key.
			View root = getLayoutInflater().inflate(R.layout.splash_item, container, false);
			TextView enjoyItNowTv = root.findViewById(R.id.enjoy_it_now_tv);
			ImageView imageView = root.findViewById(R.id.image_iv);

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) enjoyItNowTv.getLayoutParams();
			// Uses the same 108/1920 height scaling as the dots margin.
			layoutParams.bottomMargin = ScreenUtils.getScreenHeight() * 108 / 1920;
			enjoyItNowTv.setLayoutParams(layoutParams);

			imageView.setImageResource(splashImages[position]);

			// Only the last page shows the start button, although every page gets the click
			// listener.
			if(position == splashImages.length - 1) {
				enjoyItNowTv.setVisibility(View.VISIBLE);
			} else {
				enjoyItNowTv.setVisibility(View.GONE);
			}

			enjoyItNowTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					navigateToMain();
				}
			});
			container.addView(root);
			return root;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Works because instantiateItem returns the page view itself as the key.
			return view == object;
		}
	}

}
