/*
 * Shows the downloaded results whose field, named by the "filterBy" extra, matches the
 * "filterByValue" extra, as sent by ArchivioListActivity when a row is tapped. The matches come
 * from ResultList.getFilterFromDownloadedList and are shown through
 * ArchivioListFilterResultAdapter, with the chosen value as the header. Back finishes the screen,
 * and home brings MainActivity to the front.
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
import android.widget.ListView;
import android.widget.TextView;

import it.evtevik.adapter.ArchivioListFilterResultAdapter;
import it.evtevik.classes.ResultList;

import java.util.ArrayList;

import evtevik.it.libroarlatolions.R;

/**
 * Activity which implements the ArchivioListFilterActivity page of application
 */
public class ArchivioListFilterActivity extends Activity {

    private static final String TAG = ArchivioListFilterActivity.class.getSimpleName();
    private String filterBy;
    private String filterByValue;
    private ListView listView;
    private ArchivioListFilterResultAdapter listViewAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_archivio_list_filter);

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



        // getExtras() is dereferenced, so this screen has to be started with extras, as
        // ArchivioListActivity.onItemClick does.
        filterBy = getIntent().getExtras().getString("filterBy");
        filterByValue = getIntent().getExtras().getString("filterByValue");

        TextView text = (TextView) findViewById(R.id.filter_by);
        // The header shows the chosen value, for example an author name, not the field name.
        text.setText(filterByValue);

        ArrayList<ResultList> resultList = ResultList.getFilterFromDownloadedList(filterBy,filterByValue,true,true);
        // With no matches the list gets no adapter and stays empty, and listView and
        // listViewAdapter stay null.
        if (resultList.size() > 0) {
            listView = (ListView) findViewById(R.id.archivioList);

            // creates the listview's adapter
            listViewAdapter = new ArchivioListFilterResultAdapter(this, resultList);
            // Assigns the adapter to listview
            listView.setAdapter(listViewAdapter);
        }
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
        // Brings an existing MainActivity to the front rather than creating a new one, then
        // finishes this screen.
        _intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(_intent);
        finish();
    }


}
