/*
 * Shows a list of image paths as a full-screen, swipeable pager that loads each page with Glide,
 * can add a watermark, and closes on tap. start stores the list in a static field and passes the
 * position and option flags as intent extras. initData sets up the status bar and finds the views,
 * and onInitComplete then reads the extras, attaches PictureAdapter and jumps to the starting
 * page, so it depends on initData having run first. Dragging a page fades the black background
 * through setBackgroundAlpha. Each page keeps its Glide target as its view tag, so destroyItem and
 * onDestroy can clear the load.
 */
package com.ixdemex.shangtaojin.common.view.pictureviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseActivity;
import com.ixdemex.shangtaojin.common.utils.AppContext;
import com.ixdemex.shangtaojin.common.utils.ImageUtils;
import com.ixdemex.shangtaojin.common.utils.ScreenUtils;
import com.ixdemex.shangtaojin.common.utils.save.QrCodeLongClickListener;
import com.ixdemex.shangtaojin.common.view.HackyViewPager;
import com.ixdemex.shangtaojin.common.view.pictureviewer.helper.DragCloseImageSource;
import com.ixdemex.shangtaojin.common.view.pictureviewer.helper.FingerDragHelper;
import com.ixdemex.shangtaojin.common.view.pictureviewer.helper.SubsamplingScaleImageViewDragClose;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 图片浏览器
 */

public class PictureViewerActivity extends BaseActivity {
    /**
     * Shared path list that start or setImagePaths sets before launch; the adapter keeps this same
     * reference. It starts empty, which keeps the dot indicator hidden if nothing was set.
     */
    private static ArrayList<String> imagePaths = new ArrayList<>();

    private int position;
    private HackyViewPager viewPager;
    private View rootView;
    private PictureAdapter adapter;
    private boolean noScreenShot, noLongPress, addWaterMark;
    private WormDotsIndicator dotsIndicator;

    /**
     * @param context        上下文
     * @param images         显示图片list
     * @param position       当前显示位置
     * @param noLongPress    是否屏蔽长按
     * @param noScreenShot   是否屏蔽截图
     * @param isAddWaterMark 是否需要加水印
     */
    public static void start(Context context, ArrayList<String> images, int position, boolean noLongPress, boolean noScreenShot, boolean isAddWaterMark) {
        // The list goes through the static field, not the intent; only the position and the
        // boolean options travel as extras.
        setImagePaths(images);
        Intent intent = new Intent(context, PictureViewerActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("noLongPress", noLongPress);
        intent.putExtra("noScreenShot", noScreenShot);
        intent.putExtra("isAddWaterMark", isAddWaterMark);
        // NEW_TASK lets a non-Activity context start the viewer; the fade transition is applied
        // only when the context is an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.act_fade_in, R.anim.act_fade_out);
        }
    }

    public static void setImagePaths(ArrayList<String> paths) {
        imagePaths = paths;
    }

    @Override
    public int getLayoutId() {
        return R.layout.picture_viewer_activity;
    }

    /**
     * 是否在activity生命周期中自动初始化沉浸式状态栏，若设置了false，则需要手动初始化状态栏
     */
    @Override
    public boolean shouldInitStatusBar() {
        return false;
    }

