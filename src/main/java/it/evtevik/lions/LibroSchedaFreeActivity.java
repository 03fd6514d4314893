/*
 * Detail screen for a free book: it fills six text views from the launching intent's extras. It
 * hands those same extras on to LibroSchedaDownloadActivity when the user asks to download. If
 * ConnectionManager.CheckConnection returns false, a confirmation dialog must be accepted before
 * the download screen opens.
 */
package it.evtevik.lions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import it.evtevik.classes.ConnectionManager;
import it.evtevik.classes.DialogMaker;
import it.evtevik.config.Config;

import evtevik.it.libroarlatolions.R;

public class LibroSchedaFreeActivity extends Activity {

    private final static String TAG = LibroSchedaFreeActivity.class.getSimpleName();
    /**
     * Kept so doDownload can forward the same extras unchanged.
     */
    Bundle bundle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_libro_scheda_free);

        View rootView = findViewById(android.R.id.content);
        rootView.setOnApplyWindowInsetsListener((v, insets) -> {
            int bottomInset = insets.getSystemWindowInsetBottom();
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomInset);
            return insets.consumeSystemWindowInsets();
        });
        rootView.requestApplyInsets();

        // The keys read here are "title", "category", "subcategory", "author", "description" and
        // "language". Any that are absent leave their view with null text.
        bundle = getIntent().getExtras();

        ((TextView)findViewById(R.id.book_title)).setText(bundle.getString("title"));
        ((TextView)findViewById(R.id.book_category)).setText(bundle.getString("category"));
        ((TextView)findViewById(R.id.book_subcategory)).setText(bundle.getString("subcategory"));
        ((TextView)findViewById(R.id.book_author)).setText(bundle.getString("author"));
        ((TextView)findViewById(R.id.book_description)).setText(bundle.getString("description"));
        ((TextView)findViewById(R.id.book_language)).setText(bundle.getString("language"));

    }

    public void goBack(View view) {

        if (Config.getApplicationMode(LibroSchedaFreeActivity.this)) Log.d(TAG, "clickDebuggoBack");

        finish();
    }

    public void goToHome(View view) {

        if (Config.getApplicationMode(LibroSchedaFreeActivity.this)) Log.d(TAG, "clickDebuggoHome");

        Intent intent = new Intent();
        // Brings an existing DownloadActivity to the front instead of stacking a new one.
        intent.setClass(LibroSchedaFreeActivity.this, DownloadActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    public void doDownload(View view) {

        if (Config.getApplicationMode(LibroSchedaFreeActivity.this))
            Log.d(TAG, "clickDebugdoDownload");

        // When the check fails, the download still proceeds, but only after the user accepts the
        // dialog. Choosing no just dismisses it, because its listener is null.
        if(!ConnectionManager.CheckConnection(this)){

            AlertDialog.Builder alertDialog = DialogMaker.MakeAlertDialog(
                    LibroSchedaFreeActivity.this,
                    getResources().getString(R.string.download_nowifi_confirm),
                    true);

            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

            alertDialog.setPositiveButton(android.R.string.yes, (dialog, id) -> {
                        Intent intent = new Intent();
                        // Forwarding the whole bundle gives the download screen the same book
                        // extras this screen received.
                        intent.putExtras(bundle);
                        intent.setClass(LibroSchedaFreeActivity.this, LibroSchedaDownloadActivity.class);
                        startActivity(intent);
                    }
            );

            alertDialog.setNegativeButton(android.R.string.no, null);
            alertDialog.show();

        } else {
            // With the check passing, the download screen opens directly with the same extras.
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(LibroSchedaFreeActivity.this, LibroSchedaDownloadActivity.class);
            startActivity(intent);
        }

    }
}
