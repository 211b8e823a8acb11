/*
 * Shows UserProfile requests with name, avatar, and accept and decline buttons. The context must
 * implement ItemPositionListener and hears code 1 for accept and 0 for decline, each after the row
 * has left the caller's list, which is held by reference. The click handlers read the holder's
 * position at tap time rather than the bound one, so they follow rows that removals have shifted.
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
import com.taltatro.videochat.livechat.binding.FriendRequestItemBindingBase;
import com.taltatro.videochat.livechat.listener.ItemPositionListener;
import com.taltatro.videochat.livechat.data.user.UserProfile;
import com.taltatro.videochat.livechat.helper.CommonUtils;

import java.util.List;

public class FriendRequestAdapter extends RecyclerView.Adapter<FriendRequestAdapter.FriendRequestHolder> {

    List<UserProfile> requests;
    Context context;
    ItemPositionListener listener;
    public FriendRequestAdapter(Context context, List<UserProfile> requests){
        this.requests = requests;
        this.context = context;
        this.listener = (ItemPositionListener)context;
    }
    public List<UserProfile> getRequests() {
        return requests;
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    public void addRequests(List<UserProfile> profiles){

        // Appends to the shared list and redraws every row; duplicates are kept.
        requests.addAll(profiles);
        notifyDataSetChanged();
    }
    @Override
    public FriendRequestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FriendRequestItemBindingBase binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.custom_friend_request, parent, false);
        return new FriendRequestHolder(binding);
    }

    @Override
    public void onBindViewHolder(FriendRequestHolder holder, final int position) {
        final UserProfile user = requests.get(position);
        holder.binding.nameText.setText(user.getName());
        // The row is removed and the list redrawn before the listener runs. A tap before the list
        // has rebound finds no position and does nothing.
        holder.binding.acceptButton.setOnClickListener((View v) ->{
            // Read at tap time: with rows A, B and C, accepting A removes index 0, and after the
            // rebind B's holder reports 0, so a tap on B removes and reports 0 rather than its
            // bound 1.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            requests.remove(pos);
            notifyDataSetChanged();
            // pos is the index the request had before its removal.
            listener.onItemChanged(user, pos, 1);
        });
        holder.binding.declineButton.setOnClickListener((View v) ->{
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            requests.remove(pos);
            notifyDataSetChanged();
            listener.onItemChanged(user, pos, 0);
        });

        // A non-http value is treated as a file name under api_base_url plus ProfilePic/.
        String url = CommonUtils.isHttpUrl(user.getProfileImage()) ?
                user.getProfileImage() :
                 context.getString(R.string.api_base_url) + "ProfilePic/" + user.getProfileImage();

        // Gender 0 picks the male placeholder and error image, and other values the female one.
        Ion.with(this.context).load(url)
                .withBitmap().centerCrop()
                .error(user.getGender() == 0 ? R.drawable.male : R.drawable.female)
                .placeholder(user.getGender() == 0 ? R.drawable.male : R.drawable.female)
                .intoImageView(holder.binding.profileImage);
    }


    public class FriendRequestHolder extends RecyclerView.ViewHolder {
        FriendRequestItemBindingBase binding;

        public FriendRequestHolder(FriendRequestItemBindingBase binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
