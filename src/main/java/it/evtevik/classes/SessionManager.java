package it.evtevik.classes;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SessionManager {

    private Matcher matcher;
    private Pattern pattern;
    private static final String EMAIL_PATTERN =
            "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                    + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";


    public void EmailValidator(){
        pattern = Pattern.compile(EMAIL_PATTERN);
    }

    public boolean validate(String email){

        EmailValidator();

        matcher = pattern.matcher(email);
        return matcher.matches();

    }



    // Shared preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Sharedpref file name
    private static final String PREF_NAME = "LionsPreferences";

    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";

    // User name (make variable public to access from outside)
    public static final String KEY_NAME = "name";

    // Email address (make variable public to access from outside)
    public static final String KEY_EMAIL = "email";

    // Email address (make variable public to access from outside)
    public static final String KEY_EMAIL_LIBERO = "email_libero";

    // Password (make variable public to access from outside)
    public static final String KEY_PASSWORD = "password";

    // token (make variable public to access from outside)
    public static final String KEY_TOKEN = "token";

    // Password (make variable public to access from outside)
    public static final String KEY_REG_PASSWORD = "reg_password";

    // Email address (make variable public to access from outside)
    public static final String KEY_REG_EMAIL = "reg_email";

    // Registration data keys (public to access from outside)
    public static final String KEY_SURNAME = "surname";

    public static final String KEY_CODICE_FISCALE = "codice_fiscale";

    public static final String KEY_PRE = "pre";

    public static final String KEY_NASCITA_LUOGO = "nascita_luogo";

    public static final String KEY_GIORNO = "giorno";

    public static final String KEY_MESE = "mese";

    public static final String KEY_ANNO = "anno";

    public static final String KEY_INDIRIZZO = "indirizzo";

    public static final String KEY_CITTA = "citta";

    public static final String KEY_REGIONE = "regione";

    public static final String KEY_STATO = "stato";

    public static final String KEY_CAP = "cap";

    public static final String KEY_TELEFONO =  "telefono";

    public static final String KEY_TELEFONO_UFFICIO =  "telefono_ufficio";

    public static final String KEY_CELLULARE = "cellulare";

    public static final String KEY_ENTE = "ente";

    public static final String KEY_TIPO_DISABILITA = "tipo_disabilita";

    public static final String KEY_NOME_MINORE = "nome_minore";

    public static final String KEY_COGNOME_MINORE = "cognome_minore";

    public static final String KEY_LUOGO_NASCITA_MINORE = "luogo_nascita_minore";

    public static final String KEY_GIORNO_MINORE = "giorno_minore";

    public static final String KEY_MESE_MINORE = "mese_minore";

    public static final String KEY_ANNO_MINORE = "anno_minore";

    public static final String KEY_INDIRIZZO_RESIDENZA_MINORE = "indirizzo_residenza_minore";

    public static final String KEY_CITTA_RESIDENZA_MINORE = "citta_residenza_minore";

    public static final String KEY_CAP_MINORE = "cap_minore";

    // Constructor
    public SessionManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Create login session
     * */
    public void createLoginSession(String email, String password, String token){
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing email in pref
        editor.putString(KEY_EMAIL, email);

        // The password is not kept on the device (the token stands for it); one stored by an
        // earlier version is removed.
        editor.remove(KEY_PASSWORD);

        editor.putString(KEY_TOKEN, token);

        // commit changes
        editor.commit();
    }

    /**
     * Create libero login session
     * */
    public void createLoginLiberoSession(String email){
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing email in pref
        editor.putString(KEY_EMAIL_LIBERO, email);

        // commit changes
        editor.commit();
    }

    /**
     * Store a registration value
     * */
    public void addRegSessionValue(String key, String value){

        // Storing value in pref
        editor.putString(key, value);

        // commit changes
        editor.commit();
    }




    /**
     * Get stored session data
     * */
    public HashMap<String, String> getUserDetails(){
        HashMap<String, String> user = new HashMap<String, String>();

        // user email id
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));

        // user password
        user.put(KEY_PASSWORD, pref.getString(KEY_PASSWORD, null));

        user.put(KEY_TOKEN, pref.getString(KEY_TOKEN, null));

        // return user
        return user;
    }

    /**
     * Get stored session libero data
     * */
    public HashMap<String, String> getUserLiberoDetails(){
        HashMap<String, String> user = new HashMap<String, String>();

        // user email id
        user.put(KEY_EMAIL_LIBERO, pref.getString(KEY_EMAIL_LIBERO, null));

        // return user
        return user;
    }

    /**
     * Get stored session reg data
     * */
    public HashMap<String, String> getUserRegDetails(){
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_REG_EMAIL, pref.getString(KEY_REG_EMAIL, null));

        user.put(KEY_REG_PASSWORD, pref.getString(KEY_REG_PASSWORD, null));

        user.put(KEY_PRE, pref.getString(KEY_PRE, null));

        user.put(KEY_NAME, pref.getString(KEY_NAME, null));

        user.put(KEY_SURNAME, pref.getString(KEY_SURNAME, null));

        user.put(KEY_CODICE_FISCALE, pref.getString(KEY_CODICE_FISCALE, null));

        user.put(KEY_NASCITA_LUOGO, pref.getString(KEY_NASCITA_LUOGO, null));

        user.put(KEY_GIORNO, pref.getString(KEY_GIORNO, null));

        user.put(KEY_MESE, pref.getString(KEY_MESE, null));

        user.put(KEY_ANNO, pref.getString(KEY_ANNO, null));

        user.put(KEY_INDIRIZZO, pref.getString(KEY_INDIRIZZO, null));

        user.put(KEY_CITTA, pref.getString(KEY_CITTA, null));

        user.put(KEY_REGIONE, pref.getString(KEY_REGIONE, null));

        user.put(KEY_STATO, pref.getString(KEY_STATO, null));

        user.put(KEY_CAP, pref.getString(KEY_CAP, null));

        user.put(KEY_TELEFONO, pref.getString(KEY_TELEFONO, null));

        user.put(KEY_TELEFONO_UFFICIO, pref.getString(KEY_TELEFONO_UFFICIO, null));

        user.put(KEY_CELLULARE, pref.getString(KEY_CELLULARE, null));

        user.put(KEY_ENTE, pref.getString(KEY_ENTE, null));

        user.put(KEY_TIPO_DISABILITA, pref.getString(KEY_TIPO_DISABILITA, null));

        user.put(KEY_NOME_MINORE, pref.getString(KEY_NOME_MINORE, null));

        user.put(KEY_COGNOME_MINORE, pref.getString(KEY_COGNOME_MINORE, null));

        user.put(KEY_LUOGO_NASCITA_MINORE, pref.getString(KEY_LUOGO_NASCITA_MINORE, null));

        user.put(KEY_GIORNO_MINORE, pref.getString(KEY_GIORNO_MINORE, null));

        user.put(KEY_MESE_MINORE, pref.getString(KEY_MESE_MINORE, null));

        user.put(KEY_ANNO_MINORE, pref.getString(KEY_ANNO_MINORE, null));

        user.put(KEY_INDIRIZZO_RESIDENZA_MINORE, pref.getString(KEY_INDIRIZZO_RESIDENZA_MINORE, null));

        user.put(KEY_CITTA_RESIDENZA_MINORE, pref.getString(KEY_CITTA_RESIDENZA_MINORE, null));

        user.put(KEY_CAP_MINORE, pref.getString(KEY_CAP_MINORE, null));

        // return user
        return user;
    }

    /**
     * Quick check for login
     * **/
    // Get Login State
    public boolean isLoggedIn(){
        return pref.getBoolean(IS_LOGIN, false);
    }
}
