/*
 * Shows message entries in a RecyclerView, one inflated row per item, rendering time, title and
 * content as HTML and opening each entry's jump URL on tap. The list is held by reference, so the
 * owning screen changes it in place and calls notifyDataSetChanged instead of handing over a new
 * list.
 */
package com.ixdemex.shangtaojin.mine.mymessage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.utils.HtmlUtils;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.utils.TimeUtils;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    /**
     * The same list object MyMessageActivity clears and appends to.
     */
    private List<MessageInfo> messages;
    private LayoutInflater inflater;
    private Context context;

    public MessageAdapter(Context context, List<MessageInfo> messages) {
        this.messages = messages;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    @NonNull
    public MessageAdapter.MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so the row's layout params are applied.
        View itemView = inflater.inflate(R.layout.my_message_list_item, parent, false);
        return new MessageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MessageViewHolder holder, int position) {
        holder.bind(messages.get(position));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {

        TextView timeText;
        TextView titleText;
        TextView contentText;

        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.time_tv);
            titleText = itemView.findViewById(R.id.title_tv);
            contentText = itemView.findViewById(R.id.content_tv);
        }

        public void bind(final MessageInfo info){
            timeText.setText(HtmlUtils.toSpanned(TimeUtils.getDayTimeText(info.getTime())));
            titleText.setText(HtmlUtils.toSpanned(info.getTitle()));
            contentText.setText(HtmlUtils.toSpanned(info.getContent()));
            // A new listener is set on every bind, so a recycled row always routes to the item it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchemeRouter.handleUrl(context, info.getJumpUrl());
                }
            });
        }
    }
}
