// Stand-in for Banner 1.x's Banner (short method names): an auto-playing pager of images with dots and titles.
package com.youth.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private static final int STYLE_CIRCLE_INDICATOR_TITLE_INSIDE = 5;
    private static final long DELAY = 3000;
    private int style = 1;
    private int gravity = Gravity.CENTER_HORIZONTAL;
    private ImageLoader imageLoader;
    private List<?> images = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private com.youth.banner.a.b listener;
    private ViewPager viewPager;
    private LinearLayout dots;
    private TextView titleView;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Auto-play always runs while the banner is attached and has more than one image. Banner 1.x
     * lets callers turn it off and pauses it while the banner is touched.
     */
    private Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1) {
                // From the last page this jumps straight back to page 0. Banner 1.x pads its pages
                // with copies, so the wrap scrolls forward without a jump.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % images.size());
                handler.postDelayed(this, DELAY);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(8);
        bottom.setPadding(padding, padding / 2, padding, padding / 2);
        titleView = new TextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setSingleLine();
        bottom.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        dots = new LinearLayout(context);
        bottom.addView(dots);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public Banner b(int bannerStyle) {
        style = bannerStyle;
        return this;
    }

    public Banner a(int indicatorGravity) {
        gravity = indicatorGravity == 5 ? Gravity.LEFT : indicatorGravity == 7 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        return this;
    }

    public Banner a(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner b(List<?> imageUrls) {
        images = imageUrls;
        return this;
    }

    public Banner a(List<String> titles) {
        this.titles = titles;
        return this;
    }

    public Banner a(com.youth.banner.a.b listener) {
        this.listener = listener;
        return this;
    }

    public Banner a() {
        handler.removeCallbacks(autoPlay);
        dots.removeAllViews();
        // Only style 5 shows a title, with the dots on its right, and every other style gets plain
        // dots. Banner 1.x also has number indicators, titles in styles 3 and 4, and no indicator
        // in style 0.
        boolean titleInside = style == STYLE_CIRCLE_INDICATOR_TITLE_INSIDE;
        titleView.setVisibility(titleInside ? VISIBLE : GONE);
        ((LinearLayout) dots.getParent()).setGravity(Gravity.CENTER_VERTICAL | (titleInside ? Gravity.RIGHT : gravity));
        ((LinearLayout.LayoutParams) titleView.getLayoutParams()).weight = titleInside ? 1 : 0;
        for (int i = 0; images.size() > 1 && i < images.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            dots.addView(dot, params);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.a(v, position);
                        }
                    }
                });
                if (imageLoader != null) {
                    imageLoader.displayImage(getContext(), images.get(position), imageView);
                }
                container.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        showPosition(0);
        if (isAttachedToWindow()) {
            handler.postDelayed(autoPlay, DELAY);
        }
        return this;
    }

    private void showPosition(int position) {
        titleView.setText(position < titles.size() ? titles.get(position) : "");
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == position ? 0xFFFFFFFF : 0x88FFFFFF);
            dots.getChildAt(i).setBackground(circle);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.removeCallbacks(autoPlay);
        handler.postDelayed(autoPlay, DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }
}
