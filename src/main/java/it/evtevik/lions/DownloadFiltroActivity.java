/*
 * Collects one free-text value for a filter and hands it back to the screen that started it for a
 * result. The caller names the filter in the "filter" extra, and onCreate turns that name into a
 * string resource for the page title. doAggiungiCriterio returns RESULT_OK with the filter name
 * under FILTER and the typed text under VALUE, while both exit paths return RESULT_CANCELED.
 */
package it.evtevik.lions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import evtevik.it.libroarlatolions.R;

public class DownloadFiltroActivity extends Activity {

    private static final String TAG = DownloadFiltroActivity.class.getSimpleName();
    /**
     * Result extra keys read back by the caller; FILTER echoes the incoming filter name and VALUE
     * carries the typed text.
     */
    public static final String FILTER = "FILTER";
    public static final String VALUE = "VALUE";
    private EditText filterText;
    private String filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_download_filtro);

        // get the view in which the id "android:id/content" exists
        View rootView = findViewById(android.R.id.content);
        /*
           and then set
           OnApplyWindowInsetsListener on this view
           After the insets have been applied
          This would be executed then set the padding accordingly
         */
        rootView.setOnApplyWindowInsetsListener((view, windowInsets) -> {
            int bottomInset = windowInsets.getSystemWindowInsetBottom();
            view.setPadding(
                view.getPaddingLeft(),
                view.getPaddingTop(),
                view.getPaddingRight(),
                bottomInset);
            return windowInsets.consumeSystemWindowInsets();
        });
        rootView.requestApplyInsets();

        filter = getIntent().getStringExtra("filter");
        // The filter name is looked up as a string resource name, so a filter of "language" shows
        // the text of the string resource called language.
        String capFilter = getResources().getString(getResources().getIdentifier(filter, "string", getPackageName()));
        TextView pageName = (TextView) findViewById(R.id.pageName);
        pageName.setText(capFilter);
        filterText = (EditText) findViewById(R.id.filtro);

    }

    public void goBack(View v){
        Log.d(TAG, "clickDebuggoBack");
        setResult(RESULT_CANCELED);
        this.finish();
    }

    public void goToHome(View v){
        Log.d(TAG, "clickDebuggoHome");
        // Set before finishing so the waiting caller sees a cancel even though
        // DownloadArchivioActivity is opened in its place.
        setResult(RESULT_CANCELED);
        Intent myIntent = new Intent();
        myIntent.setClass(this, DownloadArchivioActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivity(myIntent);
        this.finish();
    }

    public void doAggiungiCriterio (View v){
        Log.d(TAG, "clickDebugdoAggiungiCriterio");
        // The text is read when the button is tapped and passed back without any check or
        // trimming.
        String filterTxt = filterText.getText().toString();
        Intent returnIntent = new Intent();
        returnIntent.putExtra(FILTER, filter);
        returnIntent.putExtra(VALUE, filterTxt);
        setResult(RESULT_OK,returnIntent);
        this.finish();
    }

}
