package com.taltatro.videochat.livechat.helper;

import android.content.Context;
import android.media.AudioManager;

import java.util.EnumSet;
import java.util.Set;

/**
 * Routes call audio while a call runs: to the speaker, or to the earpiece path when a wired
 * headset is plugged in. stop() puts back the audio mode and speaker state found at the start.
 */
public class AudioRouter {
    public enum AudioDevice {SPEAKER_PHONE, EARPIECE}

    public interface AudioDeviceListener {
        void onAudioDeviceChanged(AudioDevice activeDevice, Set<AudioDevice> availableDevices);
    }

    private final AudioManager audioManager;
    private int savedMode;
    private boolean savedSpeaker, started;

    private AudioRouter(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static AudioRouter create(Context context) {
        return new AudioRouter(context);
    }

    /** Starts routing and tells the listener which device is in use. */
    public void setDeviceListener(AudioDeviceListener listener) {
        if (!started) {
            started = true;
            savedMode = audioManager.getMode();
            savedSpeaker = audioManager.isSpeakerphoneOn();
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        AudioDevice device = audioManager.isWiredHeadsetOn() ? AudioDevice.EARPIECE : AudioDevice.SPEAKER_PHONE;
        audioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
        if (listener != null) {
            listener.onAudioDeviceChanged(device, EnumSet.allOf(AudioDevice.class));
        }
    }

    public void stop() {
        if (started) {
            started = false;
            audioManager.setMode(savedMode);
            audioManager.setSpeakerphoneOn(savedSpeaker);
        }
    }
}
