/*
 * Plays a video on a SurfaceView and lets two seek bars mark a start and an end second.
 * setVideoURI resolves a file path for the cutting code and starts asynchronous preparation. Once
 * prepared, both bars take the clip's length in whole seconds and the end bar moves to the largest
 * allowed span. One shared bar listener keeps the two bars within maxDuration of each other, seeks
 * the player to the start and refreshes the info text. Save cuts on a worker thread and reports
 * through OnTrimVideoListener, so setMaxDuration and that listener belong before setVideoURI.
 */
package com.gm.status.video.maker.videocutter.mystatusvideomaker.libs.videoTrimmer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gm.status.video.maker.videocutter.mystatusvideomaker.R;
import com.gm.status.video.maker.videocutter.mystatusvideomaker.libs.videoTrimmer.interfaces.OnK4LVideoListener;
import com.gm.status.video.maker.videocutter.mystatusvideomaker.libs.videoTrimmer.interfaces.OnTrimVideoListener;
import com.gm.status.video.maker.videocutter.mystatusvideomaker.libs.videoTrimmer.utils.FileUtils;
import com.gm.status.video.maker.videocutter.mystatusvideomaker.libs.videoTrimmer.utils.TrimVideoUtils;

import java.io.File;
import java.io.IOException;

/**
 * Shows a video and lets the user pick its span with a start and an end bar (in seconds), never
 * longer than the max duration; Save cuts that span into a new .mp4 in the destination folder.
 */
