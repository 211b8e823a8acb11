package com.taltatro.videochat.livechat.listener;

import org.json.JSONObject;

import com.taltatro.videochat.livechat.model.ChatMessage;

public interface MessageListener {
    /**
     * Delivers a parsed message together with its raw JSON payload and paging cursor.
     */
    void onMessageReceived(ChatMessage message, boolean addInList, JSONObject payload, String cursor, boolean scrollBottom);
}
