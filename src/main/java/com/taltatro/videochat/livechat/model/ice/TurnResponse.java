/*
 * Gson wrapper whose data key holds the IceConfig. getData is null if data is missing.
 */
package com.taltatro.videochat.livechat.model.ice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TurnResponse {
    @SerializedName("data")
    @Expose
    private IceConfig data;

    public IceConfig getData() {
        return this.data;
    }
}
