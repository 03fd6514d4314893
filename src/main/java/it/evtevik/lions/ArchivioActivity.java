package it.evtevik.lions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import it.evtevik.adapter.ArchivioBaseAdapter;
import it.evtevik.classes.DialogMaker;
import it.evtevik.library.CommonFunctions;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import evtevik.it.libroarlatolions.R;

/**
 * Activity which implements the ArchivioActivity page of application
 */
public class ArchivioActivity extends Activity implements AdapterView.OnItemClickListener {

  private static final String TAG = ArchivioActivity.class.getSimpleName();

  // ListView
  ListView listView;

  /**
   * Internally used to set up the layout and the list listener.
   */
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_archivio);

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




    // get the Archivio ListView
    listView = (ListView) findViewById(R.id.archivioList);

    // get the String array from the .xml file
    String[] valores = getResources().getStringArray(R.array.archivio_array);

    // creates the listview's adapter
    ArchivioBaseAdapter adapter = new ArchivioBaseAdapter(this, Arrays.asList(valores),null);
    // Assigns the adapter to listview
    listView.setAdapter(adapter);

    // Sets OnItemClickListener
    listView.setOnItemClickListener(this);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // moves the content of the old external directory into the current archive directory
    File genericLibraryDir = new File(Environment.getExternalStorageDirectory(), "lionsDirectory");
    if (!genericLibraryDir.exists() || !genericLibraryDir.canWrite())
      return;

    ProgressDialog mProgressDialog = DialogMaker.MakeProgressDialog(this,
            getString(R.string.running_archive_optimization), false);
    mProgressDialog.show();

    // The move runs on AsyncTask's shared executor, not the UI thread. The dialog is dismissed on
    // the UI thread once the move ends, also when it fails with an IOException.
    AsyncTask.execute(() -> {
      try {
        CommonFunctions.moveMergeDirectory(genericLibraryDir, CommonFunctions.getLionsDirectory());
        runOnUiThread(mProgressDialog::dismiss);
      } catch (IOException e) {
        e.printStackTrace();
        runOnUiThread(mProgressDialog::dismiss);
      }

    });
  }

  // metodo che torna alla pagina precedente
  public void goBack(View view) {
    Log.d(TAG, "clickDebug"+ "goBack");
    finish();
  }

  // metodo che visualizza l'AccessoActivity
  public void goToLogin(View view) {
    Log.d(TAG, "clickDebug"+ "goToLogin");
    Intent _intent = new Intent();
    _intent.setClass(ArchivioActivity.this, AccessoActivity.class);
    // REORDER_TO_FRONT brings an existing AccessoActivity instance forward instead of stacking a
    // new one.
    _intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    startActivity(_intent);
    finish();
  }

  // method that implements listView
  public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
    Log.d(TAG, "clickDebug"+"goArchivioList");

    Intent _intent = new Intent();
    _intent.setClass(ArchivioActivity.this, ArchivioListActivity.class);

    // gets the selected Item that is the filterby in ListView
    String filter = (String) adapter.getItemAtPosition(position);

    // Maps the display labels from archivio_array to the lowercase keys that ArchivioListActivity
    // compares against. A label that matches none of them leaves "filter" unset.
    if(filter.equals("TITOLO"))
    _intent.putExtra("filter", "titolo");
    else if(filter.equals("AUTORE"))
    _intent.putExtra("filter", "autore");
    else if(filter.equals("MATERIA"))
    _intent.putExtra("filter", "materia");
    else if(filter.equals("LINGUA"))
    _intent.putExtra("filter", "lingua");

    startActivity(_intent);

  }

}
