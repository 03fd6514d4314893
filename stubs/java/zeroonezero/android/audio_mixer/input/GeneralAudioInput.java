/*
 * Stand-in for the audio mixer library's input (not served on any reachable registry): an audio
 * file, the span of it to take and where that span lands in the mix. Only the members this app
 * calls.
 */
package zeroonezero.android.audio_mixer.input;

public class GeneralAudioInput {

    private final String path;
    private long startTimeUs = 0;
    private long endTimeUs = -1;
    private long startOffsetUs = 0;

    public GeneralAudioInput(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** Start of the span taken from the input. */
    public void setStartTimeUs(long startTimeUs) {
        this.startTimeUs = startTimeUs;
    }

    public long getStartTimeUs() {
        return startTimeUs;
    }

    /** End of the span taken from the input; -1 takes it to the end of the input. */
    public void setEndTimeUs(long endTimeUs) {
        this.endTimeUs = endTimeUs;
    }

    public long getEndTimeUs() {
        return endTimeUs;
    }

    /** Where the span starts in the output. */
    public void setStartOffsetUs(long startOffsetUs) {
        this.startOffsetUs = startOffsetUs;
    }

    public long getStartOffsetUs() {
        return startOffsetUs;
    }
}
