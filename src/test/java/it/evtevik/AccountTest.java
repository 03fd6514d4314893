/*
 * Drives the account screens end to end under Robolectric through AppTestSupport: login, signup,
 * password recovery and change, and free access, each against the ReaderService server started
 * before every test. Tests chain screens with next, which asserts which activity was started and
 * opens it with the same intent. Outcomes are read from toasts, dialogs and the SessionManager
 * preferences. Where a test expects a second toast, it first calls ShadowToast.reset, since toast
 * waits only for the latest toast of any kind.
 */
package it.evtevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import evtevik.it.libroarlatolions.R;

import it.evtevik.classes.SessionManager;
import it.evtevik.lions.AccessoActivity;
import it.evtevik.lions.AccessoLiberoActivity;
import it.evtevik.lions.CambioPasswordActivity;
import it.evtevik.lions.DownloadArchivioActivity;
import it.evtevik.lions.DownloadArchivioLiberoActivity;
import it.evtevik.lions.SignupActivity;
import it.evtevik.lions.VoiceOverActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestSupport {

    /**
     * Counts the live Volley NetworkDispatcher threads, so a test can wait until the dispatchers a
     * request started have ended.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    @Test
    public void loginStoresSessionAndOpensTheMenu() {
        long threads = volleyThreads();
        AccessoActivity login = login("mario", "segreta1");
        VoiceOverActivity voiceOver = next(login, VoiceOverActivity.class);
        assertNotNull(new SessionManager(app).getUserDetails().get("token"));
        // Waits for the dispatcher threads started by the login to end before moving on, comparing
        // against the count taken before the login.
        waitFor(() -> volleyThreads() <= threads);
        click(voiceOver, "Continua");
        next(voiceOver, DownloadArchivioActivity.class);

        // Reopening login shows the remembered username but an empty password, and no stored
        // preference value equals the password.
        AccessoActivity again = open(AccessoActivity.class);
        assertEquals("mario", text(again, R.id.email));
        assertEquals("", text(again, R.id.password));
        assertFalse(app.getSharedPreferences("LionsPreferences", 0).getAll().containsValue("segreta1"));
    }

    @Test
    public void registrationDetailsKeepTheInstitution() {
        SessionManager session = new SessionManager(app);
        // KEY_ENTE survives a round trip through the registration session values.
        session.addRegSessionValue(SessionManager.KEY_ENTE, "UIC Roma");
        assertEquals("UIC Roma", session.getUserRegDetails().get(SessionManager.KEY_ENTE));
    }

    @Test
    public void emptyServerAnswersAreErrors() throws Exception {
        // Points the app at a server that answers every request with 200 and no body. Signup's
        // list load then shows "Error getting data", Registrati on the untouched form gives
        // manca_parametro, and login shows the same error and opens no screen.
        it.evtevik.classes.ConnectionWrappers.URL = wholeBody(new byte[0], false);
        SignupActivity signup = open(SignupActivity.class);
        assertTrue(toast().contains("Error getting data"));
        ShadowToast.reset();
        click(signup, "Registrati");
        assertEquals(string(R.string.manca_parametro), toast());

        ShadowToast.reset();
        AccessoActivity login = login("mario", "segreta1");
        assertTrue(toast().contains("Error getting data"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void md5OfAnyText() {
        assertEquals(it.evtevik.library.Utils.md5("a?"), it.evtevik.library.Utils.md5("a\uD83D\uDE00"));
    }

    @Test
    public void wrongPasswordShowsTheServerError() {
        // A rejected login shows the server's message, opens no screen and stores no token.
        AccessoActivity login = login("mario", "sbagliata");
        assertEquals("Username o password errati", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(new SessionManager(app).getUserDetails().get("token"));
    }

    private String recover(String email) {
        AccessoActivity login = open(AccessoActivity.class);
        login.findViewById(R.id.btnRecoverPassword).performClick();
        // Recovery asks for the email in a dialog whose view is the EditText; the positive button
        // sends it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return toast();
    }

    @Test
    public void passwordRecovery() {
        assertEquals(string(R.string.password_sent), recover("lucia.bianchi@esempio.it"));
        ShadowToast.reset();
        // An unknown address gets the server's own error text instead of password_sent.
        assertEquals("Email non registrata", recover("nessuno@esempio.it"));
    }

    private SignupActivity signup(String username) {
        SignupActivity signup = open(SignupActivity.class);
        Spinner spinner = signup.findViewById(R.id.disabilites_spinner);
        // The disability spinner fills asynchronously; the test expects three entries with
        // "Ipovedente" second, and selecting it gives the signup a disability.
        waitFor(() -> spinner.getAdapter() != null);
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("Ipovedente", spinner.getAdapter().getItem(1).toString());
        spinner.setSelection(1);
        type(signup, R.id.name, "Anna");
        type(signup, R.id.lastName, "Verdi");
        type(signup, R.id.email, username + "@esempio.it");
        type(signup, R.id.username, username);
        type(signup, R.id.password, "nuova1");
        type(signup, R.id.uicCode, "UIC1");
        type(signup, R.id.phone, "0612345");
        click(signup, "Registrati");
        return signup;
    }

    @Test
    public void signupCreatesAnAccountThatLogsIn() {
        SignupActivity signup = signup("anna");
        // Success shows a dialog titled signup_complete_title; its neutral button closes the
        // signup screen, after which the new credentials log in.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && string(R.string.signup_complete_title)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(signup::isFinishing);

        next(login("anna", "nuova1"), VoiceOverActivity.class);
    }

    @Test
    public void signupWithATakenUsernameShowsTheServerError() {
        // Reusing the username mario, which the server already knows, keeps the signup screen open
        // and shows the server's error.
        SignupActivity signup = signup("mario");
        assertEquals("Username già in uso", toast());
        assertFalse(signup.isFinishing());
    }

    @Test
    public void changePasswordWithTheSessionToken() {
        next(login("mario", "segreta1"), VoiceOverActivity.class);
        DownloadArchivioActivity menu = open(DownloadArchivioActivity.class);
        click(menu, "Cambia password");
        CambioPasswordActivity change = next(menu, CambioPasswordActivity.class);
        type(change, R.id.password, "nuova2");
        // A mismatched confirmation is refused and the screen stays open for a retry.
        type(change, R.id.password_confirmation, "diversa");
        click(change, "Cambia password");
        assertEquals("Le password non coincidono", toast());

        type(change, R.id.password_confirmation, "nuova2");
        click(change, "Cambia password");
        // The change uses the token stored by the first login; afterwards only the new password is
        // tried, and it logs in.
        waitFor(change::isFinishing);
        assertEquals(string(R.string.cambia_password_ok), ShadowToast.getTextOfLatestToast());
        next(login("mario", "nuova2"), VoiceOverActivity.class);
    }

    @Test
    public void freeAccessChecksTheEmail() {
        AccessoLiberoActivity free = open(AccessoLiberoActivity.class);
        // A malformed email gets email_non_settata; a valid one opens the free archive and is
        // stored as email_libero.
        type(free, R.id.email, "non-una-email");
        click(free, "Accedi");
        assertEquals(string(R.string.email_non_settata), toast());

        type(free, R.id.email, "ospite@esempio.it");
        click(free, "Accedi");
        next(free, DownloadArchivioLiberoActivity.class);
        assertEquals("ospite@esempio.it", new SessionManager(app).getUserLiberoDetails().get("email_libero"));
    }
}
