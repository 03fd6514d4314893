package it.evtevik.lions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import evtevik.it.libroarlatolions.R;

public class SplashActivity extends Activity{
    private Thread mSplashThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes NOTIFICATION BAR

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        final View view = findViewById(android.R.id.content);
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            final int paddingBottom = insets.getSystemWindowInsetBottom();
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), paddingBottom);
            return insets.consumeSystemWindowInsets();
        });
        view.requestApplyInsets();

        // Inside the anonymous Thread, "this" is the thread, so the activity is kept here for the
        // Intent.
        final SplashActivity sPlashScreen = this;

        // Thread for displaying the SplashScreen
        mSplashThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Wait given period of time
                    sleep(3500L);

                    // onDestroy interrupts the sleep, and then this step and the navigation below
                    // are skipped: a splash that was left or recreated opens no main screen.
                    finish();

                    // Run next activity
                    Intent intent = new Intent();
                    intent.setClass(sPlashScreen, MainActivity.class);
                    startActivity(intent);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        };

        mSplashThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSplashThread.interrupt();
    }

}
