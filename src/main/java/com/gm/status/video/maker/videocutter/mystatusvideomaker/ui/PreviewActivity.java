/*
 * Plays one video file in an embedded EasyVideoPlayer and, when launched with a list of clips,
 * lets the user step forward and backward through that list with wrap-around. The launching Intent
 * supplies "path", and optionally "paths", "position" and the "paths_status" flag; onCreate reads
 * these, builds a content or file Uri and hands it to the player. The next and previous buttons
 * rebuild that Uri and restart playback. A slide button animates a panel of share, next, previous
 * and home actions in and out. A separate button flips between portrait and landscape, and back
 * navigation undoes the landscape switch first.
 */
package com.gm.status.video.maker.videocutter.mystatusvideomaker.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.transition.TransitionManager;

import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.gm.status.video.maker.videocutter.mystatusvideomaker.R;

import java.io.File;
import java.util.ArrayList;

public class PreviewActivity extends AppCompatActivity implements EasyVideoCallback, View.OnClickListener {

    /**
     * Tracks whether the action panel is shown; onCreate seeds it from the layout's initial
     * visibility and each toggle inverts it.
     */
    private boolean visible = false;
    private ImageView slider;
    private View actionHolder;
    private ViewGroup container;
    private EasyVideoPlayer player;
    private String path;
    private TextView vid_title;
    /**
     * Clip list received from the grid screen; stays empty when "paths_status" is false.
     */
    private ArrayList<String> paths;
    /**
     * Index into paths of the clip now playing; next and previous keep it within 0..paths.size()-1
     * by wrapping.
     */
    private int position = 0;
    /**
     * True when the activity was opened with a clip list; it controls whether next and previous
     * are shown and where back navigation goes.
     */
    private boolean status;
    /**
     * Uri of the clip currently loaded; the share action sends whichever Uri onCreate or the last
     * next or previous press stored here.
     */
    private Uri uri;

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is stopped, not paused, whenever the activity leaves the foreground, so audio
        // does not continue behind other screens.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        paths = new ArrayList<>();

        View f_share = findViewById(R.id.float_share);
        View f_next = findViewById(R.id.float_next);
        View f_prev = findViewById(R.id.float_prev);
        View f_home = findViewById(R.id.float_home);
        slider = findViewById(R.id.slider);
        actionHolder = findViewById(R.id.action_holder);
        container = findViewById(R.id.container);
        player = findViewById(R.id.player);
        vid_title = findViewById(R.id.filename_txt);

        f_share.setOnClickListener(this);
        f_next.setOnClickListener(this);
        f_prev.setOnClickListener(this);
        f_home.setOnClickListener(this);

        vid_title.setOnClickListener(v -> {
            slider.performClick();
        });

        // Aligns the visible flag and slider icon with the panel's starting visibility before
        // inAnimate flips it; INVISIBLE and GONE are both treated as hidden.
        switch (actionHolder.getVisibility()) {
            case View.VISIBLE:
                visible = true;
                slider.setImageDrawable(getResources().getDrawable(R.drawable.slide_in_btn));
                break;
            case View.INVISIBLE:
                visible = false;
                slider.setImageDrawable(getResources().getDrawable(R.drawable.slide_btn));
                break;
            case View.GONE:
                visible = false;
                slider.setImageDrawable(getResources().getDrawable(R.drawable.slide_btn));
                break;
        }

        // The panel and the title card are shown alternately: opening the panel hides card_title
        // and closing it restores the title.
        slider.setOnClickListener(v -> {
            TransitionManager.beginDelayedTransition(container);
            visible = !visible;
            if (visible) {
                actionHolder.setVisibility(View.VISIBLE);
                slider.setImageDrawable(getResources().getDrawable(R.drawable.slide_in_btn));
                findViewById(R.id.card_title).setVisibility(View.GONE);
            } else {
                findViewById(R.id.card_title).setVisibility(View.VISIBLE);
                slider.setImageDrawable(getResources().getDrawable(R.drawable.slide_btn));
                actionHolder.setVisibility(View.GONE);
            }
        });

