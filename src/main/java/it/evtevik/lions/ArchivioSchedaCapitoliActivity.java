/*
 * Shows the chapter list of one archived book, whose code arrives as the "link" extra. onCreate
 * first checks the available space against the book's zip. If the unzipped folder is missing, it
 * extracts the zip on a background ExtractAsyncTask. If the folder exists, it deletes the zip and
 * loads the list at once. Both paths end in listCapitoli, which fills listView from ResultList,
 * and tapping a chapter hands the whole list and the chosen position to
 * LibroSchedaRiproduzioneActivity.
 */
package it.evtevik.lions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import it.evtevik.adapter.ArchivioSchedaCapitoliAdapter;
import it.evtevik.classes.ResultList;
import it.evtevik.classes.ResultListCapitolo;
import it.evtevik.config.Config;
import it.evtevik.library.CommonFunctions;
import it.evtevik.library.UnzipUtility;

import java.io.File;
import java.util.ArrayList;

import evtevik.it.libroarlatolions.R;

public class ArchivioSchedaCapitoliActivity extends Activity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private int codiceLibro;
    private ArrayList<ResultListCapitolo> listCapitoli;
    private ArchivioSchedaCapitoliAdapter listViewAdapter;
    private UnzipUtility unzipUtility = new UnzipUtility();
    private static final String TAG = ArchivioSchedaCapitoliActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_archivio_scheda_capitoli);

        View view = findViewById(android.R.id.content);
        // Pads the content root at the bottom by the system window inset so the footer stays above
        // the navigation bar, then consumes the insets so child views do not apply them again.
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            int paddingBottom = insets.getSystemWindowInsetBottom();
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), paddingBottom);
            return insets.consumeSystemWindowInsets();
        });
        view.requestApplyInsets();


        listView = findViewById(R.id.archivioList);

        Bundle inBundle = getIntent().getExtras();
        // The "link" extra must be a decimal integer string; a missing bundle or a non-numeric
        // value throws here and the activity fails to start.
        codiceLibro = Integer.parseInt(inBundle.getString("link"));

        File archiveFile = new File(ResultList.getZipFileFromCodice(codiceLibro));
        // Extraction goes ahead only when the value from getPathDirectorySize is strictly greater
        // than twice the zip length, so a 300 MB zip needs more than 600 MB. A missing zip reports
        // length 0 and passes whenever that value is positive. On failure only a toast appears and
        // no list is loaded.
        if (archiveFile.length() * 2 >= CommonFunctions.getPathDirectorySize()) {
            Toast.makeText(this
                , this.getResources().getString(getResources().getIdentifier("no_enough_space", "string", getPackageName()))
                ,Toast.LENGTH_SHORT
            ).show();
        } else {
            try {
                // An existing unzipped folder is taken as a finished extraction, so the zip is no
                // longer needed and is removed before listing.
                if (!ResultList.existsUnzippedFolderExistsFromCodice(codiceLibro)) {
                    // Extract to folder AsyncTask, to avoid the frozen view
                    new ExtractAsyncTask().execute();
                } else {
                    unzipUtility.deleteZip(ResultList.getZipFileFromCodice(codiceLibro));
                    listCapitoli();
                }
            } catch (Exception e) {
                    // Catches exceptions from the existence check, the zip deletion or starting
                    // the task; only a fixed message is logged and the list stays empty.
                    Log.e(TAG, "ArchivioSchedaCapitoliActivity" + "error extracting files from libro zip");
            }
        }
        // Set on every path, including the no-space one, where the list has no adapter and so
        // offers no rows to click.
        listView.setOnItemClickListener(this);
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
            Log.d(TAG, "clickDebug" + "goHome");
        }
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if(Config.getApplicationMode(this)) {
            Log.d(TAG, "clickDebug" + "goLibroSchedaRiproduzione");
        }
        Intent intent = new Intent();
        ResultListCapitolo result = (ResultListCapitolo) adapterView.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putInt("codiceLibro", codiceLibro);
        bundle.putString("filename", result.getFilename());
        bundle.putString("titolo", result.getTitolo());
        bundle.putString("autoreLibro", result.getAutoreLibro());
        bundle.putString("libro", result.getLibro());
        bundle.putString("trackNumber", result.getTrackNumber());
        bundle.putString("duration", result.getDuration());
        bundle.putInt("position", position);
        ArrayList<String> capitoliTmp = new ArrayList<String>();
        ArrayList<String> capitoliTitoli = new ArrayList<String>();
        // Builds two parallel lists in listCapitoli order, so index i of capitoliFilename and
        // capitoliTitolo describes the same chapter and "position" points into both.
        for (int i = 0; i < listCapitoli.size(); i++) {
            capitoliTmp.add(listCapitoli.get(i).getFilename());
            capitoliTitoli.add(listCapitoli.get(i).getTitolo());
        }
        bundle.putStringArrayList("capitoliFilename", capitoliTmp);
        bundle.putStringArrayList("capitoliTitolo", capitoliTitoli);
        bundle.putInt("numCapitoli", adapterView.getCount());
        intent.putExtras(bundle);

        intent.setClass(this, LibroSchedaRiproduzioneActivity.class);
        startActivity(intent);
    }

    private void listCapitoli() {
        try {
            listCapitoli = ResultList.getListCapitoliWithoutMarker(codiceLibro);
            try {
                // An empty list leaves the ListView without an adapter, so nothing is shown and
                // onItemClick cannot run with listCapitoli unset.
                if (listCapitoli.size() > 0) {
                    listViewAdapter = new ArchivioSchedaCapitoliAdapter(this, listCapitoli);
                    listView.setAdapter(listViewAdapter);
                    listView.setTextFilterEnabled(true);
                }
            } catch (Exception e) {
                Log.e(TAG, "ArchivioSchedaCapitoliActivity.listCapitoli" + "setting listview" + e.getMessage());
            }
        } catch (Exception e) {
            Log.e(TAG, "ArchivioSchedaCapitoliActivity.listCapitoli" + e.getMessage());
        }
    }

    /**
     * Runs the unzip off the UI thread while a modal progress dialog covers the screen; every step
     * reads codiceLibro, which onCreate sets before starting it.
     */
    class ExtractAsyncTask extends AsyncTask<Integer, Integer, Boolean> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(
               ArchivioSchedaCapitoliActivity.this
              ,""
              ,ArchivioSchedaCapitoliActivity.this.getResources().getString(getResources().getIdentifier("elaborazione_in_corso", "string", getPackageName()))
            );
        }

        @Override
        protected Boolean doInBackground(Integer... unused) {
            try {
                // decomprimiamo il file zip
                unzipUtility.unzip(
                    ResultList.getZipFileFromCodice(codiceLibro)
                  , ResultList.getUnzippedPathFromCodice(codiceLibro)
                  , false
                );
                return true;
            } catch (Exception e) {
                    Log.e(TAG, "tag" + e.getMessage());
                    // A partial folder would pass for a finished one on the next open, which then
                    // deletes the zip; removing it keeps the zip for another try.
                    CommonFunctions.deleteRecursive(new File(ResultList.getUnzippedPathFromCodice(codiceLibro)));
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            // A failed extraction still reaches listCapitoli below, so the error toast appears
            // together with whatever chapters ResultList finds.
            if (!result)
                Toast.makeText(ArchivioSchedaCapitoliActivity.this, R.string.error_reading_file, Toast.LENGTH_LONG).show();
            listCapitoli();
        }
    }
}
