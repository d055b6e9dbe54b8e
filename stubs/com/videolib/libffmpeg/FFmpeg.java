// Stand-in for the bundled-ffmpeg library: it bundles no binary and hands on to the machine's ffmpeg
// program (FileUtils.getFFmpeg).
package com.videolib.libffmpeg;

import android.content.Context;

import com.videolib.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FFmpeg {
    private static FFmpeg instance;
    private final Context context;

    private FFmpeg(Context context) {
        this.context = context;
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg(context.getApplicationContext());
        }
        return instance;
    }

    /** Checks that the program runs ("-version") and reports what it printed. */
    public void loadBinary(FFmpegLoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // Runs inline and never throws, where the library's loadBinary works in the background and
        // throws FFmpegNotSupportedException on an unsupported device.
        handler.onStart();
        try {
            Process process = new ProcessBuilder(FileUtils.getFFmpeg(context), "-version")
                    .redirectErrorStream(true).start();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(output);
            }
            if (process.waitFor() == 0) {
                handler.onSuccess(output.toString());
            } else {
                handler.onFailure(output.toString());
            }
        } catch (IOException | InterruptedException e) {
            handler.onFailure(e.toString());
        }
        handler.onFinish();
    }
}
