/*
 * Takes a video path and a span in seconds from the intent and shows a non-cancellable progress
 * dialog while an AsyncTask does the cut. The background step reads the length, writes each part
 * through TrimVideoUtils and records the running part count in the "prefs" file. The main-thread
 * step closes the progress dialog and either opens PreviewActivity with every part path or shows a
 * toast, finishing this screen in both cases.
 */
package com.gm.status.video.maker.videocutter.mystatusvideomaker.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.gm.status.video.maker.videocutter.mystatusvideomaker.R;
import com.gm.status.video.maker.videocutter.mystatusvideomaker.libs.videoTrimmer.utils.TrimVideoUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Cuts the whole video into consecutive parts of "span" seconds (the last one shorter), written as
 * bulk/1.mp4 .. bulk/N.mp4 under the app's folder, then steps through them in the preview.
 */
public class BulkActivity extends AppCompatActivity {
    private ProgressDialog mProgressDialog;
    private String path;
    private int span;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("EXTRA_VIDEO_PATH");
        // 30 seconds when the caller sends no span. The span must be positive for the cutting loop
        // to advance.
        span = getIntent().getIntExtra("span", 30);
        mProgressDialog = new ProgressDialog(this);
        // Not cancellable, so the user waits for the task, which dismisses the dialog itself.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.trimming_progress));
        mProgressDialog.show();
        new CutParts().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a still-showing dialog here avoids leaking its window when the activity ends
        // before the task does.
        if (mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    class CutParts extends AsyncTask<Void, Void, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(Void... voids) {
            ArrayList<String> parts = new ArrayList<>();
            try {
                double length = TrimVideoUtils.getDuration(path);
                String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName() + "/bulk/";
                // Example: a 45 s video with a span of 14 starts parts at 0, 14, 28 and 42,
                // cutting 0-14, 14-28, 28-42 and 42-45. That gives four files, the last one 3 s
                // long.
                for (int start = 0; start < length; start += span) {
                    // Names count from 1 and every run reuses them, so a new run replaces files of
                    // the same number.
                    File part = new File(dir + (parts.size() + 1) + ".mp4");
                    TrimVideoUtils.trim(path, part, start, Math.min(start + span, length));
                    parts.add(part.getAbsolutePath());
                    // TrimActivity deletes 1.mp4 .. parts.mp4, so the count follows every part written.
                    getSharedPreferences("prefs", MODE_PRIVATE).edit().putInt("parts", parts.size()).apply();
                }
                return parts;
            } catch (Exception e) {
                // Any failure, including a missing path, yields null. Parts written before the
                // failure stay on disk and stay counted in prefs.
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<String> parts) {
            mProgressDialog.dismiss();
            // The list is empty when the length is 0, because the loop never runs.
            if (parts == null || parts.isEmpty()) {
                Toast.makeText(BulkActivity.this, "Video grabbing failed", Toast.LENGTH_SHORT).show();
            } else {
                startActivity(new Intent(getApplicationContext(), PreviewActivity.class)
                        .putStringArrayListExtra("paths", parts)
                        .putExtra("position", 0)
                        .putExtra("paths_status", true)
                        .putExtra("path", parts.get(0)));
            }
            // Finishing in both branches keeps this progress screen off the back stack.
            finish();
        }
    }
}
