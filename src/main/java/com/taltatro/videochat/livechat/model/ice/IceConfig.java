/*
 * Gson target for the iceServers list, in the shape of the WebRTC ICE server configuration.
 * getIceServers returns null when the key is absent.
 */
package com.taltatro.videochat.livechat.model.ice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class IceConfig implements Serializable {
    @Expose
    @SerializedName("iceServers")
    private List<IceServer> iceServers = null;

    public List<IceServer> getIceServers() {
        return this.iceServers;
    }
}
