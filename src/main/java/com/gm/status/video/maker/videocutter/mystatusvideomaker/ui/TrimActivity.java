/*
 * Lists every .mp4 file found under external storage in a grid or list, lets the user narrow the
 * list to one folder, and hands a chosen file to the trimming screen. onCreate deletes numbered
 * leftover outputs from the bulk folder, prepares the app folders, builds the action bottom sheet
 * and starts a GetVids scan. GetVids walks storage off the UI thread, then fills paths on the UI
 * thread and, after a whole-storage scan, fills the spinner from vidFolder. Tapping a tile records
 * vidPosition and opens the sheet, whose row index becomes the "type" extra for
 * NewTrimmerActivity; a long press records longPosition for the play, share and delete overlay.
 * The "list" preference picks the column count and item layout, and toggling it restarts the
 * activity.
 */
package com.gm.status.video.maker.videocutter.mystatusvideomaker.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gm.status.video.maker.videocutter.mystatusvideomaker.R;
import com.gm.status.video.maker.videocutter.mystatusvideomaker.libs.videoTrimmer.utils.FileUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TrimActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    private RecyclerView rView;
    private Spinner spinner;
    private BottomSheetDialog dialog;
    private TextView play, share, delete;

    /**
     * vidPosition is the position of the last tapped tile and is read by the bottom-sheet rows;
     * longPosition is the last long-pressed tile and is read by play, share and delete; both index
     * into paths as it was when tapped.
     */
    private int vidPosition, longPosition;

    /**
     * Backing list of the grid adapter; it is cleared in GetVids.onPreExecute and refilled only in
     * onPostExecute.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    /**
     * Row labels of the bottom sheet; a row's index (0 to 4) is passed unchanged as the "type"
     * extra, so the order of this array matters.
     */
    private final String[] actions = {"Whatsapp", "Facebook", "Instagram", "SnapChat", "Save to gallery"};
    /**
     * Index into vidFolder from the spinner; selected_stat stays false until the spinner first
     * reports a selection, and while it is false every scan covers all of storage and rebuilds
     * vidFolder.
     */
    private int selected=0;
    private boolean selected_stat=false;
    private static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";
    /**
     * Accumulator that searchVid appends to; getAllMedia clears it before each walk.
     */
    private List<String> path_vid;
    /**
     * The same list instance is returned by every getAllMedia call.
     */
    private final ArrayList<String> list = new ArrayList<>();
    /**
     * Distinct parent folders of .mp4 files in first-seen order; it also backs the spinner
     * adapter, so spinner position i maps to vidFolder.get(i).
     */
    private final ArrayList<String> vidFolder = new ArrayList<>();
    /**
     * Requested together; only READ_EXTERNAL_STORAGE is checked afterwards.
     */
    private final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE
    };

    @Override
    protected void onResume() {
        super.onResume();
        // "parts" is used as a count of numbered outputs in the bulk folder, e.g. parts=3 deletes
        // 1.mp4, 2.mp4 and 3.mp4; with the default 0 the loop does nothing, and a missing file
        // just makes delete return false.
        int parts = getSharedPreferences("prefs", MODE_PRIVATE).getInt("parts", 0);
        for (int i=1; i<=parts;i++){
            File file=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+getPackageName()+"/bulk/"+i+".mp4");
            if(file.delete()){
                Log.d("onCreate: ", "Main method old edits deleted: "+i);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Same cleanup as onResume, done before the layout is set.
        String bulkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName() + "/bulk";
        int parts = getSharedPreferences("prefs", MODE_PRIVATE).getInt("parts", 0);
        for (int i = 1; i <= parts; i++) {

            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName() + "/bulk/" + i + ".mp4");

            if (file.delete()) {
                Log.d("onCreate: ", "Main method old edits deleted: " + i);
            }


        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim);

        spinner = findViewById(R.id.spinner);
        // Any selection, including one the spinner reports when its adapter is first set, switches
        // later scans to the chosen folder only.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selected_stat=true;
                selected=i;
                // execute() runs onPreExecute at once on this thread, so paths is already empty
                // and the refresh below blanks the grid until the new scan sets a fresh adapter.
                new GetVids().execute();
                rView.getAdapter().notifyDataSetChanged();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // BottomSheet related stuff
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        // One row per actions entry; clicks are handled in ViewHolders.onClick.
        RecyclerView mRView = view.findViewById(R.id.recycler);
        mRView.setHasFixedSize(true);
        mRView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        RecyclerView.Adapter<ViewHolders> mRAdapter = new RecyclerView.Adapter<ViewHolders>() {

            @NonNull
            @Override
            public ViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_actions, parent, false);
                return new ViewHolders(view);
            }


            @Override
            public void onBindViewHolder(@NonNull ViewHolders holder, int position) {
                holder.text.setText(actions[position]);
            }


            @Override
            public int getItemCount() {
                return actions.length;
            }
        };
        mRView.setAdapter(mRAdapter);

        dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);

        view.setBackgroundColor(getResources().getColor(R.color.transparent_bg));
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        //To Main Directory in SD Card
        if (getPermissions()) {
            String appPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName();
            File appDir = new File(appPath);
            if (!appDir.exists()) {
                if (appDir.mkdirs()) {
                    Log.d("Double tap", "onDoubleTap: Directory created");
                }
            } else {
                Log.d("Double tap", "onDoubleTap: Directory found " + appPath);
            }
            // An existing bulk folder is deleted and recreated; File.delete removes only an empty
            // directory, so when files remain delete returns false and the && skips mkdirs.
            File bulkDir = new File(bulkPath);
            if (bulkDir.exists()) {
                //folder exist
                if (bulkDir.delete() && bulkDir.mkdirs()) {
                    Log.d("Double tap", "onDoubleTap: Directory1 created");
                }
            } else {
                if (bulkDir.mkdirs()) {
                    Log.d("Double tap", "onDoubleTap: Directory1 created");
                }
            }
        }
        // Created before the first GetVids runs, since searchVid appends to it on the background
        // thread.
        path_vid= new ArrayList<>();
        progressBar = findViewById(R.id.progressBar);
        int int_columns;
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        // Column count comes from resources chosen by the "list" preference; it is fixed when the
        // layout manager is built.
        if (!getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("list", false)) {
            int_columns = getResources().getInteger(R.integer.grid_columns);
        } else {
            int_columns = getResources().getInteger(R.integer.list_columns);
        }

        // The play, share and delete overlay is shown by a long press and hidden by tapping it.
        findViewById(R.id.includer_trim).setOnClickListener(view1 -> view1.setVisibility(View.GONE));
        play = findViewById(R.id.play);
        share = findViewById(R.id.share);
        delete = findViewById(R.id.delete);

        play.setOnClickListener(v -> {
            startActivity(new Intent(getApplicationContext(), PreviewActivity.class).putExtra("path", paths.get(longPosition)));
        });
        delete.setOnClickListener(v -> {
            // On success the entry is removed from paths, shifting later positions down by one; on
            // failure paths is left as it was.
            if (new File(paths.get(longPosition)).delete()) {
                Log.e("deleted", "");
                Toast.makeText(this, "deleted", Toast.LENGTH_SHORT).show();
                paths.remove(longPosition);
                rView.getAdapter().notifyDataSetChanged();
                findViewById(R.id.includer_trim).setVisibility(View.GONE);
            } else {
                Toast.makeText(this, "failed to delete", Toast.LENGTH_SHORT).show();
            }
        });

        share.setOnClickListener(v -> {
            Intent shar = new Intent(Intent.ACTION_SEND);
            shar.setType("video/*");

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                shar.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(paths.get(longPosition))));
            } else {
                shar.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), "status.video.editor.provider", new File(paths.get(longPosition))));
            }
            startActivity(Intent.createChooser(shar, "Share using"));
        });


        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, int_columns);

        rView = findViewById(R.id.recycler_view);
        rView.setHasFixedSize(true);
        rView.setLayoutManager(mGridLayoutManager);
        // First scan; selected_stat is still false, so all of external storage is walked.
        new GetVids().execute();
    }

    /**
     * Requests all PERMISSIONS with request code 0 when read access is missing, then reports
     * whether read access is held right now.
     */
    private boolean getPermissions() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The request is asynchronous, so the second check only returns true if the permission
        // was already held; on a first launch the directories are not created on this pass.
        if (result != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 0);
        }
        result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The first scan ran before the user answered, so it is repeated once storage is readable.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            new GetVids().execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the action sheet whenever the activity leaves the foreground, for example after a
        // sheet row starts NewTrimmerActivity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The item is labelled with the mode it switches to, not the current one.
        if (getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("list", false))
            menu.findItem(R.id.action_settings).setTitle("Grid View").setIcon(R.drawable.ic_grid_view);
        else
            menu.findItem(R.id.action_settings).setTitle("List View").setIcon(R.drawable.ic_list_view);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            // Flips "list", then restarts this activity with FLAG_ACTIVITY_CLEAR_TOP so onCreate
            // rebuilds the layout manager and item layouts from the new value.
            getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("list", !getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("list", false)).apply();
            Intent i = new Intent(getApplicationContext(), TrimActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Before a folder is chosen, walks all of storage twice, once for files and once for their
     * folders; afterwards it walks only vidFolder.get(selected), e.g. vidFolder [/a, /b] with
     * selected 1 lists files under /b and its subfolders. vidFolder is not cleared in folder mode,
     * so spinner positions stay valid.
     */
    private ArrayList<String> getAllMedia() {

        if(!selected_stat) {
            list.clear();
            path_vid.clear();
            vidFolder.clear();
            searchVid(Environment.getExternalStorageDirectory());
            searchVidFolder(Environment.getExternalStorageDirectory());
            list.addAll(path_vid);
        }
        else{
            list.clear();
            path_vid.clear();
            searchVid(new File(vidFolder.get(selected)));
            list.addAll(path_vid);
        }
        return list;
    }

    /**
     * Depth-first walk; a directory that cannot be listed gives null and is skipped. The suffix
     * test is case-sensitive, so "clip.MP4" is not included.
     */
    private void searchVid(File dir) {
        File[] listFile = dir.listFiles();
        if (listFile != null) {
            for (File file : listFile) {
                if (file.isDirectory()) {
                    searchVid(file);
                } else {
                    if (file.getName().endsWith(".mp4")) {
                        path_vid.add(file.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Records the parent folder of each .mp4 once; contains() keeps duplicates out of vidFolder.
     */
    private void searchVidFolder(File dir) {
        File[] listFile = dir.listFiles();
        if (listFile != null) {
            for (File file : listFile) {
                if (file.isDirectory()) {
                    searchVidFolder(file);

                } else {


                    if (file.getName().endsWith(".mp4")) {

                        String parent = file.getParent();

                        Log.d(parent, "searchVidFolder: " + file.getAbsolutePath());
                        if (!vidFolder.contains(parent)) vidFolder.add(parent);
                    }
                }
            }
        }
    }


    /**
     * A tap opens the action sheet for the tile; a long press opens the play, share and delete
     * overlay.
     */
    class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        final TextView fileName;
        final ImageView videoView;

        RecyclerViewHolders(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            fileName = itemView.findViewById(R.id.fileName);
            videoView = itemView.findViewById(R.id.videoView);
        }

        @Override
        public void onClick(View v) {
            vidPosition = getLayoutPosition();
            // Before the sheet is shown, a package string, max 30, the tile position and its
            // resolved path under the EXTRA_VIDEO_PATH key are saved to "prefs", each with its own
            // apply.
            getSharedPreferences("prefs",MODE_PRIVATE).edit().putString("package", "com.whatsapp").apply();
            getSharedPreferences("prefs",MODE_PRIVATE).edit().putInt("max", 30).apply();
            getSharedPreferences("prefs",MODE_PRIVATE).edit().putInt("VideoPOS", getLayoutPosition()).apply();
            getSharedPreferences("prefs",MODE_PRIVATE).edit().putString(EXTRA_VIDEO_PATH, FileUtils.getPath(getApplicationContext(), Uri.fromFile(new File(paths.get(getLayoutPosition()))))).apply();
            dialog.show();
        }

        @Override
        public boolean onLongClick(View v) {
            findViewById(R.id.includer_trim).setVisibility(View.VISIBLE);
            longPosition = getLayoutPosition();
            // Returning true consumes the long press, so onClick does not also fire for it.
            return true;
        }
    }

    /**
     * Scans storage in the background and swaps the result into paths and a fresh adapter on the
     * UI thread.
     */
    class GetVids extends AsyncTask<Void, Void, Boolean> {
        private final ArrayList<String> found = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            paths.clear();
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // getAllMedia runs on the background thread and returns the shared list field; it is
            // copied into this task's own list, and paths, which the adapter reads, is filled only
            // in onPostExecute on the UI thread.
            found.addAll(getAllMedia());
            // True when at least one .mp4 was found.
            return found.size() >= 1;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            paths.clear();
            paths.addAll(found);
            Log.d("onPostExecute: ", "status " + status);
            if (status) {
                // A new adapter is built each time, so its item layout follows the current "list"
                // preference.
                rView.setAdapter(new RecyclerViewAdapter(TrimActivity.this));
                progressBar.setVisibility(View.GONE);
            } else {
                Toast.makeText(TrimActivity.this, "no video files found in android storage", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }

            // The spinner is rebuilt only after a whole-storage scan; folder scans leave vidFolder
            // and the spinner as they are.
            if(!selected_stat) {
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, vidFolder);

                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinner.setAdapter(dataAdapter);
            }
        }
    }

    /**
     * Reads paths directly; it holds no copy, so any change to paths needs a notify or a new
     * adapter.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewHolders> {

        private final Context context;

        RecyclerViewAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View layoutView;
            // Grid or list item layout, matching the column count chosen in onCreate.
            if (!getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("list", false)) {
                layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
            } else {
                layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
            }
            return new RecyclerViewHolders(layoutView);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolders holder, int position) {
            holder.fileName.setText(new File(paths.get(position)).getName());

            // Glide decodes a still frame of the local video as the tile thumbnail.
            Glide.with(context)
                    .asBitmap()
                    .load(Uri.fromFile(new File(paths.get(position))))
                    .into(holder.videoView);
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }
    }

    /**
     * Bottom-sheet row; the row, its icon and its text all route to the same onClick.
     */
    class ViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView text;
        final ImageView icon;

        ViewHolders(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            text = view.findViewById(R.id.text);
            view.setOnClickListener(this);
            icon.setOnClickListener(this);
            text.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Each branch differs only in its "type" value, which equals the row position, and
            // sends the path of the tile at vidPosition; a position outside 0 to 4 starts nothing.
            int position = getLayoutPosition();
            switch (position) {
                case 0:
                    Intent whatsApp_i = new Intent(getApplicationContext(), NewTrimmerActivity.class);
                    whatsApp_i.putExtra("type", 0).putExtra(EXTRA_VIDEO_PATH, FileUtils.getPath(getApplicationContext(), Uri.fromFile(new File(paths.get(vidPosition)))));
                    startActivity(whatsApp_i);
                    break;
                case 1:
                    Intent facebook_i = new Intent(getApplicationContext(), NewTrimmerActivity.class);
                    facebook_i.putExtra("type", 1).putExtra(EXTRA_VIDEO_PATH, FileUtils.getPath(getApplicationContext(), Uri.fromFile(new File(paths.get(vidPosition)))));
                    startActivity(facebook_i);
                    break;
                case 2:
                    Intent instagram_i = new Intent(getApplicationContext(), NewTrimmerActivity.class);
                    instagram_i.putExtra("type", 2).putExtra(EXTRA_VIDEO_PATH, FileUtils.getPath(getApplicationContext(), Uri.fromFile(new File(paths.get(vidPosition)))));
                    startActivity(instagram_i);
                    break;
                case 3:
                    Intent snapChat_i = new Intent(getApplicationContext(), NewTrimmerActivity.class);
                    snapChat_i.putExtra("type", 3).putExtra(EXTRA_VIDEO_PATH, FileUtils.getPath(getApplicationContext(), Uri.fromFile(new File(paths.get(vidPosition)))));
                    startActivity(snapChat_i);
                    break;
                case 4:
                    Intent save_i = new Intent(getApplicationContext(), NewTrimmerActivity.class);
                    save_i.putExtra("type", 4).putExtra(EXTRA_VIDEO_PATH, FileUtils.getPath(getApplicationContext(), Uri.fromFile(new File(paths.get(vidPosition)))));
                    startActivity(save_i);
                    break;
            }
        }
    }
}
