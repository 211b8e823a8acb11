/*
 * Callback taking an item and its position, where T is inferred per call.
 */
package com.taltatro.videochat.livechat.listener;

public interface ItemListener {
    <T> void onItemSelected(T item, int position);
}
