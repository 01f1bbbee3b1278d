/*
 * Exercises the app's launcher screen, resolved from the manifest rather than named, over three
 * clips: two in Movies and one in DCIM. The spinner lists folders that hold clips and the grid
 * shows the clips of the selected one; expectedClips derives the right names from whichever folder
 * is selected, so tests need not know which folder comes first. Helpers read names from grid cells
 * and sort them, since cell order is not checked. Tests cover long press actions, the share target
 * sheet, folder switching, when a background scan reports, a permission grant on first launch,
 * deletion and the grid or list toggle.
 */
package com.gm.status.video.maker.videocutter.mystatusvideomaker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gm.status.video.maker.videocutter.mystatusvideomaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The launcher lists every clip in storage, by folder, and hands one on. */
@RunWith(RobolectricTestRunner.class)
public class TrimActivityTest {
    /**
     * Files placed before each test; their names and parent folders feed the expected lists.
     */
    private File movieA, movieB, dcimC;
    private Activity activity;
    private RecyclerView grid;
    private Spinner spinner;

    @Before
    public void putClips() throws Exception {
        // Storage permissions are granted before every test so the scan can read; the grant test
        // denies them again first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        movieA = Clips.put("Movies/a.mp4");
        movieB = Clips.put("Movies/b.mp4");
        dcimC = Clips.put("DCIM/c.mp4");
    }

