/*
 * Stand-in for the audio mixer library (not served on any reachable registry): only the members
 * this app calls. Each MP3 input is decoded with de.sciss:jump3r, its span is added into one mono
 * 16-bit track at its offset, and the track is encoded to an MP3 file, off the calling thread.
 */
package zeroonezero.android.audio_mixer;

import de.sciss.jump3r.Main;
import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import zeroonezero.android.audio_mixer.input.GeneralAudioInput;

public class AudioMixer {

    public enum MixingType {PARALLEL}

    public interface ProcessingListener {
        /** progress from 0 to 1 */
        void onProgress(double progress);

        void onEnd();
    }

    private final String outputPath;
    private final List<GeneralAudioInput> inputs = new ArrayList<>();
    private boolean volumeAdjustment = true;
    private ProcessingListener listener;
    private volatile boolean stopped = false;
    private boolean started = false;

    public AudioMixer(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setMixingType(MixingType mixingType) {
        // PARALLEL is the only type: every input is placed at its own offset
    }

    /** When enabled, each input is scaled by 1/number of inputs so that the sum can't clip. */
    public void setVolumeAdjustmentEnabled(boolean enabled) {
        volumeAdjustment = enabled;
    }

    public void setProcessingListener(ProcessingListener listener) {
        this.listener = listener;
    }

    public void addDataSource(GeneralAudioInput input) {
        inputs.add(input);
    }

    public void start() throws IOException {
        if (inputs.isEmpty())
            throw new IOException("No input to mix");
        started = true;
    }

    public void processAsync() {
        if (!started)
            throw new IllegalStateException("start() not called");
        new Thread(() -> {
            try {
                process();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }, "AudioMixer").start();
    }

    public void stop() {
        stopped = true;
    }

    public void release() {
        inputs.clear();
    }

    private void process() throws IOException {
        float sampleRate = 0;
        short[] mix = new short[0];
        int count = inputs.size();
        for (int i = 0; i < count && !stopped; i++) {
            GeneralAudioInput input = inputs.get(i);
            AudioInputStream pcm = decode(input.getPath());
            sampleRate = pcm.getFormat().getSampleRate();
            byte[] data = pcm.readAllBytes();
            int frame = pcm.getFormat().getFrameSize();
            int from = (int) (input.getStartTimeUs() * sampleRate / 1_000_000L);
            int available = data.length / frame;
            int to = input.getEndTimeUs() < 0 ? available
                    : Math.min(available, (int) (input.getEndTimeUs() * sampleRate / 1_000_000L));
            int offset = (int) (input.getStartOffsetUs() * sampleRate / 1_000_000L);
            if (mix.length < offset + to - from)
                mix = java.util.Arrays.copyOf(mix, offset + to - from);
            for (int s = from; s < to; s++) {
                // first channel of each frame, little-endian
                int value = (short) ((data[s * frame] & 0xff) | (data[s * frame + 1] << 8));
                if (volumeAdjustment)
                    value /= count;
                int sum = mix[offset + s - from] + value;
                mix[offset + s - from] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
            }
            if (listener != null)
                listener.onProgress((i + 1) / (double) (count + 1));
        }
        if (stopped)
            return;
        encode(mix, sampleRate);
        if (listener != null) {
            listener.onProgress(1);
            listener.onEnd();
        }
    }

    private static AudioInputStream decode(String mp3Path) throws IOException {
        File wav = File.createTempFile("mix", ".wav");
        try {
            if (new Main().run(new String[]{"--decode", "--silent", mp3Path, wav.getAbsolutePath()}) != 0)
                throw new IOException("Cannot decode " + mp3Path);
            AudioInputStream stream = AudioSystem.getAudioInputStream(wav);
            return new AudioInputStream(new java.io.ByteArrayInputStream(stream.readAllBytes()), stream.getFormat(),
                    stream.getFrameLength());
        } catch (javax.sound.sampled.UnsupportedAudioFileException e) {
            throw new IOException(e);
        } finally {
            wav.delete();
        }
    }

    private void encode(short[] mix, float sampleRate) throws IOException {
        byte[] pcm = new byte[mix.length * 2];
        for (int i = 0; i < mix.length; i++) {
            pcm[2 * i] = (byte) mix[i];
            pcm[2 * i + 1] = (byte) (mix[i] >> 8);
        }
        LameEncoder encoder = new LameEncoder(new AudioFormat(sampleRate, 16, 1, true, false), 32,
                LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        byte[] out = new byte[encoder.getMP3BufferSize()];
        try (OutputStream os = new FileOutputStream(outputPath)) {
            for (int off = 0; off < pcm.length; off += encoder.getPCMBufferSize()) {
                int n = encoder.encodeBuffer(pcm, off, Math.min(encoder.getPCMBufferSize(), pcm.length - off), out);
                os.write(out, 0, n);
            }
            os.write(out, 0, encoder.encodeFinish(out));
        } finally {
            encoder.close();
        }
    }
}
