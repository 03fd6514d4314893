/*
 * Lists the free-download categories from a string-array resource and opens a filtered download
 * list for the one tapped. The activity is its own item-click listener. The row's title text,
 * lowercased, goes to DownloadListLiberoActivity as the "filterBy" extra, with a second filter
 * value in "secondFilterBy". goBack just closes the screen, while goToHome brings MainActivity to
 * the front and closes this one.
 */
package it.evtevik.lions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import it.evtevik.adapter.ArchivioBaseAdapter;

import java.util.Arrays;
import java.util.List;

import evtevik.it.libroarlatolions.R;

public class DownloadLiberoActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * The tag uses DownloadListLiberoActivity's simple name, so log lines from this screen appear
     * under that name.
     */
    private static final String TAG = DownloadListLiberoActivity.class.getSimpleName();
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called ahead of setContentView, since window features are locked once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_download_libero);

        // get the view in which the id "android:id/content" exists
        View rootView = findViewById(android.R.id.content);
        /*
           and then set
           OnApplyWindowInsetsListener on this view
           After the insets have been applied
          This would be executed then set the padding accordingly
         */
        rootView.setOnApplyWindowInsetsListener((view, windowInsets) -> {
            // With a 48-pixel navigation bar, the root's bottom padding becomes 48 and the other
            // sides stay as they were.
            int bottomInset = windowInsets.getSystemWindowInsetBottom();
            view.setPadding(
                view.getPaddingLeft(),
                view.getPaddingTop(),
                view.getPaddingRight(),
                bottomInset);
            return windowInsets.consumeSystemWindowInsets();
        });
        rootView.requestApplyInsets();

        listView = (ListView)findViewById(R.id.archivioList);

        // The rows come from the download_libero_array resource, one row per string, in resource
        // order.
        String[] itemname = getResources().getStringArray(R.array.download_libero_array);

        final List<String> itemsList = Arrays.asList(itemname);

        ArchivioBaseAdapter adapter = new ArchivioBaseAdapter(this, itemsList, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void goBack(View v){
        Log.d(TAG, "clickDebuggoBack");
        this.finish();
    }

    public void goToHome(View v){
        Log.d(TAG, "clickDebuggoHome");
        Intent myIntent = new Intent();
        myIntent.setClass(this, MainActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivity(myIntent);
        this.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        try {
            // The filter value is taken from the tapped row's displayed title rather than from the
            // position, so it follows whatever text the adapter put in item_title.
            TextView itemTitleTextView = (TextView) view.findViewById(R.id.item_title);
            // toLowerCase uses the device's default locale, so a title of "Storia" becomes
            // "storia".
            String mSelectedFirstFilterCategory = itemTitleTextView.getText().toString().toLowerCase();
            String mSelectedSecondFilterCategory = new String();
            if (!mSelectedFirstFilterCategory.equals("") && !mSelectedFirstFilterCategory.equals(null)) {
                Intent myIntent = new Intent();
                myIntent.putExtra("filterBy", mSelectedFirstFilterCategory);
                myIntent.putExtra("secondFilterBy", mSelectedSecondFilterCategory);
                myIntent.setClass(this, DownloadListLiberoActivity.class);
                this.startActivity(myIntent);
            }
        } catch (Exception e){
            Log.e(TAG,"DownloadLiberoActivity error onItemClick" + e.getMessage());
        }
    }
}
