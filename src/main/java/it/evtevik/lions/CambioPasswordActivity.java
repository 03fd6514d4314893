/*
 * Lets a logged-in user set a new password. doCambia reads both fields and the session token into
 * a Bundle and runs NewPasswordTask, cancelling any earlier one first. The task checks the Bundle
 * and calls ConnectionWrappers.userChangePassword off the UI thread. In onPostExecute it reports
 * an exception, a server error or success, in that order; on success it stores the new password in
 * the session details and closes the screen.
 */
package it.evtevik.lions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import it.evtevik.classes.ConnectionManager;
import it.evtevik.classes.ConnectionWrappers;
import it.evtevik.classes.DialogMaker;
import it.evtevik.classes.SessionManager;
import it.evtevik.classes.ToastMaker;
import it.evtevik.config.Config;
import it.evtevik.models.ResponseUser;

import evtevik.it.libroarlatolions.R;

public class CambioPasswordActivity extends Activity {

    Context context;
    SessionManager session;
    NewPasswordTask task;

    private static final String TAG = CambioPasswordActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_cambio_password);
        View view = findViewById(android.R.id.content);
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            int paddingBottom = insets.getSystemWindowInsetBottom();
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), paddingBottom);
            return insets.consumeSystemWindowInsets();
        });
        view.requestApplyInsets();

        // Session Manager
        session = new SessionManager(getApplicationContext());
        context = getApplicationContext();
    }

    /**
     * Cambia : salva la nuova password
     */
    public void doCambia (View view) {
        if(Config.getApplicationMode(this)) {
            Log.d(TAG, "clickDebug" + "doCambia");
        }
        String password = ((EditText) findViewById(R.id.password)).getText().toString();
        String password_confirmation = ((EditText) findViewById(R.id.password_confirmation)).getText().toString();

        Bundle bundle = new Bundle();
        bundle.putString("password", password);
        bundle.putString("password_confirmation", password_confirmation);
        // The token comes from the session details map.
        bundle.putString("token", session.getUserDetails().get("token"));

        // A second tap cancels the earlier task, interrupting it if it is still in the background,
        // so only the latest request is handled.
        if (this.task != null) {
            this.task.cancel(true);
        }
        this.task = new NewPasswordTask(this);
        this.task.execute(bundle);
    }

    /**
     * Annulla : torna indietro
     */
    public void doAnnulla(View view) {
        if(Config.getApplicationMode(this)) {
            Log.d(TAG, "clickDebug" + "doAnnulla");
        }
        this.finish();
    }

    /**
     * Static, so it reaches the activity only through the field set by the constructor, which it
     * uses for dialogs, toasts, resources and finishing.
     */
    private static class NewPasswordTask extends AsyncTask<Bundle, Void, Boolean> {

        ProgressDialog progressDialog;
        ConnectionManager<ResponseUser> connectionManager;
        String password;
        String password_confirmation;

        Activity activity;

        NewPasswordTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // setto il dialog
            progressDialog = DialogMaker.MakeProgressDialog(this.activity, this.activity.getResources().getString(R.string.elaborazione_in_corso));
        }

        @Override
        protected Boolean doInBackground (Bundle...newPasswordModels)  {
            // controllo parametri
            if (newPasswordModels == null || newPasswordModels.length < 1) {
                return false;
            }
            Bundle newPasswordModel = newPasswordModels[0];
            this.password = newPasswordModel.getString("password");
            this.password_confirmation = newPasswordModel.getString("password_confirmation");
            if (this.password == null || this.password_confirmation == null) {
                return false;
            }
            // The network call runs here on the background thread; its outcome is kept in
            // connectionManager and read only in onPostExecute.
            this.connectionManager = new ConnectionWrappers(this.activity)
                .userChangePassword(
                    newPasswordModel
                  , newPasswordModel.getString("token")
                )
            ;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean parameterOK) {
            progressDialog.dismiss();
            if(isCancelled()) {
                return;
            }
            if(parameterOK) {
                // gestione metodi di risposta
                if(this.connectionManager.isException()) {
                    ToastMaker.Make(this.activity, this.connectionManager.getResponse().getAllErrors(), Toast.LENGTH_LONG).show();
                    return;
                }
                if(this.connectionManager.isError()) {
                    ToastMaker.Make(this.activity, this.connectionManager.getResponse().getError(), Toast.LENGTH_LONG).show();
                    return;
                }
                if(this.connectionManager.isValid()) {
                    // aggiorno la sessione
                    SessionManager session = new SessionManager(this.activity.getApplicationContext());
                    // Writes into the map returned by getUserDetails on a fresh SessionManager
                    // built from the application context.
                    session.getUserDetails().put("password", this.password);

                    ToastMaker.Make(this.activity, this.activity.getResources().getString(R.string.cambia_password_ok), Toast.LENGTH_LONG).show();
                    this.activity.finish();
                    return;
                }
            } else {
                ToastMaker.Make(this.activity, this.activity.getResources().getString(R.string.manca_parametro), Toast.LENGTH_LONG).show();
            }
        }
    }
}
