/*
 * Decodes a whole MP3 file with JLayer, frame by frame, into one growing array of interleaved
 * 16-bit samples, then wraps the filled part as a ShortBuffer. All the work happens in the
 * constructor: it records the sample rate and channel count as it goes, and the getters only
 * return those values. getNumFrames divides the sample count by the channel count.
 */
package com.beltatia;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ShortBuffer;
import java.util.Arrays;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

/**
 * An MP3 file decoded to 16-bit PCM, channels interleaved. Lengths are in PCM frames (samples per
 * channel).
 */
public class AudioSource {
    private final ShortBuffer samples;
    private int sampleRate;
    private int channels;

    /**
     * @throws IOException when the file can't be read or holds no MP3 frame
     */
    public AudioSource(String path) throws IOException {
        Bitstream bitstream = new Bitstream(new BufferedInputStream(new FileInputStream(path)));
        Decoder decoder = new Decoder();
        // Starts at 65536 shorts and grows to twice the needed length, so the copying stays
        // amortized linear; e.g. 65000 held plus a 2304-sample frame needs 67304 and gives a new
        // size of 134608.
        short[] pcm = new short[1 << 16];
        int length = 0;
        try {
            // readFrame returns null at the end of the stream; closeFrame runs after each decoded
            // frame, before the next readFrame.
            for (Header header; (header = bitstream.readFrame()) != null; bitstream.closeFrame()) {
                SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                // Both values are overwritten for every frame, so the last frame's rate and
                // channel count are the ones kept.
                sampleRate = output.getSampleFrequency();
                channels = output.getChannelCount();
                int frameLength = output.getBufferLength();
                if (length + frameLength > pcm.length) {
                    pcm = Arrays.copyOf(pcm, 2 * (length + frameLength));
                }
                System.arraycopy(output.getBuffer(), 0, pcm, length, frameLength);
                length += frameLength;
            }
        } catch (JavaLayerException e) {
            throw new IOException(e);
        } finally {
            try {
                bitstream.close();
            } catch (JavaLayerException e) {
                // nothing more to read
            }
        }
        // channels stays 0 only when no frame was decoded; the check also keeps getNumFrames from
        // dividing by zero.
        if (channels == 0) {
            throw new IOException("No MP3 frame in " + path);
        }
        // The limit is the filled length, not the array size, so the unused spare capacity is
        // never exposed.
        samples = ShortBuffer.wrap(pcm, 0, length);
    }

    public ShortBuffer getSamples() {
        return samples;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getNumFrames() {
        return samples.limit() / channels;
    }
}
