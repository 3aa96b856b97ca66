/*
 * Plays one file at a time on a player this object owns. It is not a shared singleton.
 * changeFilePath resets and loads a file, starts it, and then asks for transient audio focus on
 * the music stream, with no focus listener. audioMangerReleaseFocus gives that focus back. pause
 * and the queries act on the same player until mediaPlayRelease frees it and sets the field to
 * null.
 */
package com.dortevik.chat.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/** A player of its own for one gallery page, holding the audio focus while it plays. */
public class MediaPlayerGlobal {
    private final AudioManager audioManager;
    private MediaPlayer mediaPlayer = new MediaPlayer();

    public MediaPlayerGlobal(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Loads the file and starts it. */
    public void changeFilePath(String path) throws IOException {
        // reset puts the player back in its idle state from any earlier state, which setDataSource
        // needs before a second file can be loaded.
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDataSource(path);
        // prepare blocks until the file is ready; if it or setDataSource throws, playback and the
        // focus request below never run.
        mediaPlayer.prepare();
        playAudio();
        changeSettingAudio();
    }

    public void playAudio() {
        mediaPlayer.start();
    }

    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** Takes the audio focus for music playback through the speaker. */
    public void changeSettingAudio() {
        if (audioManager != null) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    public void audioMangerReleaseFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(null);
        }
    }

    public boolean isMediaPlayerPlaying() {
        // After mediaPlayRelease the field is null, so this answers false and getCurrentPosition
        // answers 0.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void mediaPlayRelease() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
