/*
 * One ICE server entry as Gson maps it: the urls list plus optional username and credential,
 * matching the WebRTC RTCIceServer fields. The class has only getters, so its values arrive
 * through deserialization.
 */
package com.taltatro.videochat.livechat.model.ice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class IceServer implements Serializable {
    @SerializedName("credential")
    @Expose
    private String credential;
    @SerializedName("urls")
    @Expose
    private List<String> urls = null;
    @SerializedName("username")
    @Expose
    private String username;

    public String getCredential() {
        return this.credential;
    }

    public List<String> getUrls() {
        return this.urls;
    }

    public String getUsername() {
        return this.username;
    }
}
