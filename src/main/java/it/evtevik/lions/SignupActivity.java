/*
 * Runs the account registration screen. onCreate starts GetDisabilitiesTask, which fetches the
 * disability list through ConnectionWrappers and fills the spinner. doSignup needs a selection
 * from that spinner, gathers the form into a Bundle and hands it to SignupTask. Each task shows a
 * progress dialog while it runs, then checks for a server exception, an error or a valid response,
 * in that order. A successful signup shows a dialog that closes the activity. Only one SignupTask
 * is kept: starting a new one or destroying the activity cancels the previous one.
 */
package it.evtevik.lions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import it.evtevik.classes.ConnectionManager;
import it.evtevik.classes.ConnectionWrappers;
import it.evtevik.classes.DialogMaker;
import it.evtevik.classes.SessionManager;
import it.evtevik.classes.ToastMaker;
import it.evtevik.models.Disability;
import it.evtevik.models.ResponseDisability;
import it.evtevik.models.ResponseUser;

import evtevik.it.libroarlatolions.R;

public class SignupActivity extends Activity {
    private static final String TAG = SignupActivity.class.getSimpleName();

    /**
     * Static, so each new SignupActivity replaces the single instance; it is built on the
     * application context rather than the activity.
     */
    static SessionManager session;
    Context context;
    GetDisabilitiesTask getDisabilitiesTask;
    /**
     * The signup request in flight, if any; doSignup and onDestroy cancel it.
     */
    SignupTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_signup);
        View view = findViewById(android.R.id.content);
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            final int paddingBottom = insets.getSystemWindowInsetBottom();
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), paddingBottom);
            return insets.consumeSystemWindowInsets();
        });
        view.requestApplyInsets();

        context = this.getApplicationContext();
        session = new SessionManager(this.getApplicationContext());
        getDisabilitiesTask = new GetDisabilitiesTask(this);
        // The spinner stays empty until this task gets a valid response, and doSignup refuses to
        // submit until then.
        getDisabilitiesTask.execute();

    }

    public void doSignup(View v) {
        EditText name = findViewById(R.id.name);
        EditText lastName = findViewById(R.id.lastName);
        EditText email = findViewById(R.id.email);
        EditText username = findViewById(R.id.username);
        EditText password = findViewById(R.id.password);
        Spinner disability = findViewById(R.id.disabilites_spinner);
        // Requires the disability list to be loaded. With no items, getSelectedItem returns null,
        // and the user is asked for the missing value instead.
        Disability selectedDisability = (Disability)disability.getSelectedItem();
        if (selectedDisability == null) {
            ToastMaker.Make(this, getResources().getString(R.string.manca_parametro), Toast.LENGTH_LONG).show();
            return;
        }
        Integer disabilityId = selectedDisability.getId();
        EditText uicCode = findViewById(R.id.uicCode);
        EditText phone = findViewById(R.id.phone);
        // Keys here must match the ones SignupTask.doInBackground checks. disability_id is the
        // only int and the rest are strings; empty fields are sent as empty strings.
        Bundle credentials = new Bundle();
        credentials.putString("name", name.getText().toString());
        credentials.putString("last_name", lastName.getText().toString());
        credentials.putString("email", email.getText().toString());
        credentials.putString("username", username.getText().toString());
        credentials.putString("password", password.getText().toString());
        credentials.putInt("disability_id", disabilityId);
        credentials.putString("uicCode", uicCode.getText().toString());
        credentials.putString("phone", phone.getText().toString());

        // Cancelling the earlier task keeps a second tap from sending a parallel request;
        // cancel(true) also interrupts its background thread.
        if (task != null) {
            task.cancel(true);
        }
        task = new SignupTask(this);
        task.execute(credentials);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Static so a task can call it holding only an Activity. Whether the dialog is closed with OK
     * or cancelled, the activity finishes.
     */
    public static void signupComplete(final Activity activity) {
        AlertDialog.Builder alertBuilder = DialogMaker.MakeAlertDialog(activity, activity.getResources().getString(R.string.signup_complete_title), activity.getResources().getString(R.string.signup_complete_message), true);
        alertBuilder.setNeutralButton(android.R.string.ok, (dialog, whichButton) -> {
            dialog.dismiss();
            activity.finish();
        });
        alertBuilder.setOnCancelListener(dialog -> {
            dialog.dismiss();
            activity.finish();
        });
        alertBuilder.show();
    }

    /**
     * Only finishes, returning to whatever screen started signup; goToHome instead brings
     * MainActivity forward.
     */
    public void goBack(View v) {
        Log.d(TAG, "clickDebug" + "goBack");
        this.finish();
    }

    public void goToHome(View v) {
        Log.d(TAG, "clickDebug" + "goHome");

        Intent intent = new Intent();
        intent.setClass(SignupActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }


    /**
     * A static nested task holds the activity explicitly rather than through an inner-class link.
     * The activity must still be alive when onPostExecute touches its views.
     */
    private static class GetDisabilitiesTask extends AsyncTask<Void, Void, Boolean> {

        ConnectionManager<ResponseDisability> connectionManager;
        ProgressDialog progressDialog;
        Activity activity;

        GetDisabilitiesTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = DialogMaker.MakeProgressDialog(activity, activity.getResources().getString(R.string.elaborazione_in_corso));
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            // The network call runs here on the worker thread. Its outcome is read from
            // connectionManager in onPostExecute, and the return value is always true.
            connectionManager = new ConnectionWrappers(activity).getDisabilities();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Dismissed before the result is checked, so the dialog closes whichever branch runs.
            progressDialog.dismiss();
            if (!isCancelled()) {
                if (success) {
                    // If none of exception, error or valid holds, nothing is shown and the spinner
                    // stays empty.
                    if (connectionManager.isException()) {
                        ToastMaker.Make(activity, connectionManager.getResponse().getAllErrors(), Toast.LENGTH_LONG).show();
                    } else if (connectionManager.isError()) {
                        ToastMaker.Make(activity, connectionManager.getResponse().getError(), Toast.LENGTH_LONG).show();
                    } else if (connectionManager.isValid()) {
                        Spinner disabilites_spinner = (Spinner)activity.findViewById(R.id.disabilites_spinner);
                        // ArrayAdapter shows each Disability through its toString in the spinner
                        // rows.
                        ArrayAdapter<Disability> disabilites_spinner_arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, connectionManager.getTypedResponse().getData());
                        disabilites_spinner_arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        disabilites_spinner.setAdapter(disabilites_spinner_arrayAdapter);
                        disabilites_spinner_arrayAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastMaker.Make(activity, activity.getResources().getString(R.string.manca_parametro), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Carries the form Bundle to the signup request and disables the signup button while it runs.
     */
    private static class SignupTask extends AsyncTask<Bundle, Void, Boolean> {

        ConnectionManager<ResponseUser> connectionManager;
        ProgressDialog progressDialog;
        Activity activity;
        Button signupButton;

        SignupTask(Activity activity) {
            this.activity = activity;
            this.signupButton = (Button) activity.findViewById(R.id.signup_button);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = DialogMaker.MakeProgressDialog(activity, activity.getResources().getString(R.string.elaborazione_in_corso));
            progressDialog.show();
            // Stays disabled until onPostExecute, so the form cannot be sent twice while a request
            // is pending.
            signupButton.setEnabled(false);
        }

        @Override
        protected void onCancelled() {
            // A cancelled task gets no onPostExecute, so its dialog is closed here.
            progressDialog.dismiss();
        }

        @Override
        protected Boolean doInBackground(Bundle... args) {
            // Every field must be present: string fields must be non-null, and disability_id,
            // being an int, is checked by key only. If any is missing, the method returns false
            // without contacting the server, and onPostExecute reports a missing parameter.
            if (args != null && args.length >= 1) {
                Bundle credentials = args[0];
                if (credentials.getString("name") != null &&
                        credentials.getString("email") != null &&
                        credentials.getString("username") != null &&
                        credentials.containsKey("disability_id") &&
                        credentials.getString("uicCode") != null &&
                        credentials.getString("last_name") != null &&
                        credentials.getString("phone") != null &&
                        credentials.getString("password") != null)
                {
                    connectionManager = new ConnectionWrappers(activity).userSignup(credentials);
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Restored first, so every outcome below leaves the form usable again.
            progressDialog.dismiss();
            signupButton.setEnabled(true);
            if (!isCancelled()) {
                if (success) {
                    if (connectionManager.isException()) {
                        ToastMaker.Make(activity, connectionManager.getResponse().getAllErrors(), Toast.LENGTH_LONG).show();
                    } else if (connectionManager.isError()) {
                        ToastMaker.Make(activity, connectionManager.getResponse().getError(), Toast.LENGTH_LONG).show();
                    } else if (connectionManager.isValid()) {
                        // Only a valid response reaches the completion dialog, which then closes
                        // this activity.
                        SignupActivity.signupComplete(activity);
                    }
                } else {
                    ToastMaker.Make(activity, activity.getResources().getString(R.string.manca_parametro), Toast.LENGTH_LONG).show();
                }
            }
        }
    }


}
