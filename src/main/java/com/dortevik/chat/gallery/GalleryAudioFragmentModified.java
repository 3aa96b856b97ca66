/*
 * Plays one audio message from its local file inside a gallery page, with a play/pause button, a
 * read-only progress seekbar, and elapsed and total time labels. The bean is passed through the
 * arguments by getInstance. onCreate reads the file path and duration and creates a
 * MediaPlayerGlobal. The first tap loads the file with changeFilePath; later taps toggle between
 * playAudio and pause. While playing, a Handler reposts a Runnable every 100 ms to refresh the
 * label and the seekbar. The posts stop on pause, completion, when the page becomes hidden, or on
 * destroy.
 */
package com.dortevik.chat.gallery;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dortevik.R;
import com.dortevik.chat.audio.MediaPlayerGlobal;
import com.dortevik.chat.audio.MediaPlayerUtils;
import com.dortevik.chat.bean.conversation.ConversationDetailBean;

public class GalleryAudioFragmentModified extends Fragment implements View.OnClickListener, MediaPlayer.OnCompletionListener {
    private static final String TAG = "AudioPlayer";
    private Context mContext;
    private ImageView mPlayImg;
    private TextView mDurationTxt, currentDurationLabel;
    private SeekBar mSeekbar;
    private ConversationDetailBean mConversationDetail;
    private String audioFile;
    /**
     * Read from the bean and used twice: as the total-time label and as the denominator for
     * progress.
     */
    private long totalDuration;
    private MediaPlayerGlobal mGlobalMediaPlayerUtil;
    /**
     * False until the file has been loaded once. It decides whether a tap loads the file or
     * resumes playback.
     */
    private boolean isPlayingEnable;
    private boolean resumeOnStart;

    public static Fragment getInstance(ConversationDetailBean conversationDetail) {
        GalleryAudioFragmentModified fragment = new GalleryAudioFragmentModified();
        Bundle bundle = new Bundle();
        // Stored under the "ImageDetail" key, which onCreate reads back.
        bundle.putSerializable("ImageDetail", conversationDetail);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("ImageDetail")) {
                mConversationDetail = (ConversationDetailBean) bundle.get("ImageDetail");
                audioFile = mConversationDetail.getLocalFilePath();
                totalDuration = mConversationDetail.getDuration();
            }
        }
        mContext = getContext();
        // Each fragment owns its own MediaPlayerGlobal, which onDestroy releases.
        mGlobalMediaPlayerUtil = new MediaPlayerGlobal(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.conversation_gallery_audio_controller, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a local path no views are wired, so the play button has no click listener.
        if (audioFile == null) {
            return;
        }
        mPlayImg = view.findViewById(R.id.mAudioPlayer);
        mPlayImg.setOnClickListener(this);
        currentDurationLabel = view.findViewById(R.id.playDuration);
        mSeekbar = view.findViewById(R.id.VoiceNoteSeekBar);
        mDurationTxt = view.findViewById(R.id.duration);
        mDurationTxt.setText(MediaPlayerUtils.getTimeString(totalDuration));
        // Returning true consumes every touch. The user cannot drag the seekbar; it only shows
        // progress.
        mSeekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    /**
     * Created with no explicit Looper, so it posts to the thread that created the fragment, and
     * the Runnable updates views on that thread.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onStart() {
        super.onStart();
        if (resumeOnStart) {
            resumeOnStart = false;
            playAudio();
        }
    }

    @Override
    public void onStop() {
        // Pauses playback (and its refresh chain) while the screen is hidden; onStart resumes it.
        if (mGlobalMediaPlayerUtil != null && mGlobalMediaPlayerUtil.isMediaPlayerPlaying()) {
            resumeOnStart = true;
            playAudio();
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mAudioPlayer:
                playAudio();
                break;
        }
    }

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        // The first refresh comes 100 ms later. After that the Runnable reposts itself, so a
        // single call starts a repeating chain.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Periodically refreshes the playback position and seekbar
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long currentDuration = mGlobalMediaPlayerUtil.getCurrentPosition();
            // Displaying time completed playing
            currentDurationLabel.setText(MediaPlayerUtils.getTimeString(currentDuration));

            // Updating progress bar
            int progress = MediaPlayerUtils.getProgressPercentage(currentDuration,
                    totalDuration);

            Log.d("Progress", "" + progress);
            mSeekbar.setProgress(progress);

            // Run again after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }
    };

    private void playAudio() {
        try {
            if (mGlobalMediaPlayerUtil.isMediaPlayerPlaying()) {
                // The Runnable is removed twice here, which stops the refresh chain before
                // pausing.
                removeHandler();
                mGlobalMediaPlayerUtil.pause();
                mHandler.removeCallbacks(mUpdateTimeTask);
                mPlayImg.setImageResource(R.drawable.ic_action_play);
                mGlobalMediaPlayerUtil.audioMangerReleaseFocus();
            } else {
                if (!isPlayingEnable) {
                    try {
                        // First play loads the file; playAudio in the else branch is not called on
                        // this tap. isPlayingEnable becomes true only if loading succeeded, so a
                        // failed load is retried on the next tap.
                        mGlobalMediaPlayerUtil.changeFilePath(audioFile);
                        // The completion listener is attached to the player returned after
                        // loading, so onCompletion below fires when this file ends.
                        mGlobalMediaPlayerUtil.getMediaPlayer().setOnCompletionListener(this);
                        isPlayingEnable = true;

                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    mGlobalMediaPlayerUtil.playAudio();
                    mGlobalMediaPlayerUtil.changeSettingAudio();
                }
                // Starts a new refresh chain. The pause path and onCompletion cancel the old one,
                // so normally only one chain runs.
                updateProgressBar();
                mPlayImg.setImageResource(R.drawable.ic_action_pause);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Ends the refresh chain and resets the icon. isPlayingEnable stays true, so the next tap
        // resumes through playAudio instead of reloading.
        removeHandler();
        mPlayImg.setImageResource(R.drawable.ic_action_play);
    }

    @Override
    public void onDestroy() {
        // Stops the refresh chain first, then gives up audio focus and releases the player.
        removeHandler();
        if (mGlobalMediaPlayerUtil != null) {
            mGlobalMediaPlayerUtil.audioMangerReleaseFocus();
            mGlobalMediaPlayerUtil.mediaPlayRelease();
        }
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            try {
                if (mGlobalMediaPlayerUtil != null) {
                    if (mGlobalMediaPlayerUtil.getMediaPlayer() != null) {
                        mGlobalMediaPlayerUtil.pause();
                        mGlobalMediaPlayerUtil.audioMangerReleaseFocus();
                    }
                }
                removeHandler();
                mHandler.removeCallbacks(mUpdateTimeTask);
                mPlayImg.setImageResource(R.drawable.ic_action_play);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the removal in a try/catch so it can be called from any lifecycle point without
     * throwing.
     */
    private void removeHandler() {
        try {
            mHandler.removeCallbacks(mUpdateTimeTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
