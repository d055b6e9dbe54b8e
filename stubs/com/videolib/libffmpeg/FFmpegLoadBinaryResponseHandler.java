// Stand-in for the bundled-ffmpeg library: the callbacks of FFmpeg.loadBinary.
package com.videolib.libffmpeg;

public interface FFmpegLoadBinaryResponseHandler {
    void onStart();

    void onSuccess(String output);

    void onFailure(String output);

    void onSuccess();

    void onFailure();

    void onFinish();
}
