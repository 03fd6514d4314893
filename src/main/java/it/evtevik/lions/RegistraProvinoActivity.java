/*
 * Records microphone audio as MP3 clips, lets the user play and scrub through them, and finally
 * mixes them into one MP3 that is passed to another screen. Each record tap starts a thread that
 * reads 16-bit mono PCM, encodes it with LAME and writes a temp file. When the shared mIsRecording
 * flag is cleared, that thread flushes and closes the file, inserts it into a Tape at the position
 * where recording began, and builds a new ExoPlayer from the tape on the UI thread. The recording
 * timer and the playback poll both run on mHandler and are cancelled by clearing all of its
 * callbacks. The continue button hands the tape to TapeExporter; when the export ends, the file
 * path is tagged in shared preferences and the activity from getSendActivity opens.
 */
package it.evtevik.lions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;

import com.naman14.androidlame.AndroidLame;
import com.naman14.androidlame.LameBuilder;

import it.evtevik.classes.DialogMaker;
import it.evtevik.config.Config;
import it.evtevik.library.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import evtevik.it.libroarlatolions.R;

import zeroonezero.android.audio_mixer.AudioMixer;

/**
 * Base screen for the recording flow; subclasses change the layout, the send screen and the saved
 * tag through getContentView, getSendActivity and saveTrackName.
 */
public class RegistraProvinoActivity extends Activity {

    private final static String TAG = RegistraProvinoActivity.class.getSimpleName();

    /**
     * Used for capture, for the LAME input and output rates, for buffer sizes and for the clip
     * duration in startRecording.
     */
    private final int SAMPLE_RATE = 8000;

    /**
     * mLengthText shows the total length; mActText shows the playback position and, while
     * recording, the running recording time.
     */
    protected TextView mLengthText, mActText;
    protected SeekBar mSeekPlayTime;

    /**
     * Set once the first recording has finished; from then on the continue button and seek bar
     * become usable whenever nothing is being recorded.
     */
    protected boolean mAlreadyRecorded = false;
    // Written on the UI thread and read by the capture loop's thread.
    private volatile boolean mIsRecording = false;
    /**
     * When set, the capture loop skips reading and the timer stops counting; startRecording clears
     * it.
     */
    private boolean mPauseRecording = false;
    /**
     * Seconds shown by the recording timer, seeded from the position where the recording starts.
     */
    private int mRecordingSec = 0;
    /**
     * Path of the clip being recorded, set on the UI thread before the capture thread starts and
     * read by that thread.
     */
    protected String filePath;
    /**
     * Created in onCreate, so its runnables run on the main thread; it carries the one-second
     * recording timer and the 50 ms playback poll, and removeCallbacksAndMessages(null) cancels
     * both.
     */
    private Handler mHandler;

    /**
     * The request code for prompting user for RECORD AUDIO permission
     */
    private static final int MY_PERMISSIONS_RECORD_AUDIO = 1;

    /**
     * Ordered clips with start times in ms; null until the first recording finishes, then created
     * by getTape.
     */
    private Tape tape;
    /**
     * Null until the first recording ends; replaced by a new player after each recording.
     */
    ExoPlayer mMediaPlayer;

    /**
     * Lets the READY handler set the length and seek to the end only once per player.
     */
    private boolean durationSet = false;
    /**
     * In ms: the tape position where the next clip is inserted, and after insertion the tape's
     * total duration.
     */
    private long totalRecordedTime = 0;
    /**
     * Hook for the screen opened with the mixed file; subclasses return their own.
     */
    protected Class getSendActivity() { return InviaProvinoActivity.class; }

    /**
     * Tags the exported file in the preference file, keyed by its absolute path; the value names
     * the kind of recording.
     */
    protected void saveTrackName(File file) {
        SharedPreferences.Editor editor = getSharedPreferences("PREF_SAVED_TRACKS", MODE_PRIVATE).edit();
        editor.putString(file.getAbsolutePath(), "provino");
        editor.apply();
    }

