/*
 * Lists the values of one field, chosen by the "filter" extra (titolo, autore, materia or lingua),
 * across the downloaded results, with a search box that filters the list as the user types.
 * onCreate reads the results through ResultList.getFilterFromDownloadedList, builds one label per
 * result and hands the labels to ArchivioBaseAdapter. The search box is wired only when there is
 * at least one result. Tapping a row opens ArchivioListFilterActivity with the field and the
 * tapped value.
 */
package it.evtevik.lions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import it.evtevik.adapter.ArchivioBaseAdapter;
import it.evtevik.classes.ResultList;

import java.util.ArrayList;
import java.util.Arrays;

import evtevik.it.libroarlatolions.R;

/**
 * Activity which implements the ArchivioListActivity page of application
 */
public class ArchivioListActivity extends Activity implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener{

    private static final String TAG = ArchivioListActivity.class.getSimpleName();
    /**
     * Field name from the launching intent; it picks each label, names the adapter filter and is
     * passed on to the next screen.
     */
    private String filterBy;
    private ListView listView;
    private SearchView searchView;
    private ArchivioBaseAdapter listViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_archivio_list);

        final View rootView = findViewById(android.R.id.content);
        rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                                                    @Override
                                                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                                                        int bottomInset = insets.getSystemWindowInsetBottom();
                                                        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomInset);
                                                        return insets.consumeSystemWindowInsets();
                                                    }


                                                }
        );
        rootView.requestApplyInsets();



        searchView = (SearchView) findViewById(R.id.search);
        searchView.setBackgroundResource(R.color.yellow);

        // gets the filtered value that is titolo, autore, lingua or materia
        filterBy = getIntent().getExtras().getString("filter");
        // getExtras() is dereferenced just above, so this screen has to be started with a "filter"
        // extra; the header shows the raw field name, for example autore.
        TextView filter_by = (TextView) findViewById(R.id.filter_by);
        filter_by.setText(filterBy);
        Log.d(TAG, "ArchivioListActivity" + filterBy);

        // ArchivioListFilterActivity makes the same call with the tapped value and true as the
        // third argument; here the value is empty and that flag is false.
        ArrayList<ResultList> resultList = ResultList.getFilterFromDownloadedList(filterBy,"",false,true);
        Log.d(TAG, "ArchivioListActivity " + "resultList.size" + resultList.size());
        if (resultList.size() > 0) {
            // creates the listview's adapter
            String[] filterArray = new String[resultList.size()];
            // Index into filterArray, kept in step with resultList.
            int i = 0;
            for (ResultList resultItem : resultList) {
                String labelText = null;
                if (filterBy.equals("titolo"))
                    labelText = resultItem.getTitolo();
                else if (filterBy.equals("autore"))
                    labelText = resultItem.getAutore();
                else if (filterBy.equals("materia"))
                    labelText = resultItem.getSottocategoria();
                else if (filterBy.equals("lingua"))
                    labelText = resultItem.getLingua();
                // A null label leaves its slot null, but i still advances so that positions keep
                // matching resultList; three results whose second has no author give {A, null, C}
                // for autore. An unknown filterBy leaves every slot null.
                if (labelText != null) {
                    filterArray[i] = labelText;
                }
                i++;
            }
            listView = (ListView) findViewById(R.id.archivioList);

            // creates the listview's adapter
            listViewAdapter = new ArchivioBaseAdapter(this, Arrays.asList(filterArray), filterBy);

            // Assigns the adapter to listview
            listView.setAdapter(listViewAdapter);

            // Sets OnItemClickListener
            listView.setOnItemClickListener(this);

            // Text filtering is enabled only when the adapter has rows.
            if (listViewAdapter.getCount() > 0) {
                listView.setTextFilterEnabled(true);
            }
            // Called only inside this branch, so with no results the query listener is never
            // registered and onQueryTextChange, which uses listViewAdapter, never runs on a null
            // adapter.
            setupSearchView();
        }
    }

    // method that sets searchview
    private void setupSearchView() {
        // Keeps the search field expanded and without a submit button; the hint comes from the
        // "ricerca" string, looked up by name.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        int ricerca = getResources().getIdentifier("ricerca", "string", getPackageName());
        String s = getResources().getString(ricerca);
        searchView.setQueryHint(s);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        if (listViewAdapter.getCount() > 0) {
            // Each keystroke reruns the adapter filter for the current field; returning true marks
            // the change as handled.
            listViewAdapter.getFilter(filterBy).filter(query);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the default SearchView behaviour, since filtering
        // already happens on every change.
        return false;
    }


    // go to previous page
    public void goBack(View view) {
        Log.d(TAG, "clickDebug"+ "goBack");
        finish();
    }

    // method that implements goToHome
    public void goToHome(View view) {
        Log.d(TAG, "clickDebug"+ "goHome");
        Intent _intent = new Intent();
        _intent.setClass(this, MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity to the top instead of stacking a new
        // one; this screen is then finished.
        _intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(_intent);
        finish();
    }

    // method that implements listView
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "clickDebug"+"goArchivioScheda");
        Intent _intent = new Intent();
        _intent.setClass(this, ArchivioListFilterActivity.class);

        // gets the selected value in ListView
        String filterByValue = (String) parent.getItemAtPosition(position);

        // These keys, "filterBy" and "filterByValue", are the ones ArchivioListFilterActivity
        // reads; the value is whatever the adapter returns for the tapped position.
        Bundle bundle = new Bundle();
        bundle.putString("filterBy", filterBy);
        bundle.putString("filterByValue", filterByValue);
        _intent.putExtras(bundle);

        startActivity(_intent);

    }
}
