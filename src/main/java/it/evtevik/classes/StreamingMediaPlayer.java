/*
 * Plays a local audio file through MediaPlayer and keeps a SeekBar at the playback position as a
 * percentage of the duration. startStreaming prepares the player on a background thread. play
 * waits for that thread with join, then posts start and the progress loop onto the handler, which
 * is bound to the thread that built this object. The mediaPlayer field is the shared state: the
 * preparation thread writes it, the join makes that write visible, and it is null when preparation
 * failed. interrupt sets a flag and pauses.
 */
package it.evtevik.classes;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class StreamingMediaPlayer {

    private static final String TAG = StreamingMediaPlayer.class.getSimpleName();

    private static final int INTIAL_KB_BUFFER = 96 * 10 / 8; // assume 96kbps*10secs/8bits per byte

    // Track the current file we are playing.
    private File downloadingMediaFile;

    // Set once playback has been interrupted.
    private boolean isInterrupted;

    private int totalKbRead = 0;

    // Create a handler to update the UI.
    private final Handler handler = new Handler();

    /**
     * Null until startMediaPlayer assigns it, and set back to null by release when preparation
     * fails; the posted start in fireDataPreloadComplete checks for that.
     */
    private MediaPlayer mediaPlayer;

    private ImageButton playButton;
    private ProgressBar progressBar;
    private SeekBar seekBar;
    private TextView textStreamed;

    /**
     * mediaLengthInSeconds divides every progress value; getDuration's milliseconds are cut by
     * integer division, so 125400 ms becomes 125.
     */
    private long mediaLengthInKb, mediaLengthInSeconds;

    private int codiceLibro;
    private int length;

    private Context context;
    private ArrayList<Map<String, String>> bookmarks;
    private int counter = 0;

    // Prepares the player; play waits for it to end.
    private Thread preparation;

    /**
     * Initializing the file and setting the current state.
     */
    public StreamingMediaPlayer(Context context, int codLibro, File downloadedMediaFile, ImageButton playBtn, SeekBar seekBar) {
        this.context = context;
        codiceLibro = codLibro;
        downloadingMediaFile = downloadedMediaFile;
        playButton = playBtn;
        this.seekBar = seekBar;
    }

    /**
     * Prepares the media player for the local file on a background thread.
     */
    public void startStreaming(){

        // Catches anything startMediaPlayer does not handle itself, logs it and ends the thread,
        // so play's join still returns.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    startMediaPlayer();
                } catch (Exception e) {
                    Log.e(getClass().getName(), "Unable to initialize the MediaPlayer", e);
                    return;
                }

            }
        };
        // Kept so play can join it; a second startStreaming replaces the reference, and play then
        // waits only for the newest thread.
        preparation = new Thread(r);
        preparation.start();
    }

    /** false if the player is interrupted, pausing playback in that case */
    private boolean validateNotInterrupted() {
        if (isInterrupted) {
            // The null check covers a player that failed or is not yet prepared; only a player
            // that is playing gets paused.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                Log.d(TAG, "Playerpause");
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * prepare() blocks until the file is ready, which is why this runs on the preparation thread;
     * getDuration is read only after prepare has returned.
     */
    private void startMediaPlayer() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(downloadingMediaFile.getAbsolutePath());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();

            mediaLengthInKb = downloadingMediaFile.length();
            mediaLengthInSeconds = mediaPlayer.getDuration() / 1000;

            // With the maximum fixed at 100, every progress value set elsewhere is a percentage.
            seekBar.setProgress(0);
            seekBar.setMax(100);

            Log.d(TAG, "Player file size" + downloadingMediaFile.length());
            Log.d(TAG, "Player duration" + mediaPlayer.getDuration());

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            release();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            release();
        } catch (IOException e) {
            Log.e(getClass().getName(), "Error initializing the MediaPlayer.", e);
            release();
            return;
        }
    }

    /** A player that could not be prepared is dropped, so play leaves it alone. */
    private void release() {
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * Blocks the caller until preparation ends. If that wait is interrupted, the exception is
     * logged and nothing is started. Without a prior startStreaming, start is posted at once and
     * is dropped while mediaPlayer is null.
     */
    public void play() {
        try {
            // Starts only once the preparation begun by startStreaming has ended.
            if (preparation != null)
                preparation.join();
            fireDataPreloadComplete();
        } catch (Exception e) {
            Log.e(getClass().getName(), "Error playing the MediaPlayer.", e);
            return;
        }
    }

    private void fireDataPreloadComplete() {
        Log.d(TAG, "PlayerfireDataPreloadComplete");
        Runnable updater = () -> {
            if (mediaPlayer == null)
                return;
            mediaPlayer.start();
            startPlayProgressUpdater();
        };
        handler.post(updater);
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * At 30000 ms into a 120 s file: 30 / 120 = 0.25, so the bar shows 25. While the player is
     * playing, the method reposts itself every 100 ms. Once playback pauses or ends, the loop
     * stops, and only a new call restarts it.
     */
    public void startPlayProgressUpdater() {
        float progress = (((float)mediaPlayer.getCurrentPosition()/1000)/(float)mediaLengthInSeconds);
        seekBar.setProgress((int)(progress * 100));

        // Keep refreshing the seek bar while playing
        if (mediaPlayer.isPlaying()) {
            Runnable notification = () -> {
                startPlayProgressUpdater();
            };
            handler.postDelayed(notification,100);
        }
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public void deleteBookmark(String libro, int numero) {
        length = 0;
        String[] array = {libro, String.valueOf(numero), String.valueOf(length)};
        ResultList.deleteBookmark(array,codiceLibro);
    }

    /**
     * Uses the same percentage as the progress loop; 60000 ms in a 240 s file sets 25. The bar
     * update and the seek both run on the handler thread.
     */
    public void seekTo(final int num) {
        float progress = (((float)num/1000)/(float)mediaLengthInSeconds);
        Runnable updater = () -> {
            seekBar.setProgress((int)(progress * 100));
            mediaPlayer.seekTo(num);
        };
        handler.post(updater);

    }

    /**
     * Nothing in this class clears the flag again. Shows the play button, then pauses the player
     * if it is playing.
     */
    public void interrupt() {
        Log.d(TAG, "Playerinterrupt");
        isInterrupted = true;
        playButton.setVisibility(View.VISIBLE);
        validateNotInterrupted();
    }
}
