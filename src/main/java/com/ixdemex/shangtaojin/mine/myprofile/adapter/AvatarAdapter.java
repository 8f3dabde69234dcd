/*
 * Lists avatar images in square cells, each a third of the screen width, and marks the selected
 * cell with an icon. A cell counts as selected when its position equals selectedPosition or its
 * image URL equals selectedUrl. A tap clears selectedUrl, records the position, rebinds every row
 * and reports the position to the listener. onCreateViewHolder and onBindViewHolder only delegate
 * to createHolder and bindHolder.
 */
package com.ixdemex.shangtaojin.mine.myprofile.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.utils.ScreenUtils;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;
import com.ixdemex.shangtaojin.mine.myprofile.entity.ImageInfo;

import java.util.List;

public class AvatarAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List<ImageInfo> images;
    private LayoutInflater inflater;
    /**
     * -1 means no position is selected. The field is public, so callers can read the pick or set
     * it before binding.
     */
    public int selectedPosition = -1;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Preselects a cell by URL. The first tap sets it to null, so from then on only
     * selectedPosition decides the mark.
     */
    public String selectedUrl;

    public AvatarAdapter(Activity activity, List<ImageInfo> images) {
        this.activity = activity;
        this.images = images;
        inflater = LayoutInflater.from(this.activity);
    }

    public AvatarViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.my_profile_select_avatar_item, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Integer division on screen width: for example, 1080 px gives 360 px cells, and 1081 px
        // also gives 360.
        int w = ScreenUtils.getScreenWidth();
        int h = w / 3;
        params.width = params.height = h;
        view.setLayoutParams(params);
        return new AvatarViewHolder(view);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void bindHolder(AvatarViewHolder holder, final int position) {
        holder.bind(images.get(position));
        // A null or empty selectedUrl never matches, so in that case only the position test can
        // show the icon.
        holder.selectIcon.setVisibility(selectedPosition == position||(!TextUtils.isEmpty(selectedUrl)&&selectedUrl.equals(images.get(position).getImageUrl()))? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedUrl = null;
                selectedPosition = position;
                // Rebinding all rows rather than one is what removes the icon from the previously
                // marked cell.
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    // The listener gets null for both parent and view, and the position as both
                    // position and id.
                    itemClickListener.onItemClick(null, null, position, position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AvatarViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class AvatarViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView avatarIv;
        private ImageView selectIcon;

        public AvatarViewHolder(View itemView) {
            super(itemView);
            avatarIv = itemView.findViewById(R.id.avatar_iv);
            selectIcon = itemView.findViewById(R.id.select_iv);
        }

        public void bind(ImageInfo imageInfo) {
            ImageLoadUtils.load(activity, imageInfo.getImageUrl(), avatarIv);
        }
    }
}
