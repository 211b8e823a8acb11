/*
 * Lists chat history entries, each row showing the sender's name, the content, a count badge from
 * tickState and the sender's avatar fetched with Ion. The list is the caller's, held by reference,
 * and a tap on a row passes the item and its bound position to the context, which must implement
 * ItemListener.
 */
package com.taltatro.videochat.livechat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.ion.Ion;
import com.taltatro.videochat.livechat.R;
import com.taltatro.videochat.livechat.binding.ContactItemBindingBase;
import com.taltatro.videochat.livechat.listener.ItemListener;
import com.taltatro.videochat.livechat.model.history.ChatHistoryItem;
import com.taltatro.videochat.livechat.data.user.UserProfile;
import com.taltatro.videochat.livechat.helper.CommonUtils;

import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatListHolder> {

    List<ChatHistoryItem> items;
    Context context;
    ItemListener listener;
    public ChatListAdapter(Context context, List<ChatHistoryItem> items){
        this.items = items;
        this.context = context;
        this.listener = (ItemListener) context;
    }
    public List<ChatHistoryItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public void onBindViewHolder(final ChatListHolder holder, final int position) {
        final ChatHistoryItem item = items.get(position);
        UserProfile user = item.getSender();
        // Only a positive tickState shows the badge with that number; the GONE branch matters
        // because a recycled holder may still show an earlier badge.
        if (item.getTickState() > 0){
            holder.binding.orangeBar.setText(String.valueOf(item.getTickState()));
            holder.binding.orangeBar.setVisibility(View.VISIBLE);
        }else{
            holder.binding.orangeBar.setVisibility(View.GONE);
        }


         // nameText shows the sender name and chatText shows the message content.
         holder.binding.nameText.setText(item.getSender().getName());
         holder.binding.chatText.setText(item.getContent());
        // Values that are already http URLs load as they are, and others are treated as file
        // names, so abc.jpg becomes the api_base_url string followed by ProfilePic/abc.jpg.
        String url =CommonUtils.isHttpUrl(user.getProfileImage()) ?
                user.getProfileImage() :
                context.getString(R.string.api_base_url) + "ProfilePic/" + user.getProfileImage();

        holder.itemView.setOnClickListener((View v) -> {
            // Reports the position captured at bind time.
            listener.onItemSelected(item, position);
        });
        // Gender 0 picks the male drawable for both placeholder and error, and any other value
        // picks the female one.
        Ion.with(this.context).load(url)
                .withBitmap().centerCrop()
                .error(user.getGender() == 0 ? R.drawable.male : R.drawable.female)
                .placeholder(user.getGender() == 0 ? R.drawable.male : R.drawable.female)
                .intoImageView(holder.binding.profileImage);
    }

    @Override
    public ChatListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ContactItemBindingBase binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.custom_chat, parent, false);
        return new ChatListHolder(binding);
    }


    public class ChatListHolder extends RecyclerView.ViewHolder {
        ContactItemBindingBase binding;


        public ChatListHolder(ContactItemBindingBase binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
