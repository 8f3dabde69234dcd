/*
 * Glide helpers that put a URL into an ImageView. Each public method builds RequestOptions, with
 * one drawable as both placeholder and error image and with or without centre cropping. It then
 * passes them to loadWithOptions, which starts the request.
 */
package com.ixdemex.shangtaojin.common.utils.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixdemex.shangtaojin.R;

public class ImageLoadUtils {

    /**
     * Returns a new RequestOptions on each call, so callers may change it without affecting other loads.
     */
    public static RequestOptions defaultOptions() {
        RequestOptions options = new RequestOptions();
        // The chained calls change options itself, which is why their return value is not kept.
        // placeholder shows while loading, error shows on failure, and centerCrop fills the view
        // and trims the overflow.
        options.placeholder(R.drawable.default_bg)
                .error(R.drawable.default_bg)
                .centerCrop();
        return options;
    }

    public static void load(Context context, String imageUrl, ImageView imageView) {
        loadWithOptions(context, imageUrl, imageView, defaultOptions());
    }

    /**
     * The same drawable resource is passed to both placeholder and error.
     */
    public static void loadWithPlaceholder(Context context, String imageUrl, ImageView imageView, int resId) {
        RequestOptions options = new RequestOptions();
        options.placeholder(resId)
                .error(resId)
                .centerCrop();
        loadWithOptions(context, imageUrl, imageView, options);
    }


    /**
     * Only this method starts a load; the other helpers all build a RequestOptions and end here.
     */
    public static void loadWithOptions(Context context, String imageUrl, ImageView imageView, RequestOptions options) {
        // Glide.with ties the request to the context's lifecycle, and into replaces any earlier
        // request on the same ImageView.
        Glide.with(context)
                .load(imageUrl)
                .apply(options)
                .into(imageView);
    }


    /**
     * Same as defaultOptions() except that centerCrop() is not applied.
     */
    public static void loadWithDefaultPlaceholder(Context context, String imageUrl, ImageView imageView) {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.default_bg)
                .error(R.drawable.default_bg);
        loadWithOptions(context, imageUrl, imageView, options);
    }
}
