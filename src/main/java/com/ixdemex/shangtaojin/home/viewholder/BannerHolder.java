/*
 * Puts a list of BannerInfo items into a Banner widget. It builds one title string per item and
 * hands the banner the titles, the item list and an image loader. It then registers a callback
 * that takes a position and routes the jump URL of the item at that position through SchemeRouter.
 */
package com.ixdemex.shangtaojin.home.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseViewHolder;
import com.ixdemex.shangtaojin.common.entity.Entry;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;
import com.ixdemex.shangtaojin.home.entity.BannerInfo;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BannerHolder extends BaseViewHolder<Entry> {
    private Banner banner;

    public BannerHolder(View itemView) {
        super(itemView);
        banner = itemView.findViewById(R.id.banner);
    }

    @Override
    public void bind(final Entry entry) {
        List titles = new ArrayList();
        // Every element of the data list must be a BannerInfo, or the cast throws. Concatenating
        // with an empty string turns a null title into the text "null", so each item adds exactly
        // one string and the title list is empty only when the data list is.
        for (Object object : entry.getDataList()) {
            titles.add("" + ((BannerInfo) object).getTitle());
        }
        // banner style: 5 when there are titles, 1 otherwise
        banner.b(titles.size() > 0 ? 5 : 1);
        banner.a(new GlideImageLoader());
        banner.b(entry.getDataList());
        banner.a(titles);
        banner.a();
        banner.a(new com.youth.banner.a.b() {
            @Override
            public void a(View view, int position) {
                // The position indexes the same list given to the banner above.
                BannerInfo bannerInfo = (BannerInfo) entry.getDataList().get(position);
                SchemeRouter.handleUrl(banner.getContext(), bannerInfo.getJumpUrl());
            }
        });
    }

    public class GlideImageLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // Paths that are not BannerInfo are ignored, so the ImageView keeps whatever it showed
            // before; for BannerInfo the URL comes from getImage.
            if (path instanceof BannerInfo) {
                BannerInfo bannerInfo = (BannerInfo) path;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoadUtils.load(context, bannerInfo.getImage(), imageView);
            }

        }
    }
}
