/*
 * Shows the call screen's buttons and forwards each tap to the hosting activity through the
 * CallActions interface. onCreateView inflates the data-bound layout. onViewCreated then takes the
 * activity as listener, loads the report reasons, picks the first button set from the arguments
 * and registers this fragment as click listener on all six buttons. showCallControls, or either of
 * the two CallExtras keys in the arguments at creation, hides the pick button and shows the mute,
 * voice and camera buttons.
 */
package com.taltatro.videochat.livechat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.taltatro.videochat.livechat.R;
import com.taltatro.videochat.livechat.binding.CallBinding2;
import com.taltatro.videochat.livechat.helper.CallExtras;

public class CallFragment extends Fragment implements View.OnClickListener {
    /**
     * Loaded in onViewCreated from R.array.report and null until then.
     */
    String[] reportReasons;
    /**
     * The host activity, cast in onViewCreated and null before that.
     */
    CallActions listener;
    public CallBinding2 binding;

    /**
     * Implemented by the hosting activity, and onClick calls each method from one button.
     */
    public interface CallActions {
        void acceptCall();

        void toggleVoice(boolean checked);

        void toggleMute(boolean checked);

        void toggleCamera();

        void endCall();
    }

    /**
     * Switches from the incoming layout to the in-call layout. This needs binding, so call it only
     * after onCreateView.
     */
    public void showCallControls() {
        // These are the same four visibility changes that onViewCreated makes when either
        // CallExtras key is present. No listeners are set here because onViewCreated already
        // registered them on every button.
        this.binding.callPick.setVisibility(View.GONE);
        this.binding.muteBtn.setVisibility(View.VISIBLE);
        this.binding.voiceBtn.setVisibility(View.VISIBLE);
        this.binding.cameraBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id. Ids not listed fall to default and do nothing.
        switch (view.getId()) {
            case R.id.call_pick: {
                this.listener.acceptCall();
                return;
            }
            case R.id.camera_btn: {
                this.listener.toggleCamera();
                return;
            }
            case R.id.end_call: {
                this.listener.endCall();
                return;
            }
            case R.id.mute_btn: {
                // Hands the activity the button's checked state as read at click time. The
                // fragment keeps no toggle state of its own.
                this.listener.toggleMute(this.binding.muteBtn.isChecked());
                return;
            }
            case R.id.newbtn: {
                // Report dialog offering the reasons from R.array.report
                d.e.a.b dialog = new d.e.a.b(getContext());
                dialog.f(R.color.orange);
                dialog.d(R.string.report_user);
                dialog.c(R.drawable.user);
                dialog.a(this.reportReasons, new d.e.a.b.c_2<String>() {
                    @Override
                    public void a(int position, String item) {
                        // Positions 0 to 2 each show a fixed English label rather than the item
                        // text from the array. Any other position does nothing.
                        if (position == 0) {
                            Toast.makeText(CallFragment.this.getContext(), "Fake Gender", Toast.LENGTH_SHORT).show();
                        } else if (position == 1) {
                            Toast.makeText(CallFragment.this.getContext(), "Pornography", Toast.LENGTH_SHORT).show();
                        } else if (position == 2) {
                            Toast.makeText(CallFragment.this.getContext(), "Others", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.d();
                return;
            }
            case R.id.voice_btn: {
                this.listener.toggleVoice(this.binding.voiceBtn.isChecked());
                return;
            }
            default: {
                return;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = DataBindingUtil.inflate(inflater, R.layout.fragment_call, container, false);
        return this.binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Throws ClassCastException if the hosting activity does not implement CallActions.
        this.listener = (CallActions) getActivity();
        this.reportReasons = getResources().getStringArray(R.array.report);
        // Null arguments leave the layout's own starting visibility untouched.
        Bundle arguments = getArguments();
        // Either key means the call controls are shown right away instead of the pick button
        if (arguments != null && (arguments.containsKey(CallExtras.IS_CALLER) || arguments.containsKey(CallExtras.EXTRA_REMOTE_USER_ID))) {
            this.binding.muteBtn.setVisibility(View.VISIBLE);
            this.binding.voiceBtn.setVisibility(View.VISIBLE);
            this.binding.cameraBtn.setVisibility(View.VISIBLE);
            this.binding.callPick.setVisibility(View.GONE);
        }
        // Listeners are registered after the cast above, so no click can reach a null listener.
        this.binding.endCall.setOnClickListener(this);
        this.binding.callPick.setOnClickListener(this);
        this.binding.voiceBtn.setOnClickListener(this);
        this.binding.cameraBtn.setOnClickListener(this);
        this.binding.muteBtn.setOnClickListener(this);
        this.binding.newbtn.setOnClickListener(this);
    }
}
