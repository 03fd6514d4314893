/*
 * Builds Android dialogs styled with YellowDialogTheme: alert builders with a message and an
 * optional title, and spinner progress dialogs. Each shorter overload fills in defaults, not
 * cancelable and a resource title, then delegates to the fullest alert or progress method.
 */
package it.evtevik.classes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import evtevik.it.libroarlatolions.R;

public class DialogMaker
{
    public static AlertDialog.Builder MakeAlertDialog(Context context, String message)
    {
        return MakeAlertDialog(context, message, false);
    }
    public static AlertDialog.Builder MakeAlertDialog(Context context, String message, boolean cancelable)
    {
        // The default title is read from the attenzione string resource, so context must have
        // resources.
        return MakeAlertDialog(context, context.getResources().getString(R.string.attenzione), message, cancelable);
    }
    public static AlertDialog.Builder MakeAlertDialog(Context context, String title, String message)
    {
        return MakeAlertDialog(context, title, message, false);
    }
    public static AlertDialog.Builder MakeAlertDialog(Context context, String title, String message, boolean cancelable)
    {
        // A Builder is returned instead of a dialog, so callers can still add buttons before
        // calling create or show.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.YellowDialogTheme);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(cancelable);

        return alertDialog;
    }

    public static ProgressDialog MakeProgressDialog(Context context, String message)
    {
        return MakeProgressDialog(context, message, false);
    }
    public static ProgressDialog MakeProgressDialog(Context context, String message, boolean cancelable)
    {
        ProgressDialog progressDialog = new ProgressDialog(context, R.style.YellowDialogTheme);
        progressDialog.setMessage(message);
        progressDialog.setTitle(context.getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(cancelable); // per uscire dal dialog con il tasto back
        // Indeterminate mode shows ongoing work with no percentage.
        progressDialog.setIndeterminate(true); // progresso indeterminato
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        return progressDialog;
    }
}
