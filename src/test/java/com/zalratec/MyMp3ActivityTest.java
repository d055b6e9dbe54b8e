/*
 * Robolectric tests of MyMp3Activity's file list and play dialog, of EditRingActivity and of
 * Mp3Player. setUp holds back background work and registers a host media store whose inserted rows
 * the tests read back. Files are created empty with chosen modification times to control the
 * order. open() starts the activity, waits for it and populates the ListView so that rows exist as
 * child views; more() and ripple() tap buttons and wait for ripples. The player tests decode real
 * MP3s made through TestSupport and check threads and written samples.
 */
package com.zalratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beltatia.AudioSource;
import com.beltatia.view.Mp3Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ShortBuffer;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MyMp3ActivityTest {
    private Application app;
    private File appFolder;
    private TestSupport.MediaStoreHost mediaStore;
    private MyMp3Activity activity;
    private ListView list;

    @Before
    public void setUp() {
        TestSupport.pauseBackground();
        mediaStore = TestSupport.MediaStoreHost.register();
        app = RuntimeEnvironment.getApplication();
        // This is the app-named folder at the storage root that the activity lists.
        appFolder = new File(Environment.getExternalStorageDirectory(), "Video to MP3");
    }

    private static File file(File folder, String name, long modifiedSeconds) throws Exception {
        File file = new File(folder, name);
        folder.mkdirs();
        file.createNewFile();
        // setLastModified takes milliseconds; e.g. 3000 s becomes 3,000,000 ms.
        file.setLastModified(modifiedSeconds * 1000);
        return file;
    }

    private void open() {
        open(new Intent());
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(MyMp3Activity.class, intent).setup().get();
        TestSupport.settle();
        list = activity.findViewById(R.id.listView1);
        // ListView gets no layout pass here; populateItems creates the child views so that
        // getChildAt works.
        shadowOf(list).populateItems();
    }

    private String rowName(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.textView1)).getText().toString();
    }

    /** Taps the row's more button, then the play dialog's button. */
    private void more(int row, int button) {
        list.getChildAt(row).findViewById(R.id.btnMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** Taps a ripple button of the latest dialog and lets its ripple end. */
    private void ripple(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Idling for one second outlasts the 200 ms ripple, after which the completion listeners
        // act.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void listsMp3sOfTheOutputFoldersNewestFirst() throws Exception {
        File other = new File(app.getFilesDir(), "other");
        // commit writes synchronously, so the activity sees the setting when it starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("folderPath", other.getPath()).commit();
        file(appFolder, "old.mp3", 1000);
        file(appFolder, "new.mp3", 3000);
        // Newest of all, but not an MP3, so it isn't listed.
        file(appFolder, "notes.txt", 4000);
        file(other, "middle.mp3", 2000);
        open();
        // Files from both folders are merged and sorted by modification time, newest first.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("new.mp3", rowName(0));
        assertEquals("middle.mp3", rowName(1));
        assertEquals("old.mp3", rowName(2));
        assertEquals(View.GONE, activity.findViewById(R.id.tvLoading).getVisibility());

        for (File mp3 : new File[]{new File(appFolder, "old.mp3"), new File(appFolder, "new.mp3"), new File(other, "middle.mp3")}) {
            mp3.delete();
        }
        open();
        // With no MP3 left, the loading text stays visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvLoading).getVisibility());
    }

    @Test
    public void playDialogRenamesDeletesPlaysSharesAndSetsRingtone() throws Exception {
        file(appFolder, "one.mp3", 1000);
        file(appFolder, "two.mp3", 2000);
        open();

        // Row 0 is two.mp3, the newer file.
        more(0, R.id.btnRename);
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.editText1);
        // Tries an empty name, an existing name and a path into a missing folder in turn; each
        // failure leaves two.mp3 in place.
        name.setText("");
        ripple(R.id.rlRename);
        assertEquals("Enter Some name first.", ShadowToast.getTextOfLatestToast());
        name.setText("one.mp3");
        ripple(R.id.rlRename);
        assertEquals("same name already exists. try another name", ShadowToast.getTextOfLatestToast());
        name.setText("missing/three.mp3");
        ripple(R.id.rlRename);
        assertEquals("can't rename. try another name", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(appFolder, "two.mp3").exists());
        name.setText("three.mp3");
        ripple(R.id.rlRename);
        // A successful rename moves the file, and the row shows the new name, still first.
        assertTrue(new File(appFolder, "three.mp3").exists());
        assertFalse(new File(appFolder, "two.mp3").exists());
        assertEquals("three.mp3", rowName(0));

        // Row 1 is one.mp3.
        more(1, R.id.btnDelete);
        ripple(R.id.rlDelete);
        assertFalse(new File(appFolder, "one.mp3").exists());
        assertEquals(1, list.getAdapter().getCount());

        more(0, R.id.btnPlay);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(new File(appFolder, "three.mp3").getPath(), play.getData().getPath());
        more(0, R.id.btnShare);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(new File(appFolder, "three.mp3").getPath(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // With write-settings denied, the ringtone button sends the user to the system settings
        // screen, started from the application context.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        more(0, R.id.btnAsRingtone);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Once allowed, the same button adds the file to the host media store and makes its URI
        // the default ringtone; its row is the second one inserted, hence id 2 and index 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAsRingtone).performClick();
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE).toString()
                .endsWith("/audio/media/2"));
        assertEquals(new File(appFolder, "three.mp3").getPath(), mediaStore.inserted.get(1).getAsString("_data"));
    }

    @Test
    public void dialogForAConvertedFileActsOnItsRow() throws Exception {
        file(appFolder, "old.mp3", 1000);
        file(appFolder, "new.mp3", 2000);
        // The filePath extra opens the dialog for that file directly, without tapping a row;
        // deleting through it removes old.mp3 and leaves new.mp3.
        open(new Intent().putExtra("filePath", new File(appFolder, "old.mp3").getPath()));
        ripple(R.id.btnDelete);
        ripple(R.id.rlDelete);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("new.mp3", ((MyMp3Activity.SongFile) list.getAdapter().getItem(0)).title);
    }

    @Test
    public void ringtoneEditorPlaysPausesAndSeeksTheChosenMp3() throws Exception {
        // A tone of about 3 s, so the seek bar's maximum is expected to be within 150 ms of 3000.
        TestSupport.mp3(new File(appFolder, "tone.mp3"), 3);
        open();
        more(0, R.id.btnRingtone);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditRingActivity.class.getName(), edit.getComponent().getClassName());

        // The edit intent carries the filename; settle lets the decoding task finish, so player
        // exists before the clicks.
        EditRingActivity editor = Robolectric.buildActivity(EditRingActivity.class, edit).setup().get();
        TestSupport.settle();
        SeekBar seekBar = editor.findViewById(R.id.sbRing);
        assertEquals(3000, seekBar.getMax(), 150);
        View play = editor.findViewById(R.id.btnRingPlay);
        play.performClick();
        assertTrue(editor.player.isPlaying());
        play.performClick();
        assertTrue(editor.player.isPaused());
        // setProgress alone doesn't seek, so onStopTrackingTouch is called by hand, as a touch
        // release would call it.
        seekBar.setProgress(2000);
        editor.onStopTrackingTouch(seekBar);
        assertEquals("00:02", ((TextView) editor.findViewById(R.id.tvRingTime)).getText().toString());
    }

    @Test
    public void playerClampsSeeksCountsFromThemAndStopEndsDecoding() throws Exception {
        File mp3 = TestSupport.ffmpeg(new File(app.getCacheDir(), "long.mp3"), "-f", "lavfi", "-i",
                "sine=frequency=440:duration=60", "-ac", "2", "-ar", "44100");
        // Mp3Player decodes EditRingActivity.filePath, so it must name the same file as source.
        EditRingActivity.filePath = mp3.getPath();
        AudioSource source = new AudioSource(mp3.getPath());
        Mp3Player player = new Mp3Player(source);

        player.seekTo(1000);
        assertEquals(1000, player.getPosition());
        // A seek far past the end is clamped to the length in milliseconds, computed here the same
        // way; e.g. 2,646,000 frames at 44100 Hz gives 60000.
        player.seekTo(600_000);
        assertEquals((int) (source.getNumFrames() * 1000.0 / source.getSampleRate()), player.getPosition());

        // Snapshot of the threads alive before play; afterwards every new thread must be dead, so
        // stop has to end the decoding thread before it returns.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        player.play();
        // The sleep gives decoding time to start before stop is called.
        Thread.sleep(20); // decoding under way
        player.stop();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertTrue(before.contains(thread) || !thread.isAlive());
        }
    }

    /** The host's AudioTrack, also keeping the 16-bit samples written to it. */
    @Implements(AudioTrack.class)
    public static class RecordingAudioTrack extends ShadowAudioTrack {
        /**
         * Static, so it is shared by every test; it is cleared before use, and put throws
         * BufferOverflowException past 1,048,576 shorts.
         */
        static final ShortBuffer written = ShortBuffer.allocate(1 << 20);

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // Records every sample and reports all of them as written.
            written.put(data, offset, size);
            return size;
        }
    }

    /**
     * Swaps in RecordingAudioTrack so the samples the player writes can be compared with the
     * source.
     */
    @Test
    @Config(shadows = RecordingAudioTrack.class)
    public void playWritesFromTheSeekOffset() throws Exception {
        File mp3 = TestSupport.mp3(new File(app.getCacheDir(), "tone.mp3"), 2);
        EditRingActivity.filePath = mp3.getPath();
        AudioSource source = new AudioSource(mp3.getPath());
        Mp3Player player = new Mp3Player(source);
        player.seekTo(1000);
        RecordingAudioTrack.written.clear();
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        player.play();
        // Joins every new thread, so all playback writes have finished before the comparison.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join(10_000);
            }
        }
        // getSamples returns the source's own buffer, so moving its position here affects the
        // source.
        ShortBuffer played = source.getSamples();
        // Playback should start one second in, which is sampleRate × channels shorts from the
        // start; e.g. 44100 × 2 = 88200.
        played.position(source.getSampleRate() * source.getChannels());
        // flip sets the limit to the written count and the position to 0; equals then compares
        // what was written with the rest of the source from the offset.
        RecordingAudioTrack.written.flip();
        assertEquals(played, RecordingAudioTrack.written);
    }
}
