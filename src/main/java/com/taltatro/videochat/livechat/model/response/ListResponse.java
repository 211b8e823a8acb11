/*
 * Gson target for a BaseResponse whose data key holds a list of UserProfile objects. data stays
 * null until deserialization or setData fills it.
 */
package com.taltatro.videochat.livechat.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taltatro.videochat.livechat.model.BaseResponse;
import com.taltatro.videochat.livechat.data.user.UserProfile;

import java.io.Serializable;
import java.util.List;

public class ListResponse extends BaseResponse implements Serializable {
    @Expose
    @SerializedName("data")
    private List<UserProfile> data = null;

    public List<UserProfile> getData() {
        return this.data;
    }

    public void setData(List<UserProfile> list) {
        this.data = list;
    }
}
