/*
 * Lets the tests control the app's AsyncTask work and make real media files. pauseBackground keeps
 * a PausedExecutorService in a static field and points AsyncTask at it. settle drains that
 * executor and the main looper together, so pauseBackground must run before any settle. ffmpeg
 * runs the host's ffmpeg program. MediaStoreHost is registered as the media-store provider: a test
 * fills its rows and reads what the app inserted.
 */
package com.zalratec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test helpers: the app's background work run to its end, and real media made with ffmpeg. */
final class TestSupport {
    /**
     * Null until pauseBackground runs, so settle throws NullPointerException before then; each
     * test's setup replaces it.
     */
    private static PausedExecutorService background;

    /** Routes AsyncTask to an executor that runs only in settle(); call before the app starts work. */
    static void pauseBackground() {
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Runs queued background tasks and main-thread work until neither has any left. */
    static void settle() {
        // Main-thread callbacks that idle runs can queue more background tasks, so the loop
        // repeats until an idle leaves that queue empty.
        do {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.hasQueuedTasks());
    }

    /** Runs ffmpeg with the given inputs and options, writing out. */
    static File ffmpeg(File out, String... args) throws Exception {
        out.getParentFile().mkdirs();
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        command.add(out.getPath());
        // waitFor blocks until ffmpeg exits, and the test fails at once on any exit code but 0.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return out;
    }

    /** A short video: a tone and a colour. */
    static File video(File out, int seconds) throws Exception {
        // Two lavfi inputs, a 440 Hz sine and a 64x64 blue picture, each the given number of
        // seconds long; -shortest ends the file with the shorter stream.
        return ffmpeg(out, "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-f", "lavfi",
                "-i", "color=c=blue:s=64x64:d=" + seconds, "-shortest");
    }

    /** A mono MP3 tone, as ffmpeg makes from a mono source. */
    static File mp3(File out, int seconds) throws Exception {
        return ffmpeg(out, "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=22050:duration=" + seconds);
    }

    /**
     * The host's media store as a device at the app's target level keeps it (Robolectric's own refuses
     * _data): it answers queries with the test's rows and keeps what is inserted.
     */
    static class MediaStoreHost extends ContentProvider {
        final List<Object[]> rows = new ArrayList<>();
        final List<ContentValues> inserted = new ArrayList<>();

        static MediaStoreHost register() {
            MediaStoreHost host = new MediaStoreHost();
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, host);
            return host;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Selection, arguments and sort order are ignored: every query returns all rows, in
            // list order, under the caller's projection, so each row's values must follow that
            // projection's column order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // The id is the insert count, so the third insert answers uri/3.
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
