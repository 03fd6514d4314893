/*
 * Browses the free archive in two levels. A level loads its rows with ResultListParser.getData in
 * an AsyncTask, filtering by filterBy and, on a second level, by secondFilterBy. On a first level
 * keyed by autore, materia or lingua, tapping a row starts this same activity again with that
 * row's value as secondFilterBy. For gratis, titolo or any second level, tapping opens the book
 * sheet in LibroSchedaActivity. The SearchView narrows the loaded list through the adapter's
 * filter for the current filterBy. The background task and the UI share the fields resultList,
 * message and filterBy.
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
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import it.evtevik.adapter.ArchivioResultSearchAdapter;
import it.evtevik.classes.ResultList;
import it.evtevik.library.HttpClientException;
import it.evtevik.library.ResultListParser;
import it.evtevik.library.WifiClientException;

import java.util.ArrayList;

import evtevik.it.libroarlatolions.R;

public class DownloadListLiberoActivity extends Activity implements AdapterView.OnItemClickListener,
        SearchView.OnQueryTextListener {

    private static final String TAG = DownloadListLiberoActivity.class.getSimpleName();

    Context context;
    /**
     * The worker thread sets this only for wifi or HTTP failures. onPostExecute reads it to pick
     * the toast text.
     */
    String message;
    /**
     * Each level keeps its own filters, so opening the next level leaves this one's as they are.
     */
    String filterBy;
    /**
     * This is empty on a first level. A non-empty value marks a second level listing books for one
     * chosen author, subject or language.
     */
    String secondFilterBy;
    private ListView listView;
    private ArchivioResultSearchAdapter listViewAdapter;
    private SearchView searchView;
    private ArrayList<ResultList> resultList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();

        // Set layout
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_download_list_libero);

        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.setOnApplyWindowInsetsListener((v, insets) -> {
            int systemNavigationBarHeight = insets.getSystemWindowInsetBottom();
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), systemNavigationBarHeight);
            return insets.consumeSystemWindowInsets();
        });
        activityRootView.requestApplyInsets();

        // Get filter term value
        Bundle extras = getIntent().getExtras();
        // Both filters default to empty strings, so the later equals and isEmpty calls work when
        // the intent lacks a key.
        filterBy = "";
        if(extras.containsKey("filterBy")){
            filterBy = extras.getString("filterBy");
        }
        secondFilterBy = "";
        if(extras.containsKey("secondFilterBy")){
            secondFilterBy = extras.getString("secondFilterBy");
        }

        // Look up the header string for the filter term
        TextView pageName = findViewById(R.id.pageName);
        // This looks up a string resource named after the filter term. For example, "autore" finds
        // R.string.autore if one exists. A result of 0 means there is no such resource, and the
        // layout's own header stays.
        int header = getResources().getIdentifier(filterBy, "string", getPackageName());
        if (header != 0)
            pageName.setText(header);

        // Get ListView object from xml
        listView = findViewById(R.id.archivioList);

        // Get SearchView
        searchView = findViewById(R.id.search);

        // This is an anonymous inner task, so it reads and writes this activity's fields from both
        // the worker and the UI thread.
        AsyncTask<Integer, Integer, Boolean> task = new AsyncTask<Integer, Integer, Boolean>() {

            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                // The dialog is shown with an empty title and the elaborazione_in_corso resource
                // found by name.
                progressDialog = ProgressDialog.show(
                        DownloadListLiberoActivity.this,
                        "",
                        getResources().getString(getResources().getIdentifier("elaborazione_in_corso", "string", getPackageName())));
            }

            @Override
            protected Boolean doInBackground(Integer... params) {
                // The only argument is the 2000 passed to execute. Its value is only checked for
                // null.
                if (params == null)
                    return false;
                try {
                    Log.d(TAG, "ResultListParserfilterBy " + filterBy);
                    Log.d(TAG, "ResultListParsersecondFilterBy " + secondFilterBy);
                    // On success resultList is replaced. If getData throws, resultList keeps its
                    // earlier value, which is null on a fresh screen.
                    resultList = ResultListParser.getData(context, filterBy, secondFilterBy);
                    return true;
                } catch (WifiClientException e) {
                    Log.d(TAG, "DownloadListLiberoActivity AsynkTaskError: Wifi error");
                    message = getResources().getString(getResources().getIdentifier("check_wifi_config", "string", getPackageName()));
                } catch (HttpClientException e) {
                    Log.d(TAG, "DownloadListLiberoActivity AsynkTaskError: Connection error");
                    message = getResources().getString(getResources().getIdentifier("connection_general_error", "string", getPackageName()));
                } catch (Exception e) {
                    Log.e(TAG, "DownloadListLiberoActivity AsynkTaskError: " + e.getMessage());
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                progressDialog.dismiss();

                // Once a second level has loaded, its rows are books, so filterBy becomes titolo.
                // The adapter, search and clicks then treat them by title. For example, autore
                // with secondFilterBy set ends up with filterBy titolo.
                if (!secondFilterBy.isEmpty()) {
                    filterBy = "titolo";
                }

                // A null or empty list shows the failure toast and sets no adapter.
                if (resultList != null && resultList.size() > 0) {

                    // Set ListViewAdapter...
                    listViewAdapter = new ArchivioResultSearchAdapter(DownloadListLiberoActivity.this, resultList, true, filterBy);

                    listView.setAdapter(listViewAdapter);
                    // Text filtering is enabled on the list, while typed queries reach the adapter
                    // through onQueryTextChange.
                    listView.setTextFilterEnabled(true);
                } else {
                    if (message != null)
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(context, "Connection error", Toast.LENGTH_LONG).show();
                }
            }
        };
        // The argument only needs to be non-null.
        task.execute(2000);

        // Set OnItemClickListener
        listView.setOnItemClickListener(this);

        // The search box is wired before the list finishes loading. onQueryTextChange guards
        // against the missing adapter.
        setupSearchView();
    }

    private void setupSearchView() {
        // The field is expanded from the start, with no submit button.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        String searchText = getResources().getString(getResources().getIdentifier("ricerca", "string", getPackageName()));
        searchView.setQueryHint(searchText);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default handling. Filtering happens on
        // each text change instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        /* filterBy può valere materia, lingua, autore, gratis o titolo.
        Per ognuna di queste opzioni, eccetto gratis e titolo, viene visualizzata una lista di scelta. Al click su un utem, viene richiesto nuovamente questo file,
        da qui l'impiego del bundle per passare il secondoFiltroTermine. Con gratis e titolo, viene visualizata la scheda del libro */
        // The adapter exists only once the list has been loaded
        if (listViewAdapter == null)
            return true;
        // The adapter picks its filter by the current filterBy, so typing matches the column this
        // level shows.
        Filter filter = listViewAdapter.getFilter(filterBy);
        filter.filter(newText);
        return true;
    }

    public void goBack(View view) {

        Log.d(TAG, "clickDebuggoBack");

        finish();
    }

    public void goToHome(View view) {

        Log.d(TAG, "clickDebuggoHome");

        Intent intent = new Intent();
        intent.setClass(this, DownloadArchivioLiberoActivity.class);
        // DownloadArchivioLiberoActivity is brought forward if it exists. finish() then drops this
        // level.
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Open the book detail for gratis/titolo or a second-level list, otherwise open the next filter level
        Intent detailIntent = new Intent();

        // A second level always opens the book sheet, whatever filterBy was before the load.
        if (filterBy.equals("gratis") || filterBy.equals("titolo") || !secondFilterBy.isEmpty()) {

            Log.d(TAG, "clickDebuggoArchivioScheda");

            ResultList resultList = (ResultList) parent.getItemAtPosition(position);

            Bundle bundle = new Bundle();

            bundle.putString("titolo", resultList.getTitolo());
            bundle.putString("autore", resultList.getAutore());
            // The sheet's materia comes from the row's subcategory, and lingua from its language.
            bundle.putString("materia", resultList.getSottocategoria());
            bundle.putString("lingua", resultList.getLingua());
            bundle.putString("link", resultList.getLink());
            // The parsed descrizione and dimensione (kept in categoria) are the sheet's synopsis
            // and size.
            bundle.putString("sinossi", resultList.getDescrizione());
            bundle.putString("dimensione", resultList.getCategoria());

            detailIntent.putExtras(bundle);
            detailIntent.setClass(this, LibroSchedaActivity.class);

        } else {

            Log.d(TAG, "clickDebuggoArchivioScheda");

            ResultList resultList = (ResultList) parent.getItemAtPosition(position);

            // Set next filter; this level's own secondFilterBy stays empty
            detailIntent.putExtra("filterBy", filterBy);
            String secondFilterBy;

            if (filterBy.equals("autore")) {
                secondFilterBy = resultList.getAutore();
            } else if (filterBy.equals("materia")) {
                secondFilterBy = resultList.getSottocategoria();
            } else if (filterBy.equals("lingua")) {
                secondFilterBy = resultList.getLingua();
            } else {
                secondFilterBy = resultList.getTitolo();
            }

            Log.d(TAG, "secondFilterBy"+secondFilterBy);
            detailIntent.putExtra("secondFilterBy", secondFilterBy);
            // This stacks a new instance of the same activity. Back returns to this level with its
            // filters unchanged.
            detailIntent.setClass(this, DownloadListLiberoActivity.class);
        }

        startActivity(detailIntent);
    }
}
