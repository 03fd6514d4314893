/*
 * Shows the donors screen, a hub whose buttons open the two recording screens, the recordings list
 * and the home screen. onResume shows the recordings button only when
 * RegistrazioniActivity.getRegistrazioni reports at least one recording.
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

public class DonatoriActivity extends Activity {

    private static final String TAG = DonatoriActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_donatori);
        View view = findViewById(android.R.id.content);
        // Pads the content root by the bottom system inset and consumes the insets so nested views
        // do not pad a second time.
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            int paddingBottom = insets.getSystemWindowInsetBottom();
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), paddingBottom);
            return insets.consumeSystemWindowInsets();
        });
        view.requestApplyInsets();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume rather than once in onCreate, so coming back after saving the
        // first recording makes the button appear without restarting the activity.
        findViewById(R.id.btnRegistrazioni).setVisibility(RegistrazioniActivity.getRegistrazioni(this).size() > 0 ? View.VISIBLE : View.GONE);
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
     * FOOTER BUTTON : go to Home
     */
    public void goToHome(View view) {
        if(Config.getApplicationMode(this)) {
            Log.d(TAG, "clickDebug" + "goToHome");
        }
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity to the front instead of stacking a new
        // one, and finish then removes this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    /**
     * BUTTON : go to Registra Provino
     */
    public void goToRegistraProvino(View view) {
        if(Config.getApplicationMode(this)) {
            Log.d(TAG, "clickDebug" + "goToRegistraProvino");
        }
        Intent intent = new Intent();
        intent.setClass(this, RegistraProvinoActivity.class);
        // The recording screens start without finishing this one, so back returns here and
        // onResume refreshes the button.
        startActivity(intent);
    }

    /**
     * BUTTON : go to Registrazioni
     */
    public void goToRegistrazioni(View view) {
        if(Config.getApplicationMode(this)) {
            Log.d(TAG, "clickDebug" + "goToRegistrazioni");
        }
        Intent intent = new Intent();
        intent.setClass(this, RegistrazioniActivity.class);
        startActivity(intent);
    }

    /**
     * BUTTON : go to Registra Traccia
     */
    public void goToRegistraTraccia(View view) {
        if(Config.getApplicationMode(this)) {
            Log.d(TAG, "clickDebug" + "goToRegistraTraccia");
        }
        Intent intent = new Intent();
        intent.setClass(this, RegistraTracciaActivity.class);
        startActivity(intent);
    }

}
