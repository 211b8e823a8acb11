/*
 * Runs once a friend deletion is confirmed: it tells the adapter's listener with code 2 while the
 * position still names that friend, then removes that row and redraws the list.
 */
package com.taltatro.videochat.livechat.adapter;

import com.taltatro.videochat.livechat.listener.CompletionListener;

class DeleteConfirmListener implements CompletionListener {
    final FriendDeleteListener deleteListener;

    DeleteConfirmListener(FriendDeleteListener friendDeleteListener) {
        deleteListener = friendDeleteListener;
    }

    @Override
    public void onComplete() {
        deleteListener.adapter.listener.onItemChanged(deleteListener.friend, deleteListener.position, 2);
        deleteListener.adapter.friends.remove(deleteListener.position);
        deleteListener.adapter.notifyDataSetChanged();
    }
}
