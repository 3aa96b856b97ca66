/*
 * Sets up and restores the device audio state around a call. start saves the current mode and
 * speaker setting, takes transient voice-call focus, switches to communication mode and listens
 * for wired-headset plug events. stop undoes all of this. updateAudioDeviceState runs on start, on
 * every plug event and on a default change. It chooses the wired headset when one is plugged in,
 * otherwise the default device, switches the speaker phone to match and reports the result to the
 * listener passed to start.
 */
package com.dortevik.call.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Routes call audio: a plugged wired headset wins, otherwise the default device the call screen
 * chose (earpiece or speaker phone). Holds the audio focus and communication mode while started.
 */
public class AppRTCAudioManager {

    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, NONE }

    /** Told of the selected device and the available ones after every change. */
    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context context;
    private final AudioManager audioManager;
    private AudioManagerEvents events;
    private boolean started;
    /**
     * Mode and speaker state from before start, restored by stop.
     */
    private int savedMode = AudioManager.MODE_NORMAL;
    private boolean savedSpeakerOn;
    private boolean hasWiredHeadset;
    private AudioDevice defaultAudioDevice = AudioDevice.EARPIECE;
    private AudioDevice selectedAudioDevice = AudioDevice.NONE;
    private final Set<AudioDevice> audioDevices = new HashSet<>();

    private final BroadcastReceiver wiredHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The plug broadcast's state extra is 1 when a headset is plugged in and 0 when it is
            // removed.
            hasWiredHeadset = intent.getIntExtra("state", 0) == 1;
            updateAudioDeviceState();
        }
    };

    private AppRTCAudioManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    public void start(AudioManagerEvents audioManagerEvents) {
        // A second start would overwrite the saved mode with the communication mode and register
        // the receiver twice.
        if (started) {
            return;
        }
        started = true;
        events = audioManagerEvents;
        savedMode = audioManager.getMode();
        savedSpeakerOn = audioManager.isSpeakerphoneOn();
        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);
        hasWiredHeadset = audioManager.isWiredHeadsetOn();
        // ACTION_HEADSET_PLUG is a sticky broadcast, so the receiver may also get the last plug
        // state right after registering.
        context.registerReceiver(wiredHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        updateAudioDeviceState();
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is ignored so the restore below still runs.
            context.unregisterReceiver(wiredHeadsetReceiver);
        } catch (IllegalArgumentException ignored) {
            // never registered
        }
        audioManager.setSpeakerphoneOn(savedSpeakerOn);
        audioManager.setMode(savedMode);
        audioManager.abandonAudioFocus(null);
        selectedAudioDevice = AudioDevice.NONE;
        events = null;
    }

    public void setDefaultAudioDevice(AudioDevice device) {
        // Only speaker phone or earpiece can be the default; any other value, such as
        // WIRED_HEADSET, becomes EARPIECE.
        defaultAudioDevice = device == AudioDevice.SPEAKER_PHONE ? AudioDevice.SPEAKER_PHONE : AudioDevice.EARPIECE;
        updateAudioDeviceState();
    }

    public AudioDevice getSelectedAudioDevice() {
        return selectedAudioDevice;
    }

    private void updateAudioDeviceState() {
        audioDevices.clear();
        // The speaker phone is always listed, along with either the headset or the earpiece, never
        // both.
        audioDevices.add(AudioDevice.SPEAKER_PHONE);
        if (hasWiredHeadset) {
            audioDevices.add(AudioDevice.WIRED_HEADSET);
        } else {
            audioDevices.add(AudioDevice.EARPIECE);
        }
        AudioDevice newDevice = hasWiredHeadset
                ? AudioDevice.WIRED_HEADSET : defaultAudioDevice;
        selectedAudioDevice = newDevice;
        audioManager.setSpeakerphoneOn(newDevice == AudioDevice.SPEAKER_PHONE);
        if (events != null) {
            // The listener gets a read-only copy, so the next update's clear does not change a set
            // it still holds.
            events.onAudioDeviceChanged(selectedAudioDevice, Collections.unmodifiableSet(new HashSet<>(audioDevices)));
        }
    }
}
