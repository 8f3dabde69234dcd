package com.ixdemex.shangtaojin.common.utils.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.request.g;
import com.ixdemex.shangtaojin.R;

public class ImageLoader2 {

    /**
     * Returns a new g on each call, so callers may change it without affecting other loads.
     */
    public static g defaultOptions() {
        g options = new g();
        options.a(R.drawable.default_bg)
                .b(R.drawable.default_bg)
                .e();
        return options;
    }

    public static void load(Context context, String imageUrl, ImageView imageView) {
        loadWithOptions(context, imageUrl, imageView, defaultOptions());
    }

    /**
     * The same drawable resource is passed to both a and b.
     */
    public static void loadWithPlaceholder(Context context, String imageUrl, ImageView imageView, int resId) {
        g options = new g();
        options.a(resId)
                .b(resId)
                .e();
        loadWithOptions(context, imageUrl, imageView, options);
    }


    /**
     * Only this method starts a load; the other helpers all build a g and end here.
     */
    public static void loadWithOptions(Context context, String imageUrl, ImageView imageView, g options) {
        c_2.b(context)
                .a(imageUrl)
                .a(options)
                .a(imageView);
    }


    /**
     * Same as defaultOptions() except that e() is not applied.
     */
    public static void loadWithDefaultPlaceholder(Context context, String imageUrl, ImageView imageView) {
        g options = new g();
        options.a(R.drawable.default_bg)
                .b(R.drawable.default_bg);
        loadWithOptions(context, imageUrl, imageView, options);
    }
}
