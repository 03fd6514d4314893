/*
 * A full-screen menu for the free-download path. Its buttons open the free download list, the
 * archive, signup, credits and the Lions screen. goBack returns to MainActivity and closes this
 * screen, while the other handlers keep it open underneath. Only the archive, free download and
 * signup handlers set flags, and they use REORDER_TO_FRONT so an already running instance is
 * brought forward.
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

public class DownloadArchivioLiberoActivity extends Activity {

    private static final String TAG = DownloadArchivioLiberoActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView because window features cannot be added after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_download_archivio_libero);

        // get the view in which the id "android:id/content" exists
        View rootView = findViewById(android.R.id.content);
        /*
           and then set
           OnApplyWindowInsetsListener on this view
           After the insets have been applied
          This would be executed then set the padding accordingly
         */
        rootView.setOnApplyWindowInsetsListener((view, windowInsets) -> {
            // For a 48-pixel navigation bar the root gets 48 pixels of bottom padding, with left,
            // top and right unchanged.
            int bottomInset = windowInsets.getSystemWindowInsetBottom();
            view.setPadding(
                view.getPaddingLeft(),
                view.getPaddingTop(),
                view.getPaddingRight(),
                bottomInset);
            // Consumed so nested views do not pad for the same inset a second time.
            return windowInsets.consumeSystemWindowInsets();
        });
        // Triggers the listener now for the window as it currently is.
        rootView.requestApplyInsets();
    }

    public void goBack(View v){
        Log.d(TAG, "clickDebuggoBack");
        Intent myIntent = new Intent();
        myIntent.setClass(this, MainActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivity(myIntent);
        this.finish();
    }

    public void goToLions(View v){
        Log.d(TAG, "clickDebuggoLions");
        Intent myIntent = new Intent();
        myIntent.setClass(this, LionsActivity.class);
        // Started without intent flags, unlike the handlers below, so the launch follows the
        // target's default behaviour in this task.
        this.startActivity(myIntent);
    }

    public void goToCredits(View v){
        Log.d(TAG, "clickDebuggoCredits");
        Intent myIntent = new Intent();
        myIntent.setClass(this, CreditsActivity.class);
        this.startActivity(myIntent);
    }

    public void goToDownloadLibero(View v){
        Log.d(TAG, "clickDebugDownload");
        Intent myIntent = new Intent();
        myIntent.setClass(this, DownloadLiberoActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivity(myIntent);
    }

    public void goToArchivio(View v){
        Log.d(TAG, "clickDebugArchivio");
        Intent myIntent = new Intent();
        myIntent.setClass(this, ArchivioActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivity(myIntent);
    }

    public void goToRegistrazione(View v){
        Log.d(TAG, "clickDebugRegistrazione");
        Intent myIntent = new Intent();
        myIntent.setClass(this, SignupActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivity(myIntent);
    }
}
