/*
 * Shows a fullscreen information screen whose root view is padded at the bottom by the system
 * window inset. It has two button handlers: one closes the screen and the other opens
 * CreditsActivity. The handlers are public methods taking a View, the signature a layout onClick
 * attribute needs.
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

/**
 * Manage the Lions class.
 */
public class LionsActivity extends Activity {

  // Constant for the class
  private static final String TAG = LionsActivity.class.getSimpleName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before setContentView, or requesting the window feature throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_lions);

    View mContentView = findViewById(android.R.id.content);
    mContentView.setOnApplyWindowInsetsListener(
            (view, insets) -> {
              view.setPadding(
                      view.getPaddingLeft(),
                      view.getPaddingTop(),
                      view.getPaddingRight(),
                      insets.getSystemWindowInsetBottom());
              return insets.consumeSystemWindowInsets();
            });

    mContentView.requestApplyInsets();
  }

  // region BOTTONIERA
  public void goBack(View view) {
    if (Config.getApplicationMode(this))
      Log.d(TAG, "clickDebug" + "goBack");
    finish();
  }

  public void goToCredits(View view) {
    if (Config.getApplicationMode(this))
      Log.d(TAG, "clickDebug" + "goCredits");
    Intent intent = new Intent();
    intent.setClass(this, CreditsActivity.class);
    startActivity(intent);
    // Finishing after starting the credits means back from there skips this screen.
    finish();
  }
  // endregion
}