        // Runs one toggle at startup; with the panel starting GONE, visible goes from false to
        // true, so the panel animates open and the title card hides.
        inAnimate();
        path = getIntent().getStringExtra("path");
        // The assignment stores the flag in the status field, and the same expression decides the
        // branch.
        if (status = getIntent().getBooleanExtra("paths_status", false)) {
            paths.addAll(getIntent().getStringArrayListExtra("paths"));
            position = getIntent().getIntExtra("position", 0);
        } else {
            // With no list there is nothing to step through, so next and previous are hidden; this
            // also keeps paths.get from being reached on the empty list.
            f_prev.setVisibility(View.GONE);
            f_next.setVisibility(View.GONE);
        }
        player.setCallback(this);
        // Before Android N a plain file Uri is used; from N onward the file is exposed through a
        // FileProvider whose authority is the package name plus ".provider".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(new File(path));
        } else {
            uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(path));
        }
        vid_title.setText(new File(path).getName());
        player.setSource(uri);
        player.setAutoPlay(true);
        // Toggles the orientation; in landscape the container holding the controls is hidden so
        // the player fills the screen, and returning to portrait shows it again.
        findViewById(R.id.button_land).setOnClickListener(v -> {
            if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                container.setVisibility(View.GONE);
                return;
            }
            if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                container.setVisibility(View.VISIBLE);
            }

        });
    }

    private int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * Same toggle as the slider click: inverts visible and animates the panel and title card to
     * match it.
     */
    private void inAnimate() {
        TransitionManager.beginDelayedTransition(container);
        visible = !visible;
        if (visible) {
            actionHolder.setVisibility(View.VISIBLE);
            slider.setImageDrawable(getResources().getDrawable(R.drawable.slide_in_btn));
            findViewById(R.id.card_title).setVisibility(View.GONE);
        } else {
            findViewById(R.id.card_title).setVisibility(View.VISIBLE);
            slider.setImageDrawable(getResources().getDrawable(R.drawable.slide_btn));
            actionHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow is routed through onBackPressed, so it follows the same landscape
        // and list rules as the system back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The player callbacks from here through onSubmit are required by EasyVideoCallback but take
     * no action.
     */
    @Override
    public void onPreparing(@NonNull EasyVideoPlayer player) {

    }

    @Override
    public void onPrepared(@NonNull EasyVideoPlayer player) {

    }

    @Override
    public void onBuffering(int percent) {

    }

    @Override
    public void onError(@NonNull EasyVideoPlayer player, @NonNull Exception e) {

    }

    @Override
    public void onStarted(@NonNull EasyVideoPlayer player) {

    }

    @Override
    public void onPaused(@NonNull EasyVideoPlayer player) {

    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.float_share:
                // The chooser shares the stored uri field, which is the clip currently playing,
                // not a newly written file.
                Intent share_intent = new Intent(Intent.ACTION_SEND);
                share_intent.setType("video/*");
                try {
                    File clipFile = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/" + "Trimmed" + System.currentTimeMillis() + ".mp4");

                    if (!clipFile.getParentFile().exists()) {
                        clipFile.getParentFile().mkdirs();
                    }
                    runOnUiThread(() -> Toast.makeText(this, "choose an app to share", Toast.LENGTH_SHORT).show());
                    share_intent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(share_intent, "Share using"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.float_next:

                // Wraps around to the first clip after the last one
                if (++position < paths.size()) {
                    // Loads the clip at the advanced index and restarts playback with its file
                    // name as the title.
                    path = paths.get(position);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uri = Uri.fromFile(new File(path));
                    } else {
                        uri = FileProvider.getUriForFile(getApplicationContext(), "status.video.editor.provider", new File(path));
                    }
                    player.setSource(uri);
                    vid_title.setText(new File(path).getName());
                    player.setAutoPlay(true);
                } else {
                    // Example: with 3 clips and position 2, ++position gives 3, which is not below
                    // 3, so the index resets to 0 and the first clip plays.
                    position = 0;
                    path = paths.get(position);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uri = Uri.fromFile(new File(path));
                    } else {
                        uri = FileProvider.getUriForFile(getApplicationContext(), "status.video.editor.provider", new File(path));
                    }
                    player.setSource(uri);
                    vid_title.setText(new File(path).getName());
                    player.setAutoPlay(true);
                }

                break;
            case R.id.float_prev:

                // Wraps around to the last clip before the first one
                if (--position >= 0) {
                    // Loads the clip at the reduced index the same way as the next button does.
                    path = paths.get(position);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uri = Uri.fromFile(new File(path));
                    } else {
                        uri = FileProvider.getUriForFile(getApplicationContext(), "status.video.editor.provider", new File(path));
                    }
                    player.setSource(uri);
                    vid_title.setText(new File(path).getName());
                    player.setAutoPlay(true);
                } else {
                    // Example: with 3 clips and position 0, --position gives -1, so the index
                    // becomes 2 and the last clip plays.
                    position = paths.size() - 1;
                    path = paths.get(position);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uri = Uri.fromFile(new File(path));
                    } else {
                        uri = FileProvider.getUriForFile(getApplicationContext(), "status.video.editor.provider", new File(path));
                    }
                    player.setSource(uri);
                    vid_title.setText(new File(path).getName());
                    player.setAutoPlay(true);
                }
                break;
            case R.id.float_home:
                // Closes only this screen; whatever activity launched it is left as it was.
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves landscape, restoring portrait and the controls container, and stays on
        // this screen. When opened from the clip list, it starts a fresh SavedClipsActivity, which
        // rescans the clip folder, and then closes. Otherwise it uses the default back behaviour.
        if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            container.setVisibility(View.VISIBLE);
        } else if (status) {
            startActivity(new Intent(getApplicationContext(), SavedClipsActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCompletion(@NonNull EasyVideoPlayer player) {

    }

    @Override
    public void onRetry(@NonNull EasyVideoPlayer player, @NonNull Uri source) {

    }

    @Override
    public void onSubmit(@NonNull EasyVideoPlayer player, @NonNull Uri source) {

    }
}
