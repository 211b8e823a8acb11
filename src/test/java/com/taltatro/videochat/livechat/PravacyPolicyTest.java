/*
 * Opens the privacy policy screen with an empty intent and checks it shows more than 100
 * characters of text.
 */
package com.taltatro.videochat.livechat;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.taltatro.videochat.livechat.activity.PravacyPolicy;

import org.junit.Test;

public class PravacyPolicyTest extends AppTestBase {
    @Test
    public void showsThePolicyText() {
        PravacyPolicy screen = launch(PravacyPolicy.class, new Intent());
        assertTrue(texts(screen.findViewById(android.R.id.content)).length() > 100);
    }
}
