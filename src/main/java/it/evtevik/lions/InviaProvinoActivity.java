/*
 * Collects an applicant's details and sends them together with a recorded audio file as a Provino.
 * The file name comes from the launching intent under EXTRA_TRACK_FILE_NAME. doInvia reads six
 * text fields, and if any field or the file path is blank it only shows a toast. Otherwise it
 * shows a modal progress dialog and sends the data through Request to
 * InviaTracciaActivity.getUrl(). The Request callbacks close the dialog, and only a successful
 * response deletes the "temp" file in the app's files directory.
 */
package it.evtevik.lions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;

import it.evtevik.classes.donatori.Provino;
import it.evtevik.classes.donatori.Request;
import it.evtevik.config.Config;

import java.io.File;

import evtevik.it.libroarlatolions.R;

public class InviaProvinoActivity extends Activity {

    private static final String TAG = InviaProvinoActivity.class.getSimpleName();

    /**
     * These are the intent extra keys callers use to describe the recorded track.
     */
    public final static String EXTRA_TRACK_FILE_NAME = "EXTRA_TRACK_FILE_NAME";
    public final static String EXTRA_TRACK_TYPE = "EXTRA_TRACK_TYPE";

    /**
     * This is created fresh for each send in doInvia and closed only by the Request callbacks.
     */
    private static ProgressDialog mProgressDialog;
    /**
     * This is the track file name from the intent, used as the Provino's file path.
     */
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        fileName = intent.getStringExtra(EXTRA_TRACK_FILE_NAME);

        // Set layout
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_invia_provino);

        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.setOnApplyWindowInsetsListener((v, insets) -> {
            int systemNavigationBarHeight = insets.getSystemWindowInsetBottom();
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), systemNavigationBarHeight);
            return insets.consumeSystemWindowInsets();
        });
        activityRootView.requestApplyInsets();

        fileName = getIntent().getStringExtra(EXTRA_TRACK_FILE_NAME);
    }

    public void goBack(View view) {

        if (Config.getApplicationMode(this)) Log.d(TAG, "clickDebuggoBack");

        finish();
    }

    public void goToHome(View view) {

        if (Config.getApplicationMode(this)) Log.d(TAG, "clickDebuggoToHome");

        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    /**
     * This is a layout click handler that builds a Provino from the form fields.
     */
    public void doInvia(View view) {

        if (Config.getApplicationMode(this)) Log.d(TAG, "clickDebugdoInvia");

        final Provino provino = new Provino();
        TextView textView;

        textView = findViewById(R.id.txtNome);
        provino.setNome(textView.getText().toString());

        textView = findViewById(R.id.txtCognome);
        provino.setCognome(textView.getText().toString());

        textView = findViewById(R.id.txtEmail);
        provino.setEmail(textView.getText().toString());

        textView = findViewById(R.id.txtTelefono);
        provino.setTelefono(textView.getText().toString());

        textView = findViewById(R.id.txtCitta);
        provino.setCitta(textView.getText().toString());

        textView = findViewById(R.id.txtProvincia);
        provino.setProvincia(textView.getText().toString());

        provino.setFilePath(fileName);

        // Trimming makes whitespace-only input count as empty. A field of "  " shows the toast,
        // and nothing is sent.
        if( provino.getFilePath().trim().isEmpty()
            || provino.getNome().trim().isEmpty()
            || provino.getCognome().trim().isEmpty()
            || provino.getEmail().trim().isEmpty()
            || provino.getTelefono().trim().isEmpty()
            || provino.getCitta().trim().isEmpty()
            || provino.getProvincia().trim().isEmpty()) {

            Toast.makeText(this, R.string.make_sure_all_fields_are_filled_before_send_audition, Toast.LENGTH_SHORT).show();

        } else {

            mProgressDialog = new ProgressDialog(InviaProvinoActivity.this, R.style.YellowDialogTheme);
            mProgressDialog.setMessage(getString(R.string.sending_audition_in_progress));
            mProgressDialog.setTitle(getString(R.string.please_wait));
            // The dialog is not cancelable, so only the Request callbacks can close it while the
            // upload runs.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.show();

            // The request takes this activity, the filled Provino, the upload URL from
            // InviaTracciaActivity and a listener. Sending starts at execute().
            Request invio = new Request(this, provino, InviaTracciaActivity.getUrl(), new Request.ResponseListener() {
                @Override
                public void onResponse(NetworkResponse response) {

                    /* Delete temporary file. */
                    File temp = new File(InviaProvinoActivity.this.getFilesDir() , "temp");
                    if(temp.exists()){ temp.delete(); }

                    mProgressDialog.dismiss();
                }

                @Override
                public void onError(String error) {

                    // On failure only the dialog is closed, and the temp file is left in place.
                    mProgressDialog.dismiss();
                }
            });

            invio.execute();
        }
    }
}
