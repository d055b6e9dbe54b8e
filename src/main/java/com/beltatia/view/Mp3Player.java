package com.beltatia.view;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.util.Log;

import com.beltatia.AudioSource;
import com.zalratec.EditRingActivity;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ShortBuffer;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Plays an MP3 by decoding frames and writing them into a streaming AudioTrack. play() decodes the
 * file at EditRingActivity.filePath and writes it from position on.
 */
public class Mp3Player {

    private int position;
    private int sampleRate;
    private ShortBuffer samples;
    private int totalFrames;
    private int channelCount;
    private short[] pcmBuffer;
    private AudioTrack track;
    private Thread thread;
    private volatile boolean running;
    private PlaybackMarkerListener listener;
    private Decoder decoder;

    /**
     * @param source Audio source
     */
    public Mp3Player(AudioSource source) {
        this(source.getSamples(), source.getSampleRate(), source.getChannels(), source.getNumFrames());
    }

    /**
     * @param source Audio source
     */
    public Mp3Player(ShortBuffer source, int sampleRate, int channelCount, int totalFrames) {
        samples = source;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.totalFrames = totalFrames;

        position = 0;

        // The minimum size is queried for stereo whatever channelCount is.
        int minBufferSize = AudioTrack.getMinBufferSize(this.sampleRate,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        // minBufferSize might return an error (-1 or -2)...
        if (minBufferSize < this.sampleRate * channelCount * 2) {
            minBufferSize = this.sampleRate * channelCount * 2;
        }
        pcmBuffer = new short[minBufferSize / 2];

        track = new AudioTrack(AudioManager.STREAM_MUSIC,
                this.sampleRate,
                channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO
                        : AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                pcmBuffer.length * 2, // in bytes (two bytes per shorts)
                AudioTrack.MODE_STREAM);

        // The marker is in frames. When it is reached, playback stops and then the listener is
        // told.
        track.setNotificationMarkerPosition(totalFrames - 1);
        track.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
            public void onMarkerReached(AudioTrack track) {
                stop();
                if (listener != null) {
                    listener.onMarkerReached();
                }
            }

            public void onPeriodicNotification(AudioTrack track) { }
        });

        thread = null;
        running = true;
        listener = null;
    }

    /**
     * @param ms Millisecond offset to start playing from
     */
    public void seekTo(int ms) {
        boolean pausePlay = isPlaying();
        stop();
        // Milliseconds are converted to frames. 1500 ms at 44100 Hz gives 66150, and the result is
        // clamped to totalFrames.
        position = (int) (ms * (sampleRate / 1000.0));

        if (position > totalFrames) {
            position = totalFrames;
        }

        // The marker counts the frames left after the new position, minus one.
        track.setNotificationMarkerPosition(totalFrames - 1 - position);
        if (pausePlay) {
            play();
        }
    }

    public void setListener(PlaybackMarkerListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    public boolean isPaused() {
        return track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED;
    }

    /**
     * A call while already playing does nothing. A paused track is stopped, ending its decoding
     * thread, and restarted instead of resumed.
     */
    public void play() {
        if (isPlaying()) {
            return;
        }
        stop();
        // needed in case track is already playing or paused
        running = true;

        // if track was paused, subsequent playback will
        // resume after extra buffered samples are played
        track.flush();
        track.play();

        decoder = new Decoder();

        // AudioTrack.write blocks in MODE_STREAM until there is room, which paces decoding to
        // playback.
        thread = new Thread(new Runnable() {
            public void run() {
                try {
                    String in = EditRingActivity.filePath;
                    android.net.Uri filein = Uri.fromFile(new File(in));

                    Log.e("Pathhhh", in);
                    Log.e("filein", "" + filein);

                    File Input_File = new File(in);

                    FileInputStream fiStream = new FileInputStream(Input_File);

                    Bitstream bitstream = new Bitstream(fiStream);
                    // Samples before position are decoded but not written.
                    int skip = position * channelCount;

                    // The loop is bounded by Integer.MAX_VALUE frames. It ends when readFrame
                    // returns null at the end of the stream, or once stop() clears running.
                    for (int z = Integer.MAX_VALUE; (z > 0) && running; z--) {
                        Header frameHeader = bitstream.readFrame();
                        if (frameHeader != null) {
                            SampleBuffer output =
                                    (SampleBuffer) decoder.decodeFrame(frameHeader, bitstream);
                            short[] pcm = output.getBuffer();
                            int from = Math.min(skip, output.getBufferLength());
                            skip -= from;
                            track.write(pcm, from, output.getBufferLength() - from);
                            bitstream.closeFrame();
                        } else {
        /*  The decoding of the requested amount of data is complete */
                            break;
                        }

                    }
                    bitstream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("CatchhPathhhh", EditRingActivity.filePath);
                }
            }
        }
        );
        thread.start();

    }

    public void pause() {
        if (isPlaying()) {
            track.pause();
        }
    }

    /**
     * Acts only in the playing or paused state. flush then drops any data still queued.
     */
    public void stop() {
        if (isPlaying() || isPaused()) {
            // stop writing to AudioTrack
            running = false;
            track.pause();
            track.stop();

            // Wait for the thread to exit
            if (thread != null) {
                try {
                    thread.join();
                } catch (InterruptedException e) { }

                thread = null;
            }

            track.flush();
        }
    }

    public void release() {
        stop();
        track.release();
    }

    /**
     * Frames are converted to milliseconds. Position 66150 plus head 22050 at 44100 Hz gives 2000
     * ms.
     */
    public int getPosition() {
        // computed in double to prevent integer overflow
        return (int) ((position + track.getPlaybackHeadPosition()) * (1000.0 / sampleRate));
    }


  /* Listener Interfaces */

    public interface PlaybackMarkerListener {
        void onMarkerReached();
    }
}
