package com.taltatro.videochat.livechat.helper;

import android.Manifest;

public class PermissionHelper {
    private static final PermissionHelper INSTANCE = new PermissionHelper();

    /** [0] camera, [1] microphone, [2] storage. */
    public final String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static PermissionHelper getInstance() {
        return INSTANCE;
    }

    /** The account kind stored as a profile's "type"; a guest (NONE) is negative. */
    public enum LoginType {
        NONE(-1), FB(1), GMAIL(2);

        private final int value;

        LoginType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Sent as its ordinal: TEXT = 0, IMAGE = 1. */
    public enum MessageType {TEXT, IMAGE}
}
