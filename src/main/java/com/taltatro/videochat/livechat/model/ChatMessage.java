/*
 * Holds one chat message as Gson maps it from JSON keys such as text, type, tickType and
 * timestamp, plus three display strings derived from the timestamp. getFormattedDate parses the
 * timestamp with the shared CommonUtils format and rewrites it in the device time zone.
 * getFormattedDay and getFormattedTime split that result at the space and cache their part.
 * getTickIconRes turns tickType into a receipt drawable.
 */
package com.taltatro.videochat.livechat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taltatro.videochat.livechat.R;
import com.taltatro.videochat.livechat.helper.CommonUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ChatMessage implements Serializable {
    @SerializedName("OtherUserId")
    @Expose
    private String otherUserId;
    /**
     * formattedDate, formattedDay and formattedTime carry no Gson annotations. Each is a lazily
     * filled cache that stays null until it is first read.
     */
    private String formattedDate;
    private String formattedDay;
    private String formattedTime;
    @Expose
    @SerializedName("text")
    private String text;
    @SerializedName("tickType")
    @Expose
    private int tickType;
    @Expose
    @SerializedName("timestamp")
    private String timestamp;
    @Expose
    @SerializedName("type")
    private int type;
    @SerializedName("uniqueID")
    @Expose
    private String uniqueId;
    @SerializedName("userId")
    @Expose
    private String userId;

    public void setTickType(int tickType) {
        this.tickType = tickType;
    }

    public void setType(int type) {
        this.type = type;
    }

    // Timestamp converted to the device time zone as "yyyy-MM-dd HH:mm:ss"
    public String getFormattedDate() {
        // A failed parse leaves the cache null, so this getter returns null and the next call
        // tries the parse again.
        if (this.formattedDate == null) {
            SimpleDateFormat timestampFormat = CommonUtils.createDateTimeFormat();
            try {
                Date date = timestampFormat.parse(this.timestamp);
                // Locale.US keeps the digits ASCII, so the splits in getFormattedTime and
                // getFormattedDay see the expected day-space-time shape.
                SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                localFormat.setTimeZone(TimeZone.getDefault());
                this.formattedDate = localFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return this.formattedDate;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getText() {
        return this.text;
    }

    public int getTickType() {
        return this.tickType;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public int getType() {
        return this.type;
    }

    public String getUniqueId() {
        return this.uniqueId;
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * Maps 1, 2 and 3 to the server, target and read receipt icons. 0 and any other value fall
     * through to the unsent icon.
     */
    public int getTickIconRes() {
        int tick = this.tickType;
        if (tick == 1) {
            return R.drawable.message_got_receipt_from_server;
        }
        if (tick == 2) {
            return R.drawable.message_got_receipt_from_target;
        }
        if (tick != 3) {
            return R.drawable.message_unsent;
        }
        return R.drawable.message_got_read_receipt_from_target;
    }

    public String getFormattedTime() {
        // Stays null when the timestamp can't be parsed.
        if (this.formattedTime == null && getFormattedDate() != null) {
            // Index 1 is the HH:mm:ss part. A value set through setFormattedDate without a space
            // makes this throw ArrayIndexOutOfBoundsException.
            String time = getFormattedDate().split(" ")[1];
            SimpleDateFormat timeFormat = CommonUtils.createTimeFormat();
            try {
                // The output pattern hh:mm aa writes 12-hour time with an AM or PM marker, so a
                // time of 14:05 is written 02:05 PM.
                this.formattedTime = new SimpleDateFormat("hh:mm aa", Locale.US).format(timeFormat.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return this.formattedTime;
    }

    public String getFormattedDay() {
        if (this.formattedDay == null && getFormattedDate() != null) {
            // Keeps the yyyy-MM-dd part before the space.
            this.formattedDay = getFormattedDate().split(" ")[0];
        }
        return this.formattedDay;
    }

    public String getOtherUserId() {
        return this.otherUserId;
    }

    /**
     * Overrides the cache directly. formattedTime and formattedDay are not reset, so any values
     * already derived stay as they were. The new value needs a space between day and time for
     * those getters to work.
     */
    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }

    public void setOtherUserId(String otherUserId) {
        this.otherUserId = otherUserId;
    }

    public void setText(String text) {
        this.text = text;
    }
}
