/*
 * Entry screen for open access that asks only for an email. onCreate prefills it from the
 * open-access session or, when Config.getApplicationMode returns true, from a test string
 * resource. doLogin checks the address with session.validate and stores it through
 * createLoginLiberoSession on an AsyncTask behind a progress dialog. On success it opens
 * DownloadArchivioLiberoActivity and finishes this one; a rejected address only shows a toast.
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
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import it.evtevik.classes.SessionManager;
import it.evtevik.config.Config;

import java.util.HashMap;

import evtevik.it.libroarlatolions.R;

public class AccessoLiberoActivity extends Activity{

    private static final String TAG = AccessoLiberoActivity.class.getSimpleName();
    /**
     * Created in onCreate and used by doLogin both to validate and to store the email, so doLogin
     * relies on onCreate having run.
     */
    SessionManager session;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_accesso_libero);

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



        // Session Manager
        session = new SessionManager(getApplicationContext());
        context=getApplicationContext();

        // get user data from session
        HashMap<String, String> user = session.getUserLiberoDetails();
        EditText emailEditText = (EditText) findViewById(R.id.email);
        // The stored address under the key "email_libero" wins over the test value; with neither,
        // the field keeps whatever the layout gives it.
        if(user.get("email_libero") != null){
            emailEditText.setText(user.get("email_libero"));
        }
        else{
            if(Config.getApplicationMode(this)){
                // The string is looked up by resource name at runtime, so a string named
                // "email_test_value" must exist in the package resources.
                emailEditText.setText(getResources().getString(getResources().getIdentifier("email_test_value", "string", getPackageName())));
            }
        }
    }

    // metodo che torna alla pagina precedente
    public void goBack(View view) {
        if(Config.getApplicationMode(this))
            Log.d(TAG, "clickDebug"+ "goBack");
        finish();
    }

    // metodo che esegue l'autenticazione per accedere all'area riservata
    public void doLogin(View v) {


        // get user Info entered from editText
        EditText emailEditText = (EditText) findViewById(R.id.email);
        final String email = emailEditText.getText().toString();

        // if login credentials are validated, then create session
        // controlla che email sia settata
        if (email != null && session.validate(email)) {
            // Anonymous task that implicitly holds the enclosing activity, which it needs for the
            // dialog, the session and the navigation.
            new AsyncTask<Integer, Integer, Boolean>() {
                ProgressDialog progressDialog;
                 @Override
                 protected void onPreExecute(){
                     progressDialog = ProgressDialog.show(AccessoLiberoActivity.this,"",getResources().getString(getResources().getIdentifier("elaborazione_in_corso", "string", getPackageName())));
                }

                @Override
                protected Boolean doInBackground(Integer... id){
                    // execute(2000) passes a one-element array, so id is non-null and the number
                    // itself is never read.
                    if(id == null){
                        return false;
                    }
                    try{
                        session.createLoginLiberoSession(email);
                        return true;
                    }catch(Exception e) {
                        Log.e(TAG, "tag" + e.getMessage());
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean s) {
                    // Only a stored session moves on to the download screen.
                    progressDialog.dismiss();
                    if (s)
                        goToDownloadArchivioLibero();
                }
            }.execute(2000);
        }
        else{
            // Looked up by name like the other strings here; the toast is shown on the application
            // context.
            String email_non_settata = getResources().getString(getResources().getIdentifier("email_non_settata", "string", getPackageName()));
            Toast.makeText(context, email_non_settata, Toast.LENGTH_LONG).show();
        }
    }

    // metodo che visualizza il DownloadArchivioLiberoActivity
    public void goToDownloadArchivioLibero() {
        if(Config.getApplicationMode(this))
        Log.d(TAG, "clickDebug"+ "AccessoLibero");
        Intent _intent = new Intent();
        _intent.setClass(AccessoLiberoActivity.this, DownloadArchivioLiberoActivity.class);
        startActivity(_intent);
        // Finishing removes this screen from the back stack once the download screen has been
        // started.
        finish();
    }


}