    protected int getContentView() {
        return R.layout.activity_registra_provino;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal has to come before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getContentView());
        // Pads the content by the bottom system inset so the controls stay above the navigation
        // bar, and consumes the insets so they are not passed further down.
        final View content = findViewById(android.R.id.content);
        content.setOnApplyWindowInsetsListener((v, insets) -> {
            int bottomInset = insets.getSystemWindowInsetBottom();
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomInset);
            return insets.consumeSystemWindowInsets();
        });
        content.requestApplyInsets();

        mLengthText = (TextView)findViewById(R.id.txtLengthTime);
        mActText = (TextView)findViewById(R.id.txtActTime);
        mSeekPlayTime = (SeekBar)findViewById(R.id.seekPlayTime);
        mSeekPlayTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags act, and only once a player exists and the bar is enabled;
                // setProgress calls from updateSeekController arrive with fromUser false, so they
                // don't loop back into seekTo.
                if( seekBar.isEnabled() && fromUser && mMediaPlayer != null) {
                    seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The no-argument Handler binds to the looper of the calling thread, here the main thread.
        mHandler = new Handler();
    }

    /**
     * Progress is in ms across the whole tape. With a tape, it maps to a clip index and an offset
     * inside that clip, which is how the player addresses the joined source; the bar is then
     * redrawn from the tape's position. Without a tape, the value is used as a plain position.
     */
    private void seekTo(int progress) {
        if(tape != null) {
            final Tape.ClipPosition clipPosition = tape.getClipPosition(progress);
            mMediaPlayer.seekTo(clipPosition.getIndex(), clipPosition.getPosition());
            updateSeekController(tape.getContentPosition(mMediaPlayer));
        } else {
            mMediaPlayer.seekTo(progress);
            updateSeekController(progress);
        }
    }

    /**
     * Clearing mIsRecording ends the capture loop, which then flushes and closes the file on its
     * own thread. The player is only paused here, so play works again after a resume.
     */
    protected void onPause() {
        super.onPause();
        pauseListening();
        stopRecording();
        // Cancels both the one-second recording timer and the 50 ms playback poll, whichever is
        // pending.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mMediaPlayer != null)
            mMediaPlayer.release();
    }

    public void goBack(View view) {
        if(Config.getApplicationMode(this))
            Log.d(TAG, "clickDebug"+"goBack");
        finish();
    }

    public void goToHome(View view) {
        if(Config.getApplicationMode(this))
            Log.d(TAG, "clickDebug"+"goToHome");
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one;
        // this screen then finishes.
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    /**
     * Entry point of the record button. When permission is missing, the answer arrives in
     * onRequestPermissionsResult, which calls doRecord on a grant.
     */
    public void maybeDoRecord(View view) {
        // Check if we have RECORD_AUDIO permission granted, if we do we can record, otherwise we must request permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // When the system says the user declined before, an explanation is shown first and the
            // request goes out only after they press OK.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.RECORD_AUDIO)) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.request_audio_recording)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_RECORD_AUDIO))
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_RECORD_AUDIO);
            }
        } else {
            doRecord();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_RECORD_AUDIO: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doRecord();
                }  else {
                    // Without the permission this screen can't record, so the dialog's OK closes
                    // it.
                    AlertDialog.Builder builder = DialogMaker.MakeAlertDialog(this, this.getResources().getString(R.string.no_record_audio_permission), true);
                    builder.setNeutralButton("OK", (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    });
                    builder.show();
                }
                break;
            }
        }
    }

    /**
     * Toggle: starts a recording only when none is running and nothing is playing, stops one in
     * progress, and ignores the tap while playback runs.
     */
    private void doRecord() {
        if(Config.getApplicationMode(this))
            Log.d(TAG, "clickDebug"+"maybeDoRecord");
        if(!mIsRecording && ((mMediaPlayer == null) || !mMediaPlayer.isPlaying()))
            startRecording();
        else if(mIsRecording)
            stopRecording();
    }

    /**
     * Ignored until a first recording has built the player; otherwise toggles play and pause.
     */
    public void doPlay(View view) {
        if(Config.getApplicationMode(this))
            Log.d(TAG, "clickDebug"+"doPlay");
        if (mMediaPlayer == null)
            return;
        if(!mMediaPlayer.isPlaying())
            startListening();
        else
            pauseListening();
    }

    public void doContinua(View v) {
        // Hidden first so the export can't be started twice; shown again on failure or just before
        // the send screen opens.
        v.setVisibility(View.INVISIBLE);
        if(Config.getApplicationMode(this))
            Log.d(TAG, "clickDebug"+"doContinua");
        // Timestamped name directly in the files directory, not in temp like the raw clips.
        final File outputFilePath = new File(getFilesDir(), new Date().getTime() + ".mp3");
        TapeExporter exporter = null;
        try {
            final TapeExporter newExporter = new TapeExporter(tape, outputFilePath);
            // Assigned only after the constructor returns, so a constructor failure leaves
            // exporter null and the catch skips abort.
            exporter = newExporter;
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(R.string.please_wait);
            progressDialog.setMessage(getString(R.string.mixing_audio));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgress(0);
            // The dialog's only button cancels the export through abort.
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.cancel), (dialog, which) -> newExporter.abort());
            progressDialog.show();
            newExporter.export(new AudioMixer.ProcessingListener() {
                @Override
                public void onProgress(double progress) {
                    // Moved to the UI thread; the fraction is scaled to the dialog's 0..100 range,
                    // so 0.42 shows 42.
                    runOnUiThread(() -> progressDialog.setProgress((int) (progress * 100)));
                }

                @Override
                public void onEnd() {
                    // The tag is written before the delay, so the file is tagged even if the
                    // screen goes away before the toast.
                    saveTrackName(outputFilePath);
                    final Handler handler = new Handler(Looper.getMainLooper());
                    // Posted to the main looper, where dialog and activity calls belong; after one
                    // second the full bar is dismissed and the send screen gets the file path as
                    // an extra.
                    handler.postDelayed(() -> {
                        Toast.makeText(RegistraProvinoActivity.this, "Encoding finished successfully!!!", Toast.LENGTH_LONG).show();
                        progressDialog.setProgress(100);
                        progressDialog.dismiss();
                        v.setVisibility(View.VISIBLE);
                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_TRACK_FILE_NAME", outputFilePath.getAbsolutePath());
                        intent.setClass(RegistraProvinoActivity.this, getSendActivity());
                        startActivity(intent);
                    }, 1000);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // Shown again so the user can retry.
            v.setVisibility(View.VISIBLE);
            if (exporter != null)
                exporter.abort();
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(getString(R.string.error_desc, e.getLocalizedMessage()))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                    .show();
        }
    }

    /**
     * setEnabled(false) is what the seek listener checks; the alpha only dims the bar. Wrapped in
     * runOnUiThread because the capture thread reaches these helpers through updateButtons.
     */
    protected void disableSeekbar(SeekBar seekBar) {
        runOnUiThread(() -> {
            seekBar.setAlpha((float) 0.5);
            seekBar.setClickable(false);
            seekBar.setFocusable(false);
            seekBar.setFocusableInTouchMode(true);
            seekBar.setEnabled(false);
        });
    }

    protected void enableSeekbar(SeekBar seekBar) {
        runOnUiThread(() -> {
                seekBar.setAlpha((float) 1);
                seekBar.setClickable(true);
                seekBar.setFocusableInTouchMode(false);
                seekBar.setFocusable(true);
                seekBar.setEnabled(true);
        });
    }

    /**
     * Dims the button and makes it ignore clicks through setClickable(false), leaving it enabled.
     */
    protected void disableButton(Button button) {
        runOnUiThread(() -> {
            button.setAlpha((float) 0.5);
            button.setClickable(false);
            button.setFocusable(false);
            button.setFocusableInTouchMode(true);
        });
    }

    protected void enableButton(Button button) {
        runOnUiThread(() -> {
            button.setAlpha((float) 1);
            button.setClickable(true);
            button.setFocusableInTouchMode(false);
            button.setFocusable(true);
        });
    }

    /**
     * Recomputes the controls from mAlreadyRecorded, mIsRecording and the player state, from both
     * the UI and the capture thread. While recording only record, showing pause, stays usable;
     * otherwise play is enabled, the bar and continue become usable after the first recording, and
     * record is re-enabled only when playback is not running.
     */
    protected void updateButtons() {
        runOnUiThread(() -> {
            if (mAlreadyRecorded) {
                enableButton((Button) findViewById(R.id.btnContinua));
            } else {
                disableButton((Button) findViewById(R.id.btnContinua));
            }
            if (mIsRecording) {
                findViewById(R.id.btnRecord).setBackgroundResource(R.drawable.pausa);
                enableButton((Button) findViewById(R.id.btnRecord));
                disableButton((Button) findViewById(R.id.btnPlay));
                disableSeekbar((SeekBar) findViewById(R.id.seekPlayTime));
            } else {
                findViewById(R.id.btnRecord).setBackgroundResource(R.drawable.donatori_registrazione_start);
                if (mAlreadyRecorded) {
                    enableSeekbar((SeekBar) findViewById(R.id.seekPlayTime));
                }
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    findViewById(R.id.btnPlay).setBackgroundResource(R.drawable.pausa);
                } else {
                    findViewById(R.id.btnPlay).setBackgroundResource(R.drawable.play);
                    if (mAlreadyRecorded) {
                        enableButton((Button) findViewById(R.id.btnRecord));
                    }
                }
                enableButton((Button) findViewById(R.id.btnPlay));
            }
        });
    }

    /**
     * position is in ms, the same unit as the bar's max; the label gets whole seconds, so 65400 ms
     * is passed as 65.
     */
    private void updateSeekController(long position) {
        runOnUiThread(() -> {
            long seconds = position / 1000;
            mActText.setText(Utils.stringFromTimeInterval(seconds));
            mSeekPlayTime.setProgress((int) position);
        });
    }

    /***************************** LISTENING ***************************/

    private void pauseListening() {
        // Cancelling the poll leaves the bar at the paused position.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            updateButtons();
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Reached at the end of playback: rewinds to 0 and resets bar and label, so a recording
     * started next begins at position 0.
     */
    private void stopListening() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setPlayWhenReady(false);
            Log.d(TAG, mMediaPlayer.toString());
            Log.d(TAG, "mediaPlayer.getPlayWhenReady()" + mMediaPlayer.getPlayWhenReady());
            if(mMediaPlayer.isPlaying())
                mMediaPlayer.pause();
            mMediaPlayer.seekTo(0);
        }

        runOnUiThread(() -> {
            mSeekPlayTime.setProgress(0);
            mActText.setText("00:00");
        });
        mHandler.removeCallbacksAndMessages(null);
        updateButtons();

    }

    /**
     * Polls every 50 ms while playing; the runnable stops rescheduling once playback stops.
     */
    private void startListening() {
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.play();
            updateButtons();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With a tape, the position is taken on the whole tape, in the same ms units
                    // as the bar.
                    updateSeekController(tape != null ? tape.getContentPosition(mMediaPlayer) : mMediaPlayer.getContentPosition());
                    if(mMediaPlayer != null && mMediaPlayer.isPlaying())
                        mHandler.postDelayed(this, 50);
                }
            }, 50);
        }
    }

    /***************************** RECORDING ***************************/

    private void stopRecording() {
        // Only clears the flag; the capture thread notices at its next loop check and then
        // finishes the file and the tape. Removing callbacks stops the timer at once.
        if(mIsRecording) {
            mIsRecording = false;
            updateButtons();
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The new clip starts where the player stands, or at 0 before any player exists; the timer
     * starts from that second, so a position of 12500 ms shows 12 and then counts up. Capture,
     * encoding and writing run on a new thread, which sets mIsRecording only once the recorder is
     * running.
     */
    private void startRecording() {
        Context context = getApplicationContext();
        File tempDir = new File(context.getFilesDir(), "temp");
        tempDir.mkdirs();
        filePath = new File(tempDir, new Date().getTime()+".mp3").getAbsolutePath();
        totalRecordedTime = 0;
        // A player exists only after a recording has completed, so tape is non-null here.
        if(mMediaPlayer != null)
            totalRecordedTime = tape.getContentPosition(mMediaPlayer);
        stopRecording();
        mRecordingSec = (int)totalRecordedTime/1000;
        mPauseRecording = false;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!mPauseRecording) {
                    mRecordingSec += 1;
                }

                // Update timer
                runOnUiThread(() -> mActText.setText(Utils.stringFromTimeInterval(mRecordingSec)));
                // Keeps ticking only while mIsRecording is set.
                if(mIsRecording)
                    mHandler.postDelayed(this, 1000);
            }
        }, 1000);

        new Thread() {
            public void run() {
                //buffer size in bytes
                int bufferSizeInBytes = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

                Log.d(TAG, "startRecording"+ "Initialising audio recorder..");

                @SuppressWarnings("deprecation")
                AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes * 2);

                Log.d(TAG, "startRecording"+ "creating short buffer array");

                //Initialize buffer to hold continuously recorded audio data
                short[] buffer = new short[SAMPLE_RATE * 10];

                Log.d(TAG, "startRecording"+ "creating mp3 buffer");
                //10 seconds buffer..
                byte[] mp3buffer = new byte[(int)(10 * SAMPLE_RATE * 2 * 1.25 + 7200)];

                FileOutputStream os = null;
                try {
                    // If the file can't be opened the thread ends before mIsRecording is set, so
                    // the controls stay idle and the timer, which checks the same flag, ticks once
                    // and stops.
                    os = new FileOutputStream(filePath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                }

                Log.d(TAG, "startRecording"+ "Initialising Andorid Lame");
                // 32 kbps mono MP3 with the same rate in and out.
                AndroidLame androidLame = new LameBuilder()
                        .setInSampleRate(SAMPLE_RATE)
                        .setOutChannels(1)
                        .setOutBitrate(32)
                        .setOutSampleRate(SAMPLE_RATE)
                        .build();

                Log.d(TAG, "startRecording"+ "started audio recording");
                audioRecord.startRecording();
                // Set only after the recorder has started; updateButtons then switches the
                // controls to the recording state.
                mIsRecording = true;
                updateButtons();
                long totalEncodedSamples = 0;
                // Runs until stopRecording clears the volatile flag from the UI thread.
                while(mIsRecording) {
                    if(!mPauseRecording) {
                        //read data to buffer, bufferSizeInBytes are the max number to read
                        Log.d(TAG, "startRecording"+ "reading to short array buffer, buffer sze- " + bufferSizeInBytes);
                        // The count read is summed into the clip duration computed after the loop.
                        int shortsRead = audioRecord.read(buffer, 0, bufferSizeInBytes);
                        totalEncodedSamples += shortsRead;
                        Log.d(TAG, "startRecording"+ "bytes read=" + shortsRead);
                        if (shortsRead > 0) {
                            Log.d(TAG, "startRecording"+ "encoding bytes to mp3 buffer..");
                            // Mono: the same buffer is passed as left and right channel.
                            int bytesEncoded = androidLame.encode(buffer, buffer, shortsRead, mp3buffer);
                            Log.d(TAG, "startRecording"+ "bytes encoded=" + bytesEncoded);
                            if (bytesEncoded > 0) {
                                try {
                                    Log.d(TAG, "startRecording"+ "writing mp3 buffer to outputstream with " + bytesEncoded + " bytes");
                                    os.write(mp3buffer, 0, bytesEncoded);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                mHandler.removeCallbacksAndMessages(null);
                Log.d(TAG, "startRecording"+ "stopped recording");

                Log.d(TAG, "startRecording"+ "flushing final mp3buffer");

                // Flushing writes the frames LAME still holds; skipping it would cut the end of
                // the clip.
                int outputMp3buf = androidLame.flush(mp3buffer);
                Log.d(TAG, "startRecording"+ "flushed " + outputMp3buf + " bytes");

                if (outputMp3buf > 0) {
                    try {
                        Log.d(TAG, "startRecording"+ "writing final mp3buffer to outputstream");
                        os.write(mp3buffer, 0, outputMp3buf);
                        Log.d(TAG, "startRecording"+ "closing output stream");
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Also closed when the flush gave nothing or its write failed; a second close
                // does nothing.
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Log.d(TAG, "startRecording"+ "releasing audio recorder");
                // Recorder and encoder are freed only after the file is closed.
                audioRecord.stop();
                audioRecord.release();
                Log.d(TAG, "startRecording"+ "closing android lame");
                androidLame.close();

                // Integer division truncates to whole seconds before scaling: 20000 samples give
                // 2, then 2000 ms, and so do 23999.
                long time = totalEncodedSamples/SAMPLE_RATE*1000;
                // Runs on the capture thread and inserts the clip at totalRecordedTime.
                insertTrack(filePath, time);

                if(mIsRecording){
                    Log.d(TAG, "startRecording"+ "record terminated without flag!? something gone wrong..");
                    mIsRecording = false;
                    updateButtons();
                } else {
                    // Player work moves to the UI thread; the old player is released before its
                    // sources are replaced.
                    runOnUiThread(() -> {
                        if(mMediaPlayer != null) {
                            mMediaPlayer.release();
                        }
                        // A MediaSource that a player has prepared can't be prepared by another
                        // one, so every clip gets a new source for the new player.
                        for (int i = 0; i < tape.clips.size(); i++) {
                            Tape.Clip clip = tape.clips.get(i);
                            tape.clips.set(i, new Tape.Clip(getMediaSourceFromFileName(clip.getFilePath()),
                                    clip.getFilePath(), clip.getStartTime(), clip.getDuration()));
                        }
                        // Built from the whole tape; its first READY seeks to the end.
                        mMediaPlayer = createMediaPlayer(tape.toMediaSource());
                    });
                    // Only the first completed recording flips this and refreshes the controls.
                    if(!mAlreadyRecorded) {
                        mAlreadyRecorded = true;
                        updateButtons();
                    }
                }
            }
        }.start();
    }

    /**
     * time is the clip length in ms; after insertion the next start point becomes the tape's full
     * duration.
     */
    private void insertTrack(String filePath, long time) {
        MediaSource mediaSource = getMediaSourceFromFileName(filePath);
        getTape().insertClip(new Tape.Clip(mediaSource, filePath, totalRecordedTime, time));
        totalRecordedTime = tape.getDuration();
    }

    @NonNull
    private Tape getTape() {
        if(tape == null) {
            tape = new Tape();
        }
        return tape;
    }

    /**
     * Builds an unprepared source for a local file URI; each call gives a new source, which the
     * rebuild after recording relies on.
     */
    protected MediaSource getMediaSourceFromFileName(String filePath) {
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(this);
        File file = new File(filePath);
        return mediaSourceFactory.createMediaSource(MediaItem.fromUri(Uri.fromFile(file)));
    }

    /**
     * Builds the player on the calling thread but sets it up through runOnUiThread; called from
     * the capture thread's UI block, that setup runs at once. durationSet is reset so the first
     * READY of this player sets the length, bar range and position.
     */
    protected ExoPlayer createMediaPlayer(final MediaSource mediaSource) {
        ExoPlayer mPlayer = new ExoPlayer.Builder(this).build();
        durationSet = false;

        runOnUiThread(() -> {
            mActText.setText("00:00");

            mPlayer.setMediaSource(mediaSource);
            mPlayer.prepare();
            mPlayer.setPlayWhenReady(false);
            mPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
            mSeekPlayTime.setProgress(0);
            mPlayer.addListener(new Player.Listener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    Log.d(TAG, "onIsPlayingChanged: "+isPlaying);
                }

                @Override
                public void onPlaybackStateChanged(int state) {
                    Log.d(TAG, "onPlaybackStateChanged playbackState: "+state);
                    if (state == ExoPlayer.STATE_READY) {
                        if (!durationSet) {
                            if(tape != null) {
                                long seconds = tape.getDuration() / 1000;
                                mLengthText.setText(Utils.stringFromTimeInterval(seconds));
                                mSeekPlayTime.setMax((int) tape.getDuration());
                                // Seeking to the end places the next recording after all existing
                                // clips, since startRecording reads the player position.
                                seekTo((int) tape.getDuration());
                            } else {
                                mLengthText.setText(Utils.stringFromTimeInterval(mPlayer.getDuration() / 1000));
                                mSeekPlayTime.setMax((int) mPlayer.getDuration());
                            }
                            durationSet = true;
                        }
                    } else if (state == ExoPlayer.STATE_ENDED) {
                        // End of playback rewinds and resets the controls.
                        stopListening();
                    }
                }
            });
        });
        return mPlayer;
    }
}
