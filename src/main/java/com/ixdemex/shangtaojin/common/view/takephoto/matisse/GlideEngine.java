/*
 * Implements Matisse's ImageEngine with Glide. The first pair of methods loads an image at exactly
 * resizeX by resizeY with high priority and fitCenter, and the second of them decodes it as a GIF.
 * The second pair loads a square bitmap of resize by resize with centerCrop, showing the given
 * drawable until it is ready. The two square methods are identical.
 */
package com.ixdemex.shangtaojin.common.view.takephoto.matisse;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * 使用Glide为Matisse加载图片
 */

public class GlideEngine implements ImageEngine {

    @Override
    public void a(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // fitCenter scales the whole image to fit the override size, so none of it is cropped.
        Glide.with(context).load(uri)
                .apply(new RequestOptions()
                        .override(resizeX, resizeY)
                        .priority(Priority.HIGH)
                        .fitCenter())
                .into(imageView);
    }

    @Override
    public void b(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // Same as above, but with asGif() applied on the request builder before load.
        Glide.with(context).asGif().load(uri)
                .apply(new RequestOptions()
                        .override(resizeX, resizeY)
                        .priority(Priority.HIGH)
                        .fitCenter())
                .into(imageView);
    }

    @Override
    public void a(Context context, int resize, Drawable drawable, ImageView imageView, Uri uri) {
        // Because of asBitmap, an animated source shows only a still frame.
        Glide.with(context).asBitmap().load(uri)
                .apply(new RequestOptions()
                        .override(resize, resize)
                        .placeholder(drawable)
                        .centerCrop())
                .into(imageView);
    }

    @Override
    public void b(Context context, int resize, Drawable drawable, ImageView imageView, Uri uri) {
        // Identical to the method above, so both square requests render the same way.
        Glide.with(context).asBitmap().load(uri)
                .apply(new RequestOptions()
                        .override(resize, resize)
                        .placeholder(drawable)
                        .centerCrop())
                .into(imageView);
    }
}
