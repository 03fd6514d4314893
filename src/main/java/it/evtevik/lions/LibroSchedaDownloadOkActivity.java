/*
 * Confirmation screen shown after a download finishes. It reads the "sezioneLibera" extra and
 * offers navigation to the main screen, the archive, or the download list matching that flag.
 */
package it.evtevik.lions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import it.evtevik.config.Config;

import evtevik.it.libroarlatolions.R;

public class LibroSchedaDownloadOkActivity extends Activity {

    private final static String TAG = LibroSchedaDownloadOkActivity.class.getSimpleName();
    /**
     * Chooses which download list goToDownload opens: the free list when true, the regular one
     * when false.
     */
    private boolean sezioneLibera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_libro_scheda_download_ok);

        View rootView = findViewById(android.R.id.content);
        rootView.setOnApplyWindowInsetsListener((v, insets) -> {
            int bottomInset = insets.getSystemWindowInsetBottom();
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomInset);
            return insets.consumeSystemWindowInsets();
        });
        rootView.requestApplyInsets();

        Bundle bundle = getIntent().getExtras();
        // Defaults to true when the key is absent from the extras.
        sezioneLibera = bundle.getBoolean("sezioneLibera", true);

    }
    public void goBack(View view) {

        if (Config.getApplicationMode(LibroSchedaDownloadOkActivity.this))
            Log.d(TAG, "clickDebuggoBack");

        finish();
    }

    public void goToHome(View view) {

        if (Config.getApplicationMode(LibroSchedaDownloadOkActivity.this))
            Log.d(TAG, "clickDebuggoHome");

        Intent intent = new Intent();
        intent.setClass(LibroSchedaDownloadOkActivity.this, MainActivity.class);
        // Reuses an existing main screen by moving it to the front rather than creating another.
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }
    public void goToArchivio(View view) {

        if (Config.getApplicationMode(LibroSchedaDownloadOkActivity.this))
            Log.d(TAG, "clickDebuggoHome");

        Intent intent = new Intent();
        intent.setClass(LibroSchedaDownloadOkActivity.this, ArchivioActivity.class);
        // With CLEAR_TOP, an existing archive instance is shown and the activities above it are
        // removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
    public void goToDownload(View view) {

        if (Config.getApplicationMode(LibroSchedaDownloadOkActivity.this))
            Log.d(TAG, "clickDebuggoHome");

        Intent intent = new Intent();
        // The flag set in onCreate picks the destination, so screens that pass sezioneLibera false
        // return to DownloadActivity.
        if(sezioneLibera)
            intent.setClass(LibroSchedaDownloadOkActivity.this, DownloadLiberoActivity.class);
        else
            intent.setClass(LibroSchedaDownloadOkActivity.this, DownloadActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

}
