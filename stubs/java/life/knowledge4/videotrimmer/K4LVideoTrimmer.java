// Stand-in for the k4l video trimmer (no served version). Nothing served here can cut video
// (that needs the device's media codecs), so this trimmer does not trim: it plays the video, and
// its save button hands the source URI on unchanged; cancel cancels.
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class K4LVideoTrimmer extends FrameLayout {
    private final VideoView videoView;
    private Uri source;
    private int maxDuration;
    private String type;
    private OnTrimVideoListener trimListener;
    private OnK4LVideoListener videoListener;

    public K4LVideoTrimmer(Context context) {
        this(context, null);
    }

    /**
     * Builds only a full-size video view with a cancel and save bar along the bottom; unlike the
     * k4l trimmer, there is no frame timeline or range handles for choosing where the cut starts
     * and ends.
     */
    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(mp -> {
            if (videoListener != null) videoListener.onVideoPrepared();
            videoView.start();
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            if (trimListener != null) trimListener.onError("Cannot play the video (" + what + ")");
            return true;
        });
        LinearLayout bar = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            videoView.stopPlayback();
            if (trimListener != null) trimListener.cancelAction();
        });
        Button save = new Button(context);
        save.setText(android.R.string.ok);
        save.setOnClickListener(v -> {
            videoView.stopPlayback();
            if (trimListener == null) return;
            trimListener.onTrimStarted();
            if (source == null) trimListener.onError("No video");
            else trimListener.getResult(source);
        });
        bar.addView(cancel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(save, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** The longest cut allowed, in seconds; kept, as the stand-in does not cut. */
    public void setMaxDuration(int seconds) {
        maxDuration = seconds;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        trimListener = listener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener listener) {
        videoListener = listener;
    }

    public void setVideoURI(Uri uri) {
        source = uri;
        videoView.setVideoURI(uri);
    }

    public void destroy() {
        videoView.stopPlayback();
    }
}
