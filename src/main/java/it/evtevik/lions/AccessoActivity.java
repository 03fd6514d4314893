/*
 * Login screen: it prefills the email and password fields from the stored session, sends
 * credentials or a password-recovery request to the server on background tasks, and on a valid
 * login stores the session and moves to VoiceOverActivity. doLogin and doRecuperaPassword each
 * cancel any earlier task of their own kind before starting a new one, and onDestroy cancels both.
 * The two tasks are static nested classes that keep the launching Activity; LoginTask writes
 * through the static session field, which onCreate must have set before a login can finish. Each
 * task shows a progress dialog in onPreExecute and dismisses it in onCancelled or onPostExecute.
 */
package it.evtevik.lions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import it.evtevik.classes.ConnectionManager;
import it.evtevik.classes.ConnectionWrappers;
import it.evtevik.classes.DialogMaker;
import it.evtevik.classes.SessionManager;
import it.evtevik.classes.ToastMaker;
import it.evtevik.config.Config;
import it.evtevik.models.Response;
import it.evtevik.models.ResponseLogin;

import java.util.HashMap;

import evtevik.it.libroarlatolions.R;

public class AccessoActivity extends Activity {

    private static final String TAG = AccessoActivity.class.getSimpleName();
    /**
     * Static so that the static nested LoginTask can reach it in onPostExecute; each onCreate
     * replaces it with a new SessionManager built on the application context.
     */
    static SessionManager session;