    /** Starts what the manifest names as MAIN/LAUNCHER and waits for the scan of the spinner's folder. */
    private void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent's component names the launcher class, so loading that class by name
        // keeps the test tied to the manifest's MAIN/LAUNCHER entry.
        activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        grid = activity.findViewById(R.id.recycler_view);
        spinner = activity.findViewById(R.id.spinner);
        // The adapter being set and the cell count matching the selected folder show that the
        // first scan has reported.
        Clips.waitFor(() -> spinner.getAdapter() != null && grid.getChildCount() == expectedClips().size());
    }

    private List<String> expectedClips() {
        String folder = (String) spinner.getSelectedItem();
        // Spinner items are parent folder paths: the Movies path gives a.mp4 and b.mp4, and any
        // other folder is DCIM with c.mp4.
        return folder.equals(movieA.getParent()) ? List.of(movieA.getName(), movieB.getName()) : List.of(dcimC.getName());
    }

    private List<String> shownClips() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.fileName)).getText().toString());
        }
        // A null comparator sorts names in natural order, matching the sorted List.of values they
        // are compared with.
        names.sort(null);
        return names;
    }

    private File shownClip(int position) {
        String name = ((TextView) grid.getChildAt(position).findViewById(R.id.fileName)).getText().toString();
        // The selected spinner item is the folder's absolute path, so joining it with the cell's
        // name gives the clip's file.
        return new File((String) spinner.getSelectedItem(), name);
    }

    @Test
    public void launcherListsClipsByFolderAndHandsOneOn() throws Exception {
        launch();
        List<String> folders = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) folders.add((String) spinner.getItemAtPosition(i));
        folders.sort(null);
        // Sorted, the DCIM parent comes before the Movies one, since the two paths differ only in
        // their last part.
        assertEquals(List.of(dcimC.getParent(), movieA.getParent()), folders);
        assertEquals(expectedClips(), shownClips());

        // long press: play and share act on the pressed clip
        File pressed = shownClip(0);
        grid.getChildAt(0).performLongClick();
        View overlay = activity.findViewById(R.id.includer_trim);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        activity.findViewById(R.id.play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(pressed.getAbsolutePath(), play.getStringExtra("path"));
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(FileProvider.getUriForFile(activity, "status.video.editor.provider", pressed), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // a tap opens the five share targets; each starts the trimmer with its type
        overlay.performClick();
        grid.getChildAt(0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        RecyclerView targets = sheet.findViewById(R.id.recycler);
        // The sheet's list may fill after it shows, so the test waits for all five targets.
        Clips.waitFor(() -> targets.getChildCount() == 5);
        // Target index 3 must reach the trimmer as type 3 along with the pressed clip's path.
        targets.getChildAt(3).performClick();
        Intent trim = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewTrimmerActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(3, trim.getIntExtra("type", -1));
        assertEquals(pressed.getAbsolutePath(), trim.getStringExtra("EXTRA_VIDEO_PATH"));
    }

    /**
     * Selects the spinner item equal to the folder, then waits until the grid shows what
     * expectedClips derives from the new selection.
     */
    private void pickFolder(String folder) throws Exception {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(folder)) spinner.setSelection(i);
        }
        Clips.waitFor(() -> shownClips().equals(expectedClips()));
    }

    @Test
    public void eachFolderPickedShowsOnlyItsClips() throws Exception {
        launch();
        pickFolder(dcimC.getParent());
        assertEquals(List.of("c.mp4"), shownClips());
        pickFolder(movieA.getParent());
        assertEquals(List.of("a.mp4", "b.mp4"), shownClips());
    }

    @Test
    public void gridKeepsWhatItWasToldWhileAFolderIsScanned() throws Exception {
        launch();
        List<Runnable> scans = new ArrayList<>();
        // Scans handed to AsyncTask are collected in the list instead of run, so the test chooses
        // when one executes.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        // Picks whichever folder is not selected, so the selection always changes.
        spinner.setSelection(spinner.getSelectedItemPosition() == 0 ? 1 : 0);
        // Idling the main looper delivers the selection callback, which must queue a scan and
        // clear the grid.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scans.isEmpty());
        assertEquals(0, grid.getAdapter().getItemCount());
        scans.forEach(Runnable::run);
        // the scan has ended but not reported yet: the grid still holds what it was last told
        assertEquals(0, grid.getAdapter().getItemCount());
        // Idling again delivers the result the finished scan posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expectedClips(), shownClips());
    }

    @Test
    public void grantOnFirstLaunchScansAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The new clip goes into the selected folder after the first scan, so it shows only if the
        // grant starts another scan.
        File added = Clips.put(new File((String) spinner.getSelectedItem()).getName() + "/added.mp4");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Each result is 0, which is PackageManager.PERMISSION_GRANTED, so the request is answered
        // as fully granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0, 0, 0});
        Clips.waitFor(() -> shownClips().contains(added.getName()));
    }

    @Test
    public void deleteRemovesFileAndCellOrSaysItFailed() throws Exception {
        launch();
        pickFolder(movieA.getParent());
        // The pressed file is captured before deleting, since cell 0 shows the other clip
        // afterwards.
        File pressed = shownClip(0);
        grid.getChildAt(0).performLongClick();
        activity.findViewById(R.id.delete).performClick();
        assertFalse(pressed.exists());
        assertEquals("deleted", ShadowToast.getTextOfLatestToast());
        Clips.waitFor(() -> grid.getChildCount() == 1);

        // play after a delete acts on the clip that is left
        File left = shownClip(0);
        // Play after a delete must take the clip now at cell 0, not the deleted one.
        grid.getChildAt(0).performLongClick();
        activity.findViewById(R.id.play).performClick();
        assertEquals(left.getAbsolutePath(), shadowOf(activity).getNextStartedActivity().getStringExtra("path"));

        // Removing the file outside the app makes the next delete fail, leaving one item in the
        // adapter.
        assertTrue(left.delete());
        activity.findViewById(R.id.delete).performClick();
        assertEquals("failed to delete", ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void menuFlipsGridAndList() throws Exception {
        launch();
        View item = activity.findViewById(R.id.action_settings);
        // In grid mode the menu item offers the list view.
        assertEquals("List View", item.getContentDescription().toString());
        item.performClick();
        // The toggle stores "list" as true in the "prefs" preferences and restarts the screen with
        // a new intent.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).getBoolean("list", false));
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrimActivity.class.getName(), again.getComponent().getClassName());

        // Rebuilt from that intent, the screen reads the stored preference and lays out one
        // column, now offering the grid view.
        activity = Robolectric.buildActivity(TrimActivity.class, again).setup().get();
        grid = activity.findViewById(R.id.recycler_view);
        assertEquals(1, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Grid View", activity.findViewById(R.id.action_settings).getContentDescription().toString());
    }
}
