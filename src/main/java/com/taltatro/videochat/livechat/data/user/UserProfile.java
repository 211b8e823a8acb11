/*
 * Gson model of a user from the server, mapping the JSON keys Name, Profile, Gender, type and
 * userId to fields. Gender and account type are plain ints, so a missing key leaves them at 0,
 * while the string fields stay null. Being Serializable lets ChatSession serialize its
 * non-transient profile field.
 */
package com.taltatro.videochat.livechat.data.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserProfile implements Serializable {

    @SerializedName("Name")
    @Expose
    private String name;

    @SerializedName("Profile")
    @Expose
    private String profileImage;

    @SerializedName("Gender")
    @Expose
    int gender;

    @SerializedName("type")
    @Expose
    int accountType;

    @SerializedName("userId")
    @Expose
    private String userId;

    public int getGender() {
        return gender;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public int getAccountType() {
        return accountType;
    }

    public String getUserId() {
        return userId;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
