/*
 * Keeps a list of recorded clips placed on a shared timeline by start time in milliseconds and
 * turns it into an ExoPlayer source. insertClip drops every clip that starts at or after the new
 * one, then appends it. This keeps the list sorted by start time and lets a new take overwrite the
 * rest of the tape. toMediaSource plays each clip only until the next one starts.
 * getContentPosition and getClipPosition convert between a timeline position and a clip index plus
 * an offset inside that clip.
 */
package it.evtevik.lions;

import android.util.Log;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.ClippingMediaSource;
import androidx.media3.exoplayer.source.ConcatenatingMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MergingMediaSource;

import it.evtevik.library.Utils;

import java.util.ArrayList;
import java.util.List;

public class Tape {
    private static final String TAG = Tape.class.getSimpleName();

    /**
     * insertClip keeps this sorted by ascending start time; it is package-private so TapeExporter
     * reads it directly.
     */
    List<Clip> clips = new ArrayList<>();

    /**
     * startTime and duration are in milliseconds: toString divides them by 1000 for display, and
     * the media code multiplies them by 1000 to get microseconds.
     */
    public static class Clip {

        private final MediaSource record;
        private final String filePath;
        private final long startTime;
        private final long duration;

        public Clip(MediaSource record, String filePath, long startTime, long duration) {
            this.record = record;
            this.filePath = filePath;
            this.startTime = startTime;
            this.duration = duration;
        }

        public MediaSource getRecord() {
            return record;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getDuration() {
            return duration;
        }

        public String getFilePath() {
            return filePath;
        }

        @Override
        public String toString() {
            return "Clip{ startTime=" + startTime + " " + Utils.stringFromTimeInterval(startTime/1000) +
                    ", duration=" + duration  + " " + Utils.stringFromTimeInterval(duration/1000) +
                    "}";
        }
    }

    /**
     * Result of getClipPosition: a clip index and a position in ms inside that clip, both 0 by
     * default.
     */
    static class ClipPosition {
        private int index = 0;
        private long position = 0;

        public int getIndex() {
            return index;
        }

        public long getPosition() {
            return position;
        }
    }

    public void insertClip(Clip clip) {
        Log.d(TAG, "Before insertClip " + toString());
        if (clips.isEmpty()) {
            clips.add(clip);
            Log.d(TAG, "After insertClip " + toString());
            return;
        }

        List<Clip> newClips = new ArrayList<>();
        for (int i = 0; i < clips.size(); i++) {
            Clip currentClip = clips.get(i);
            // Example: clips starting at 0, 3000 and 6000 plus a new clip at 3000 leave the clip
            // at 0 and the new clip; the old clips at 3000 and 6000 are discarded.
            if (currentClip.getStartTime() < clip.getStartTime()) {
                newClips.add(currentClip);
            }
        }
        newClips.add(clip);
        this.clips = newClips;
        Log.d(TAG, "After insertClip " + toString());
    }



    /**
     * The tape ends where its last clip ends: a last clip starting at 3000 with duration 4000
     * gives 7000 ms. An empty tape gives 0.
     */
    public long getDuration() {
        if (clips.isEmpty()) return 0;
        Clip lastClip = clips.get(clips.size()-1);
        return lastClip.getStartTime() + lastClip.getDuration();
    }

    public MediaSource toMediaSource() {
        ConcatenatingMediaSource concatenatingMediaSource = new ConcatenatingMediaSource(true);
        for (int i = 0; i < clips.size(); i++) {
            Clip clip = clips.get(i);
            long duration = clip.getDuration();
            try {
                // Each clip is cut where the next one starts. With clips at 0 (5000 long) and
                // 3000, the first is limited to 3000 ms. The last clip keeps its own duration,
                // which is reached when get(i + 1) throws.
                long nextClipStartTimeMs = clips.get(i + 1).getStartTime();
                duration = nextClipStartTimeMs - clip.getStartTime();
            } catch (IndexOutOfBoundsException e) {
                // L'ultima clip non ha una successiva: manteniamo la sua durata
            }
            Log.d(TAG, String.format("Adding clip: start time %d duration %d", clip.getStartTime(), clip.getDuration()));
            // ClippingMediaSource takes its end position in microseconds, hence the factor of
            // 1000.
            ClippingMediaSource clippingMediaSource = new ClippingMediaSource(clip.getRecord(), duration* 1000L);
            concatenatingMediaSource.addMediaSource(clippingMediaSource);
        }
        return new MergingMediaSource(concatenatingMediaSource);
    }

    public long getContentPosition(ExoPlayer exoPlayer) {
        // The concatenated sources follow the clips list order, so the player's item index is the
        // clip index. Example: item 1, 500 ms into a clip starting at 3000, gives 3500.
        return clips.get(exoPlayer.getCurrentMediaItemIndex()).getStartTime() + exoPlayer.getCurrentPosition();
    }

    /**
     * Picks the last clip starting at or before the given progress: clips at 0 and 3000 with
     * progress 4500 give index 1, position 1500. With an empty list, or a progress before the
     * first clip, both index and position stay 0.
     */
    public ClipPosition getClipPosition(int progressToSeeInMs) {
        ClipPosition clipPosition = new ClipPosition();
        int i;
        for (i = 0; i < clips.size(); i++) {
            Clip clip = clips.get(i);
            if (clip.getStartTime() > progressToSeeInMs) {
                break;
            }
            clipPosition.index = i;
            clipPosition.position = progressToSeeInMs - clip.getStartTime();
        }
        return clipPosition;
    }

    @Override
    public String toString() {
        StringBuilder toStringBuilder = new StringBuilder();
        for (Clip clip : clips) {
            toStringBuilder.append(clip.toString());
        }
        return toStringBuilder.toString();
    }

}
