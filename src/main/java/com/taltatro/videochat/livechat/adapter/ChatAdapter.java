/*
 * Shows a conversation in a RecyclerView over a message list that the caller owns and this adapter
 * changes in place. Each bind aligns the row by comparing the sender with userId, shows a date
 * header when the day differs from the row above, and reports that day to the context, which must
 * implement DateListener. Delivery ticks flow through putMessage and then updateMessage, and a
 * long press highlights one row, tracked by selectedPosition.
 */
package com.taltatro.videochat.livechat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.taltatro.videochat.livechat.R;
import com.taltatro.videochat.livechat.binding.MessageItemBindingBase;
import com.taltatro.videochat.livechat.model.ChatMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for chat messages. The view type is ChatMessage.getType(); every type uses the text row,
 * a picture showing a label.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.BaseChatHolder> {
    public interface DateListener{
        void onDateShown(String date);
    }

    /**
     * Held by reference, so the caller and the adapter share one list, and addMessage inserts into
     * it directly.
     */
    private List<ChatMessage> messages = null;
    /**
     * Maps a registered id to the message awaiting tick updates; putMessage fills it, and an entry
     * is dropped when tick type 3 arrives for it.
     */
    private Map<String, ChatMessage> messageMap;
    Context context;
    DateListener dateListener;
    String userId;
    /**
     * Index of the highlighted row, or -1 for none.
     */
    int selectedPosition = -1;

    /**
     * Linear scan by uniqueId that returns the first match or -1; the given message's uniqueId
     * must not be null, since equals is called on it.
     */
    private int indexOfMessage(ChatMessage message) {
        for (int i = 0; i< messages.size(); i++) {
            if (message.getUniqueId().equals( messages.get(i).getUniqueId()) ) {
                return i;   //Found message with the given id
            }
        }
        return -1;  //Not Found
    }

    private ChatMessage getItem(int position){
        return messages.get(position);
    }
    public ChatAdapter(Context context, List<ChatMessage> messages, String userId){
        this.messages = messages;
        this.context = context;
        this.userId = userId;
        // A context that does not implement DateListener makes this cast throw ClassCastException.
        this.dateListener =(DateListener)context;
        messageMap = new HashMap<>();
    }


    @Override
    public int getItemCount() {
        return messages.size();
    }


    @Override
    public int getItemViewType(int position) {
        ChatMessage message = getItem(position);
        return message.getType();
    }

    /**
     * With isNew and a non-empty list, the message goes to index 0 and the former first row is
     * rebound for its date header. Otherwise it is appended, so the first message ever added is at
     * index 0 either way.
     */
    public void addMessage(ChatMessage message, boolean isNew){
        if (isNew && messages.size() > 0){
            messages.add(0, message);
            notifyItemInserted(0);
            notifyItemChanged(1);
            // Keeps the highlight on the same message after the shift, so a selection at 2 becomes
            // 3.
            if (selectedPosition > -1) selectedPosition++;
        }else{
            messages.add(message);
            notifyItemInserted(messages.size()-1);
        }
    }
    /**
     * Every view type builds a text row holder.
     */
    BaseChatHolder viewHolder;
    @Override
    public ChatAdapter.BaseChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch(viewType){
            default:
                viewHolder = new ChatHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                        R.layout.custom_chat_txt, parent, false));
                break;
        }
        return viewHolder;
    }
    /**
     * updateMessage looks entries up by the incoming message's uniqueId, so tempId must equal the
     * uniqueId that later updates carry.
     */
    public void putMessage(String tempId, ChatMessage message){
        messageMap.put(tempId, message);
    }
    /**
     * Synchronized on the adapter. Ids never registered, or whose message is no longer in the
     * list, are ignored. Updates with tick 1 and then 2 change the row and keep the entry; tick 3
     * changes it and drops the entry, so any later update for that id does nothing.
     */
    public synchronized void updateMessage(ChatMessage message){
        String tempId = message.getUniqueId();
        if (messageMap.containsKey(tempId)){
            ChatMessage stored = messageMap.get(tempId);
            int index = indexOfMessage(stored);
            if (index > -1){
                messages.get(index).setTickType(message.getTickType());
                if (message.getTickType() == 3){
                    messageMap.remove(tempId);
                }
                notifyItemChanged(index);
            }
        }
    }
    @Override
    public void onBindViewHolder(ChatAdapter.BaseChatHolder holder, final int position) {
        ChatMessage message = messages.get(position);
        // A case-insensitive match against userId decides the alignment, the bubble style and
        // whether the tick is shown.
        boolean byMe = message.getUserId().equalsIgnoreCase(userId);
        holder.chatLayout.setGravity(byMe?Gravity.RIGHT:Gravity.LEFT);
        holder.chatLayout.setBackgroundColor(selectedPosition == position ? context.getResources().getColor(R.color.colorPrimaryLightPix) : Color.TRANSPARENT);
        if (byMe ){
            // Own messages with a timestamp have their formatted date rebuilt from it on every
            // bind.
            if (message.getTimestamp() != null){
                message.setFormattedDate(message.getTimestamp());
            }
        }
        String formattedDay = message.getFormattedDay();
        // Row 0 compares with itself, so the position != 0 test below keeps its header visible;
        // with rows 0 and 1 on the same day, only row 0 shows a header.
        String lastDay = messages.get(position > 0 ? position - 1 : position).getFormattedDay();
        if (TextUtils.equals(formattedDay, lastDay) && position != 0){
            holder.dateText.setVisibility(View.GONE);
            // The listener hears the row's day on every bind, whether the header is shown or not.
            dateListener.onDateShown(lastDay);
        }else{
            holder.dateText.setVisibility(View.VISIBLE);
            holder.dateText.setText(formattedDay);
            dateListener.onDateShown(formattedDay);
        }
        switch (message.getType()){
            default:
                bindMessage((ChatHolder) holder, message, byMe, position);
                break;
        }

    }
    /**
     * Own messages and others get different bubble backgrounds and text colors; the GONE branch
     * hides a tick left on a recycled holder by an own message.
     */
    void bindMessage(final ChatHolder holder,ChatMessage message, boolean byMe, final int position){
        holder.binding.textLayout.setVisibility(View.VISIBLE);
        holder.binding.textLayout.setBackgroundResource(byMe?R.drawable.round_corner_white:R.drawable.round_coner_orange);
        holder.binding.chatText.setTextColor(context.getResources().getColor(byMe?R.color.black_grey:R.color.white));
        holder.binding.timeText.setTextColor(context.getResources().getColor(byMe?R.color.black_grey:R.color.white));
        holder.binding.timeText.setText(message.getFormattedTime());
        holder.binding.chatText.setText(message.getType() == 0 ? message.getText() : context.getString(R.string.chat_picture));
        if (byMe) {
            holder.binding.tickImage.setImageResource(message.getTickIconRes());
            holder.binding.tickImage.setVisibility(View.VISIBLE);
        }else{
            holder.binding.tickImage.setVisibility(View.GONE);
        }
    }


    /**
     * Finds the date header and row container once per holder, so onBindViewHolder can set them
     * before the type-specific binding.
     */
    abstract class BaseChatHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        RelativeLayout chatLayout;
        public BaseChatHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.tv_date_txt);
            chatLayout = view.findViewById(R.id.rv_chat);
        }
    }



    class ChatHolder extends BaseChatHolder implements View.OnLongClickListener{
        MessageItemBindingBase binding;

        public ChatHolder(MessageItemBindingBase binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.textLayout.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            if (v.getId() == R.id.ll_text){
                ChatMessage message = messages.get(getAdapterPosition());

            }
            if (selectedPosition > -1){
                // Rebinds the old row; selectedPosition changes below before that rebind runs, so
                // the old row draws transparent.
                notifyItemChanged(selectedPosition);
            }
            selectedPosition = getAdapterPosition();
            chatLayout.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryLightPix));
            // Consumes the long press only when the view's id is R.id.image.
            return v.getId() == R.id.image;
        }
    }




}
