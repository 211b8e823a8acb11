/*
 * Gson model for a profile reply: the user object arrives under the JSON key "data", in addition
 * to whatever BaseResponse holds.
 */
package com.taltatro.videochat.livechat.data.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taltatro.videochat.livechat.model.BaseResponse;

import java.io.Serializable;

public class ProfileResponse extends BaseResponse implements Serializable {

    @SerializedName("data")
    @Expose
    private UserProfile profile;

    public UserProfile getProfile() {
        return profile;
    }

}
