/*
 * Signs out of Google sign-in or revokes its access through a GoogleApiClient; both do nothing
 * when the client is null or not connected.
 */
package com.taltatro.videochat.livechat.helper;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleApiHelper {

    public static void signOut(GoogleApiClient client) {
        if (client != null && client.isConnected()) {
            Auth.GoogleSignInApi.signOut(client);
        }
    }

    public static void revokeAccess(GoogleApiClient client) {
        if (client != null && client.isConnected()) {
            Auth.GoogleSignInApi.revokeAccess(client);
        }
    }
}
