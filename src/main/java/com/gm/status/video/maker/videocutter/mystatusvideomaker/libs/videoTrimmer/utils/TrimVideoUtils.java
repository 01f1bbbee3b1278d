package com.gm.status.video.maker.videocutter.mystatusvideomaker.libs.videoTrimmer.utils;

import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Cuts spans out of an .mp4 with mp4parser; the trimmer view and the bulk screen both cut here.
 */
public class TrimVideoUtils {

    /**
     * The length of the .mp4 at path (its longest track), in seconds.
     */
    public static double getDuration(String path) throws IOException {
        // The file is opened before the try, so a missing file throws FileNotFoundException with
        // nothing to close.
        FileSource source = new FileSource(path);
        try {
            double seconds = 0;
            for (Track track : read(source).getTracks()) {
                // Ticks divided by the track's ticks per second; 45,000 ticks at 1,000 a second is
                // 45 s.
                seconds = Math.max(seconds, (double) track.getDuration() / track.getTrackMetaData().getTimescale());
            }
            return seconds;
        } finally {
            source.close();
        }
    }

    /**
     * Writes the span from start to end (seconds) of the .mp4 at src into dst, making its folder
     * if missing. The start moves back to the key frame at or before it, so that the new clip
     * begins with a whole picture.
     */
    public static void trim(String src, File dst, double start, double end) throws IOException {
        FileSource source = new FileSource(src);
        try {
            Movie movie = read(source);
            for (Track track : movie.getTracks()) {
                // An .mp4 track without a sync table has every sample as a key frame, so such a
                // track leaves the start as it is.
                if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                    // Each track can only pull the start further back. The final value is then
                    // used for all tracks so they stay aligned.
                    start = syncTimeBefore(track, start);
                }
            }
            Movie cut = new Movie();
            for (Track track : movie.getTracks()) {
                // The end index is exclusive. At 200 ticks a sample and 1,000 ticks a second, span
                // 5 - 20 keeps samples 25 to 99, 15 s.
                cut.addTrack(new CroppedTrack(track, sampleAt(track, start), sampleAt(track, end)));
            }
            dst.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(dst)) {
                // The stream closes even when building fails; a partial dst then remains for the
                // caller to remove.
                new DefaultMp4Builder().build(cut).writeContainer(out.getChannel());
            }
        } finally {
            source.close();
        }
    }

    /**
     * Reads the movie; a file that is no .mp4 fails here, often by announcing a box larger than
     * memory.
     */
    private static Movie read(FileSource source) throws IOException {
        try {
            return MovieCreator.build(source);
        } catch (RuntimeException | OutOfMemoryError e) {
            throw new IOException("not an .mp4 video", e);
        }
    }

    /**
     * A file that fails at its end, where mp4parser would wait for the rest of a box forever.
     */
    private static class FileSource extends FileDataSourceImpl {
        FileSource(String path) throws FileNotFoundException {
            super(path);
        }

        @Override
        public synchronized int read(ByteBuffer buffer) throws IOException {
            int read = super.read(buffer);
            // A channel returns -1 at end of file. Throwing stops the parser instead of letting it
            // retry without end.
            if (read < 0) throw new EOFException("the file ends inside a box");
            return read;
        }
    }

    /**
     * The index of the first sample that starts at or after the given second.
     */
    private static int sampleAt(Track track, double seconds) {
        long[] durations = track.getSampleDurations();
        // Rounded so that, for example, 5.0 s at 1,000 ticks a second is exactly 5000 ticks.
        long limit = Math.round(seconds * track.getTrackMetaData().getTimescale());
        long ticks = 0;
        int sample = 0;
        // With 200-tick samples, a limit of 5000 gives 25 and 5100 gives 26. A limit past the end
        // gives the sample count.
        while (sample < durations.length && ticks < limit) {
            ticks += durations[sample++];
        }
        return sample;
    }

    /**
     * The time of the last key frame (sync sample, numbered from 1) that starts at or before the
     * given second.
     */
    private static double syncTimeBefore(Track track, double seconds) {
        long[] durations = track.getSampleDurations();
        long[] syncSamples = track.getSyncSamples();
        double timescale = track.getTrackMetaData().getTimescale();
        long ticks = 0, syncTicks = 0;
        // Covers samples that start at or before the limit, so a key frame exactly at the given
        // second counts.
        for (int sample = 0, next = 0; sample < durations.length && ticks <= Math.round(seconds * timescale); sample++) {
            // Sync numbers are in increasing order and count from 1, hence sample + 1 and the
            // single advancing index.
            if (next < syncSamples.length && syncSamples[next] == sample + 1) {
                syncTicks = ticks;
                next++;
            }
            ticks += durations[sample];
        }
        // With no key frame at or before the second, the result is 0.
        return syncTicks / timescale;
    }
}
