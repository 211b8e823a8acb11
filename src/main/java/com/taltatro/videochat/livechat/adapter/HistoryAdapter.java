/*
 * Shows FriendUser rows with name, formatted duration, status text and avatar. The status button
 * acts only while the request status is negative: it sets the status to 2, relabels the button as
 * sent and hands the user and its bound position to the context, which must implement
 * ItemListener. Unlike the other adapters, setHistories swaps in a new list instead of appending.
 */
package com.taltatro.videochat.livechat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.ion.Ion;
import com.taltatro.videochat.livechat.R;
import com.taltatro.videochat.livechat.binding.HistoryItemBindingBase;
import com.taltatro.videochat.livechat.listener.ItemListener;
import com.taltatro.videochat.livechat.model.friend.FriendUser;
import com.taltatro.videochat.livechat.helper.CommonUtils;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryHolder> {

    List<FriendUser> histories;
    Context context;
    ItemListener listener;
    public HistoryAdapter(Context context, List<FriendUser> histories){
        this.histories = histories;
        this.context = context;
        this.listener = (ItemListener) context;
    }

    public List<FriendUser> getHistories() {
        return histories;
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

    public void setHistories(List<FriendUser> friendUsers){
        // Replaces the reference, so getHistories returns the new list and the old one is no
        // longer shown.
        this.histories = friendUsers;
        notifyDataSetChanged();
    }
    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HistoryItemBindingBase binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.custom_history, parent, false);
        return new HistoryHolder(binding);
    }

    @Override
    public void onBindViewHolder(final HistoryHolder holder, final int position) {
        final FriendUser user = histories.get(position);
        holder.binding.nameText.setText(user.getName());
        holder.binding.durationText.setText(user.getFormattedDuration());
        holder.binding.statusButton.setText(user.getStatusText());
        holder.binding.statusButton.setOnClickListener((v) -> {
            // Status 2 is not negative, so taps after the first one do nothing.
            if (user.getReqStatus() < 0){
                user.setReqStatus(2);
                ((AppCompatButton)v).setText(context.getString(R.string.sent));
                listener.onItemSelected(user, position);
            }
        });
        // A non-http value becomes api_base_url plus ProfilePic/ followed by the value.
        String url = CommonUtils.isHttpUrl(user.getProfilePicUrl()) ?
                 user.getProfilePicUrl() :
                context.getString(R.string.api_base_url) + "ProfilePic/" + user.getProfilePicUrl();
        // Loads into the ImageView through Ion, with gender 0 picking the male placeholder and
        // error image and other values the female one.
        Ion.with(holder.binding.profileImage).error(user.getGender() == 0 ? R.drawable.male : R.drawable.female)
                .placeholder(user.getGender() == 0 ? R.drawable.male : R.drawable.female).load(url);

    }


    public class HistoryHolder extends RecyclerView.ViewHolder {
        HistoryItemBindingBase binding;

        public HistoryHolder(HistoryItemBindingBase binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
