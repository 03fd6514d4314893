/*
 * Plays one chapter of an audiobook from the book's unzipped directory, with a play/pause toggle,
 * a seek bar, chapter navigation and one saved bookmark per chapter file. onCreate reads the
 * chapter list and the current index from the intent extras and builds the file path. It then
 * either starts playback or, if a bookmark exists, waits for the user's answer in a dialog. A
 * Runnable posted on mHandler every 100 ms refreshes the time labels and the bar; seek-bar
 * callbacks, completion and interrupt() cancel it, and updateProgressBar restarts it. Changing
 * chapter starts a fresh instance of this activity with a bundle from getBundleCapitolo and
 * finishes the current one.
 */
package it.evtevik.lions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import it.evtevik.classes.ResultList;
import it.evtevik.config.Config;
import it.evtevik.config.ScreenReceiver;
import it.evtevik.library.AudioUtilities;
import it.evtevik.library.CommonFunctions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import evtevik.it.libroarlatolions.R;

/**
 * This class manage the reproduction of the book.
 */
public class LibroSchedaRiproduzioneActivity extends Activity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {

    // costanti per la classe
    private static final String TAG = LibroSchedaRiproduzioneActivity.class.getSimpleName();

    // per lo screen
    BroadcastReceiver mReceiver = new ScreenReceiver();

    // Variabili per il player
    private boolean isBookmark = false;
    private MediaPlayer mp;
    private boolean play = false;
    private Handler mHandler = new Handler();
    private AudioUtilities utils;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private Button forwardButton;
    private SeekBar songProgressBar;
    private TextView songCurrentDurationLabel;
    private TextView songTotalDurationLabel;
    private int seekForwardTime = 5000; // 5000 milliseconds;
    private int seekBackwardTime = 5000; // 5000 milliseconds;
    private int currentSongIndex = 0;
    private boolean isShuffle = false;
    private boolean isRepeat = false;
    private ArrayList<String> capitoliFilename;
    private ArrayList<String> capitoliTitolo;
    private int numCapitoli;
    private int codiceLibro;
    /**
     * Index of this chapter in capitoliFilename and capitoliTitolo; the previous and next chapters
     * are requested as position - 1 and position + 1.
     */
    private int position;
    private String titoloCapitolo;
    private String titoloLibro;
    private String trackNumber;
    /**
     * Playback position in milliseconds, recorded when onPause or onStop pauses the player, and
     * used by onPrepared as the point to seek back to.
     */
    int length;
    private String fileName;
    /**
     * Millisecond offset read again from ResultList when the user accepts the resume dialog.
     */
    private int bookmark;
    /**
     * Set by interrupt() and never cleared in this class, so once an exit path has run,
     * validateNotInterrupted always pauses and returns false.
     */
    private boolean isInterrupted;
    private File fileCapitolo;
    /**
     * Screen on/off filter built in onCreate and registered in onStart, which always runs after
     * onCreate.
     */
    IntentFilter filter;

