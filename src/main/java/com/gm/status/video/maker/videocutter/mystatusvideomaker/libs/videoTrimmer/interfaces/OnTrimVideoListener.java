package com.gm.status.video.maker.videocutter.mystatusvideomaker.libs.videoTrimmer.interfaces;

import android.net.Uri;

/**
 * What the trimmer view reports while it cuts; every call arrives on the main thread.
 */
public interface OnTrimVideoListener {
    void onTrimStarted();

    /**
     * A file uri of the new .mp4 in the destination folder.
     */
    void getResult(Uri uri);

    void cancelAction();

    void onError(String message);
}
