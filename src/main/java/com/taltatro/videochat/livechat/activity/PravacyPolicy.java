/*
 * Shows the activity_pravacy_policy layout as a plain screen, with no logic beyond setting its
 * content view.
 */
package com.taltatro.videochat.livechat.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.taltatro.videochat.livechat.R;

public class PravacyPolicy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pravacy_policy);


    }
}
