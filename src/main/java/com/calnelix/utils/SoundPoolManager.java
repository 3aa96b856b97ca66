/*
 * Plays the incoming ringtone and the outgoing ringing tone through a one-stream SoundPool owned
 * by a lazily created singleton. The constructor registers a load listener and then starts loading
 * both sounds. Loading is asynchronous, so a play call made before its sound is ready gets stream
 * id 0 and sets a pending flag. The listener then plays that sound once loading succeeds. The stop
 * calls clear the flag, so a late load doesn't start a stopped tone. Release drops the singleton
 * and frees the pool after a delay.
 */
package com.calnelix.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;

import com.calnelix.R;

public class SoundPoolManager {

    private AudioManager audioManager;
    private float actualVolume;
    private float maxOutGoingVolume;
    private float maxVolume;
    private float volume;
    private SoundPool soundPool;
    private int InComingRingingSoundId;
    private int outGoingRingingSoundId;
    private int disconnectSoundId;
    private static SoundPoolManager instance;
    private boolean playing = false;
    private boolean loaded = false;
    private int InComingRingingStreamId;
    private int outGoingRingingStreamId;
    private boolean inComingRingingPending = false;
    private boolean outGoingRingingPending = false;

    /**
     * The context is used only here. The first getInstance caller's context therefore supplies the
     * audio service and the sound resources for the life of the instance.
     */
    private SoundPoolManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxOutGoingVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        // The listener is registered before the load calls so no completion can be missed. A
        // status of 0 means the sample loaded.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

                loaded = true;
                if (sampleId == InComingRingingSoundId && inComingRingingPending) {
                    inComingRingingPending = false;
                    if (status == 0) {
                        checkVolume();
                        InComingRingingStreamId = soundPool.play(InComingRingingSoundId, volume, volume, 1, -1, 1f);
                    }
                }
                if (sampleId == outGoingRingingSoundId && outGoingRingingPending) {
                    outGoingRingingPending = false;
                    if (status == 0) {
                        checkOutGoingVolume();
                        outGoingRingingStreamId = soundPool.play(outGoingRingingSoundId, volume, volume, 1, -1, 1f);
                    }
                }
            }
        });
        InComingRingingSoundId = soundPool.load(context, R.raw.ringtone, 1);
        outGoingRingingSoundId = soundPool.load(context, R.raw.ringing, 1);
    }

    public static SoundPoolManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPoolManager(context);
        }
        return instance;
    }

    /**
     * Volume is a 0 to 1 ratio of the stream's current level to its maximum. For example, music at
     * level 5 of 15 plays at 0.33.
     */
    private void checkVolume() {
        actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volume = actualVolume / maxVolume;
    }

    private void checkOutGoingVolume() {
        actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        volume = actualVolume / maxOutGoingVolume;
    }

    public void playInComingRinging() {
        checkVolume();
        // A loop count of -1 repeats the sound until it is stopped.
        InComingRingingStreamId = soundPool.play(InComingRingingSoundId, volume, volume, 1, -1, 1f);
        inComingRingingPending = InComingRingingStreamId == 0;
        playing = true;
    }

    public void stopInComingRinging() {
        inComingRingingPending = false;
        soundPool.stop(InComingRingingStreamId);
        playing = false;
    }

    public void playOutGoingRinging() {
        checkOutGoingVolume();
        outGoingRingingStreamId = soundPool.play(outGoingRingingSoundId, volume, volume, 1, -1, 1f);
        outGoingRingingPending = outGoingRingingStreamId == 0;
        playing = true;
    }

    public void stopOutGoingingRinging() {
        outGoingRingingPending = false;
        soundPool.stop(outGoingRingingStreamId);
        playing = false;
    }

    public void playDisconnect() {
        checkVolume();
        soundPool.play(disconnectSoundId, volume, volume, 1, 0, 1f);
        playing = false;
    }

    public void release() {
        // Clears the singleton now and frees the pool after a short delay.
        if (instance == this) {
            instance = null;
        }
        // new Handler() binds to the calling thread's Looper, so release must be called from a
        // thread that has one, such as the main thread. The pool is freed 4000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (soundPool != null) {
                    soundPool.unload(InComingRingingSoundId);
                    soundPool.unload(outGoingRingingSoundId);
                    soundPool.unload(disconnectSoundId);
                    soundPool.release();
                    soundPool = null;
                    audioManager.abandonAudioFocus(null);
                }
            }
        }, 4000);

    }
}
