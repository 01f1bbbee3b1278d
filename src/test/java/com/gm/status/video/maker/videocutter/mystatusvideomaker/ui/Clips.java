package com.gm.status.video.maker.videocutter.mystatusvideomaker.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the 45 s test clip (16x16, 5 frames a second, every frame a key frame)
 * placed in Robolectric's storage, and a wait for work that ends on another thread.
 */
final class Clips {

    static File put(String pathInStorage) throws IOException {
        // each test gets a fresh storage folder; FileProvider would keep the last test's in its cache
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        File file = new File(Environment.getExternalStorageDirectory(), pathInStorage);
        file.getParentFile().mkdirs();
        // Files.copy without REPLACE fails if the file exists, so each test needs fresh storage.
        try (InputStream clip = Clips.class.getResourceAsStream("/clip.mp4")) {
            Files.copy(clip, file.toPath());
        }
        return file;
    }

    /** Runs the main looper, frames included, until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            // idleFor advances the looper's clock so posted and delayed messages run. The sleep
            // gives background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("condition not met in 10 s");
    }
}
