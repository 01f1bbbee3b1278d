package com.gm.status.video.maker.videocutter.mystatusvideomaker.libs.videoTrimmer.interfaces;

/**
 * Told once the trimmer view's video is prepared and its span can be chosen.
 */
public interface OnK4LVideoListener {
    /**
     * Called on the main thread, after both bars have their range.
     */
    void onVideoPrepared();
}
