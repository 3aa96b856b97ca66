/*
 * Keeps one app-wide MediaPlayer behind a lazily built, synchronized singleton. playAudio starts
 * it and registers this object for proximity readings. pause stops playback, unregisters, and puts
 * the audio mode back to normal with the speakerphone on. While registered, each reading sends
 * sound to the earpiece when something is near and to the speaker otherwise. Static helpers turn
 * millisecond durations into time text and progress percentages.
 */
package com.dortevik.chat.audio;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.Locale;

/**
 * The one player that every audio row of the conversation shares. While it plays, the proximity
 * sensor moves the sound to the earpiece when the phone is held to the ear.
 */
public class MediaPlayerUtils implements SensorEventListener {
    private static MediaPlayerUtils instance;

    private final AudioManager audioManager;
    private final SensorManager sensorManager;
    private final Sensor proximitySensor;
    private MediaPlayer mediaPlayer;
    private boolean sensorRegistered;

    private MediaPlayerUtils(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // With no sensor service or no proximity sensor this is null, registration is skipped and
        // sound stays on the speaker.
        proximitySensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) : null;
        mediaPlayer = new MediaPlayer();
    }

    public static synchronized MediaPlayerUtils getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton holds on to no activity.
            instance = new MediaPlayerUtils(context.getApplicationContext());
        }
        return instance;
    }

    /** "mm:ss" (or "h:mm:ss") of a duration in milliseconds. */
    public static String getTimeString(long millis) {
        // Negative input clamps to 0, giving "00:00". For example, 3,725,000 ms is 3725 s, which
        // is 1 h, 2 min and 5 s and gives "1:02:05"; 65,000 ms gives "01:05".
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** The share of the total, 0-100, that the current position has reached. */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        // Multiplies in long before dividing, so 30,000 of 120,000 gives 25; a position past the
        // total is capped at 100. The check above for a zero or negative total keeps this from
        // dividing by zero.
        return (int) Math.min(100, (currentDuration * 100) / totalDuration);
    }

    /** Loads the file and starts it from the beginning. */
    public void changeFilePath(String path) throws IOException {
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDataSource(path);
        mediaPlayer.prepare();
        playAudio();
    }

    public void playAudio() {
        mediaPlayer.start();
        registerSensor();
    }

    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // Runs even when nothing was playing, so a pause restores normal mode and the speaker
        // whenever the audio service exists.
        unregisterSensor();
    }

    public void seekTo(int position) {
        mediaPlayer.seekTo(position);
    }

    public boolean isMediaPlayerPlaying() {
        return mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public int getFileDuration() {
        return mediaPlayer.getDuration();
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    private void registerSensor() {
        if (!sensorRegistered && proximitySensor != null) {
            // The flag keeps repeated play calls from registering twice. registerListener returns
            // false on failure, which leaves the flag false so the next play tries again.
            sensorRegistered = sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /** Gives up the audio focus (the application does so when it terminates). */
    public void audioMangerReleaseFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(null);
        }
    }

    public void unregisterSensor() {
        if (sensorRegistered) {
            sensorManager.unregisterListener(this);
            sensorRegistered = false;
        }
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (audioManager == null) {
            return;
        }
        // A reading below the sensor's maximum range counts as near: with a maximum of 5, a
        // reading of 0 is near and 5 is far.
        boolean near = event.values[0] < event.sensor.getMaximumRange();
        audioManager.setMode(near ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(!near);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
