package com.dortevik.chat.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

/** Records one voice clip at a time from the microphone into an AAC file in the app's files. */
public class AudioRecorderUtils {
    private static final String TAG = "AudioRecorderUtils";
    private static AudioRecorderUtils instance;

    private final File outputDir;
    private MediaRecorder recorder;
    private String recordedFilePath;

    private AudioRecorderUtils(Context context) {
        File dir = context.getExternalFilesDir("VoiceNotes");
        outputDir = dir != null ? dir : new File(context.getFilesDir(), "VoiceNotes");
    }

    public static synchronized AudioRecorderUtils getInstance(Context context) {
        if (instance == null) {
            instance = new AudioRecorderUtils(context.getApplicationContext());
        }
        return instance;
    }

    /** Starts a new clip; a clip still running is stopped first. */
    public void startRecording() {
        stopRecording();
        outputDir.mkdirs();
        File file = new File(outputDir, "voice_" + System.currentTimeMillis() + ".m4a");
        recordedFilePath = file.getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordedFilePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e(TAG, "recording failed", e);
            recorder.release();
            recorder = null;
        }
    }

    /** Stops and saves the running clip, if any. */
    public void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop() right after start() has no data; the file is then unusable
                Log.e(TAG, "stop failed", e);
                new File(recordedFilePath).delete();
            }
            recorder.release();
            recorder = null;
        }
    }

    public String getRecordedFilePath() {
        return recordedFilePath;
    }
}
