/*
 * Shows a book's title and author from the launching intent and starts downloading the file named
 * by its "link" extra into the Lions directory as soon as the screen opens. An inner AsyncTask
 * does the transfer, resuming with an HTTP Range request from the current file length when a
 * shorter partial file exists. The pause button closes the shared output stream, so the running
 * task's next write throws and the task ends. The start button can then launch a fresh task that
 * resumes. The static byte counters are shared between the task and the UI. When the bytes on disk
 * equal the server's length, the file is recorded in the downloaded list and the confirmation
 * screen opens.
 */
package it.evtevik.lions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import it.evtevik.classes.ResultList;
import it.evtevik.classes.SessionManager;
import it.evtevik.config.Config;
import it.evtevik.library.CommonFunctions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import evtevik.it.libroarlatolions.R;

public class LibroSchedaDownloadLiberoActivity extends Activity {

    final LibroSchedaDownloadLiberoActivity parent = this;
    private static final String TAG = LibroSchedaDownloadLiberoActivity.class.getSimpleName();
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    static ProgressDialog progressDialogMain = null;
    private Button startBtn, pauseBtn, backBtn, resumeBtn, parseBtn;
    URL url = null;
    /**
     * Total size in bytes from the server's content length, read by the task. It is -1 while the
     * server reports no length.
     */
    static long lenghtOfFile = 0;
    /**
     * Bytes currently held on disk. The task seeds it from the file's length and adds each chunk
     * it writes, and the progress text and completion check read it.
     */
    static long fileDownloaded = 0;
    File file;
    /**
     * Stream the running task writes into. The pause button closes it from the UI thread, which
     * makes the task's next write fail.
     */
    OutputStream output = null;
    String fileName = null;
    private ProgressBar mProgressDialog;
    private HashMap<String, String> sessionUser;
    Bundle bundle = null;
    /**
     * Carries the link into each task, although the task itself reads the url field.
     */
    List<String> params = null;
    /**
     * Set true by the task once it runs and cleared by pause. The start button launches a new task
     * only while it is false.
     */
    boolean start = false;
    boolean startInitialize=false;
    SessionManager session;
    Context context;
    TextView filesizeLibro;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_libro_scheda_download);

        View rootView = findViewById(android.R.id.content);
        // Pads the root view by the bottom system inset so buttons are not drawn under the
        // navigation bar. Consuming the insets stops them reaching child views.
        rootView.setOnApplyWindowInsetsListener((v, insets) -> {
            int bottomInset = insets.getSystemWindowInsetBottom();
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomInset);
            return insets.consumeSystemWindowInsets();
        });
        rootView.requestApplyInsets();

        session = new SessionManager(getApplicationContext());
        // The "email_libero" entry of this map keys the downloaded-list record written on
        // completion.
        sessionUser = session.getUserLiberoDetails();
        context = getApplicationContext();

        TextView titolo = (TextView) findViewById(R.id.titolo_libro);
        TextView autore = (TextView) findViewById(R.id.autore_libro);
        TextView materia = (TextView) findViewById(R.id.materia_libro);
        filesizeLibro = (TextView) findViewById(R.id.filesize_libro);
        // Kept as a field because onPostExecute passes it to ResultList when saving the finished
        // download.
        bundle=getIntent().getExtras();
        titolo.setText(bundle.getString("titolo"));
        autore.setText(bundle.getString("autore"));

        String link = bundle.getString("link");
        params = new ArrayList<>();

        initiliazeDownload(link);
    }

    protected void initiliazeDownload(String link) {

        try {

            url = new URL(link);

        } catch (MalformedURLException e) {
            Log.e(TAG, "url malformed errror" + e.getMessage());
        }

        String path = url.toString().trim();
        // Takes the last path segment as the local name, e.g. ".../files/book.pdf" gives
        // "book.pdf". With no slash, lastIndexOf returns -1 and the whole string is used.
        fileName = path.substring(path.lastIndexOf("/") + 1);

        if (Config.getApplicationMode(LibroSchedaDownloadLiberoActivity.this)) {
            Log.d(TAG, "fullPath" + path);
            Log.d(TAG, "fileName" + fileName);
        }

        // An existing file here from an earlier attempt supplies the resume offset, because the
        // task reads its length.
        file = new File(CommonFunctions.getLionsDirectory(), fileName);
        long fileSize = file.length();
        startBtn = (Button) findViewById(R.id.startBtn);
        pauseBtn = (Button) findViewById(R.id.pauseBtn);

        backBtn = (Button) findViewById(R.id.backBtn);

        // Starting again opens a new task, which resumes from whatever length the file has now. If
        // launching fails, the partial file is deleted and only the back button stays visible.
        startBtn.setOnClickListener(v -> {

            if (!start) {

                try {
                    new DownloadFileAsync().execute(params);
                    startBtn.setVisibility(View.GONE);
                    pauseBtn.setVisibility(View.VISIBLE);
                    backBtn.setVisibility(View.GONE);
                } catch (Exception e){
                    if(file!=null) file.delete();
                    startBtn.setVisibility(View.GONE);
                    pauseBtn.setVisibility(View.GONE);
                    backBtn.setVisibility(View.VISIBLE);
                }

            }
        });
        // Closing the stream makes the background loop throw on its next write, so that task ends
        // without reaching the completion path. Clearing start lets the start button run a new
        // task.
        pauseBtn.setOnClickListener(v -> {

            try{

                if (start) {
                    start = false;
                    startInitialize = false;
                    if(output!=null) output.close();
                    pauseBtn.setVisibility(View.GONE);
                    startBtn.setVisibility(View.VISIBLE);
                    backBtn.setVisibility(View.GONE);
                }

            } catch (IOException e) {
                if(file!=null) file.delete();
                startBtn.setVisibility(View.GONE);
                pauseBtn.setVisibility(View.GONE);
                backBtn.setVisibility(View.VISIBLE);
            }

        });
        // The link is added only here, so params holds a single element for every task.
        params.add(link);
        // The first download begins without any tap, so the buttons are set straight to the
        // downloading state.
        new DownloadFileAsync().execute(params);

        startBtn.setVisibility(View.GONE);
        pauseBtn.setVisibility(View.VISIBLE);
        backBtn.setVisibility(View.GONE);

    }

    /**
     * Downloads the book file, resuming a partial download when possible.
     */
    class DownloadFileAsync extends AsyncTask<List<String>, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = findViewById(R.id.progressBar);
        }

        @Override
        protected String doInBackground(List<String>... paramss) {
            try {

                start = true;
                // This first connection only reads the total length, and is then closed.
                URLConnection conexion = url.openConnection();
                // getContentLength returns -1 when the server sends no length.
                lenghtOfFile = conexion.getContentLength();
                ((HttpURLConnection) conexion).disconnect();
                Log.d(TAG,"ANDRO_ASYNCLenght of file: " + lenghtOfFile);

                // The second connection is opened but not yet connected, so a Range header can
                // still be added below.
                conexion = url.openConnection();
                // Zero when no file exists yet.
                fileDownloaded = file.length();
                Log.d(TAG,"initiliazeDownload"+"spazio disponibile: " + (lenghtOfFile*2) + " >= "
                        + CommonFunctions.getPathDirectorySize());
                // Proceeds only when twice the file length is below the value from
                // getPathDirectorySize. For example, a 50 MB file needs that value to exceed 100
                // MB. Otherwise the file is deleted, discarding any partial data, and the thrown
                // exception ends the task in the catch below.
                if (((lenghtOfFile*2) >= CommonFunctions.getPathDirectorySize())
                ) {
                    runOnUiThread(() -> {
                        String message =
                                getResources().getString(getResources().getIdentifier(
                                        "no_enough_space", "string", getPackageName()));
                        Toast.makeText(
                                LibroSchedaDownloadLiberoActivity.this,
                                message,
                                Toast.LENGTH_SHORT)
                                .show();
                    });

                    if(file!=null) file.delete();
                    String message =
                            getResources().getString(getResources().getIdentifier(
                                    "no_enough_space", "string", getPackageName()));

                    throw new Exception(message);
                } else {
                    if (Config.getApplicationMode(LibroSchedaDownloadLiberoActivity.this))
                        System.out.println("downloaded: " + fileDownloaded + " - file: "
                                + file.length() + " - file: " + file.length());

                    // Resume case: for example, with 30 MB of a 50 MB file on disk, the header
                    // becomes "bytes=31457280-".
                    if (fileDownloaded > 0 && file.exists() && fileDownloaded < lenghtOfFile) {

                        // request only the bytes still missing
                        conexion.setRequestProperty("Range", "bytes=" + fileDownloaded + "-");
                        // connect again
                        conexion.connect();

                    } else if(fileDownloaded == lenghtOfFile){
                        // The file is already complete, so nothing is fetched. onPostExecute then
                        // sees equal counts and runs the completion step.
                        runOnUiThread(() -> pauseBtn.setVisibility(View.INVISIBLE));
                        return null;
                    } else {
                        conexion.connect();
                    }

                    // A server that ignores the range answers 200 with the whole file, which then
                    // replaces the partial one instead of being appended to it.
                    if (fileDownloaded > 0 && ((HttpURLConnection) conexion).getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
                        fileDownloaded = 0;

                    int downloadedSize = conexion.getContentLength();
                    InputStream input = new BufferedInputStream(conexion.getInputStream());
                    // A zero count, from no file or a reset after a full response, truncates the
                    // file. Otherwise the new bytes follow the partial data.
                    if (fileDownloaded == 0) {
                        // start a new file
                        output = new FileOutputStream(file);
                    } else {
                        // the file exists - APPEND to he rest of the file
                        output = new FileOutputStream(file, true);
                    }

                    BufferedOutputStream bufferedOutPut = new BufferedOutputStream(output);
                    System.out.println("file " + file);
                    byte[] data = new byte[1024];

                    int count=0;
                    // Progress is published before the chunk is counted, so it lags by one chunk.
                    // For example, 10 MB done of 40 MB sends "25".
                    while ((count = input.read(data)) != -1) {
                        publishProgress("" + (fileDownloaded * 100) / lenghtOfFile);
                        output.write(data, 0, count);
                        fileDownloaded += count;
                    }

                    output.flush();
                    output.close();
                    input.close();
                    // Without a content length the total is known only now.
                    if (lenghtOfFile < 0)
                        lenghtOfFile = fileDownloaded;

                    // Runs on the UI thread because views may not be touched from the background
                    // thread.
                    runOnUiThread(() -> pauseBtn.setVisibility(View.INVISIBLE));

                    if (Config.getApplicationMode(LibroSchedaDownloadLiberoActivity.this))
                        System.out.println("file lenght: " + lenghtOfFile);
                }

            } catch (Exception e) {
                // Every failure ends here, including low space, network errors and a stream closed
                // by pause. The task still returns null and leaves completion to onPostExecute.
                System.out.println(file.toString() + ": Error on downloading");
            }
            return null;
        }

        // shows the download progress
        @Override
        protected void onProgressUpdate(String... values) {
            startInitialize = false;

            // The value is the percentage string built in doInBackground.
            mProgressDialog.setProgress(Integer.parseInt(values[0]));

            // Integer division shows whole megabytes only, e.g. 15,728,640 bytes shows "15 MB".
            filesizeLibro.setText((Long.toString(fileDownloaded/1024/1024)) + " MB" + " / "
                                    + Long.toString(lenghtOfFile/1024/1024) + " MB");

        }

        @Override
        protected void onPostExecute(String unused) {

            // Completion is detected only by equal counts, so a paused or failed task does nothing
            // here.
            if(fileDownloaded==lenghtOfFile){
                Log.d(TAG,"onPostExecute"+"download complete");

                // Records the file name in the downloaded list, keyed by the book extras and the
                // session user's email.
                ResultList.saveDownloadedList(
                        ResultList.getPlistParams(bundle,sessionUser.get("email_libero")),
                        fileName);

                Log.d(TAG, "File downloaded in" + file.toString());
                Intent intent = new Intent();
                Bundle anotherBundle = new Bundle();
                // Tells the confirmation screen to offer the free-section download list.
                anotherBundle.putBoolean("sezioneLibera", true);
                intent.putExtras(anotherBundle);
                intent.setClass(LibroSchedaDownloadLiberoActivity.this, LibroSchedaDownloadOkActivity.class);
                startActivity(intent);
                finish();
            }

        }
    }

    public void goBack(View view) {

        if (Config.getApplicationMode(LibroSchedaDownloadLiberoActivity.this))
            Log.d(TAG, "clickDebuggoBack");

        finish();

    }

    public void goToHome(View view) {

        if (Config.getApplicationMode(LibroSchedaDownloadLiberoActivity.this))
            Log.d(TAG, "clickDebuggoHome");

        Intent intent = new Intent();
        // Reordering brings an existing archive screen forward instead of stacking a new one.
        intent.setClass(LibroSchedaDownloadLiberoActivity.this, DownloadArchivioLiberoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    public void doFerma(View view) {

        Log.d(TAG, "clickDebuggoHome");

        // Opens the confirmation screen without the sezioneLibera extra.
        Intent intent = new Intent();
        intent.setClass(LibroSchedaDownloadLiberoActivity.this, LibroSchedaDownloadOkActivity.class);
        startActivity(intent);
        finish();
    }
    public void doIndietro(View view) {

        Log.d(TAG, "clickDebuggoHome");

        // Same destination as doFerma, with no extras either.
        Intent intent = new Intent();
        intent.setClass(LibroSchedaDownloadLiberoActivity.this, LibroSchedaDownloadOkActivity.class);
        startActivity(intent);
        finish();
    }
}
