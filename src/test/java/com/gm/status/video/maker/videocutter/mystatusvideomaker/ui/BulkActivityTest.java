/*
 * Drives BulkActivity through its whole task with Robolectric. The 45 s shared clip with a 14 s
 * span must give four part files with lengths 14, 14, 14 and 3, a part count of 4 in prefs, and a
 * preview intent listing them in order, starting at index 0. Building TrimActivity afterwards must
 * delete every part. A second test sends no path and expects the failure toast and no started
 * activity.
 */
package com.gm.status.video.maker.videocutter.mystatusvideomaker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.gm.status.video.maker.videocutter.mystatusvideomaker.libs.videoTrimmer.utils.TrimVideoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The whole clip is cut into parts of "span" seconds, previewed, and later cleared by the launcher. */
@RunWith(RobolectricTestRunner.class)
public class BulkActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cutsTheWholeClipIntoPartsThenStepsThroughThem() throws Exception {
        File clip = Clips.put("Movies/clip.mp4");
        Intent intent = new Intent(app, BulkActivity.class).putExtra("span", 14).putExtra("EXTRA_VIDEO_PATH", clip.getAbsolutePath());
        BulkActivity activity = Robolectric.buildActivity(BulkActivity.class, intent).setup().get();
        // The cut runs on an AsyncTask thread, so the main looper is pumped until onPostExecute
        // finishes the activity.
        Clips.waitFor(activity::isFinishing);

        File bulk = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/bulk");
        List<Double> lengths = new ArrayList<>();
        ArrayList<String> parts = new ArrayList<>();
        // Finds parts by probing 1.mp4, 2.mp4 and so on until one is missing, the same naming the
        // activity writes.
        for (int i = 1; new File(bulk, i + ".mp4").exists(); i++) {
            parts.add(new File(bulk, i + ".mp4").getAbsolutePath());
            // Rounding to the nearest 0.2 s, one frame at 5 frames a second, absorbs timescale
            // rounding: 13.98 becomes round(69.9) / 5 = 14.0.
            lengths.add(Math.round(TrimVideoUtils.getDuration(parts.get(i - 1)) * 5) / 5.0);
        }
        assertEquals(List.of(14.0, 14.0, 14.0, 3.0), lengths);
        assertEquals(4, app.getSharedPreferences("prefs", 0).getInt("parts", 0));
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(parts, preview.getStringArrayListExtra("paths"));
        assertEquals(0, preview.getIntExtra("position", -1));
        assertTrue(preview.getBooleanExtra("paths_status", false));
        assertEquals(parts.get(0), preview.getStringExtra("path"));

        // Building TrimActivity is the step that must remove the parts, relying on the count left
        // in prefs.
        Robolectric.buildActivity(TrimActivity.class).setup();
        for (String part : parts) assertFalse(new File(part).exists());
    }

    @Test
    public void aMissingPathEndsInAToast() throws Exception {
        // Without EXTRA_VIDEO_PATH the path is null, reading the length fails, and the task
        // returns null.
        BulkActivity activity = Robolectric.buildActivity(BulkActivity.class, new Intent(app, BulkActivity.class).putExtra("span", 14)).setup().get();
        Clips.waitFor(activity::isFinishing);
        assertEquals("Video grabbing failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
