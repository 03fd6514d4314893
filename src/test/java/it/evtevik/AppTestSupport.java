/*
 * Base for the screen tests. Before each test it starts a ReaderService server, hands the
 * application to CommonFunctions, and reports 1 GiB free with Wi-Fi connected; after each test it
 * stops that server and any server made by wholeBody. waitFor idles the main looper until a
 * condition holds, and open, next, click, type, toast and login build on it to move between
 * activities, press buttons found by their text and read the results.
 */
package it.evtevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import it.evtevik.library.CommonFunctions;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import readerservice.ReaderService;

/**
 * Runs the app's screens under Robolectric against the reader service stand-in, with the device
 * stand-ins (Wi-Fi, free space) set as a phone would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected ReaderService server;
    protected Application app;

    @Before
    public void startApp() throws Exception {
        server = ReaderService.start().pointAppAt();
        app = RuntimeEnvironment.getApplication();
        CommonFunctions.setContext(app);
        // 1L << 30 bytes is 1073741824, reported as 262144 blocks of 4096 bytes.
        freeSpace(1L << 30);
        wifi(true);
    }

    @After
    public void stopServer() {
        server.stop();
        // Servers from wholeBody are stopped here too, with no delay for open exchanges.
        for (com.sun.net.httpserver.HttpServer other : others)
            other.stop(0);
    }

    private final java.util.List<com.sun.net.httpserver.HttpServer> others = new java.util.ArrayList<>();

    /**
     * A plain server that answers every request with 200 and the whole body, ignoring Range, with
     * no Content-Length when chunked. Gives its base address.
     */
    protected String wholeBody(byte[] body, boolean chunked) throws java.io.IOException {
        // Binds to the loopback address on port 0, so the system picks a free port, which the
        // returned address carries.
        com.sun.net.httpserver.HttpServer plain = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        plain.createContext("/", ex -> {
            // In sendResponseHeaders, 0 means chunked and -1 means no body, so an empty unchunked
            // body gets -1 and any other body gets its exact length.
            ex.sendResponseHeaders(200, chunked ? 0 : body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        plain.start();
        others.add(plain);
        return "http://" + plain.getAddress().getAddress().getHostAddress() + ":" + plain.getAddress().getPort() + "/";
    }

    protected void freeSpace(long bytes) {
        for (java.io.File dir : new java.io.File[]{app.getFilesDir(), app.getExternalFilesDir(Environment.DIRECTORY_AUDIOBOOKS)})
            ShadowStatFs.registerStats(dir, (int) (bytes / 4096), (int) (bytes / 4096), (int) (bytes / 4096));
    }

    protected void wifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi network type is set, and both its detailed state and its state follow
        // connected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Runs the main looper (where Volley and AsyncTask deliver) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 20 seconds; it drains the main looper before each check and sleeps 5 ms
        // between checks, so results posted back from background threads get to run.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Waits until from starts another screen, checks which, and opens it with that intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's queue, so the one-slot array
        // keeps it for the assertion and for opening the next screen with its extras.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return open(expected, started[0]);
    }

    /** Clicks the visible button showing text, as the user would. */
    protected static void click(Activity activity, String text) {
        // Searches depth first from the content view and clicks the first match; a missing button
        // fails the test.
        android.view.View button = find(activity.findViewById(android.R.id.content), text);
        if (button == null)
            fail("no button " + text + " on " + activity.getClass().getSimpleName());
        button.performClick();
    }

    private static android.view.View find(android.view.View view, String text) {
        // A button matches only if it is itself visible and its whole text equals the given text.
        if (view instanceof android.widget.Button && view.getVisibility() == android.view.View.VISIBLE
                && text.contentEquals(((android.widget.Button) view).getText()))
            return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    protected static void type(Activity activity, int id, String text) {
        ((android.widget.TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return text(activity.findViewById(android.R.id.content), id);
    }

    protected static String text(android.view.View parent, int id) {
        // The view must exist below parent and be a TextView, or this throws.
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits for a toast and gives its text. */
    protected static String toast() {
        // Any toast already shown satisfies the wait, so callers clear earlier toasts with
        // ShadowToast.reset before expecting a new one.
        waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Fills the login screen and presses Accedi. */
    protected static it.evtevik.lions.AccessoActivity login(String username, String password) {
        it.evtevik.lions.AccessoActivity login = open(it.evtevik.lions.AccessoActivity.class);
        type(login, evtevik.it.libroarlatolions.R.id.email, username);
        type(login, evtevik.it.libroarlatolions.R.id.password, password);
        click(login, "Accedi");
        return login;
    }

    /** The titles a list shows, row by row. */
    protected static java.util.List<String> rows(android.widget.ListView list) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(text(list.getAdapter().getView(i, null, list), evtevik.it.libroarlatolions.R.id.item_title));
        return rows;
    }

    protected String string(int id) {
        return app.getString(id);
    }
}
