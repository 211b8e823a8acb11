/*
 * Turns a tap on a friend's delete button into a confirm dialog in the adapter's context. Only on
 * confirmation does the DeleteConfirmListener passed here act, using the adapter, friend and
 * position held by this listener.
 */
package com.taltatro.videochat.livechat.adapter;

import android.view.View;

import com.taltatro.videochat.livechat.R;
import com.taltatro.videochat.livechat.data.user.UserProfile;
import com.taltatro.videochat.livechat.helper.CommonUtils;

class FriendDeleteListener implements View.OnClickListener {
    final FriendAdapter adapter;
    final UserProfile friend;
    final int position;
    FriendDeleteListener(FriendAdapter adapter, UserProfile user, int position) {
        this.adapter = adapter;
        this.friend = user;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        CommonUtils.showConfirmDialog(adapter.context,
                adapter.context.getString(R.string.delete_friend),
                new DeleteConfirmListener(this));
    }
}
