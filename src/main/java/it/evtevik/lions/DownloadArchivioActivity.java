/*
 * A full-screen menu whose buttons each open another screen. Five handlers start their target with
 * FLAG_ACTIVITY_NEW_TASK and leave this screen in place, while goBack returns to MainActivity and
 * closes this one. onCreate hides the title and status bar, loads the layout, then pads the root
 * content view so its bottom clears the system bars.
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

public class DownloadArchivioActivity extends Activity {

    private static final String TAG = DownloadArchivioActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_download_archivio);

        // get the view in which the id "android:id/content" exists
        View rootView = findViewById(android.R.id.content);
        /*
           and then set
           OnApplyWindowInsetsListener on this view
           After the insets have been applied
          This would be executed then set the padding accordingly
         */
        rootView.setOnApplyWindowInsetsListener((view, windowInsets) -> {
            // With a 48-pixel navigation bar, the bottom padding becomes 48 while the other three
            // sides keep their existing padding.
            int bottomInset = windowInsets.getSystemWindowInsetBottom();
            view.setPadding(
                view.getPaddingLeft(),
                view.getPaddingTop(),
                view.getPaddingRight(),
                bottomInset);
            // Consuming the system window insets stops child views from applying the same bottom
            // space again.
            return windowInsets.consumeSystemWindowInsets();
        });
        // Asks for an insets pass right away so the listener runs for the current window, not only
        // on the next layout change.
        rootView.requestApplyInsets();
    }

    public void goBack(View v){
        Log.d(TAG, "clickDebuggoBack");
        Intent myIntent = new Intent();
        myIntent.setClass(this, MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity forward rather than stacking a new one,
        // and finish then drops this screen from the back stack.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivity(myIntent);
        this.finish();
    }

    public void goToLions(View v){
        Log.d(TAG, "clickDebuggoLions");
        Intent myIntent = new Intent();
        myIntent.setClass(this, LionsActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(myIntent);
    }

    public void goToCredits(View v){
        Log.d(TAG, "clickDebuggoCredits");
        Intent myIntent = new Intent();
        myIntent.setClass(this, CreditsActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(myIntent);
    }

    public void goToCambioPassword(View v){
        Log.d(TAG, "clickDebuggoCambioPassword");
        Intent myIntent = new Intent();
        myIntent.setClass(this, CambioPasswordActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(myIntent);
    }

    public void goToDownload(View v){
        Log.d(TAG, "clickDebugDownload");
        Intent myIntent = new Intent();
        myIntent.setClass(this, DownloadActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(myIntent);
    }

    public void goToArchivio(View v){
        Log.d(TAG, "clickDebugArchivio");
        Intent myIntent = new Intent();
        myIntent.setClass(this, ArchivioActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(myIntent);
    }
}
