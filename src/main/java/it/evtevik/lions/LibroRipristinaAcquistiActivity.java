/*
 * Shows the restore-purchases screen fullscreen, padding its content by the bottom system inset.
 * It offers two exits: goBack closes it, and goToHome brings MainActivity to the front before
 * closing it. Both handlers log every click with no debug-mode check.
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

public class LibroRipristinaAcquistiActivity extends Activity {
	
	private final static String TAG = LibroRipristinaAcquistiActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    	                       WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_libro_ripristina_acquisti);

		View contentView = findViewById(android.R.id.content);

		// The bottom inset becomes bottom padding and is consumed, as on the other fullscreen
		// screens.
		contentView.setOnApplyWindowInsetsListener((v, windowInsets) -> {
			int bottomMargin = windowInsets.getSystemWindowInsetBottom();

			v.setPadding(v.getPaddingLeft(),
					v.getPaddingTop(),
					v.getPaddingRight(),
					bottomMargin);

			// Consume insets as we handled it
			return windowInsets.consumeSystemWindowInsets();
		});

		contentView.requestApplyInsets();
	}
	
	public void goBack(View view){
		Log.d(TAG, "clickDebuggoBack");
		finish();
	}
	
	public void goToHome(View view){
		Log.d(TAG, "clickDebuggoHome");
		Intent intent = new Intent();
        intent.setClass(LibroRipristinaAcquistiActivity.this, MainActivity.class);
        // REORDER_TO_FRONT reuses a running MainActivity instead of starting another, and finish
        // removes this screen so that back does not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
	}
}
