package com.taltatro.videochat.livechat.helper;

/**
 * Intent, argument, saved-state and preference keys. Each key has one name: a call screen's
 * extras are read under the same names its callers put them.
 */
public final class CallExtras {
    public static final String EXTRA_ICE_CONFIG = "ice_config";
    public static final String EXTRA_REMOTE_USER_ID = "remote_user_id";
    public static final String EXTRA_CALL_DATA = "call_data";
    public static final String EXTRA_IS_PUSH = "is_push";
    public static final String EXTRA_USER = "user";
    public static final String IS_CALLER = "is_caller";
    public static final String CALL_ROLE = "call_role";
    public static final String NOTIFICATION_TYPE = "notification_type";
    public static final String EXTRA_CHAT_HISTORY = "chat_history";
    public static final String EXTRA_REQUEST_LIST = "request_list";
    public static final String LIST_DATA = "list_data";
    public static final String FRIEND_LIST = "friend_list";
    public static final String PRIVACY_POLICY_ACCEPTED = "privacy_policy_accepted";

    private CallExtras() {
    }
}
