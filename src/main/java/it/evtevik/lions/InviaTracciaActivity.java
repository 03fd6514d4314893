/*
 * Collects the details of a recorded audition track from a fullscreen form and uploads them
 * together with the track file name received in the launching intent. doInvia reads the text
 * fields into a Traccia and refuses to send unless every field is non-blank. It then shows a
 * spinner the user cannot cancel and hands the Traccia and the URL from getUrl to a Request, whose
 * callbacks dismiss that spinner. The back and home handlers leave the screen. createSparseFile is
 * a static helper that reserves a file of a given size in the cache directory.
 */
package it.evtevik.lions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;

import it.evtevik.classes.donatori.Request;
import it.evtevik.classes.donatori.Traccia;
import it.evtevik.config.Config;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

import evtevik.it.libroarlatolions.R;

public class InviaTracciaActivity extends Activity {

    private final static String TAG = InviaTracciaActivity.class.getSimpleName();
    private String fileName;

    /** Upload address; not final, so a setting can point it at another host. */
    public static String UPLOAD_URL = "https://app.publisher.example/provini/sendMail.php";

    /**
     * Every upload reads the URL through here at send time, so a change to UPLOAD_URL takes effect
     * on the next doInvia.
     */
    public static String getUrl() {
        return UPLOAD_URL;
    }

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the launching intent carries no such extra.
        fileName = getIntent().getStringExtra("EXTRA_TRACK_FILE_NAME");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_invia_traccia);

        View contentView = findViewById(android.R.id.content);

        // Adds the bottom system inset as bottom padding so the fullscreen layout keeps clear of
        // the bottom system bars. Consuming the insets keeps child views from padding for them a
        // second time, and requestApplyInsets below triggers the first pass.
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

    public void goBack(View view) {
        if (Config.getApplicationMode(this)) Log.d(TAG, "clickDebuggoBack");
        finish();
    }

    public void goToHome(View view) {
        if (Config.getApplicationMode(this)) Log.d(TAG, "clickDebuggoToHome");
        Intent intent = new Intent();
        intent.setClass(InviaTracciaActivity.this, MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity instance forward instead of stacking a
        // new one, and finish then drops this screen from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    public void doInvia(View view) {

        if (Config.getApplicationMode(this)) Log.d(TAG, "clickDebugdoInvia");

        Traccia traccia = new Traccia();

        traccia.setDonatore(((TextView)findViewById(R.id.txtDonatore)).getText().toString());
        traccia.setCitta(((TextView)findViewById(R.id.txtCitta)).getText().toString());
        traccia.setProvincia(((TextView)findViewById(R.id.txtProvincia)).getText().toString());
        traccia.setTitolo(((TextView)findViewById(R.id.txtTitolo)).getText().toString());
        traccia.setAutore(((TextView)findViewById(R.id.txtAutore)).getText().toString());
        traccia.setBrano(((TextView)findViewById(R.id.txtBrano)).getText().toString());
        traccia.setIsbn(((TextView)findViewById(R.id.txtIsbn)).getText().toString());
        traccia.setFilePath(fileName);

        // A value made only of spaces counts as empty, so a title of "   " stops the send with the
        // toast and no request is made.
        if (traccia.getDonatore().trim().isEmpty() ||
                traccia.getCitta().trim().isEmpty() ||
                traccia.getFilePath().trim().isEmpty() ||
                traccia.getProvincia().trim().isEmpty() ||
                traccia.getTitolo().trim().isEmpty() ||
                traccia.getAutore().trim().isEmpty() ||
                traccia.getBrano().trim().isEmpty() ||
                traccia.getIsbn().trim().isEmpty()
        ) {
            Toast.makeText(this, getString(R.string.make_sure_all_fields_are_filled_before_send_audition), Toast.LENGTH_SHORT).show();
            return;
        }

        // Each screen keeps its own dialog, and the response callbacks dismiss this one.
        mProgressDialog = new ProgressDialog(this, R.style.YellowDialogTheme);
        mProgressDialog.setMessage(getString(R.string.sending_track_in_progress));
        mProgressDialog.setTitle(R.string.please_wait);
        // The user cannot dismiss the dialog, so it stays up until one of the Request callbacks
        // below closes it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.show();

        new Request(this, traccia, getUrl(), new Request.ResponseListener() {
            @Override
            public void onResponse(NetworkResponse response) {
                // After a successful response the file named temp in the app's private files
                // directory is removed; the track at fileName is left as it is.
                File file = new File(InviaTracciaActivity.this.getFilesDir(), "temp");
                if (file.exists()) {
                    file.delete();
                }
                mProgressDialog.dismiss();
            }

            @Override
            public void onError(String message) {
                mProgressDialog.dismiss();
            }
        }).execute();
    }

    /**
     * Creates a file of the given size in mebibytes, named after the current time in milliseconds
     * with an .mp3 suffix, and returns its path. The size is set with setLength without writing
     * any data, so 5 gives 5 * 1024 * 1024 = 5,242,880 bytes. Errors are only logged, and the path
     * is returned even when the file could not be created.
     */
    public static String createSparseFile(Context context, int sizeInmB){
        RandomAccessFile f = null;
        String path = context.getCacheDir() + "/" + (new Date().getTime()) + ".mp3";
        try{
            try
            {
                // Removes any file already at this path so that setLength starts from a fresh
                // file.
                new File(path).delete();
                f = new RandomAccessFile(path, "rw");
                long seekPos = 1024 * 1024 * sizeInmB;
                f.setLength(seekPos);
            }
            catch (Exception e) {
                Log.e("DEBUG",  "error while creating file:" +e);
            }
        } finally {
            // f stays null when opening failed, and then there is nothing to close.
            if (f != null) {
                try {
                    f.close();
                    Log.d("DEBUG","length:" + new File(path).length());
                } catch (IOException e) {
                    Log.e("DEBUG", "error while closing file:" +e);
                }
            }
        }
        return path;
    }
}
