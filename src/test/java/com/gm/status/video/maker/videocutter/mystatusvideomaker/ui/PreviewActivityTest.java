/*
 * Drives PreviewActivity under Robolectric along two paths: a single clip passed as "path", and a
 * list passed as "paths" together with "paths_status" and "position". Each test builds the
 * activity through start, which also stores it in the activity field that the view helpers read,
 * so start must run before any helper. Checks read the VideoView inside the player, the title
 * text, view visibilities and the intents the activity starts, as recorded by its shadow.
 */
package com.gm.status.video.maker.videocutter.mystatusvideomaker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.gm.status.video.maker.videocutter.mystatusvideomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.ArrayList;

/** The preview plays one clip, or steps through a list of them, with its action panel. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    private PreviewActivity activity;

    /**
     * setClass points the caller's intent, extras and all, at PreviewActivity, and setup runs the
     * lifecycle up to a visible, resumed activity so views exist on return; the controller is
     * handed back so a test can drive later steps such as pause.
     */
    private ActivityController<PreviewActivity> start(Intent intent) {
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), PreviewActivity.class)).setup();
        activity = controller.get();
        return controller;
    }

    private ShadowVideoView video() {
        // The player adds its VideoView as child 0; the shadow records the URI given to it and the
        // prepared listener, which the tests fire by hand.
        return shadowOf((VideoView) ((EasyVideoPlayer) activity.findViewById(R.id.player)).getChildAt(0));
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.filename_txt)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void playsOneClipWithItsPanel() throws Exception {
        File clip = Clips.put("Movies/one.mp4");
        ActivityController<PreviewActivity> controller = start(new Intent().putExtra("path", clip.getAbsolutePath()));
        // The expected URI uses the package name plus ".provider" as authority, and both the video
        // source and the shared stream must equal it.
        Uri shared = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", clip);
        assertEquals(shared.toString(), video().getVideoURIString());
        assertEquals("one.mp4", title());
        assertEquals(View.GONE, visibility(R.id.float_next));
        assertEquals(View.GONE, visibility(R.id.float_prev));
        // Firing the prepared listener plays the role of the media becoming ready; the player only
        // starts by itself when auto play is on, so isPlaying being true shows the activity turned
        // it on.
        video().getOnPreparedListener().onPrepared(null);
        EasyVideoPlayer player = activity.findViewById(R.id.player);
        assertTrue(player.isPlaying());

        activity.findViewById(R.id.float_share).performClick();
        // The started intent is a chooser, and the actual send intent rides in its EXTRA_INTENT
        // extra.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(shared, share.getParcelableExtra(Intent.EXTRA_STREAM));

        // the panel opens on entry; the slider closes it, the title opens it again
        assertEquals(View.VISIBLE, visibility(R.id.action_holder));
        activity.findViewById(R.id.slider).performClick();
        assertEquals(View.GONE, visibility(R.id.action_holder));
        assertEquals(View.VISIBLE, visibility(R.id.card_title));
        activity.findViewById(R.id.filename_txt).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.action_holder));

        activity.findViewById(R.id.button_land).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, visibility(R.id.container));
        // Switching resources to landscape means back is taken while in landscape, where it must
        // return to portrait and bring the container back instead of finishing.
        RuntimeEnvironment.setQualifiers("+land");
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, visibility(R.id.container));
        assertFalse(activity.isFinishing());

        // Pausing the lifecycle must stop playback; the home button then finishes the screen.
        controller.pause();
        assertFalse(player.isPlaying());
        activity.findViewById(R.id.float_home).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextAndPrevWrapRoundTheListAndBackListsSavedClips() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        // Three clips, indexes 0 to 2, all under Movies.
        for (String name : new String[]{"1.mp4", "2.mp4", "3.mp4"}) paths.add(Clips.put("Movies/" + name).getAbsolutePath());
        // Starting at position 2: next from the last wraps to index 0 (1.mp4), prev from 0 wraps
        // to 2 (3.mp4), and a second prev gives 1 (2.mp4).
        start(new Intent().putExtra("paths_status", true).putStringArrayListExtra("paths", paths)
                .putExtra("position", 2).putExtra("path", paths.get(2)));
        assertEquals("3.mp4", title());
        activity.findViewById(R.id.float_next).performClick();
        assertEquals("1.mp4", title());
        // The video source follows the title, and is built through the fixed
        // "status.video.editor.provider" authority.
        assertEquals(FileProvider.getUriForFile(activity, "status.video.editor.provider", new File(paths.get(0))).toString(), video().getVideoURIString());
        activity.findViewById(R.id.float_prev).performClick();
        assertEquals("3.mp4", title());
        activity.findViewById(R.id.float_prev).performClick();
        assertEquals("2.mp4", title());

        // Back from a list does not stay in preview: it opens the saved clips screen and finishes.
        activity.onBackPressed();
        assertEquals(SavedClipsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
