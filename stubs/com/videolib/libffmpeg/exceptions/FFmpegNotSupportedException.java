// Stand-in for the bundled-ffmpeg library: the error for a device that its binary can't run on.
package com.videolib.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
}
