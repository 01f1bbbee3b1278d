/*
 * Checks SavedClipsActivity over storage holding two clips in the folder named after the app and
 * one under Movies, of which only the first two may be listed. Setup runs before each test and
 * goes on only once the grid holds exactly two cells, so tests can index cells 0 and 1. Tests tap,
 * long press and delete cells, then read the intents started and the toasts shown.
 */
package com.gm.status.video.maker.videocutter.mystatusvideomaker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.gm.status.video.maker.videocutter.mystatusvideomaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The clips the trimmer saved, each to play, share or delete. */
@RunWith(RobolectricTestRunner.class)
public class SavedClipsActivityTest {
    private SavedClipsActivity activity;
    private RecyclerView grid;

    @Before
    public void start() throws Exception {
        // The saved folder is named by the app_name string, the same one path() rebuilds full
        // paths from.
        String saved = RuntimeEnvironment.getApplication().getString(R.string.app_name);
        Clips.put(saved + "/Trimmed1.mp4");
        Clips.put(saved + "/Trimmed2.mp4");
        // A clip outside the saved folder, which must not show, hence waiting for exactly two
        // cells.
        Clips.put("Movies/other.mp4");
        activity = Robolectric.buildActivity(SavedClipsActivity.class).setup().get();
        grid = activity.findViewById(R.id.savedRecycler);
        // The grid may fill after setup returns, so the test waits for its cell count rather than
        // asserting it at once.
        Clips.waitFor(() -> grid.getChildCount() == 2);
    }

    /**
     * Cell order is not fixed here, so tests compare against the full path rebuilt from a cell's
     * shown name under external storage rather than a known name.
     */
    private String path(int position) {
        String name = ((TextView) grid.getChildAt(position).findViewById(R.id.fileName)).getText().toString();
        return new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name) + "/" + name).getAbsolutePath();
    }

    @Test
    public void listsSavedClipsToPlayAndShare() {
        assertEquals(View.GONE, activity.findViewById(R.id.textNote).getVisibility());
        // A tap hands the whole list on with the tapped position, here 1, and that cell's path
        // both in the list and as "path".
        grid.getChildAt(1).performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("paths_status", false));
        assertEquals(1, list.getIntExtra("position", -1));
        assertEquals(path(1), list.getStringArrayListExtra("paths").get(1));
        assertEquals(path(1), list.getStringExtra("path"));

        // A long press shows the action overlay; share and play then act on the pressed cell 0,
        // and play sends one path without "paths_status".
        grid.getChildAt(0).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.includer_trim).getVisibility());
        activity.findViewById(R.id.share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(FileProvider.getUriForFile(activity, "status.video.editor.provider", new File(path(0))), share.getParcelableExtra(Intent.EXTRA_STREAM));
        activity.findViewById(R.id.play).performClick();
        Intent one = shadowOf(activity).getNextStartedActivity();
        assertEquals(path(0), one.getStringExtra("path"));
        assertFalse(one.hasExtra("paths_status"));
    }

    @Test
    public void deleteRemovesFileAndCellOrSaysItFailed() throws Exception {
        // The path is read before deleting because cell 0 shows another clip afterwards.
        String pressed = path(0);
        grid.getChildAt(0).performLongClick();
        activity.findViewById(R.id.delete).performClick();
        assertFalse(new File(pressed).exists());
        assertEquals("deleted", ShadowToast.getTextOfLatestToast());
        Clips.waitFor(() -> grid.getChildCount() == 1);

        // Removing the remaining file outside the app makes the next delete fail: the toast says
        // so and the adapter still holds one item.
        assertTrue(new File(path(0)).delete());
        grid.getChildAt(0).performLongClick();
        activity.findViewById(R.id.delete).performClick();
        assertEquals("failed to delete", ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid.getAdapter().getItemCount());
    }
}
