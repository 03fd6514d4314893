/*
 * Stand-in for the AndroidLame library (not served on any reachable registry): only the members
 * this app calls, encoding 16-bit PCM to MP3 with de.sciss:jump3r, a Java port of LAME.
 */
package com.naman14.androidlame;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

public class AndroidLame {

    private final LameEncoder encoder;
    private final int channels;

    AndroidLame(LameBuilder builder) {
        channels = builder.outChannels == 1 ? 1 : 2;
        encoder = new LameEncoder(new AudioFormat(builder.inSampleRate, 16, channels, true, false), builder.outBitrate,
                channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_STEREO,
                LameEncoder.QUALITY_MIDDLE, false);
    }

    /**
     * Encodes samples from left (and right, for two channels) into mp3buf.
     *
     * @return the bytes written into mp3buf
     */
    public int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * channels * 2];
        int p = 0;
        for (int i = 0; i < samples; i++) {
            for (int c = 0; c < channels; c++) {
                short s = c == 0 ? left[i] : right[i];
                pcm[p++] = (byte) s;
                pcm[p++] = (byte) (s >> 8);
            }
        }
        byte[] chunkOut = new byte[encoder.getMP3BufferSize()];
        int written = 0;
        for (int off = 0; off < pcm.length; off += encoder.getPCMBufferSize()) {
            int len = Math.min(encoder.getPCMBufferSize(), pcm.length - off);
            int n = encoder.encodeBuffer(pcm, off, len, chunkOut);
            System.arraycopy(chunkOut, 0, mp3buf, written, n);
            written += n;
        }
        return written;
    }

    /** Writes the frames still held by the encoder. */
    public int flush(byte[] mp3buf) {
        return encoder.encodeFinish(mp3buf);
    }

    public void close() {
        encoder.close();
    }
}
