/*
 * Takes the file path from the "filename" extra and decodes it into an AudioSource on a pool
 * thread. Only after that does it create the Mp3Player, set the seek bar's maximum to the length
 * in milliseconds and enable the play button. While playing, a Runnable posted to the main Handler
 * updates the seek bar and the time every 200 ms; pausing, reaching the end and destroying the
 * screen all remove it. Releasing the seek bar seeks the player to the bar's value and shows the
 * player's resulting position.
 */
package com.zalratec;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beltatia.AudioSource;
import com.beltatia.view.Mp3Player;

import java.io.File;
import java.io.IOException;

/**
 * Ringtone editor: plays the MP3 named by the "filename" extra through Mp3Player, with play/pause,
 * a seek bar in milliseconds and the elapsed time.
 */
public class EditRingActivity extends AppCompatActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, Mp3Player.PlaybackMarkerListener {
    /** The file that Mp3Player decodes. */
    public static String filePath;
    Mp3Player player;
    Button playButton;
    SeekBar seekBar;
    TextView timeView;
    Handler handler = new Handler();

    /** Shows the elapsed time every 200 ms while playing. */
    Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            showTime(player.getPosition());
            // Reposts itself, so the updates continue until removeCallbacks is called.
            handler.postDelayed(timeUpdater, 200);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_ring);
        // Stored before anything else runs, because the next line builds a File from it and the
        // decoding task reads it.
        filePath = getIntent().getStringExtra("filename");
        ((TextView) findViewById(R.id.tvRingName)).setText(new File(filePath).getName());
        playButton = (Button) findViewById(R.id.btnRingPlay);
        playButton.setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.sbRing);
        seekBar.setOnSeekBarChangeListener(this);
        timeView = (TextView) findViewById(R.id.tvRingTime);
        new AsyncTask<Void, Void, AudioSource>() {
            @Override
            protected AudioSource doInBackground(Void... params) {
                try {
                    return new AudioSource(filePath);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(AudioSource source) {
                // The screen may have been closed while the file was decoding; in that case no
                // player is made.
                if (isFinishing()) {
                    return;
                }
                if (source == null) {
                    Toast.makeText(getApplicationContext(), "Can't read this MP3.", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                player = new Mp3Player(source);
                player.setListener(EditRingActivity.this);
                // The length in milliseconds is frames × 1000 / rate, computed in long arithmetic;
                // e.g. 132300 frames at 44100 Hz gives 3000.
                seekBar.setMax((int) (source.getNumFrames() * 1000L / source.getSampleRate()));
                // Enabled only after player is assigned, since onClick calls player without a null
                // check.
                playButton.setEnabled(true);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showTime(int millis) {
        // The progress and the label both use milliseconds; e.g. 2000 is shown as "00:02".
        seekBar.setProgress(millis);
        timeView.setText(VideoViewActivity.formatTime(millis));
    }

    @Override
    public void onClick(View v) {
        // The button toggles on the player's own state, so its label follows the player rather
        // than the other way round.
        if (player.isPlaying()) {
            player.pause();
            handler.removeCallbacks(timeUpdater);
            playButton.setText("Play");
        } else {
            player.play();
            handler.post(timeUpdater);
            playButton.setText("Pause");
        }
    }

    /** The end of the file puts the controls back. */
    @Override
    public void onMarkerReached() {
        // The updater is stopped before the display is reset to 0 ms, so no later tick overwrites
        // the reset.
        handler.removeCallbacks(timeUpdater);
        playButton.setText("Play");
        showTime(0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The bar can be released before decoding has finished, while player is still null.
        if (player != null) {
            player.seekTo(seekBar.getProgress());
            // Shows the player's position rather than the bar's value, since the player may clamp
            // the seek.
            showTime(player.getPosition());
        }
    }

    @Override
    protected void onDestroy() {
        // Removed first, so no pending tick runs against a released player.
        handler.removeCallbacks(timeUpdater);
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
