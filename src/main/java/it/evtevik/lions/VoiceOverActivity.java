/*
 * Shows the voice-over screen full screen with two choices: doAnnulla closes it, and
 * goToDownloadArchivio opens DownloadArchivioActivity. Because goToDownloadArchivio also finishes
 * this screen, going back from the archive does not return here.
 */
package it.evtevik.lions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import evtevik.it.libroarlatolions.R;

public class VoiceOverActivity extends Activity {

    private static final String TAG = VoiceOverActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_voice_over);
    }

    public void doAnnulla(View v) {
        Log.d(TAG, "clickDebug" + "goBack");
        this.finish();
    }

    public void goToDownloadArchivio(View v) {
        Log.d(TAG, "clickDebug" + "doDownloadArchivio");

        Intent intent = new Intent();
        intent.setClass(this, DownloadArchivioActivity.class);
        // REORDER_TO_FRONT brings a running DownloadArchivioActivity forward instead of starting
        // another.
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

}
