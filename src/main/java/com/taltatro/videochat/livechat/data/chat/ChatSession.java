/*
 * Carries a chat match's profile together with a JSON payload and its position within a total
 * count. payload, position and total are transient, so only the profile survives Java
 * serialization; after deserializing, payload is null and both ints are 0.
 */
package com.taltatro.videochat.livechat.data.chat;

import com.taltatro.videochat.livechat.data.user.UserProfile;

import java.io.Serializable;

import org.json.JSONObject;

public class ChatSession implements Serializable {

    private transient JSONObject payload;

    private transient int position,total;

    UserProfile profile;

    public void setProfile(UserProfile profile) {
        this.profile = profile;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public UserProfile getProfile() {
        return profile;
    }

    public JSONObject getPayload() {
        return payload;
    }

    public int getTotal() {
        return total;
    }

    public void setPayload(JSONObject payload) {
        this.payload = payload;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