    @Override
    public void initData() {
        //沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        viewPager = findViewById(R.id.view_pager);
        rootView = findViewById(R.id.root_view);
        dotsIndicator = findViewById(R.id.dots_indicator);
        // Dots show only for two or more images, so an empty or single-image list hides them.
        dotsIndicator.setVisibility(imagePaths.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Clamps alpha to 0..1, scales it to 0..255 with truncation, pads it to two hex digits and
     * builds a black colour with that alpha. For example 0.5 gives 127, then "7f" and #7f000000;
     * 0.02 gives 5, padded to "05"; a negative value gives fully transparent #00000000.
     */
    public int alphaToColor(float alpha) {
        float alphaFixed = Math.min(1.0f, Math.max(0, alpha));
        int hex = (int) (alphaFixed * 255);
        String hexString = Integer.toHexString(hex).toLowerCase();
        hexString = hexString.length() < 2 ? "0" + hexString : hexString;
        return Color.parseColor("#" + hexString + "000000");
    }

    /**
     * Called from each page's drag listener; the root view behind the pages turns black at the
     * computed opacity.
     */
    public void setBackgroundAlpha(float alpha) {
        int color = alphaToColor(alpha);
        rootView.setBackgroundColor(color);
    }

    @Override
    public void onInitComplete() {
        // The position defaults to 0 when the extra is missing.
        position = getIntent().getIntExtra("position", 0);
        noScreenShot = getIntent().getBooleanExtra("noScreenShot", false);
        noLongPress = getIntent().getBooleanExtra("noLongPress", false);
        addWaterMark = getIntent().getBooleanExtra("isAddWaterMark", false);
        adapter = new PictureAdapter(getActivity(), imagePaths);
        viewPager.setAdapter(adapter);
        dotsIndicator.setViewPager(viewPager);
        // FLAG_SECURE keeps the window out of screenshots and screen recordings.
        if (noScreenShot) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // The jump happens after the adapter and the indicator are attached, so the indicator
        // follows it.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void finish() {
        // Every exit, including back press and a tap on the image, goes through here and gets the
        // fade transition.
        super.finish();
        overridePendingTransition(R.anim.act_fade_in, R.anim.act_fade_out);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The loads run on the application lifecycle, so those of the pages still shown are
        // cleared here.
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            Glide.with(AppContext.getContext()).clear((Target<?>) viewPager.getChildAt(i).getTag());
        }
        super.onDestroy();
    }

    /**
     * Makes one inflated page per path and uses the page view itself as the key object, which is
     * why isViewFromObject compares by identity.
     */
    class PictureAdapter extends PagerAdapter {
        private Activity activity;
        private List<String> items;
        /**
         * Captured once when the adapter is built and used as the divisor for the drag fade.
         */
        private int screenWidth = 0;

        public PictureAdapter(Activity activity, List<String> items) {
            screenWidth = ScreenUtils.getScreenWidth();
            this.activity = activity;
            this.items = items;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                // Errors while removing a page are printed and ignored, so the pager keeps
                // working. The page's load is cleared with it.
                Glide.with(AppContext.getContext()).clear((Target<?>) ((View) object).getTag());
                container.removeView((View) object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = View.inflate(getActivity(), R.layout.picture_viewer_item, null);
            final ProgressBar progressBar = view.findViewById(R.id.progress_view);
            final SubsamplingScaleImageViewDragClose photoView = view.findViewById(R.id.photo_view);
            FingerDragHelper fingerDragHelper = view.findViewById(R.id.fingerDragHelper);
            // Zoom is limited to between half and three times, and a double tap zooms to two
            // times.
            photoView.setMinimumScaleType(1);
            photoView.setDoubleTapZoomStyle(2);
            photoView.setMinScale(0.5f);
            photoView.setMaxScale(3.0f);
            photoView.setDoubleTapZoomScale(2.0f);
            // The page keeps this path for both the image load and the long-press listener.
            final String item = items.get(position);
            // Loaded with the application context, so Glide ties the request to the application
            // lifecycle, not this activity; the target is kept as the page's tag for clearing.
            view.setTag(Glide.with(AppContext.getContext()).asBitmap().load(item).into(new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    progressBar.setVisibility(View.GONE);
                    if (addWaterMark) {
                        // The bundled overlay is decoded and combined with the loaded image each
                        // time a load completes; without the flag the bitmap is shown as it is.
                        Bitmap water = ImageUtils.addWatermark(bitmap, ImageUtils.decodeResource(getApplicationContext(), R.mipmap.sample_img));
                        photoView.setImage(DragCloseImageSource.fromBitmap(water));
                    } else {
                        photoView.setImage(DragCloseImageSource.fromBitmap(bitmap));
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable drawable) {
                    progressBar.setVisibility(View.GONE);
                    // On failure the spinner is hidden and a bundled error picture is shown
                    // instead.
                    photoView.setImage(DragCloseImageSource.fromResource(R.mipmap.error_picture));
                }
            }));
            fingerDragHelper.setOnAlphaChangeListener(new FingerDragHelper.AlphaChangeListener() {
                @Override
                public void onAlphaChange(MotionEvent ev, float offsetX) {
                    //根据下拉距离改变Alpha值
                    float alpha = 1 - Math.abs(offsetX) / screenWidth;
                    // Example: an offset of 270 on a width of 1080 gives 0.75, and the background
                    // becomes #bf000000. Offsets at or beyond the full width give zero or less,
                    // which alphaToColor clamps to transparent.
                    setBackgroundAlpha(alpha);
                }
            });
            // With noLongPress the listener stays null, so no long-press handler is attached to
            // the image.
            QrCodeLongClickListener qrCodeLongClickListener = null;
            if (!noLongPress) {
                qrCodeLongClickListener = new QrCodeLongClickListener(activity, item);
            }
            photoView.setOnLongClickListener(qrCodeLongClickListener);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A single tap on the image closes the viewer.
                    finish();
                }
            });
            // The page is added to the container and returned as the key object that
            // isViewFromObject checks.
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }
    }
}
