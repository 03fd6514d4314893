/*
 * Plays back an existing track in the recording screen's layout inherited from
 * RegistraProvinoActivity. The track file name and type come from intent extras, and the label
 * shows the date and type derived by Recording.computeRecordingName. Record and play start
 * disabled and the continue button is hidden. A Media3 listener on the player built from the file
 * name enables play once the player reports STATE_READY, while record stays disabled.
 */
package it.evtevik.lions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.media3.common.Player;

import evtevik.it.libroarlatolions.R;

//TODO trattare questa classe come registrateka
public class Mp3PlayerActivity extends RegistraProvinoActivity {

    // Dati della traccia da riprodurre
    private String fileName;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class creates mSeekPlayTime and the layout views during super.onCreate, so they
        // exist before the lines below use them.
        super.onCreate(savedInstanceState);

        Intent mIntent = getIntent();
        fileName = mIntent.getStringExtra("EXTRA_TRACK_FILE_NAME");
        type = mIntent.getStringExtra("EXTRA_TRACK_TYPE");

        // Reset the SeekBar progress
        mSeekPlayTime.setProgress(0);

        // Recording and playback stay disabled until the player is ready
        final Button btnRecord = findViewById(R.id.btnRecord);
        disableButton(btnRecord);

        final Button btnPlay = findViewById(R.id.btnPlay);
        disableButton(btnPlay);

        TextView mTextView = findViewById(R.id.helpCapitolo);
        // The file name must be a numeric timestamp ending in .mp3. Otherwise computeRecordingName
        // throws NumberFormatException and the screen fails to open.
        mTextView.setText(Recording.computeRecordingName(fileName, type));

        final Button btnContinua = findViewById(R.id.btnContinua);
        btnContinua.setVisibility(View.GONE);

        mMediaPlayer = createMediaPlayer(getMediaSourceFromFileName(fileName));
        mMediaPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(@Player.State int state) {
                // STATE_READY can be reached again after buffering or seeking; the handler is
                // repeatable because it only sets the same button states.
                if (state == Player.STATE_READY) {
                    disableButton(findViewById(R.id.btnRecord));
                    enableButton(findViewById(R.id.btnPlay));
                }
            }
        });
    }

    @Override
    protected int getContentView() {
        // Supplies the recording layout through the base class hook, which is why btnRecord and
        // btnContinua exist here.
        return R.layout.activity_registra_traccia;
    }
}
