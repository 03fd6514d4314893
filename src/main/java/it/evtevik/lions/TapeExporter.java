/*
 * Mixes a Tape's clips into one audio file with AudioMixer, placing each clip at its start time on
 * the output timeline. export builds one input per clip, cut where the next clip begins just as
 * Tape.toMediaSource does. It then starts the mix in the background and returns. Progress and the
 * end of the mix go to the given listener, or are only logged if none is given. abort stops and
 * releases the mixer of the last export, if one was started.
 */
package it.evtevik.lions;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

import zeroonezero.android.audio_mixer.AudioMixer;
import zeroonezero.android.audio_mixer.input.GeneralAudioInput;

public class TapeExporter {
    private static final String TAG = TapeExporter.class.getSimpleName();

    private AudioMixer audioMixer;
    private final Tape tape;
    private final File outputFilePath;

    public TapeExporter(Tape tape, File outputFilePath) {
        this.tape = tape;
        this.outputFilePath = outputFilePath;
    }

    public void export() throws IOException {
        export(null);
    }

    public void export(AudioMixer.ProcessingListener processingListener) throws IOException {
        audioMixer = initAudioMixer(processingListener);
        List<Tape.Clip> clips = tape.clips;
        for (int i = 0; i < clips.size(); i++) {
            Tape.Clip clip = clips.get(i);

            long timeSpanMs;
            try {
                long nextClipStartTimeMs = clips.get(i + 1).getStartTime();
                timeSpanMs = nextClipStartTimeMs - clip.getStartTime();
            } catch (IndexOutOfBoundsException e) {
                timeSpanMs = clip.getDuration();
            }
            // PARALLEL mixing lets each input sit at its own offset, and the end time is measured
            // from the input's start, so it equals the clip's length. With clips at 0 and 3000,
            // the first ends at 3,000,000 µs, and the second is offset by 3,000,000 µs and keeps
            // its own duration.
            long endTimeUs = timeSpanMs * 1000L;
            long startOffsetUs = clip.getStartTime() * 1000L;
            Log.d(TAG, "i: " + i + " - startOffsetUs: " + startOffsetUs + " - endTimeUs: " + endTimeUs);

            GeneralAudioInput audioInput = new GeneralAudioInput(clip.getFilePath());
            audioInput.setStartTimeUs(0L);
            audioInput.setEndTimeUs(endTimeUs);
            audioInput.setStartOffsetUs(startOffsetUs);
            audioMixer.addDataSource(audioInput);
        }
        audioMixer.start();
        // processAsync returns at once; the finished file is signalled only through the listener's
        // onEnd.
        audioMixer.processAsync();
    }

    private AudioMixer initAudioMixer(AudioMixer.ProcessingListener processingListener) throws IOException {
        AudioMixer audioMixer = new AudioMixer(outputFilePath.getAbsolutePath());
        audioMixer.setMixingType(AudioMixer.MixingType.PARALLEL);
        audioMixer.setVolumeAdjustmentEnabled(false);
        if (processingListener == null) {
            processingListener = new AudioMixer.ProcessingListener() {
                @Override
                public void onProgress(double v) {
                    Log.d(TAG, "progress" + (int) (v * 100));
                }

                @Override
                public void onEnd() {
                    Log.d(TAG, "Success!!!");

                }
            };
        }
        audioMixer.setProcessingListener(processingListener);
        return audioMixer;
    }

    /**
     * Does nothing before the first export; after one, the mixer is stopped and released.
     */
    public void abort() {
        if (audioMixer != null) {
            audioMixer.stop();
            audioMixer.release();
        }
    }




}
