/*
 * Shows a server-supplied list of choices for one filter and returns the picked entry to the
 * screen that started it for a result. onCreate reads the "filter" extra, titles the page from the
 * string resource of that name, and starts a background task for "language" or "category" with the
 * session token; any other value shows a toast and closes the screen. Each task fetches its list
 * off the main thread and turns the items into id and name rows for a FilterAdapter. On a tap it
 * puts FILTER, ID and NAME into the result, plus PARENT for categories, and finishes. goBack and
 * goToHome return RESULT_CANCELED.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import it.evtevik.adapter.FilterAdapter;
import it.evtevik.classes.ConnectionManager;
import it.evtevik.classes.ConnectionWrappers;
import it.evtevik.classes.DialogMaker;
import it.evtevik.classes.SessionManager;
import it.evtevik.classes.ToastMaker;
import it.evtevik.models.Categoria;
import it.evtevik.models.FilterListElement;
import it.evtevik.models.Lingua;
import it.evtevik.models.ResponseCategory;
import it.evtevik.models.ResponseLanguage;

import java.util.ArrayList;

import evtevik.it.libroarlatolions.R;

public class DownloadFiltroListaActivity extends Activity {

    private static final String TAG = DownloadFiltroListaActivity.class.getSimpleName();
    /**
     * Keys of the result extras; PARENT is filled only by the category task.
     */
    public static final String FILTER = "FILTER";
    public static final String ID = "ID";
    public static final String NAME = "NAME";
    public static final String PARENT = "PARENT";
    /**
     * Stays null when the filter has no matching task, which onCreate uses to decide between
     * running and closing.
     */
    private AsyncTask<String, Void, Boolean> task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to be called before setContentView, as window features are fixed once content
        // exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_download_filtro_lista);

        // get the view in which the id "android:id/content" exists
        View rootView = findViewById(android.R.id.content);
        /*
           and then set
           OnApplyWindowInsetsListener on this view
           After the insets have been applied
          This would be executed then set the padding accordingly
         */
        rootView.setOnApplyWindowInsetsListener((view, windowInsets) -> {
            // A 48-pixel navigation bar gives the root 48 pixels of bottom padding; the other
            // sides keep their padding.
            int bottomInset = windowInsets.getSystemWindowInsetBottom();
            view.setPadding(
                view.getPaddingLeft(),
                view.getPaddingTop(),
                view.getPaddingRight(),
                bottomInset);
            // Consumed so child views don't receive and apply the same inset again.
            return windowInsets.consumeSystemWindowInsets();
        });
        // Runs the listener straight away for the current window.
        rootView.requestApplyInsets();

        String filter = getIntent().getStringExtra("filter");
        // The filter name doubles as a string resource name, so "language" shows the text of the
        // resource named language.
        String capFilter = getResources().getString(getResources().getIdentifier(filter, "string", getPackageName()));
        TextView pageName = (TextView) findViewById(R.id.pageName);
        pageName.setText(capFilter);

        // call to api
        String token = new SessionManager(getApplicationContext()).getUserDetails().get("token");
        // The token comes from the stored session's user details and is passed to whichever task
        // is chosen here.
        switch (filter){
            case "language":
                task = new GetLanguageTask(this);
                break;
            case "category":
                task = new GetCategoryTask(this);
                break;
            default:
                break;
        }
        if (task != null){
            // execute must be called on the main thread and only once per task object; the token
            // becomes params[0] in doInBackground.
            task.execute(token);
        } else {
            // Reached for any filter other than language or category; the screen closes without
            // setting a result, so the caller gets RESULT_CANCELED.
            ToastMaker.Make(this, "Not implemented yet..", Toast.LENGTH_LONG).show();
            this.finish();
        }
    }

    public void goBack(View v){
        Log.d(TAG, "clickDebuggoBack");
        setResult(RESULT_CANCELED);
        this.finish();
    }

    public void goToHome(View v){
        Log.d(TAG, "clickDebuggoHome");
        // Tells the caller the pick was abandoned before DownloadArchivioActivity is brought to
        // the front.
        setResult(RESULT_CANCELED);
        Intent myIntent = new Intent();
        myIntent.setClass(this, DownloadArchivioActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivity(myIntent);
        this.finish();
    }

    /**
     * Loads the language list and fills the list view; as a static class it reaches the screen
     * only through the activity field passed in.
     */
    private static class GetLanguageTask extends AsyncTask<String, Void, Boolean> {

        Activity activity;
        ConnectionManager<ResponseLanguage> connectionManager;
        ProgressDialog progressDialog;

        GetLanguageTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // Created on the main thread before the background work starts, and dismissed first
            // thing in onPostExecute.
            progressDialog = DialogMaker.MakeProgressDialog(activity, activity.getResources().getString(R.string.elaborazione_in_corso));
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // False here leads onPostExecute to show the missing-parameter message; onCreate
            // passes exactly one token.
            if (params == null || params.length < 1) {
                return false;
            }

            String token = params[0];

            ConnectionWrappers connectionWrappers = new ConnectionWrappers(this.activity);
            // The network call runs on the worker thread, and its result is kept in the field for
            // onPostExecute to read.
            connectionManager = connectionWrappers.getLanguages(token);

            // True only means a token was supplied; whether the request worked is read from
            // connectionManager afterwards.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Dismissed before any other check so each path through this method closes the dialog.
            progressDialog.dismiss();

            if (isCancelled()) {
                return;
            }

            if (success) {
                // Checked in this order: exception, then server error, then valid data; if none
                // holds, nothing is shown and the list stays unfilled.
                if (connectionManager.isException()) {
                    ToastMaker.Make(this.activity, connectionManager.getResponse().getAllErrors(), Toast.LENGTH_LONG).show();
                } else if (connectionManager.isError()) {
                    ToastMaker.Make(this.activity, connectionManager.getResponse().getError(), Toast.LENGTH_LONG).show();
                } else if (connectionManager.isValid()) {
                    // The list is captured by the click listener below and used to look up the
                    // full language for a tapped row.
                    final ArrayList<Lingua> linguaList = connectionManager.getTypedResponse().getData();
                    ArrayList<FilterListElement> elements = new ArrayList<>();
                    // Two languages from the server become two rows, each holding the language id
                    // and its name as the displayed value.
                    for (Lingua linguaElem : linguaList) {
                        FilterListElement element = new FilterListElement();
                        element.setId(linguaElem.getId());
                        element.setValore(linguaElem.getName());
                        elements.add(element);
                    }
                    final FilterAdapter adapter = new FilterAdapter(this.activity, elements);
                    adapter.notifyDataSetChanged();
                    ListView listView =  (ListView)this.activity.findViewById(R.id.list_filtro);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener((parent, view, position, id) -> {
                        final FilterListElement element =
                            (FilterListElement) parent.getItemAtPosition(position);
                        // Reuses the intent that started this screen as the result, so it still
                        // carries the incoming extras alongside the new ones.
                        Intent returnIntent = this.activity.getIntent();
                        // A probe Lingua built from the row id is matched with indexOf, which
                        // compares through Lingua's equals, to get back the full object.
                        Lingua lingua = linguaList.get(linguaList.indexOf(new Lingua(element.getId())));
                        returnIntent.putExtra(FILTER, this.activity.getIntent().getStringExtra("filter"));
                        returnIntent.putExtra(ID, lingua.getId());
                        returnIntent.putExtra(NAME, lingua.getName());
                        // When this screen is embedded in a parent activity, the result has to be
                        // set on the parent, because that is the one the caller hears from.
                        if(this.activity.getParent() == null) {
                            this.activity.setResult(Activity.RESULT_OK,returnIntent);
                        } else {
                            this.activity.getParent().setResult(Activity.RESULT_OK,returnIntent);
                        }
                        adapter.clear();
                        this.activity.finish();
                    });
                    listView.deferNotifyDataSetChanged();
                }
            } else {
                // Shown when doInBackground got no token parameter.
                ToastMaker.Make(this.activity, this.activity.getResources().getString(R.string.manca_parametro), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Same flow as the language task, using the category list and also returning each category's
     * parent id.
     */
    private static class GetCategoryTask extends AsyncTask<String, Void, Boolean> {

        Activity activity;
        ConnectionManager<ResponseCategory> connectionManager;
        ProgressDialog progressDialog;

        GetCategoryTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = DialogMaker.MakeProgressDialog(activity, activity.getResources().getString(R.string.elaborazione_in_corso));
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            if (params == null || params.length < 1) {
                return false;
            }

            String token = params[0];

            ConnectionWrappers connectionWrappers = new ConnectionWrappers(this.activity);
            // Fetches categories on the worker thread; the outcome is read from the field in
            // onPostExecute.
            connectionManager = connectionWrappers.getCategories(token);

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            progressDialog.dismiss();

            if (isCancelled()) {
                return;
            }

            if (success) {
                // Same order as for languages: exception, server error, valid data; with none of
                // them, nothing is displayed.
                if (connectionManager.isException()) {
                    ToastMaker.Make(this.activity, connectionManager.getResponse().getAllErrors(), Toast.LENGTH_LONG).show();
                } else if (connectionManager.isError()) {
                    ToastMaker.Make(this.activity, connectionManager.getResponse().getError(), Toast.LENGTH_LONG).show();
                } else if (connectionManager.isValid()) {
                    final ArrayList<Categoria> catList = connectionManager.getTypedResponse().getData();
                    ArrayList<FilterListElement> elements = new ArrayList<>();
                    for (Categoria catElem : catList) {
                        FilterListElement element = new FilterListElement();
                        element.setId(catElem.getId());
                        element.setValore(catElem.getName());
                        elements.add(element);
                    }
                    final FilterAdapter adapter = new FilterAdapter(this.activity, elements);
                    adapter.notifyDataSetChanged();
                    ListView listView =  (ListView)this.activity.findViewById(R.id.list_filtro);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener((parent, view, position, id) -> {
                        final FilterListElement element =
                            (FilterListElement) parent.getItemAtPosition(position);
                        Intent returnIntent = this.activity.getIntent();
                        // The tapped row's id is turned back into the full Categoria through a
                        // probe object and indexOf, which relies on Categoria's equals.
                        Categoria cat = catList.get(catList.indexOf(new Categoria(element.getId())));
                        returnIntent.putExtra(FILTER, this.activity.getIntent().getStringExtra("filter"));
                        returnIntent.putExtra(ID, cat.getId());
                        returnIntent.putExtra(NAME, cat.getName());
                        // Only categories add PARENT, so the caller also receives the chosen
                        // category's parent id.
                        returnIntent.putExtra(PARENT, cat.getParent_id());
                        // The result goes to the parent activity when this screen is hosted inside
                        // one.
                        if(this.activity.getParent() == null) {
                            this.activity.setResult(Activity.RESULT_OK,returnIntent);
                        } else {
                            this.activity.getParent().setResult(Activity.RESULT_OK,returnIntent);
                        }
                        adapter.clear();
                        this.activity.finish();
                    });
                    listView.deferNotifyDataSetChanged();
                }
            } else {
                ToastMaker.Make(this.activity, this.activity.getResources().getString(R.string.manca_parametro), Toast.LENGTH_LONG).show();
            }
        }
    }

}
