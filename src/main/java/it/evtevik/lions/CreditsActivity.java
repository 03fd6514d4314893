/*
 * Shows the credits screen full screen with no title bar, with a back button that closes it and a
 * footer button that opens LionsActivity.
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

public class CreditsActivity extends Activity {

    private static final String TAG = CreditsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_credits);
        View view = findViewById(android.R.id.content);
        // Adds the bottom system inset as padding so content clears the navigation bar, and
        // consumes the insets so children do not pad again.
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            int paddingBottom = insets.getSystemWindowInsetBottom();
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), paddingBottom);
            return insets.consumeSystemWindowInsets();
        });
        view.requestApplyInsets();
    }

    /**
     * BACK BUTTON : Go Back
     */
    public void goBack(View view) {
        if(Config.getApplicationMode(this)) {
            Log.d(TAG, "clickDebug" + "goBack");
        }
        finish();
    }

    /**
     * FOOTER BUTTON : go to Lions
     */
    public void goToLions(View view) {
        if(Config.getApplicationMode(this)) {
            Log.d(TAG, "clickDebug" + "goLions");
        }
        Intent intent = new Intent();
        intent.setClass(this, LionsActivity.class);
        // Finishing after the start drops the credits screen from the back stack, so back from
        // LionsActivity does not return here.
        startActivity(intent);
        finish();
    }
}