    /**
     * Create the activity with all the components
     *
     * @param savedInstanceState the instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this line has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_libro_scheda_riproduzione);

        View mContentView = findViewById(android.R.id.content);
        // Pads the root view's bottom by the system window inset so the player controls are not
        // drawn under the navigation bar, then consumes the insets so child views do not apply
        // them a second time.
        mContentView.setOnApplyWindowInsetsListener((view, insets) -> {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), insets.getSystemWindowInsetBottom());
            return insets.consumeSystemWindowInsets();
        });

        // Forces an insets pass so the listener runs even if the window has already laid out.
        mContentView.requestApplyInsets();

        TextView textLibro = findViewById(R.id.titolo_libro);
        TextView textCapitolo = findViewById(R.id.capitolo_libro);
        // There is no null check: a missing extras bundle, or a missing "titolo" key, throws a
        // NullPointerException here or in the substring call below.
        Bundle extras = getIntent().getExtras();
        titoloLibro = extras.getString("libro");
        textLibro.setText(titoloLibro);
        titoloCapitolo = extras.getString("titolo");
        // Keeps the text after the last underscore and strips the audio extension, so
        // "libro_03.mp3" becomes "03". With no underscore, lastIndexOf returns -1, the start
        // becomes 0 and the whole string is kept.
        textCapitolo.setText(getString(R.string.label_capitolo) + titoloCapitolo.substring(titoloCapitolo.lastIndexOf("_") + 1).replaceAll(".mp3", "").replaceAll(".m4a", ""));
        capitoliFilename = extras.getStringArrayList("capitoliFilename");
        capitoliTitolo = extras.getStringArrayList("capitoliTitolo");
        numCapitoli = extras.getInt("numCapitoli");
        position = extras.getInt("position");
        codiceLibro = extras.getInt("codiceLibro");
        fileName = getIntent().getExtras().getString("filename");
        // Path layout is <unzipped dir>/<codiceLibro>/<fileName>, for example .../42/cap_01.mp3
        // for book 42.
        String filePath = CommonFunctions.getLionsDirectoryUnzipped() + File.separator + codiceLibro + File.separator + fileName;
        // Debug logging only happens when Config.getApplicationMode returns true; the same guard
        // appears throughout.
        if (Config.getApplicationMode(this)) {
            Log.d(TAG, "filePath" + filePath);
        }
        fileCapitolo = new File(filePath);
        playButton = findViewById(R.id.button_play);
        pauseButton = findViewById(R.id.button_pause);
        forwardButton = findViewById(R.id.button_forward);
        songProgressBar = findViewById(R.id.seek_bar);
        songCurrentDurationLabel = findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = findViewById(R.id.songTotalDurationLabel);
        // One MediaPlayer per activity instance, reused through reset() for each load and released
        // in onDestroy.
        mp = new MediaPlayer();
        utils = new AudioUtilities();
        songProgressBar.setOnSeekBarChangeListener(this);
        mp.setOnCompletionListener(this);

        // The pause and play buttons have identical toggle handlers that branch on isPlaying(),
        // and they always swap visibility, so only one of them is shown at a time.
        pauseButton.setOnClickListener((View v) -> {
            Log.d(TAG, "clickDebug" + "pause");
            if (mp != null && mp.isPlaying()) {
                mp.pause();
                pauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            } else if (mp != null) {
                mp.start();
                pauseButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
            }
        });
        playButton.setOnClickListener((View v) -> {
            if (mp != null && mp.isPlaying()) {
                mp.pause();
                pauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            } else if (mp != null) {
                mp.start();
                pauseButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
            }
        });

        // A value above -1 counts as a saved position. In that case playback does not start here
        // but waits for the dialog's answer.
        if (checkBookmark() > -1) { // check-se si-presente-o-no il bookmark
            isBookmark = true;
            ImageView segn = findViewById(R.id.segnalibro);
            segn.setVisibility(View.VISIBLE);
            dialogAlert(); // dialog che mostra la domanda del la presenza o meno del bookmark
        } else {
            playSong();
        }
    }

    /**
     * Looks up the saved offset by book code and chapter file name; the result is used both for
     * the startup check and for the actual seek.
     */
    private int checkBookmark() {
        int bookmark = ResultList.getBookmark(codiceLibro, fileName);
        System.out.println("bookmark " + bookmark);
        return bookmark;
    }

