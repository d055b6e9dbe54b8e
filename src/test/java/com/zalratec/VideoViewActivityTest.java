/*
 * Robolectric tests of the app's video screen, video list, MP3 conversion and output-folder
 * setting, run on real media that the host's ffmpeg makes. Setup pauses AsyncTask work so it runs
 * only in settle, and registers a fresh MediaStoreHost whose rows and inserts the tests fill and
 * read. open builds the video screen, settles its loading, then fakes a ready player through the
 * shadow VideoView. convert taps the Convert to MP3 button, settles the conversion and returns the
 * activity started next.
 */
package com.zalratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.custom.videogallery.NewVideoAlbumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {
    /**
     * The default output folder in external storage, used when the folderPath setting is not set.
     */
    private File appFolder;
    private TestSupport.MediaStoreHost mediaStore;

    @Before
    public void setUp() {
        // Runs before any activity is built, so the tasks an activity starts wait on the paused
        // executor that settle drains.
        TestSupport.pauseBackground();
        mediaStore = TestSupport.MediaStoreHost.register();
        appFolder = new File(Environment.getExternalStorageDirectory(), "Video to MP3");
    }

    /** Opens the video screen on path, the host's player reporting it prepared with its length. */
    private VideoViewActivity open(String path, int durationMillis) {
        return open(new Intent().putExtra("videoPath", path), durationMillis);
    }

    private VideoViewActivity open(Intent intent, int durationMillis) {
        VideoViewActivity activity = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        TestSupport.settle();
        ShadowVideoView player = shadowOf((VideoView) activity.findViewById(R.id.vvScreen));
        // The shadow's duration is what the screen reads from getDuration; onPrepared gets null as
        // its MediaPlayer, so the screen's listener must cope without one.
        player.setDuration(durationMillis);
        player.getOnPreparedListener().onPrepared(null);
        return activity;
    }

    private Intent convert(VideoViewActivity activity) {
        ArrayList<View> buttons = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the label, ignoring case; get(0)
        // throws if none does.
        activity.getWindow().getDecorView().findViewsWithText(buttons, "Convert to MP3", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        TestSupport.settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertMp3(File file) throws Exception {
        // An MP3 from ffmpeg begins with an ID3 tag; the size floor rejects a file that is little
        // more than that tag.
        byte[] head = new byte[3];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(3, in.read(head));
        }
        assertEquals("ID3", new String(head));
        assertTrue(file.length() > 1000);
    }

    @Test
    public void sharedVideoShowsItsNameAndPlaysPausesAndSeeks() throws Exception {
        // Shared as another app would share it: ACTION_SEND with a file URI in EXTRA_STREAM,
        // rather than the videoPath extra.
        File video = TestSupport.video(new File(RuntimeEnvironment.getApplication().getCacheDir(), "walk.mp4"), 2);
        VideoViewActivity activity = open(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video)), 2000);
        assertEquals("walk.mp4", ((TextView) activity.findViewById(R.id.tvVideoNAme)).getText().toString());
        assertEquals("00:02", ((TextView) activity.findViewById(R.id.tvEndVideo)).getText().toString());

        VideoView videoView = activity.findViewById(R.id.vvScreen);
        View play = activity.findViewById(R.id.btnPlayVideo);
        play.performClick();
        assertTrue(videoView.isPlaying());
        assertEquals(View.GONE, play.getVisibility());
        // idleFor moves the main looper's clock on by 500 ms and runs the screen's timed updates
        // that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        videoView.seekTo(1500); // the player moves on; the next tick shows it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // 1500 ms shows as 00:01, so the time is cut to whole seconds, not rounded.
        assertEquals("00:01", ((TextView) activity.findViewById(R.id.tvStartVideo)).getText().toString());
        // Tapping the video's frame while it plays pauses it and brings the play button back.
        activity.findViewById(R.id.flVideoView).performClick();
        assertFalse(videoView.isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());
        SeekBar seekBar = activity.findViewById(R.id.sbVideo);
        // The screen seeks when a drag ends, so after setting progress 1000 the test calls
        // onStopTrackingTouch itself, which gives a position of 1000 ms.
        seekBar.setProgress(1000);
        activity.onStopTrackingTouch(seekBar);
        assertEquals(1000, videoView.getCurrentPosition());
        assertEquals("00:01", ((TextView) activity.findViewById(R.id.tvStartVideo)).getText().toString());

        // A content URI that the store has no row for, since this test adds none: the screen must
        // toast and finish during setup.
        ActivityController<VideoViewActivity> unresolved = Robolectric.buildActivity(VideoViewActivity.class,
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/video/media/7")));
        assertTrue(unresolved.setup().get().isFinishing());
        assertEquals("sorry, choose valid video file.", ShadowToast.getTextOfLatestToast());
        unresolved.destroy();
    }

    @Test
    public void browsingListsTheStoreVideosAndOpensTheTappedOne() {
        // The values must match the projection the album screen asks for, column by column; the
        // store returns rows in list order, so old.mp4 is at position 1.
        mediaStore.rows.add(new Object[]{2, "/sdcard/DCIM/new.mp4", "new.mp4", "DCIM"});
        mediaStore.rows.add(new Object[]{1, "/sdcard/Movies/old.mp4", "old.mp4", "Movies"});
        ActivityController<NewVideoAlbumActivity> controller = Robolectric.buildActivity(NewVideoAlbumActivity.class).setup();
        NewVideoAlbumActivity activity = controller.get();
        ListView list = activity.getListView();
        shadowOf(list).populateItems();
        View row = list.getChildAt(1);
        assertEquals("old.mp4", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Movies", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        // Taps position 1; the started intent must carry that row's path as videoPath.
        list.performItemClick(row, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/sdcard/Movies/old.mp4", next.getStringExtra("videoPath"));
        controller.destroy();
    }

    @Test
    public void convertWritesNumberedMp3sAddsThemToTheStoreAndListsThem() throws Exception {
        File video = TestSupport.video(new File(RuntimeEnvironment.getApplication().getCacheDir(), "trip.mp4"), 2);
        // The first file is 000-trip.mp3: a three-digit count, a dash, then the video's name with
        // .mp3 in place of .mp4.
        Intent list = convert(open(video.getPath(), 2000));
        File mp3 = new File(appFolder, "000-trip.mp3");
        assertMp3(mp3);
        assertEquals(MyMp3Activity.class.getName(), list.getComponent().getClassName());
        assertEquals(mp3.getPath(), list.getStringExtra("filePath"));
        // The new file is also inserted into the media store, with its path in the _data column.
        assertEquals(mp3.getPath(), mediaStore.inserted.get(0).getAsString(MediaStore.MediaColumns.DATA));

        // Converting the same video again keeps the first file and takes the next number, 001.
        convert(open(video.getPath(), 2000));
        assertMp3(new File(appFolder, "001-trip.mp3"));
    }

    @Test
    public void outputFolderSettingMovesTheMp3() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "music");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((EditTextPreference) settings.findPreference("folderPath")).setText(folder.getPath());

        File video = TestSupport.video(new File(RuntimeEnvironment.getApplication().getCacheDir(), "trip.mp4"), 1);
        convert(open(video.getPath(), 1000));
        assertMp3(new File(folder, "000-trip.mp3"));
        assertFalse(new File(appFolder, "000-trip.mp3").exists());
    }
}
