/*
 * Robolectric tests for the image picker. With images in two folders, both the folder list and the
 * first image list show two rows. Tapping the Pictures folder titles the screen "Pictures" and
 * narrows the list to its one image. Tapping that image finishes with RESULT_OK and the image's
 * path. With no images at all, the picker closes itself with a toast.
 */
package com.gm.status.video.maker.videocutter.mystatusvideomaker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gm.status.video.maker.videocutter.mystatusvideomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The picker shows the folders holding images and returns the tapped image's path. */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectorActivityTest {

    /**
     * One byte is enough because only the name's extension decides whether a file counts as an
     * image.
     */
    private static File image(String pathInStorage) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), pathInStorage);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1});
        return file;
    }

    @Test
    public void returnsThePathOfTheTappedImage() throws Exception {
        File picture = image("Pictures/a.jpg");
        image("DCIM/Camera/b.png");
        // A non-image inside an image folder must add neither a folder row nor an image row.
        image("DCIM/Camera/notes.txt");
        ImageSelectorActivity activity = Robolectric.buildActivity(ImageSelectorActivity.class).setup().get();
        RecyclerView folders = activity.findViewById(R.id.folderRecycler);
        RecyclerView images = activity.findViewById(R.id.imageRecycler);
        // Both lists fill from background scans, so the test waits. Two image rows means the first
        // list covers every folder.
        Clips.waitFor(() -> folders.getChildCount() == 2 && images.getChildCount() == 2);

        for (int i = 0; i < 2; i++) {
            // The order of folder rows is not relied on, so the row labelled Pictures is found by
            // its text.
            if (((TextView) folders.getChildAt(i).findViewById(R.id.selected)).getText().toString().equals("Pictures")) {
                folders.getChildAt(i).performClick();
            }
        }
        assertEquals("Pictures", activity.getSupportActionBar().getTitle().toString());
        // Choosing a folder starts a new scan of that folder only, so the test waits again.
        Clips.waitFor(() -> images.getChildCount() == 1);
        images.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(picture.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void closesWithAToastWhenNoImageExists() throws Exception {
        ImageSelectorActivity activity = Robolectric.buildActivity(ImageSelectorActivity.class).setup().get();
        // With no image, the screen closes itself once the scan ends, so the test waits for
        // finishing.
        Clips.waitFor(activity::isFinishing);
        assertEquals("No video File found", ShadowToast.getTextOfLatestToast());
    }
}
