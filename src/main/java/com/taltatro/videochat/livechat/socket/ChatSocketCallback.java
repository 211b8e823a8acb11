/*
 * Receives SocketManager's connect notice and the JSON payloads of incoming "VideoClient" events.
 */
package com.taltatro.videochat.livechat.socket;

import org.json.JSONObject;

public interface ChatSocketCallback {

    void onConnected();

    void onMessage(JSONObject message);
}