    // Context, System
    Context context;
    RecoverPasswordTask recoverPasswordTask; //classe AsyncTask che implementa l'invio dei parametri al server per il recupero della password
    LoginTask task; //classe AsyncTask che implementa l'invio dei parametri al server per il login

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Title removal has to be requested before setContentView, or the framework throws; the
        // fullscreen flag then hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_accesso);
        final View rootView = findViewById(android.R.id.content);
        rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // Pads the root by the bottom system inset, so a 48 px navigation bar gives 48 px
                // of bottom padding and the content is not drawn under it; left, top and right
                // padding are kept.
                int bottomInset = insets.getSystemWindowInsetBottom();
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomInset);
                // Consuming the insets stops them from being passed on to child views, so only the
                // root applies the padding.
                return insets.consumeSystemWindowInsets();
            }


        });
        // Asks for an insets pass now, so the listener also runs for the first layout.
        rootView.requestApplyInsets();


        // User session manager
        context=getApplicationContext();
        session = new SessionManager(getApplicationContext());

        // get user data from session
        HashMap<String, String> user = session.getUserDetails();
        EditText emailEditText = (EditText) findViewById(R.id.email);
        EditText passwordEditText = (EditText) findViewById(R.id.password);

        Button btnRecoverPassword = findViewById(R.id.btnRecoverPassword);
        btnRecoverPassword.setOnClickListener(v -> {

            // Built on the application context held in the context field, which is assigned
            // earlier in onCreate; this email-typed input with IME_ACTION_DONE becomes the dialog
            // body.
            final EditText input = new EditText(context);
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);

            // OK passes the typed text, possibly empty, to doRecuperaPassword; Cancel only closes
            // the dialog.
            new AlertDialog.Builder(AccessoActivity.this)
                    .setTitle(R.string.recover_password)
                    .setMessage(R.string.recover_password_text)
                    .setView(input)
                    .setPositiveButton(android.R.string.ok, (dialog, whichButton) ->
                            doRecuperaPassword(input.getText().toString())
                    )
                    .setNegativeButton(android.R.string.cancel, (dialog, whichButton) -> dialog.cancel())
                    .show();
        });

        // Only a stored email triggers the prefill. The session no longer keeps the password, so
        // its field stays empty.
        if(user.get("email") != null){
            emailEditText.setText(user.get("email"));
            passwordEditText.setText(user.get("password"));
        }
        else{
            Config.getApplicationMode(this);
        }
    }

    /**
     * Wraps the email in a Bundle under the key "email", which RecoverPasswordTask forwards to
     * ConnectionWrappers.recoverPassword.
     */
    private void doRecuperaPassword(String email) {
        Bundle inputParamArray = new Bundle();
        inputParamArray.putString("email", email);

        // An earlier recovery that is still running is cancelled first; its onCancelled closes its
        // own dialog and its onPostExecute shows no toast.
        if(recoverPasswordTask !=null){
            recoverPasswordTask.cancel(true);
        }

        // An AsyncTask instance can be executed only once, so each request needs a new one.
        recoverPasswordTask = new RecoverPasswordTask(this);
        recoverPasswordTask.execute(inputParamArray);
    }

    // metodo che torna alla pagina precedente
    public void goBack(View view) {
        if(Config.getApplicationMode(this))
            Log.d(TAG, "clickDebug"+ "goBack");
        finish();
    }

    /**
     * Termina il task RecoverPasswordTask ed ogni altro task che non e' stato completato
     */
    @Override
    protected void onDestroy() {
        // Cancelling with interruption ends the background work early where it can; the
        // onCancelled of each task then dismisses its progress dialog.
        super.onDestroy();

        if(task!=null){
            task.cancel(true);
        }

        if(recoverPasswordTask!=null)
            recoverPasswordTask.cancel(true);
    }


    /**
     * Starts VoiceOverActivity and finishes the given activity, so back does not return to the
     * login screen; it is static so that LoginTask can call it with its stored Activity.
     */
    public static void goToVoiceOver(Activity activity) {
        Intent _intent = new Intent();
        _intent.setClass(activity,  VoiceOverActivity.class);
        activity.startActivity(_intent);
        activity.finish();
    }


    // metodo che esegue l'autenticazione per accedere all'area riservata
    public void doLogin(View v) {


        // get user Info entered from editText
        EditText usernameEditText = (EditText) findViewById(R.id.email);
        EditText passwordEditText = (EditText) findViewById(R.id.password);
        String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        // The keys "username" and "password" are the ones LoginTask.doInBackground reads back.
        Bundle inputParamArray = new Bundle();
        inputParamArray.putString("username", username);
        inputParamArray.putString("password", password);

        // Pressing login again cancels the pending request, so only the latest credentials can
        // create a session.
        if(task!=null){
            task.cancel(true);
        }

        task = new LoginTask(this);
        task.execute(inputParamArray);
    }

    /**
     * Sends the recovery request off the UI thread and reports the outcome as a toast; the stored
     * Activity supplies the dialog, the resources and the toast context.
     */
    private static class RecoverPasswordTask extends AsyncTask<Bundle, Void, Boolean> {

        private Activity activity;
        private ConnectionManager<Response> connectionManagerRecoverPassword;
        ProgressDialog progressDialog;
        String email;


        RecoverPasswordTask(Activity activity) {
            super();
            this.activity = activity;
        }


        /**
         * Invia al server la richiesta di recupero della password.
         */
        @Override
        protected Boolean doInBackground(Bundle... pParam) {

            // Returns false only when no Bundle was passed; onPostExecute turns that into the
            // missing-parameter toast.
            if (pParam == null || pParam.length < 1) {
                // Il parametro non e' stato settato correttamente
                return false;
            }

            Bundle inputParam = pParam[0]; // l'unico parametro

            email = inputParam.getString("email");

            // The blocking server call runs here on the background thread; its ConnectionManager
            // is kept so that onPostExecute can inspect it on the UI thread.
            connectionManagerRecoverPassword = new ConnectionWrappers(activity)
                    .recoverPassword(inputParam);

            return true;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog exists by the time
            // onCancelled or onPostExecute dismisses it.
            progressDialog = DialogMaker.MakeProgressDialog(activity, activity.getResources().getString(R.string.elaborazione_in_corso));
            progressDialog.show();
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
        }

        /**
         * Mostra l'esito della richiesta di recupero della password.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            progressDialog.dismiss();
            if (isCancelled()) {
                // Task cancellato, potrebbe non esserci il context
                return;
            }
            if (success) {
                // Checked in this order: exception, then server error, then valid; if none of the
                // three holds, no message is shown.
                if (connectionManagerRecoverPassword.isException()) {
                    ToastMaker.Make(activity, connectionManagerRecoverPassword.getResponse().getAllErrors(), Toast.LENGTH_LONG).show();
                } else if (connectionManagerRecoverPassword.isError()) {
                    ToastMaker.Make(activity, connectionManagerRecoverPassword.getResponse().getError(), Toast.LENGTH_LONG).show();
                } else if (connectionManagerRecoverPassword.isValid()) {
                    ToastMaker.Make(activity, activity.getResources().getString(R.string.password_sent), Toast.LENGTH_LONG).show();
                }

            } else {
                // Parametro non settato
                ToastMaker.Make(activity, activity.getResources().getString(R.string.manca_parametro), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Sends the credentials off the UI thread; on a valid reply it stores username, password and
     * token in the shared static session and opens VoiceOverActivity.
     */
    private static class LoginTask extends AsyncTask<Bundle, Void, Boolean> {

        Activity activity;
        ConnectionManager<ResponseLogin> connectionManager;
        String password, username;

        ProgressDialog progressDialog;

        LoginTask(Activity activity) {
            super();
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {

            progressDialog = DialogMaker.MakeProgressDialog(activity, activity.getResources().getString(R.string.elaborazione_in_corso));
            progressDialog.show();

        }

        @Override
        protected void onCancelled() {
            // A cancelled task gets no onPostExecute, so its dialog is closed here.
            progressDialog.dismiss();
        }

        /**
         * Invia al server le credenziali per il login.
         */
        @Override
        protected Boolean doInBackground(Bundle... pParam) {

            if (pParam == null || pParam.length < 1) {
                // Il parametro non e' stato settato correttamente
                return false;
            }

            Bundle inputParam = pParam[0]; // l'unico parametro

            username = inputParam.getString("username");
            password = inputParam.getString("password");

            // A missing key in the Bundle ends the task without contacting the server.
            if (username == null || password == null) {
                // Il parametro non e' stato settato correttamente
                return false;
            }

            // Blocking login call on the background thread; its result is read in onPostExecute.
            connectionManager = new ConnectionWrappers(activity).userLogin(inputParam);

            return true;
        }

        /**
         * Mostra l'esito del login e, se valido, crea la sessione.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            progressDialog.dismiss();

            if (isCancelled()) {
                // Task cancellato, potrebbe non esserci il context
                return;
            }

            if (success) {
                // Same order as in the recovery task: exception, then server error, then valid.
                if (connectionManager.isException()) {
                    ToastMaker.Make(activity, connectionManager.getResponse().getAllErrors(), Toast.LENGTH_LONG).show();
                } else if (connectionManager.isError()) {
                    ToastMaker.Make(activity, connectionManager.getResponse().getError(), Toast.LENGTH_LONG).show();
                } else if (connectionManager.isValid()) {
        /*
         * create session
         */
        session.createLoginSession(username,password,connectionManager.getTypedResponse().getToken());
        // Runs only after the session has been written, so VoiceOverActivity starts with the token
        // already stored; goToVoiceOver also finishes this Activity.
        goToVoiceOver(activity);
                }

            } else {
                // Parametri non settati
                ToastMaker.Make(activity, activity.getResources().getString(R.string.manca_parametro), Toast.LENGTH_LONG).show();
            }
        }

    }

}
