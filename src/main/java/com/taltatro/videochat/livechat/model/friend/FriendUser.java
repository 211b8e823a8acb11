/*
 * Describes one user in a friend list, filled by Gson from keys such as Name, Profile, ReqStatus
 * and duration. Three getters work out display values on first use and cache them in unannotated
 * fields: a duration as HH:mm:ss, a full picture URL and a label for the request status.
 * setReqStatus clears the status label so it is rebuilt for the new value.
 */
package com.taltatro.videochat.livechat.model.friend;

import android.annotation.SuppressLint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taltatro.videochat.livechat.App;
import com.taltatro.videochat.livechat.R;
import com.taltatro.videochat.livechat.helper.CommonUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FriendUser implements Serializable {
    private String formattedDuration;
    @Expose
    @SerializedName("Gender")
    private Integer gender;
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("ReqStatus")
    private int reqStatus;
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("duration")
    private Integer duration;
    @Expose
    @SerializedName("Profile")
    private String profilePic;
    private String profilePicUrl;
    private String statusText;

    // Duration in seconds shown as HH:mm:ss, the hours not wrapping at a day
    @SuppressLint({"DefaultLocale"})
    public String getFormattedDuration() {
        // duration is in seconds, and a null duration throws NullPointerException on unboxing.
        // Multiplying by 1000L keeps the millisecond value in long range. The GMT formatter gives
        // only minutes and seconds, and integer division gives the hours, so 3725 becomes 01 plus
        // 02:05, which is 01:02:05, and 90000 becomes 25:00:00.
        if (this.formattedDuration == null) {
            Date date = new Date(this.duration.intValue() * 1000L);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            this.formattedDuration = String.format("%02d:", this.duration / 3600) + simpleDateFormat.format(date);
        }
        return this.formattedDuration;
    }

    public Integer getGender() {
        return this.gender;
    }

    public String getId() {
        return this.id;
    }

    public String getProfilePicUrl() {
        // A value that CommonUtils.isHttpUrl accepts is used as it stands. Anything else is
        // appended as a file name under ProfilePic/ after the api_base_url string resource. The
        // result is cached, and this class has no setter for profilePic.
        if (this.profilePicUrl == null) {
            this.profilePicUrl = CommonUtils.isHttpUrl(this.profilePic) ? this.profilePic : App.getAppContext().getString(R.string.api_base_url) + "ProfilePic/" + this.profilePic;
        }
        return this.profilePicUrl;
    }

    public String getName() {
        return this.name;
    }

    public int getReqStatus() {
        return this.reqStatus;
    }

    public String getStatusText() {
        if (this.statusText == null) {
            // 0 gives Pending, 1 Rejected, 2 Sent, 3 rejectedByUser and 4 Friend. Any other value,
            // such as 5 or -1, gives Send.
            int status = this.reqStatus;
            if (status == 0) {
                this.statusText = "Pending";
            } else if (status == 1) {
                this.statusText = "Rejected";
            } else if (status == 2) {
                this.statusText = "Sent";
            } else if (status == 3) {
                this.statusText = "rejectedByUser";
            } else if (status != 4) {
                this.statusText = "Send";
            } else {
                this.statusText = "Friend";
            }
        }
        return this.statusText;
    }

    /**
     * Clears statusText, so the text follows the new status.
     */
    public void setReqStatus(int reqStatus) {
        this.reqStatus = reqStatus;
        this.statusText = null;
    }
}
