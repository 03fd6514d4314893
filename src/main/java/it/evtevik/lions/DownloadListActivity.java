/*
 * Runs a book search on the server for the criteria passed in the launching intent and lists the
 * matching books. onCreate copies the intent extras, or an empty Bundle, adds the session user's
 * token and starts SearchTask. SearchTask calls ConnectionWrappers.downloadSearch off the UI
 * thread, then on the UI thread checks the outcome: exception, then error, then valid. A valid
 * reply with rows fills archivioList. Tapping a row sends that book's fields to
 * LibroSchedaFreeActivity. Destroying the activity cancels the task, so a finished search never
 * reports to a closed screen.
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
import android.widget.ListView;
import android.widget.Toast;

import it.evtevik.adapter.DownloadResultSearchAdapter;
import it.evtevik.classes.ConnectionManager;
import it.evtevik.classes.ConnectionWrappers;
import it.evtevik.classes.DialogMaker;
import it.evtevik.classes.ResultList;
import it.evtevik.classes.SessionManager;
import it.evtevik.classes.ToastMaker;
import it.evtevik.config.Config;
import it.evtevik.models.ResponseSearch;

import java.util.ArrayList;
import java.util.HashMap;

import evtevik.it.libroarlatolions.R;

public class DownloadListActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Debug messages under this tag are logged only when Config.getApplicationMode returns true.
     */
    private static final String TAG = DownloadListActivity.class.getSimpleName();

    /**
     * These are static so the static SearchTask can assign them. Each completed valid search
     * overwrites them, and they outlive the activity instance.
     */
    static ResponseSearch response;
    static ArrayList<ResultList> resultList;

    ListView listView;
    String message;
    Context context;

    SessionManager session;
    /**
     * This holds the search started in onCreate, so onDestroy can cancel it.
     */
    SearchTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set layout
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_download_list);

        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        // The root view gets bottom padding equal to the navigation bar height, so the full-screen
        // layout is not drawn under the bar. For example, a 48 px bar gives 48 px of bottom
        // padding. Consuming the insets stops child views from applying them a second time.
        activityRootView.setOnApplyWindowInsetsListener((v, insets) -> {
            int systemNavigationBarHeight = insets.getSystemWindowInsetBottom();
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), systemNavigationBarHeight);
            return insets.consumeSystemWindowInsets();
        });
        // This asks for a first inset pass now, so the padding is set without waiting for a layout
        // change.
        activityRootView.requestApplyInsets();

        context = getApplicationContext();
        session = new SessionManager(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();

        // Get data from parent activity
        Bundle extras = getIntent().getExtras();

        // getExtras returns null when the intent carries no extras. An empty Bundle still lets the
        // token be added and the search run.
        if (extras == null) {
            extras = new Bundle();
        }

        // Get user's token
        extras.putString("token", user.get("token"));

        if (task != null)
            task.cancel(true);

        task = new SearchTask(this);
        task.execute(extras);

        // Set OnItemClickListener
        ListView archivioList = findViewById(R.id.archivioList);
        archivioList.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The search reports to this activity only, so it ends with it.
        if (task != null)
            task.cancel(true);
    }

    private static class SearchTask extends AsyncTask<Bundle, Void, Boolean> {

        Activity activity;
        ProgressDialog progressDialog;
        ConnectionManager<ResponseSearch> connectionManager;

        SearchTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = DialogMaker.MakeProgressDialog(activity,
                    activity.getResources().getString(R.string.elaborazione_in_corso));
            progressDialog.show();
        }

        @Override
        protected void onCancelled() {
            // A cancelled task gets no onPostExecute, so its dialog is closed here.
            progressDialog.dismiss();
        }

        @Override
        protected Boolean doInBackground(Bundle... extras) {

            // The task is always executed with one Bundle. A missing argument returns false, which
            // onPostExecute shows as the manca_parametro toast.
            if (extras == null || extras.length < 1)
                return false;

            // Get data from parent activity
            Bundle data = extras[0];

            // This runs on the worker thread. The whole bundle and the token are passed
            // separately, and the result is kept for onPostExecute to inspect.
            connectionManager = new ConnectionWrappers(activity).downloadSearch(data, data.getString("token"));

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is dismissed before any check, so every return path below closes it.
            progressDialog.dismiss();

            if (isCancelled())
                return;

            if (!result) {
                ToastMaker.Make(activity, activity.getResources().getString(R.string.manca_parametro), Toast.LENGTH_LONG).show();
                return;
            }

            // The checks run in order: exception, then error, then valid. If none of them holds,
            // nothing is shown.
            if (connectionManager.isException()) {
                String message = connectionManager.getResponse().getAllErrors();

                ToastMaker.Make(activity, message, Toast.LENGTH_LONG).show();
                return;
            }

            if (connectionManager.isError()) {
                String message = connectionManager.getResponse().getError();

                ToastMaker.Make(activity, message, Toast.LENGTH_LONG).show();
                return;
            }

            if (connectionManager.isValid()) {
                ListView listView;

                // Handle response
                response = connectionManager.getTypedResponse();
                // The typed reply's data is converted to ResultList rows. Both statics are set
                // before the adapter is built from resultList.
                resultList = ConnectionWrappers.ArrayListToResultList(connectionManager.getTypedResponse().getData());

                // Check if there's data...
                if (resultList.size() > 0) {
                    // Set ListViewAdapter...
                    listView = activity.findViewById(R.id.archivioList);

                    // The adapter takes the activity as its context and the shared static list as
                    // its rows.
                    DownloadResultSearchAdapter listViewAdapter = new DownloadResultSearchAdapter(activity, resultList);
                    listView.setAdapter(listViewAdapter);
                } else {

                    // An empty result only shows a toast. The list keeps whatever adapter it
                    // already had, and on first load it has none.
                    String text = activity.getResources().getString(R.string.no_book_found);

                    ToastMaker.Make(activity, text, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * This has the View-argument signature that layout onClick handlers need. Finishing returns to
     * the previous screen.
     */
    public void goBack(View view) {

        if (Config.getApplicationMode(this)) Log.d(TAG, "clickDebuggoBack");

        finish();
    }

    public void goToHome(View view) {

        if (Config.getApplicationMode(this)) Log.d(TAG, "clickDebuggoHome");

        Intent intent = new Intent();
        intent.setClass(this, DownloadArchivioActivity.class);
        // REORDER_TO_FRONT brings an existing DownloadArchivioActivity forward instead of stacking
        // a new one. finish() then removes this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (Config.getApplicationMode(this)) Log.d(TAG, "clickDebuggoArchivioScheda");

        // The cast relies on DownloadResultSearchAdapter returning ResultList items.
        ResultList resultList = (ResultList) parent.getItemAtPosition(position);

        Bundle bundle = new Bundle();

        // These keys are in English, unlike the Italian keys DownloadListLiberoActivity sends to
        // LibroSchedaActivity.
        bundle.putString("title", resultList.getTitolo());
        bundle.putString("author", resultList.getAutore());
        bundle.putString("description", resultList.getDescrizione());
        bundle.putString("language", resultList.getLingua());
        bundle.putString("category", resultList.getCategoria());
        bundle.putString("subcategory", resultList.getSottocategoria());
        bundle.putString("link", resultList.getLink());
        // The detail screen receives the int flag 1 under registered_user.
        bundle.putInt("registered_user", 1);

        Intent detailIntent = new Intent();
        detailIntent.putExtras(bundle);

        detailIntent.setClass(this, LibroSchedaFreeActivity.class);
        startActivity(detailIntent);
    }

}
