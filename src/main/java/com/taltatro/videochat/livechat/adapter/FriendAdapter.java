/*
 * Binds each friend's name and avatar and wires the row buttons to the context, which must
 * implement ItemPositionListener. The friends list is the caller's, held by reference, and
 * addFriends appends to it. The delete path runs through FriendDeleteListener and
 * DeleteConfirmListener, which read the friends, context and listener fields directly.
 */
package com.taltatro.videochat.livechat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.ion.Ion;
import com.taltatro.videochat.livechat.R;
import com.taltatro.videochat.livechat.binding.FriendItemBindingBase;
import com.taltatro.videochat.livechat.listener.ItemPositionListener;
import com.taltatro.videochat.livechat.data.user.UserProfile;
import com.taltatro.videochat.livechat.helper.CommonUtils;

import java.util.List;

/**
 * Friend list rows. Call, delete and chat reach ItemPositionListener as codes 1, 2 and 3, and
 * delete is sent only after confirmation.
 */
public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.FriendHolder> {

    /**
     * DeleteConfirmListener removes rows from this list directly.
     */
    List<UserProfile> friends;
    Context context;
    ItemPositionListener listener;
    public FriendAdapter(Context context, List<UserProfile> friends){
        this.friends = friends;
        this.context = context;
        this.listener = (ItemPositionListener)context;
    }
    public List<UserProfile> getFriends() {
        return friends;
    }
    @Override
    public int getItemCount() {
        return friends.size();
    }

    public void addFriends(List<UserProfile> profiles){
        // Appends without checking for duplicates, then redraws every row.
        friends.addAll(profiles);
        notifyDataSetChanged();
    }
    @Override
    public FriendHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FriendItemBindingBase binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.custom_friend, parent, false);
        return new FriendHolder(binding);
    }

    @Override
    public void onBindViewHolder(final FriendHolder holder, final int position) {
        final UserProfile user = friends.get(position);
        holder.binding.nameText.setText(user.getName());

        holder.binding.callButton.setOnClickListener((v) -> {
            // Call and chat report the position captured at bind time.
            listener.onItemChanged(user, position, 1);
        });
        // A new listener on each bind carries this row's user and position into the confirm
        // dialog.
        holder.binding.deleteButton.setOnClickListener(new FriendDeleteListener(this, user, position));
        holder.binding.chatButton.setOnClickListener((v) -> {
            listener.onItemChanged(user, position, 3);
        });

        // A non-http value is treated as a file name, so x.jpg loads from api_base_url plus
        // ProfilePic/x.jpg.
        String url = CommonUtils.isHttpUrl(user.getProfileImage()) ?
                user.getProfileImage() :
                context.getString(R.string.api_base_url) + "ProfilePic/" + user.getProfileImage();
        // Gender 0 selects the male placeholder and error image, and any other value the female
        // one.
        Ion.with(this.context).load(url)
                .withBitmap().centerCrop()
                .error(user.getGender() == 0 ? R.drawable.male : R.drawable.female)
                .placeholder(user.getGender() == 0 ? R.drawable.male : R.drawable.female)
                .intoImageView(holder.binding.profileImage);
    }


    public class FriendHolder extends RecyclerView.ViewHolder {
        FriendItemBindingBase binding;

        public FriendHolder(FriendItemBindingBase binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
