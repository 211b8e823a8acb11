package com.taltatro.videochat.livechat.helper;

public class CallConstants {
    /** Sent as its ordinal: keep the order. */
    public enum CallRole {Caller, Receiver}
}
