/*
 * The app's entry screen: at startup it stores the application context in CommonFunctions and sets
 * up a fullscreen layout with bottom inset padding. Each button handler starts one activity
 * (access, signup, free access, archive or donors) without finishing this one, so back returns
 * here. The player screen's home button brings this instance back to the front instead of creating
 * a new one.
 */
package it.evtevik.lions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import it.evtevik.library.CommonFunctions;

import evtevik.it.libroarlatolions.R;

/**
 * Manage the main part of the app (the initial page)
 */
public class MainActivity extends Activity {

  // Constant for the class
  private static final String TAG = MainActivity.class.getSimpleName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Stored before any other setup, so later screens that rely on CommonFunctions find it set.
    // The application context is used so the static reference does not keep this activity alive.
    CommonFunctions.setContext(getApplicationContext());
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_main);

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
  public void goToAccesso(View view) {
    // These click logs are not gated by Config.getApplicationMode, unlike those on the other
    // screens.
    Log.d(TAG, "clickDebug" + "Accesso");
    Intent intent = new Intent();
    intent.setClass(this, AccessoActivity.class);
    startActivity(intent);
  }

  public void goToRegistrazione(View view) {
    Log.d(TAG, "clickDebug" + "Registrazione");
    Intent intent = new Intent();
    intent.setClass(this, SignupActivity.class);
    startActivity(intent);
  }

  public void goToAccessoLibero(View view) {
    Log.d(TAG, "clickDebug" + "AccessoLibero");
    Intent intent = new Intent();
    intent.setClass(this, AccessoLiberoActivity.class);
    startActivity(intent);
  }

  public void goToArchivio(View view) {
    Log.d(TAG, "clickDebug" + "Archivio");
    Intent intent = new Intent();
    intent.setClass(this, ArchivioActivity.class);
    startActivity(intent);
  }

  public void goToDonatori(View view) {
    Log.d(TAG, "clickDebug" + "Donatori");
    Intent intent = new Intent();
    intent.setClass(this, DonatoriActivity.class);
    startActivity(intent);
  }
  // endregion
}
