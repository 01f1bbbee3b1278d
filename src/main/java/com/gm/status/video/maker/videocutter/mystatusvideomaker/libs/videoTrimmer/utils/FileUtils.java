package com.gm.status.video.maker.videocutter.mystatusvideomaker.libs.videoTrimmer.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtils {

    /**
     * The file path behind a uri: its path for a file (or scheme-less) uri, the data column for a
     * content uri, or null when the provider has no such row.
     */
    public static String getPath(Context context, Uri uri) {
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Try-with-resources closes the cursor on every path and skips it when it is null. A null
        // or empty cursor gives null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
