/*
 * A Matisse filter that rejects GIFs smaller than width by height, or whose item.d value is larger
 * than maxSize. Items of any other type return null, which accepts them. The rejection carries
 * cause code 1 and the error_gif message.
 */
package com.ixdemex.shangtaojin.common.view.takephoto.matisse;

import android.content.Context;
import android.graphics.Point;

import com.ixdemex.shangtaojin.R;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;

import java.util.HashSet;
import java.util.Set;

public class ImageSizeFilter extends Filter {

    private int width;
    private int height;
    private int maxSize;

    public ImageSizeFilter(int width, int height, int maxSize) {
        this.width = width;
        this.height = height;
        this.maxSize = maxSize;
    }

    @Override
    public Set<MimeType> constraintTypes() {
        // Since GIF is the only type listed, needFiltering, inherited from Filter, lets every
        // other image through unchecked. The 320 by 320 and 5,242,880 limits set in launchPicker
        // therefore apply only to GIFs.
        return new HashSet<MimeType>() {{
            add(MimeType.GIF);
        }};
    }

    @Override
    public IncapableCause filter(Context context, Item item) {
        if (!needFiltering(context, item)) {
            return null;
        }

        Point imageSize = PhotoMetadataUtils.getBitmapBound(context.getContentResolver(), item.getContentUri());
        // For example, with a limit of 320 by 320, a 300 by 400 GIF is rejected because 300 < 320.
        // The message shows width and maxSize in megabytes, but not height.
        if (imageSize.x < width || imageSize.y < height || item.d > maxSize) {
            return new IncapableCause(1, context.getString(R.string.error_gif, Integer.valueOf(width), String.valueOf(PhotoMetadataUtils.getSizeInMB(maxSize))));
        }
        return null;
    }


}
