/*
 * Plain Serializable holder for one history entry: the sending UserProfile, an integer tick state
 * and the message content. The fields carry no Gson annotations and are package-private, so
 * classes in this package can set them directly.
 */
package com.taltatro.videochat.livechat.model.history;

import java.io.Serializable;

import com.taltatro.videochat.livechat.data.user.UserProfile;

public class ChatHistoryItem implements Serializable {
    UserProfile sender;
    int tickState;
    String content;

    public void setSender(UserProfile userProfile) {
        this.sender = userProfile;
    }

    public int getTickState() {
        return this.tickState;
    }

    public UserProfile getSender() {
        return this.sender;
    }

    public void setTickState(int tickState) {
        this.tickState = tickState;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
