/*
 * Robolectric tests for the trimmer screen, started with a type and a source path. Type 0 first
 * asks for a share mode. Its positive button keeps the trimmer with a 30 s span; saving then
 * previews the cut clip from the app-named folder and opens a chooser sharing it through the
 * FileProvider. Its negative button starts BulkActivity with a 29 s span and the saved path. Type
 * 4 shows no dialog and only previews. A source that is not a video ends the progress without
 * starting anything.
 */
package com.gm.status.video.maker.videocutter.mystatusvideomaker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.gm.status.video.maker.videocutter.mystatusvideomaker.R;
import com.gm.status.video.maker.videocutter.mystatusvideomaker.libs.videoTrimmer.utils.TrimVideoUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/** The trimmer cuts the chosen span, no longer than the mode allows, and hands the clip on. */
@RunWith(RobolectricTestRunner.class)
public class NewTrimmerActivityTest {
    private File clip;
    private NewTrimmerActivity activity;
    /**
     * Set by start(): the trimmer's two handles, found on the host activity.
     */
    private SeekBar start, end;

    @Before
    public void putClip() throws Exception {
        // Every test gets a fresh copy of the 45 s clip under Movies.
        clip = Clips.put("Movies/clip.mp4");
    }

    /** Starts the trimmer as the bottom sheet does; the host's player is told the source's length. */
    private void start(int type, File source) throws Exception {
        // Robolectric's player knows no media by itself. Registering 45000 ms lets the prepared
        // callback run and set both bars' max to 45, even for a text file, so such a source fails
        // only when cut.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(45000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewTrimmerActivity.class)
                .putExtra("type", type).putExtra("EXTRA_VIDEO_PATH", source.getAbsolutePath());
        activity = Robolectric.buildActivity(NewTrimmerActivity.class, intent).setup().get();
        start = activity.findViewById(R.id.handlerStart);
        end = activity.findViewById(R.id.handlerEnd);
        // Preparation is asynchronous, so the test waits for the max that the prepared callback
        // sets.
        Clips.waitFor(() -> end.getMax() == 45);
    }

    private AlertDialog modeDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void trimsTheChosenSpanThenPreviewsAndShares() throws Exception {
        start(0, clip);
        AlertDialog mode = modeDialog();
        assertEquals("Share MODE", ((TextView) mode.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Full Video", mode.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Positive keeps the span trim. Idling the looper lets the dismissal take effect.
        mode.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mode.isShowing());

        // Start 5 and end 20 make a 15 s span. Every frame of the clip is a key frame, so the cut
        // start stays at 5, within the 0.2 s allowed below.
        start.setProgress(5);
        end.setProgress(20);
        activity.findViewById(R.id.btSave).performClick();
        Clips.waitFor(activity::isFinishing);

        // Robolectric hands the started activities back newest first: the chooser, then the preview
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The second pull returns the preview that was started before the chooser.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        File trimmed = new File(preview.getStringExtra("path"));
        // The clip is written directly into the folder named after the app under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name)), trimmed.getParentFile());
        assertEquals(15, TrimVideoUtils.getDuration(trimmed.getPath()), 0.2);
        // The share must carry the FileProvider uri for the same file, whose authority is the
        // package name plus ".provider".
        assertEquals(FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", trimmed), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void saveToGalleryHasNoModeDialogAndOnlyPreviews() throws Exception {
        start(4, clip);
        // Type 4 opens no dialog at all, so the latest dialog is still null.
        assertNull(ShadowDialog.getLatestDialog());
        // Saves with the bars where preparation left them.
        activity.findViewById(R.id.btSave).performClick();
        Clips.waitFor(activity::isFinishing);
        assertEquals(PreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A second, null pull shows that no chooser followed the preview.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fullVideoStartsTheBulkCutWithTheSavedPath() throws Exception {
        // Stores the path in prefs first; the bulk intent is expected to carry this saved path.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).edit().putString("EXTRA_VIDEO_PATH", clip.getAbsolutePath()).apply();
        start(0, clip);
        modeDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent bulk = shadowOf(activity).getNextStartedActivity();
        assertEquals(BulkActivity.class.getName(), bulk.getComponent().getClassName());
        assertEquals(29, bulk.getIntExtra("span", 0));
        assertEquals(clip.getAbsolutePath(), bulk.getStringExtra("EXTRA_VIDEO_PATH"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void spanIsHeldToTheModeLengthAndCancelCloses() throws Exception {
        start(0, clip);
        modeDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the mode is chosen, the end bar sits at 30 with the start at 0.
        assertEquals(30, end.getProgress());
        // Dragging the end to 45 pulls the start to 45 - 30 = 15, and dragging the start back to 0
        // pulls the end to 0 + 30 = 30.
        end.setProgress(45);
        assertEquals(15, start.getProgress());
        start.setProgress(0);
        assertEquals(30, end.getProgress());
        activity.findViewById(R.id.btCancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSourceThatIsNoVideoEndsInAnErrorAndTheProgressCloses() throws Exception {
        File text = new File(clip.getParent(), "note.mp4");
        // A text file with an .mp4 name gets through the shadow player's preparation and fails
        // only in the cut.
        Files.writeString(text.toPath(), "not a video");
        start(4, text);
        activity.findViewById(R.id.btSave).performClick();
        // The latest dialog is now the progress dialog shown when saving starts.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Clips.waitFor(() -> !progress.isShowing());
        // On error the screen stays open and starts no other screen.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
