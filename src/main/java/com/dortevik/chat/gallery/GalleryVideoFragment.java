/*
 * Plays one conversation video inside the gallery pager with ExoPlayer. onCreate reads the bean
 * from the arguments and picks either the local file or the secure URL. onViewCreated turns that
 * choice into a Uri, builds and prepares the player, and attaches it paused to the PlayerView.
 * onStart and onStop forward to the view, and onDestroy releases the player, so each fragment owns
 * one player from view creation until destruction.
 */
package com.dortevik.chat.gallery;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.dortevik.R;
import com.dortevik.application.VipFirebaseAnalytics;
import com.dortevik.chat.bean.conversation.ConversationDetailBean;
import com.dortevik.chat.utils.FileUtils;
import com.dortevik.utils.ScreenNamesAndEvent;

import java.io.File;

public class GalleryVideoFragment extends Fragment implements PlayerControlView.VisibilityListener, PlaybackPreparer {

    private static GalleryVideoFragment mInstance;
    private ConversationDetailBean mConversationDetail;
    private PlayerView playerView;
    private SimpleExoPlayer player;
    private Context context;
    private Uri uri;
    private String url;
    private Context mContext;
    /**
     * Set in onCreate and read in onViewCreated to decide between a FileProvider URI and the
     * parsed url.
     */
    boolean isFileExists;
    private boolean resumeOnStart;


    /**
     * Uses the same "ImageDetail" argument key as GalleryFragment.
     */
    public static Fragment getInstance(ConversationDetailBean object) {
        GalleryVideoFragment fragment = new GalleryVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ImageDetail", object);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        mContext = getContext();
        Bundle extras = getArguments();
        if (extras != null && extras.containsKey("ImageDetail")) {
            mConversationDetail = (ConversationDetailBean) extras.get("ImageDetail");
        }
        // The bean is required here: arguments without "ImageDetail" leave it null, and this call
        // then throws NullPointerException.
        url = mConversationDetail.getLocalFilePath();
        isFileExists = FileUtils.isFileExistInLocalStorage(url);
        if (isFileExists) {
            url = "file://" + url;
        } else {
            url = mConversationDetail.getSecureUrl();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.player_activity, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isFileExists) {
            // On Android N (API 24) and above, a content URI is issued under the authority
            // "<package>.provider". Below that, the raw path is parsed with no scheme added.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(mContext
                        , mContext.getApplicationContext().getPackageName() + ".provider"
                        , new File(mConversationDetail.getLocalFilePath()));
            } else {
                uri = Uri.parse(mConversationDetail.getLocalFilePath());
            }
        } else {
            // If there is no local file and no secure URL, uri stays null and is passed to
            // initializePlayer unchanged.
            if (url != null) {
                uri = Uri.parse(url);
            }
        }

        playerView = view.findViewById(R.id.player_view);
        // This must run before the next lines, which read the player field that it assigns.
        initializePlayer(uri);
        playerView.setControllerAutoShow(true);
        playerView.setControllerVisibilityListener(this);
        playerView.requestFocus();
        // The player is prepared but left paused; playback starts from the on-screen controls.
        player.setPlayWhenReady(false);
        playerView.setPlayer(player);
        // Registers this fragment as the view's PlaybackPreparer, but preparePlayback does nothing
        // because the player was already prepared at creation.
        playerView.setPlaybackPreparer(this);
        VipFirebaseAnalytics.getInstance().setScreenName(getActivity(), ScreenNamesAndEvent.get.INSTANCE.getGALLERY_FULL_VIDEOVIEW_SCREEN(), "");
    }


    @Override
    public void onVisibilityChange(int visibility) {

    }

    @Override
    public void preparePlayback() {

    }

    /**
     * Does nothing when a player already exists. Otherwise it builds a DefaultDataSourceFactory
     * tagged with the "DorteVik" user agent, which reads file, content and http(s) URIs. The
     * ExtractorMediaSource built on it plays single progressive media files.
     */
    private void initializePlayer(Uri uri) {
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(context);
            DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(context,
                    Util.getUserAgent(context, "DorteVik"));
            ExtractorMediaSource.Factory extDataSourceFactory = new ExtractorMediaSource.Factory(defaultDataSourceFactory);
            ExtractorMediaSource mediaSource = extDataSourceFactory.createMediaSource(uri);
            player.addListener(new PlayerEventListener());
            player.prepare(mediaSource);
            player.addListener(new PlayerEventListener());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passes the start of the fragment on to the PlayerView.
        playerView.onResume();
        if (player != null && resumeOnStart) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passes the stop of the fragment on to the PlayerView.
        playerView.onPause();
        if (player != null) {
            resumeOnStart = player.getPlayWhenReady();
            player.setPlayWhenReady(false);
        }
    }


    /**
     * Setting the field to null makes a repeated call do nothing. Any exception from release is
     * printed.
     */
    private void releasePlayer() {
        try {
            if (player != null) {
                player.release();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }


    /**
     * Only prints player events to standard output; it changes no fragment or player state.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
            System.out.println("ExoPlayer  TimeLineChanged ");
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            System.out.println("ExoPlayer   ReferenceEquality");
        }
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_ENDED)
                System.out.println("ExoPlayer end");
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            if (player != null) {
                // A non-null playback error at a discontinuity is logged as a disconnect.
                boolean isBehindWindow = player.getPlaybackError() != null;
                if (isBehindWindow) {
                    System.out.println("ExoPlayer  disconnect");
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            System.out.println("ExoPlayer  error " + error.getMessage());
        }

        @Override
        public void onSeekProcessed() {
            System.out.println("ExoPlayer  seek processed ");
        }
    }
}
