/*
 * Feeds a three-column grid of images from a list of url strings or TaskImgInfo items, and urlAt
 * turns either kind into a url. Each cell's height is the column width times imageRatio. A tap
 * opens PictureViewerActivity over all the images at the tapped index, passing along the
 * long-press, download and sample flags.
 */
package com.ixdemex.shangtaojin.mine.myreward.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.utils.DimensionUtils;
import com.ixdemex.shangtaojin.common.utils.ScreenUtils;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;
import com.ixdemex.shangtaojin.common.view.pictureviewer.PictureViewerActivity;
import com.ixdemex.shangtaojin.mine.publish.entity.TaskImgInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 只读图片网格（MyGridView）：项是图片地址 String 或 TaskImgInfo，点击打开大图
 */
public class RewardImgAdapter extends BaseAdapter {
    private Activity activity;
    private List<?> images;
    private float imageRatio = 1.0f;
    private boolean disableLongPress;
    private boolean allowDownload;
    private boolean showSample;
    /**
     * Three columns with four 13dp gaps. On a 1080px-wide screen at density 3, 13dp is 39px, so
     * each item is (1080 − 4×39)/3 = 308px.
     */
    private int itemWidth;

    public RewardImgAdapter(Activity activity, List<?> images) {
        this.activity = activity;
        this.images = images;
        // 三列，与 AddImgAdapter 相同的间距
        itemWidth = (ScreenUtils.getScreenWidth() - DimensionUtils.dpToPx(13.0F) * 4) / 3;
    }

    private String urlAt(int position) {
        Object item = images.get(position);
        // Any other item is turned into text with String.valueOf, so a null item gives the string
        // "null".
        return item instanceof TaskImgInfo ? ((TaskImgInfo) item).getImgUrl() : String.valueOf(item);
    }

    /**
     * These setters only affect cells built by later getView calls, so set them before the grid
     * shows or refresh it afterwards.
     */
    public void setImageRatio(float imageRatio) {
        this.imageRatio = imageRatio;
    }

    public void setDisableLongPress(boolean disableLongPress) {
        this.disableLongPress = disableLongPress;
    }

    public void setAllowDownload(boolean allowDownload) {
        this.allowDownload = allowDownload;
    }

    public void setShowSample(boolean showSample) {
        this.showSample = showSample;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.my_reward_img_item, parent, false);
        }
        ImageView img = convertView.findViewById(R.id.img);
        ViewGroup.LayoutParams lp = img.getLayoutParams();
        // Set on every call because a recycled view may hold an old height. A ratio of 1.5 with a
        // 308px item gives 462px.
        lp.height = (int) (itemWidth * imageRatio);
        img.setLayoutParams(lp);
        ImageLoadUtils.load(activity, urlAt(position), img);
        convertView.findViewById(R.id.sample_tv).setVisibility(showSample ? View.VISIBLE : View.GONE);
        // A new listener is set each time, so a recycled view never opens the viewer at a stale
        // position.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The url list is rebuilt at tap time, so the viewer gets the list as it is at
                // that moment.
                ArrayList<String> urls = new ArrayList<>();
                for (int i = 0; i < images.size(); i++) {
                    urls.add(urlAt(i));
                }
                // The download flag is passed inverted.
                PictureViewerActivity.start(activity, urls, position, disableLongPress, !allowDownload, showSample);
            }
        });
        return convertView;
    }
}