public class K4LVideoTrimmer extends LinearLayout {
    private final SeekBar handlerStart, handlerEnd;
    private final TextView textInfo;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Set only by the prepared callback and cleared by destroy. Taps and bar changes check it
     * because MediaPlayer calls are not valid before preparation or after release.
     */
    private boolean prepared;
    /**
     * A file-system path rather than a uri, because both the size shown and the trimming open the
     * file directly.
     */
    private String srcPath;
    private String destinationPath;
    /**
     * Longest span in seconds. It stays 0 until setMaxDuration is called, and at 0 the end bar is
     * held on the start bar.
     */
    private int maxDuration;
    private OnTrimVideoListener onTrimVideoListener;
    private OnK4LVideoListener onK4LVideoListener;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_time_line, this);
        handlerStart = findViewById(R.id.handlerStart);
        handlerEnd = findViewById(R.id.handlerEnd);
        textInfo = findViewById(R.id.textInfo);

        SurfaceView surface = findViewById(R.id.video_loader);
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The surface is created asynchronously after layout, so the player gets its
                // display here rather than in the constructor.
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        surface.setOnClickListener(v -> {
            // A tap toggles between play and pause. Before preparation it does nothing.
            if (prepared && mediaPlayer.isPlaying()) mediaPlayer.pause();
            else if (prepared) mediaPlayer.start();
        });

        // Example with maxDuration 30 and the bars at 0 and 30: dragging the end to 45 sets the
        // start to min(45, max(0, 15)) = 15, and dragging the start back to 0 then sets the end to
        // max(0, min(45, 30)) = 30. The follower's setProgress re-enters this listener for the
        // other bar. That bar finds the span already valid, so the chain stops.
        SeekBar.OnSeekBarChangeListener onSpanChanged = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The other bar follows, so that the span stays between none and maxDuration.
                if (bar == handlerStart)
                    handlerEnd.setProgress(Math.max(progress, Math.min(handlerEnd.getProgress(), progress + maxDuration)));
                else
                    handlerStart.setProgress(Math.min(progress, Math.max(handlerStart.getProgress(), progress - maxDuration)));
                // Seeking takes milliseconds, so the whole-second start is multiplied by 1000, and
                // playback then previews from the chosen start.
                if (prepared) mediaPlayer.seekTo(handlerStart.getProgress() * 1000);
                showInformation();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        };
        handlerStart.setOnSeekBarChangeListener(onSpanChanged);
        handlerEnd.setOnSeekBarChangeListener(onSpanChanged);

        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            // Rounds up to a whole second so the end bar can reach a final partial second: 44001
            // ms gives (44001 + 999) / 1000 = 45, and 45000 ms also gives 45.
            int seconds = (mp.getDuration() + 999) / 1000;
            handlerStart.setMax(seconds);
            handlerEnd.setMax(seconds);
            // The maximum is set before the progress because SeekBar clamps progress to its max.
            // With the start left at 0, the first span is the opening maxDuration seconds, or the
            // whole video if it is shorter.
            handlerEnd.setProgress(Math.min(maxDuration, seconds));
            showInformation();
            // onK4LVideoListener may stay unset. onTrimVideoListener is called without a check by
            // Cancel, Save and errors, so it must be set before any of them.
            if (onK4LVideoListener != null) onK4LVideoListener.onVideoPrepared();
        });
        findViewById(R.id.btCancel).setOnClickListener(v -> onTrimVideoListener.cancelAction());
        findViewById(R.id.btSave).setOnClickListener(v -> trim());
    }

    public void setMaxDuration(int seconds) {
        maxDuration = seconds;
    }

    public void setDestinationPath(String path) {
        destinationPath = path;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        onTrimVideoListener = listener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener listener) {
        onK4LVideoListener = listener;
    }

    public void setVideoURI(Uri videoURI) {
        // Resolved before preparation because showInformation, reached from the prepared callback,
        // and trim both open this path as a File.
        srcPath = FileUtils.getPath(getContext(), videoURI);
        try {
            mediaPlayer.setDataSource(getContext(), videoURI);
            // Returns at once. The bars get their range only in the prepared callback, and until
            // then taps and bar moves skip the player.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // Only an IOException thrown by setDataSource arrives here, reported on the calling
            // thread.
            onTrimVideoListener.onError(e.getMessage());
        }
    }

    public void setVideoInformationVisibility(boolean visible) {
        textInfo.setVisibility(visible ? VISIBLE : GONE);
    }

    public void destroy() {
        // Cleared before release so that a later tap or bar change skips the player. Because the
        // player field is final, this view cannot play again afterwards.
        prepared = false;
        mediaPlayer.release();
    }

    private void showInformation() {
        int start = handlerStart.getProgress(), end = handlerEnd.getProgress();
        // Example: bars at 5 and 20 give "00:05 - 00:20 (15 s), " followed by the source file's
        // size, read from disk on every change.
        textInfo.setText(DateUtils.formatElapsedTime(start) + " - " + DateUtils.formatElapsedTime(end)
                + " (" + (end - start) + " s), " + Formatter.formatShortFileSize(getContext(), new File(srcPath).length()));
    }

    /**
     * Cuts the chosen span on a background thread and hands the new clip's uri, or the failure's
     * message, back on the main thread.
     */
    private void trim() {
        // Called on the main thread before the worker starts.
        onTrimVideoListener.onTrimStarted();
        // The span is captured on the main thread, so bar moves during a cut leave that cut
        // unchanged.
        final int start = handlerStart.getProgress(), end = handlerEnd.getProgress();
        // A millisecond timestamp in the name keeps repeated saves from overwriting each other.
        final File dst = new File(destinationPath, "Trimmed" + System.currentTimeMillis() + ".mp4");
        new Thread(() -> {
            try {
                // trim may move the start back to a key frame, so the clip can begin a little
                // before the chosen second.
                TrimVideoUtils.trim(srcPath, dst, start, end);
                post(() -> onTrimVideoListener.getResult(Uri.fromFile(dst)));
            } catch (Exception e) {
                // A partly written file is removed so that only complete clips remain in the
                // folder.
                dst.delete();
                // String.valueOf turns a null message into the text "null". post runs the callback
                // on the view's main thread.
                post(() -> onTrimVideoListener.onError(String.valueOf(e.getMessage())));
            }
        }).start();
    }
}
