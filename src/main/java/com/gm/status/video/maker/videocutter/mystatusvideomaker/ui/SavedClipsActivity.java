/*
 * Lists every .mp4 file found under the app-named folder on external storage as a grid of
 * thumbnails with file names. searchVid fills path_vid once in onCreate, and an anonymous adapter
 * binds that list to grid_item cells. A tap opens PreviewActivity with the whole list and the
 * tapped index. A long press records the index in longPosition and shows an action panel whose
 * play, share and delete buttons act on that one file.
 */
package com.gm.status.video.maker.videocutter.mystatusvideomaker.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gm.status.video.maker.videocutter.mystatusvideomaker.R;

import java.io.File;
import java.util.ArrayList;

public class SavedClipsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Absolute paths of the found clips, in the order returned by directory listing; the grid
     * positions map directly onto these indices.
     */
    private ArrayList<String> path_vid;
    private TextView delete, share, play;
    /**
     * Index of the last long-pressed clip; the play, share and delete handlers all read it.
     */
    private int longPosition;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_clips);
        path_vid = new ArrayList<>();
        context = this;
        // The scan root is a folder named after the app's name string at the top of external
        // storage; if it is missing, listFiles yields null and the list stays empty.
        File f = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));
        searchVid(f);

        recyclerView = findViewById(R.id.savedRecycler);
        recyclerView.setHasFixedSize(true);
        // The column count comes from an integer resource.
        recyclerView.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.grid_columns)));

        recyclerView.setAdapter(new RecyclerView.Adapter<ViewHolders>() {
            @NonNull
            @Override
            public ViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
                return new ViewHolders(v);
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolders holder, int position) {
                holder.fileName.setText(new File(path_vid.get(position)).getName());
                // Glide loads the video file as a bitmap, which serves as the thumbnail.
                Glide.with(context).asBitmap().load(Uri.fromFile(new File(path_vid.get(position))))
                        .into(holder.videoView);
            }

            @Override
            public int getItemCount() {
                // The "no clips" note is hidden as soon as the adapter reports a non-empty list.
                if (path_vid.size() > 0) {
                    findViewById(R.id.textNote).setVisibility(View.GONE);
                }
                return path_vid.size();
            }

        });

        // Tapping the action panel itself dismisses it.
        findViewById(R.id.includer_trim).setOnClickListener(v -> {
            v.setVisibility(View.GONE);
        });

        play = findViewById(R.id.play);
        share = findViewById(R.id.share);
        delete = findViewById(R.id.delete);
        // Opens the preview with only "path", so the preview hides next and previous and its back
        // key takes the default route; this grid is closed.
        play.setOnClickListener(v -> {
            startActivity(new Intent(getApplicationContext(), PreviewActivity.class)
                    .putExtra("path", path_vid.get(longPosition)));
            finish();
        });
        delete.setOnClickListener(v -> {
            // The list entry is removed only after the file deletion succeeds, so the grid and the
            // disk stay in step.
            if (new File(path_vid.get(longPosition)).delete()) {
                Log.e("deleted", "");
                Toast.makeText(SavedClipsActivity.this, "deleted", Toast.LENGTH_SHORT).show();
                // Removing by index shifts later entries down, so positions bound earlier are
                // stale until notifyDataSetChanged rebinds the grid.
                path_vid.remove(longPosition);
                recyclerView.getAdapter().notifyDataSetChanged();
                findViewById(R.id.includer_trim).setVisibility(View.GONE);
            } else {
                Toast.makeText(SavedClipsActivity.this, "failed to delete", Toast.LENGTH_SHORT).show();
            }
        });
        // Chooses a file Uri or a FileProvider Uri based on the Android version, in the same way
        // as the preview screen does.
        share.setOnClickListener(v -> {
            Intent share_intent = new Intent(Intent.ACTION_SEND);
            share_intent.setType("video/*");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path_vid.get(longPosition))));
            } else {
                share_intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), "status.video.editor.provider", new File(path_vid.get(longPosition))));
            }
            startActivity(Intent.createChooser(share_intent, "Share using"));
        });
    }

    /**
     * Holds one grid cell's name label and thumbnail and takes both tap and long-press events for
     * that cell.
     */
    class ViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        final TextView fileName;
        final ImageView videoView;

        ViewHolders(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            fileName = itemView.findViewById(R.id.fileName);
            videoView = itemView.findViewById(R.id.videoView);
        }

        @Override
        public void onClick(View v) {
            // Sends the full path list, the tapped index and the list flag, so the preview can
            // step through clips and its back key returns to a refreshed grid.
            startActivity(new Intent(getApplicationContext(), PreviewActivity.class)
                    .putStringArrayListExtra("paths", path_vid)
                    .putExtra("position", getLayoutPosition())
                    .putExtra("paths_status", true)
                    .putExtra("path", path_vid.get(getLayoutPosition())));
        }

        // Shows the play/share/delete actions for the pressed clip
        @Override
        public boolean onLongClick(View v) {
            findViewById(R.id.includer_trim).setVisibility(View.VISIBLE);
            // Returning true consumes the long press, so no plain click follows it.
            longPosition = getLayoutPosition();
            return true;
        }
    }

    // Recursively collects all .mp4 files below the given directory
    private void searchVid(File directory) {
        // The recursion descends into every subdirectory; any directory whose listing returns null
        // is skipped.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory())
                    searchVid(f);
                else if (f.getName().endsWith(".mp4")) {
                    path_vid.add(f.getAbsolutePath());
                }
            }
        }
    }
}
