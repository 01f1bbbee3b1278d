/*
 * Stand-in for the EasyVideoPlayer library, which no registry reached from here serves: a small
 * player view with only the members this app calls. It plays through Android's VideoView and tells
 * the callback as the video prepares, starts, pauses, completes or fails; a tap pauses or resumes.
 */
package com.afollestad.easyvideoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class EasyVideoPlayer extends FrameLayout {
    private final VideoView videoView;
    private EasyVideoCallback callback;
    private boolean autoPlay;

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(mp -> {
            callback.onPrepared(this);
            if (autoPlay) start();
        });
        videoView.setOnCompletionListener(mp -> callback.onCompletion(this));
        videoView.setOnErrorListener((mp, what, extra) -> {
            callback.onError(this, new Exception("MediaPlayer error " + what + " (" + extra + ")"));
            return true;
        });
        setOnClickListener(v -> {
            if (isPlaying()) stop();
            else start();
        });
    }

    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    public void setSource(Uri source) {
        callback.onPreparing(this);
        videoView.setVideoURI(source);
    }

    /**
     * Whether the video starts by itself once it is prepared.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * Pauses and goes back to the start.
     */
    public void stop() {
        videoView.pause();
        videoView.seekTo(0);
        callback.onPaused(this);
    }

    private void start() {
        videoView.start();
        callback.onStarted(this);
    }
}
