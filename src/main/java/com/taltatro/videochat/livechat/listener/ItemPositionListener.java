package com.taltatro.videochat.livechat.listener;

/**
 * Like ItemListener but adds an action code, and T is chosen per call.
 */
public interface ItemPositionListener {
    <T> void onItemChanged(T item, int position, int action);
}
