/*
 * Fills a RecyclerView with task categories, each row showing an icon and a name. The framework
 * calls onCreateViewHolder and onBindViewHolder, which pass work to createHolder and bindHolder.
 * Tapping a row opens the next publish screen with that category and closes the current activity.
 */
package com.ixdemex.shangtaojin.mine.publish.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;
import com.ixdemex.shangtaojin.mine.publish.PublishTaskActivity1;
import com.ixdemex.shangtaojin.mine.publish.entity.ClassifyInfo;

import java.util.List;

public class ClassifyAdapter extends RecyclerView.Adapter{
    private List<ClassifyInfo> classes;
    private Activity activity;
    private LayoutInflater inflater;

    /**
     * The list is kept by reference and must not be null, since getItemCount reads its size.
     */
    public ClassifyAdapter(Activity activity, List<ClassifyInfo> classes) {
        this.activity = activity;
        this.classes = classes;
        this.inflater = LayoutInflater.from(activity);
    }

    public ClassifyViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.publish_classify_item, parent, false);
        return new ClassifyViewHolder(view);
    }

    public void bindHolder(ClassifyViewHolder holder, int position) {
        holder.bind(classes.get(position));
    }

    @Override
    public int getItemCount() {
        return classes.size();
    }

    class ClassifyViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;

        public ClassifyViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.classify_icon_iv);
            name = itemView.findViewById(R.id.classify_name_tv);
        }

        /**
         * The click listener is set on every bind, so a recycled row always opens the category it
         * shows now.
         */
        public void bind(final ClassifyInfo info) {
            ImageLoadUtils.loadWithDefaultPlaceholder(activity, info.getCategoryIcon(), icon);

            name.setText(info.getCategoryName());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing after the start takes the category picker off the back stack, so
                    // back from the next screen does not return here.
                    PublishTaskActivity1.start(activity, info);
                    activity.finish();
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast always succeeds because createHolder is the only place that makes holders and
        // there is one view type.
        bindHolder((ClassifyViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


}
