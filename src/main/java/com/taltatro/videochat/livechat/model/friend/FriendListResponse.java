/*
 * Gson target for a response whose data key holds the friend list. data stays null when the key is
 * absent or holds null.
 */
package com.taltatro.videochat.livechat.model.friend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FriendListResponse implements Serializable {
    @Expose
    @SerializedName("data")
    private List<FriendUser> data = null;

    public List<FriendUser> getData() {
        return this.data;
    }

    public void setData(List<FriendUser> list) {
        this.data = list;
    }
}