    private void dialogAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(getResources().getString(getResources().getIdentifier("dialog_segnalibro_title", "string", getPackageName())));
        alertDialogBuilder
                .setMessage(getResources().getString(getResources().getIdentifier("dialog_segnalibro_answer", "string", getPackageName())))
                .setPositiveButton(getResources().getString(getResources().getIdentifier("dialog_segnalibro_yes", "string", getPackageName())), (DialogInterface dialog, int id) -> {
                    // The offset is read again here rather than reusing the value from onCreate.
                    // The flag stays true so that a later setBookmark replaces this entry.
                    bookmark = checkBookmark();
                    isBookmark = true;
                    // Cancels any pending UI update before reset(), so the Runnable cannot query
                    // the player while it is idle.
                    mHandler.removeCallbacks(mUpdateTimeTask);
                    try {
                        if (null != mp) {
                            // reset() returns the player to the idle state, which setDataSource
                            // requires. prepare() then blocks the main thread until the file is
                            // loaded.
                            mp.reset();
                            mp.setDataSource(fileCapitolo.getAbsolutePath());
                            mp.prepare();
                            mp.start();

                            pauseButton.setVisibility(View.VISIBLE);
                            playButton.setVisibility(View.GONE);
                            int totalDuration = mp.getDuration();

                            // The bar shows the resume point on its 0-100 scale, and the seek goes
                            // to the exact saved millisecond. setProgress also fires
                            // onProgressChanged, which cancels the update loop; updateProgressBar
                            // below restarts it.
                            int progressBookmark = utils.getProgressPercentage(bookmark, totalDuration);
                            System.out.println("mp progress is " + progressBookmark);
                            songProgressBar.setProgress(progressBookmark);
                            songProgressBar.setMax(100);

                            // forward or backward to certain seconds
                            System.out.println("mp seek to " + bookmark);
                            // The seek runs after start(), so playback begins at zero and then
                            // jumps to the saved millisecond.
                            mp.seekTo(bookmark);

                            // update timer progress again
                            updateProgressBar();
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Runs whether loading succeeded or threw. Exceptions are only printed, so a
                    // failed load leaves the dialog closed with nothing playing.
                    dialog.cancel();
                })
                .setNegativeButton(getResources().getString(getResources().getIdentifier("dialog_segnalibro_no", "string", getPackageName())), (DialogInterface dialog, int id) -> {
                    // Declining removes the stored entry and hides the bookmark icon before
                    // playing from the beginning.
                    deleteBookmark();
                    playSong();
                    dialog.cancel();
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    // region BOTTONIERA
    public void goBack(View view) {
        // interrupt() stops the update loop and pauses playback before the activity is finished.
        // The player itself is released later, in onDestroy.
        interrupt();
        if (Config.getApplicationMode(this))
            Log.d(TAG, "clickDebug" + "goBack");
        finish();
    }

    public void goToHome(View view) {
        interrupt();
        if (Config.getApplicationMode(this))
            Log.d(TAG, "clickDebug" + "goHome");
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity instance to the top instead of creating
        // a new one; finish() then removes this player from the stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    public void doSegnalibro(View view) {
        if (Config.getApplicationMode(this))
            Log.d(TAG, "clickDebug" + "doSegnalibro");
        setBookmark();
    }
    // endregion

    // Quando interrotto il player si deve interrompere in modo forzato
    public void interrupt() {
        // Stopping the update loop first keeps the labels and bar frozen at the point where
        // playback is paused.
        mHandler.removeCallbacks(mUpdateTimeTask);
        Log.d(TAG, "Player" + "interrupt");
        isInterrupted = true; // impostare il flag di interruzione forzata
        playButton.setVisibility(View.VISIBLE); // visualizzare il play
        pauseButton.setVisibility(View.GONE);
        validateNotInterrupted(); // lanciare la validazione generale
    }

    // Validazione dell'interruzione
    private boolean validateNotInterrupted() {
        // Pauses only when the player is actually playing, because pause() is not valid in every
        // MediaPlayer state.
        if (isInterrupted) {
            if (mp != null) {
                if (mp.isPlaying()) {
                    mp.pause();
                    Log.d(TAG, "Player" + "pause");
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Scrive su file la posizione di questo capitolo da segnalare come bookmark
     */
    private void setBookmark() {
        // Deletes any stored entry for this file name before the new one is written.
        if (isBookmark) {
            deleteBookmark();
        }
        System.out.println("bookmark " + mp.getCurrentPosition());
        // The entry is stored under codiceLibro as three strings: the chapter file name, its index
        // and the current position in milliseconds.
        ResultList.saveBookmark(new String[]{fileName, String.valueOf(position), String.valueOf(mp.getCurrentPosition())}, codiceLibro);
        // Saving a bookmark also pauses playback and stops the bar updates.
        interrupt();
        ImageView segn = findViewById(R.id.segnalibro);
        segn.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the entry by file name alone, clears the flag and hides the icon. The icon is set
     * INVISIBLE, not GONE, so it keeps its layout space.
     */
    private void deleteBookmark() {
        ResultList.deleteBookmark(new String[]{fileName}, codiceLibro);
        isBookmark = false;
        ImageView segn = findViewById(R.id.segnalibro);
        segn.setVisibility(View.INVISIBLE);
    }

    /**
     * Restituisce il bundle del capitolo dato l'indice
     *
     * @param position int
     * @return bundle, oppure null se l'indice non è valido
     */
    private Bundle getBundleCapitolo(int position) {
        Log.i(TAG, "getBundleCapitolo" + "get position " + position + " - numero capitoli " + numCapitoli);
        // Valid indices are 0 to numCapitoli - 1. With 5 chapters, moving forward from index 4
        // asks for 5 and gets null. The lists are not checked against numCapitoli.
        if (position < numCapitoli && position >= 0) {
            // Carries every key onCreate reads, including both full chapter lists, so the new
            // instance can rebuild the same navigation state.
            Bundle data = new Bundle();
            data.putInt("codiceLibro", codiceLibro);
            data.putString("filename", capitoliFilename.get(position));
            data.putString("titolo", capitoliTitolo.get(position));
            data.putString("libro", titoloLibro);
            data.putInt("position", position);
            data.putStringArrayList("capitoliFilename", capitoliFilename);
            data.putStringArrayList("capitoliTitolo", capitoliTitolo);
            data.putInt("numCapitoli", numCapitoli);
            if (Config.getApplicationMode(this)) {
                Log.d(TAG, "capitoloData" + "filename" + capitoliFilename.get(position));
            }
            return data;
        }
        return null;
    }

    public void doIndietro(View view) {
        interrupt();
        if (Config.getApplicationMode(this))
            Log.d(TAG, "clickDebug" + "doIndietro");
        // Moves to the previous chapter by starting a new instance of this same activity.
        Bundle cap = getBundleCapitolo(position - 1);
        if (cap != null) {
            Intent intent = new Intent();
            intent.putExtras(cap);
            intent.setClass(this, LibroSchedaRiproduzioneActivity.class);
            startActivity(intent);
        } else {// caso di assenza di capitolo
            Log.i(TAG, "Capitolo" + "non ci sono capitoli alla posizione " + position);
        }
        // Runs in both branches, so on the first chapter this closes the player instead of staying
        // on it.
        finish();
    }

    public void doAvanti(View view) {
        interrupt();
        if (Config.getApplicationMode(this))
            Log.d(TAG, "clickDebug" + "doAvanti");
        // The same pattern as doIndietro, one chapter ahead. On the last chapter getBundleCapitolo
        // returns null and the player simply closes.
        Bundle cap = getBundleCapitolo(position + 1);
        if (cap != null) {
            Intent intent = new Intent();
            intent.putExtras(cap);
            intent.setClass(this, LibroSchedaRiproduzioneActivity.class);
            startActivity(intent);
        } else {// caso di assenza di capitolo
            Log.i(TAG, "Capitolo" + "non ci sono capitoli alla posizione " + position);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes the activity by default; interrupt() runs first
        // so playback is paused before that.
        interrupt();
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key finishes here without calling interrupt(); the player is still
        // released in onDestroy.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Function to play a song
     *
     */
    public void playSong() {
        // prepare is synchronous and blocks the main thread until the file is ready. Exceptions
        // are logged and reported as a file error, leaving the buttons as they were.
        try {
            // reset() lets playSong load a new source even when the player already holds one.
            if (null != mp) {
                mp.reset();
                mp.setDataSource(fileCapitolo.getAbsolutePath());
                mp.prepare();
                mp.start();

                pauseButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);

                // The bar is reset before updateProgressBar posts the loop. Any onProgressChanged
                // fired by setProgress removes pending updates, so the reverse order would cancel
                // the loop just posted.
                songProgressBar.setProgress(0);
                songProgressBar.setMax(100);

                updateProgressBar();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.error_reading_file, Toast.LENGTH_LONG).show();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.error_reading_file, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.error_reading_file, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {

        // tempistiche per l'update della progress bar
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Background Runnable thread
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        // Runs on the main thread, because mHandler was created with the activity. It re-posts
        // itself every 100 ms while mp is non-null and stops only through removeCallbacks.
        public void run() {
            if (mp != null) {
                long totalDuration = mp.getDuration();
                long currentDuration = mp.getCurrentPosition();

                // Displaying Total Duration time
                songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration));
                // Displaying time completed playing
                songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentDuration));

                // Updating progress bar
                int progress = utils.getProgressPercentage(currentDuration, totalDuration);
                // setProgress triggers onProgressChanged, which removes pending posts of this
                // task. The loop survives only because the re-post comes after this call.
                songProgressBar.setProgress(progress);

                // Running this thread after 100 milliseconds
                mHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * When the progress changes, stop the pending timer update
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        // Fires for programmatic changes as well as touches, so every setProgress cancels pending
        // updates. Callers restart the loop afterwards with updateProgressBar.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * When user starts moving the progress handler
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * When user stops moving the progress hanlder
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Converts the bar's 0-100 value back to milliseconds with progressToTimer, seeks there
        // and restarts the update loop.
        mHandler.removeCallbacks(mUpdateTimeTask);
        if (mp != null) {
            int totalDuration = mp.getDuration();
            int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
            // forward or backward to certain seconds
            System.out.println("mp seek to" + currentPosition);
            mp.seekTo(currentPosition);
            // update timer progress again
            updateProgressBar();
        }
    }

    /**
     * On Song Playing completed
     */
    @Override
    public void onCompletion(MediaPlayer arg0) {
        // quando cè il completamento del capitolo si passa al capitolo successivo
        mHandler.removeCallbacks(mUpdateTimeTask);
        // Resets the controls and the bar before moving on, then restarts the loop after
        // setProgress for the same ordering reason as in playSong.
        pauseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        songProgressBar.setProgress(0);
        songProgressBar.setMax(100);
        updateProgressBar();

        // chiamare il pulsante per andare avanti con il capitolo
        forwardButton.performClick();

    }

    @Override
    public void onDestroy() {
        // Pending updates are removed before release(), so the Runnable never calls into a
        // released player.
        super.onDestroy();
        if (mp != null) {
            mHandler.removeCallbacks(mUpdateTimeTask);
            mp.release();
        }
    }

    /**
     * When ScreenReceiver.wasScreenOn is true, only the framework pause runs and playback
     * continues. Otherwise the player is paused and its position is kept in length.
     */
    @Override
    protected void onPause() {
        // ALL Avoid wakeup/timeout events triggered by screen
        if (ScreenReceiver.wasScreenOn) {
            // THIS IS THE CASE WHEN ONPAUSE() IS CALLED BY THE SYSTEM DUE TO A SCREEN STATE CHANGE
            System.out.println("ON PAUSE: SCREEN TURNED OFF");
            super.onPause();
        } else {
            // THIS IS AN EVENT TRIGGERED BY SOMETHING ELSE
            System.out.println("ON PAUSE: SCREEN DOESN'T TURNED OFF");
            super.onPause();
            if (mp != null && mp.isPlaying()) {
                mp.pause();
                length = mp.getCurrentPosition();
            }
        }
    }

    @Override
    protected void onStart() {
        // The receiver is registered in each onStart and unregistered in onStop, so the two calls
        // stay paired across visibility changes.
        super.onStart();
        // ricevere gli eventi di accensione/spegnimento dello schermo
        registerReceiver(mReceiver, filter);
    }

    /**
     * Not a MediaPlayer callback, since the class does not implement OnPreparedListener. It
     * restarts playback and seeks to the position recorded by onPause or onStop.
     */
    public void onPrepared() {
        // funzione di start/stop del player
        if (mp != null) {
            mHandler.removeCallbacks(mUpdateTimeTask);
            mp.start();
            mp.seekTo(length);
        }
    }

    @Override
    public void onStop() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; the catch keeps that from stopping onStop.
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ALL Avoid wakeup/timeout events triggered by screen
        if (ScreenReceiver.wasScreenOn)
        {
            // THIS IS THE CASE WHEN ONSTOP() IS CALLED BY THE SYSTEM DUE TO A SCREEN STATE CHANGE
            System.out.println("ON STOP: SCREEN TURNED OFF");
            super.onStop();
        }
        else
        {
            // THIS IS AN EVENT TRIGGERED BY SOMETHING ELSE
            System.out.println("ON STOP:SCREEN DOESN'T TURNED OFF");
            super.onStop();
            // The same rule as onPause: the player is paused and its position kept only when
            // ScreenReceiver.wasScreenOn is false.
            if (mp != null && mp.isPlaying()) {
                mp.pause();
                length = mp.getCurrentPosition();
            }
        }
    }
}
