// Stand-in for the bundled-ffmpeg library: the ffmpeg program is the machine's own (Debian's ffmpeg).
package com.videolib.libffmpeg;

import android.content.Context;

public class FileUtils {

    /** The program's path: the system property ffmpeg.path, by default ffmpeg on the PATH. */
    public static String getFFmpeg(Context context) {
        return System.getProperty("ffmpeg.path", "ffmpeg");
    }
}
