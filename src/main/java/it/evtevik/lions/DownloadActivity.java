/*
 * Collects search criteria for archives and launches the result list. Title, author and
 * description open DownloadFiltroActivity for free text under REQUEST_FILTER_ACTIVITY. Category
 * and language open DownloadFiltroListaActivity under REQUEST_LIST_FILTER_ACTIVITY.
 * onActivityResult stores each returned value in the filters Bundle under the criterion's name and
 * relabels its button, and doRicerca forwards that Bundle as extras to DownloadListActivity or
 * warns when it is empty.
 */
package it.evtevik.lions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import it.evtevik.classes.DialogMaker;
import it.evtevik.config.Config;

import evtevik.it.libroarlatolions.R;

public class DownloadActivity extends Activity implements View.OnClickListener {

    /**
     * Separates pickers that return FILTER and VALUE from those that return FILTER, NAME and ID;
     * onActivityResult branches on this code.
     */
    private static final int REQUEST_FILTER_ACTIVITY = 100;
    private static final int REQUEST_LIST_FILTER_ACTIVITY = 101;
    private static final String TAG = DownloadActivity.class.getSimpleName();

    Bundle filters;
    Button titleBtn;
    Button authorBtn;
    Button categoryBtn;
    Button languageBtn;
    Button descriptionBtn;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                ,WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_download);
        View view = findViewById(android.R.id.content);
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            int paddingBottom = insets.getSystemWindowInsetBottom();
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), paddingBottom);
            return insets.consumeSystemWindowInsets();
        });
        view.requestApplyInsets();

        // Holds one key per criterion, named after it ("title", "author", ...). A later pick for
        // the same criterion overwrites the earlier one, and no key is removed once set.
        filters = new Bundle();

        titleBtn = findViewById(R.id.title);
        titleBtn.setOnClickListener(this);
        authorBtn = findViewById(R.id.author);
        authorBtn.setOnClickListener(this);
        categoryBtn = findViewById(R.id.category);
        categoryBtn.setOnClickListener(this);
        languageBtn = findViewById(R.id.language);
        languageBtn.setOnClickListener(this);
        descriptionBtn = findViewById(R.id.description);
        descriptionBtn.setOnClickListener(this);

        // activity Context used to build the filter intents
        context = this;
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
        // The footer's home leads to DownloadArchivioActivity, brought to the front if it already
        // exists, and this screen is closed.
        intent.setClass(this, DownloadArchivioActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        // Defaults to the list code so only the three free-text cases override it; an id outside
        // the switch leaves intent null and nothing starts.
        int requestCode = REQUEST_LIST_FILTER_ACTIVITY;
        switch(view.getId()) {
            case R.id.title:
                requestCode = REQUEST_FILTER_ACTIVITY;
                intent = new Intent(context, DownloadFiltroActivity.class);
                intent.putExtra("filter", "title");
                break;
            case R.id.author:
                requestCode = REQUEST_FILTER_ACTIVITY;
                intent = new Intent(context, DownloadFiltroActivity.class);
                intent.putExtra("filter", "author");
                break;
            case R.id.category:
                intent = new Intent(context, DownloadFiltroListaActivity.class);
                intent.putExtra("filter", "category");
                break;
            case R.id.language:
                intent = new Intent(context, DownloadFiltroListaActivity.class);
                intent.putExtra("filter", "language");
                break;
            case R.id.description:
                requestCode = REQUEST_FILTER_ACTIVITY;
                intent = new Intent(context, DownloadFiltroActivity.class);
                intent.putExtra("filter", "description");
                break;
        }
        if(intent!=null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of the picker, leaves filters and labels
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == REQUEST_FILTER_ACTIVITY) {

                String FILTER = data.getStringExtra("FILTER");
                String VALUE = data.getStringExtra("VALUE");
                // find out what we have
                Button controller = null;
                switch (FILTER) {
                    case "title":
                        controller = titleBtn;
                        break;
                    case "author":
                        controller = authorBtn;
                        break;
                    case "description":
                        controller = descriptionBtn;
                        break;
                }
                // A blank or whitespace-only value is ignored and keeps any earlier value, while a
                // non-blank one is stored untrimmed. The label uses the string resource named
                // exactly like the key, so FILTER "author" with VALUE "Dante" stores
                // {author=Dante} and shows that string followed by ": Dante".
                if (controller != null && !"".equals(VALUE.trim())) {
                    // set filter selection
                    filters.putString(FILTER, VALUE);
                    // set label
                    controller.setText(
                      getResources().getString(getResources().getIdentifier(FILTER, "string", getPackageName()))
                      +
                      ": "
                      +
                      VALUE
                    );
                }
            } else if(requestCode == REQUEST_LIST_FILTER_ACTIVITY) {

                String FILTER = data.getStringExtra("FILTER");
                String NAME = data.getStringExtra("NAME");
                String ID = data.getStringExtra("ID");
                // find out what we have
                Button controller = null;
                switch (FILTER) {
                    case "category":
                        controller = categoryBtn;
                        break;
                    case "language":
                        controller = languageBtn;
                        break;
                }
                // The search receives the ID while the button shows the NAME: a category named
                // "Storia" with ID "7" stores {category=7} and labels the button with ": Storia".
                if (controller != null) {
                    // set filter selection
                    filters.putString(FILTER, ID);
                    // set label
                    controller.setText(
                      getResources().getString(getResources().getIdentifier(FILTER, "string", getPackageName()))
                      +
                      ": "
                      +
                      NAME
                    );
                }
            }
        }
    }

    /**
     * doRicerca : Cerca gli archivi in base al filtro, e va sulla lista
     */
    public void doRicerca(View view) {
        // controllo sul set e filtri
        if (filters.keySet().size() > 0) {

            // Runs only when at least one criterion is set; the extras carry exactly the keys
            // collected in filters, for example {title=..., language=7}.
            Intent intent = new Intent();
            intent.putExtras(filters);
            intent.setClass(this, DownloadListActivity.class);
            startActivity(intent);

        } else {

            // With no criterion the alert asks for at least one, and OK only closes it, leaving
            // the user on this screen.
            AlertDialog.Builder dlg = DialogMaker.MakeAlertDialog(this, this.getResources().getString(R.string.devi_inserire_almeno_un_criterio_di_ricerca));
            dlg.setPositiveButton("OK", (dialog, which) -> {
                dialog.cancel();
            });
            dlg.create().show();

        }
    }
}
