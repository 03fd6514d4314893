/*
 * Lists the recordings saved in the PREF_SAVED_TRACKS shared preferences, one row per entry, and
 * lets the user open, play or delete each one. onCreate loads the entries through getRegistrazioni
 * into resultList. The inner adapter stores that same list object as itemList, so the two names
 * refer to one list. Tapping a row starts a send screen chosen by the recording's type, and the
 * play button starts Mp3PlayerActivity. Deleting removes the file and its preference entry through
 * deleteFromList, refreshes the list, and closes the screen once it is empty.
 */
package it.evtevik.lions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import it.evtevik.config.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import evtevik.it.libroarlatolions.R;

public class RegistrazioniActivity extends Activity {

    private static final String TAG = RegistrazioniActivity.class.getSimpleName();
    private RegistrazioniAdapter adapter;
    /**
     * Built once in onCreate; rows read and remove entries by position, so its order is the
     * on-screen order.
     */
    private ArrayList<Recording> resultList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why these two calls
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_registrazioni);
        final View view = findViewById(android.R.id.content);
        // Pads the content's bottom by the system window inset so the layout is not drawn under
        // the navigation bar, then consumes the insets so child views do not apply them again.
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            final int paddingBottom = insets.getSystemWindowInsetBottom();
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), paddingBottom);
            return insets.consumeSystemWindowInsets();
        });
        // Asks for an inset pass now so the padding is in place for the first layout.
        view.requestApplyInsets();

        ListView listView = findViewById(R.id.archivioList);

        resultList = getRegistrazioni(this);
        adapter = new RegistrazioniAdapter(this, resultList);
        listView.setAdapter(adapter);

    }

    /**
     * Each preference key is a recording's file path, and its stored string is passed to Recording
     * along with it; a missing value becomes an empty string. Keys are sorted in descending string
     * order, comparing by character rather than by number: paths ending rec_2 and rec_10 come out
     * rec_2 first, since '2' is greater than '1'.
     */
    public static ArrayList<Recording> getRegistrazioni(final Context context) {
        ArrayList<String> savedTracks;
        ArrayList<Recording> results = new ArrayList<>();

        SharedPreferences prefs = context.getSharedPreferences("PREF_SAVED_TRACKS", Context.MODE_PRIVATE);
        savedTracks = new ArrayList<>(prefs.getAll().keySet());
        Collections.sort(savedTracks, Collections.reverseOrder());

        for (String filePath : savedTracks) {
            Recording recording = new Recording(filePath, prefs.getString(filePath, ""));
            results.add(recording);
        }
        return results;
    }

    /**
     * Removes both the file and its preference entry; the entry is dropped whatever File.delete
     * returns, and apply writes the change asynchronously.
     */
    private static void deleteFromList(final Context context, final Recording recording) {
        File file = new File(recording.getFilePath());
        file.delete();
        SharedPreferences.Editor editor = context.getSharedPreferences("PREF_SAVED_TRACKS", Context.MODE_PRIVATE).edit();
        editor.remove(recording.getFilePath());
        editor.apply();
    }

    /**
     * Returns to MainActivity: REORDER_TO_FRONT brings an existing instance forward rather than
     * stacking a new one, and finish drops this screen from the back stack.
     */
    public void goBack(View v) {
        Log.d(TAG, "clickDebug" + "goBack");
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    public void goToHome(View v) {
        // Logs only when Config.getApplicationMode returns true; apart from that it behaves like
        // goBack.
        if (Config.getApplicationMode(this)) Log.d(TAG, "clickDebug" + "goToHome");
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    /**
     * Keeps its own reference to the list it was given, and getCount, getItem and getItemId read
     * that reference directly; with a null list they report no rows.
     */
    class RegistrazioniAdapter extends ArrayAdapter<Recording> {
        private final List<Recording> itemList;

        Context context;

        @Override
        public int getCount() {
            if (itemList != null) {
                return itemList.size();
            }
            return 0;
        }

        @Override
        public Recording getItem(int position) {
            if (itemList != null) {
                return itemList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            if (itemList != null) {
                // Row ids come from the Recording's hashCode, so they are only as stable as that
                // hashCode.
                return itemList.get(position).hashCode();
            }
            return 0;
        }

        public RegistrazioniAdapter(@NonNull Context context, @NonNull ArrayList<Recording> itemArray) {
            super(context, android.R.layout.simple_list_item_1, itemArray);
            this.itemList = itemArray;
            this.context = context;
        }

        @NonNull
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            View _view = null;
            LayoutInflater li;

            // Inflates a row only when the ListView has none to recycle; a recycled row keeps its
            // old listeners until they are replaced below.
            if (convertView == null) {
                li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.registrazioni_item_list, null);
            }
            _view = convertView;

            final Recording recording = itemList.get(position);
            TextView title = _view.findViewById(R.id.item_title);
            title.setText(recording.computeRecordingName());

            // position is captured when the row is bound, so after a deletion the listeners rely
            // on notifyDataSetChanged rebinding rows with current positions. A recording whose
            // type is provino opens InviaProvinoActivity, and any other type opens
            // InviaTracciaActivity; both receive the file path.
            convertView.setOnClickListener(view -> {
                Recording item = resultList.get(position);
                Intent intent = new Intent();
                if ("provino".equals(item.getType())) {
                    intent.setClass(context, InviaProvinoActivity.class);
                } else {
                    intent.setClass(context, InviaTracciaActivity.class);
                }
                intent.putExtra("EXTRA_TRACK_FILE_NAME", item.getFilePath());
                startActivity(intent);
            });

            Button playButton = (Button) _view.findViewById(R.id.item_play);
            // The player receives both the file path and the type, unlike the row tap, which
            // passes only the path.
            playButton.setOnClickListener(view -> {
                Recording item = resultList.get(position);
                Intent intent = new Intent(context, Mp3PlayerActivity.class);
                intent.putExtra("EXTRA_TRACK_FILE_NAME", item.getFilePath());
                intent.putExtra("EXTRA_TRACK_TYPE", item.getType());
                startActivity(intent);
            });

            Button deleteButton = (Button) _view.findViewById(R.id.item_delete);
            // Kept non-focusable so it does not take focus from the row, while it still handles
            // its own clicks.
            deleteButton.setFocusable(false);
            deleteButton.setClickable(true);
            deleteButton.setOnClickListener(view -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.cancella)
                        .setMessage(R.string.are_you_sure_to_delete)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            dialog.dismiss();
                            // Removes the entry from the shared list first, so
                            // notifyDataSetChanged drops the row; finish closes the screen when
                            // nothing is left to show.
                            Recording item = itemList.remove(position);
                            deleteFromList(RegistrazioniActivity.this, item);
                            adapter.notifyDataSetChanged();
                            if (itemList.size() == 0) {
                                finish();
                            }
                        })
                        .setNegativeButton(android.R.string.no, (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .create()
                        .show();
            });
            if (title.getText() != null) {
                return _view;
            } else {
                return null;
            }
        }
    }
}
