/*
 * Shows a list of InviteInfo rows in a RecyclerView, one row per element, each with an avatar,
 * nickname, award amount and a day value. The adapter keeps the list instance it is given and
 * reads it live in getItemCount and onBindViewHolder. The owner must therefore change that same
 * list and then call a notify method for changes to appear.
 */
package com.ixdemex.shangtaojin.shitu.myinvite;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;

import java.util.List;

/**
 * 邀请信息
 */

public class InviteAdapter extends RecyclerView.Adapter<InviteAdapter.InviteViewHolder> {
    /**
     * Shared with the caller, not copied; it must be non-null because getItemCount calls size() on
     * it.
     */
    private List<InviteInfo> inviteList;
    private Context context;
    private LayoutInflater inflater;

    public InviteAdapter(Activity context, List<InviteInfo> inviteList) {
        this.context = context;
        this.inviteList = inviteList;
        inflater = LayoutInflater.from(this.context);
    }

    @NonNull
    @Override
    public InviteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself; passing parent
        // still lets the row's layout params be built for it.
        View view = inflater.inflate(R.layout.shitu_my_invite_list_item, parent, false);
        return new InviteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InviteViewHolder holder, int position) {
        holder.bind(inviteList.get(position));
    }

    @Override
    public int getItemCount() {
        return inviteList.size();
    }


    class InviteViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private TextView nicknameText;
        private TextView moneyText;
        private TextView timeText;

        public InviteViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar_iv);
            nicknameText = itemView.findViewById(R.id.nickname_tv);
            moneyText = itemView.findViewById(R.id.money_tv);
            timeText = itemView.findViewById(R.id.time_tv);
        }

        /**
         * Sets every view in the row, so a recycled holder keeps nothing from its previous item.
         */
        public void bind(InviteInfo inviteInfo) {
            ImageLoadUtils.load(avatarView.getContext(), inviteInfo.getHeadimgurl(), avatarView);
            nicknameText.setText(inviteInfo.getNickname());
            moneyText.setText(inviteInfo.getAddAward());
            timeText.setText(inviteInfo.getApprentDay());
        }
    }
}
