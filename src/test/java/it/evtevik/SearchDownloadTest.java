/*
 * Robolectric tests that drive the book search and download screens from start to end. Each test
 * logs in through the shared support helpers, moves to a screen, presses its buttons and dialogs,
 * and then checks the screens that follow, the toasts shown and the files left on disk. A filter
 * is applied by building each filter screen by hand from the search screen's next started intent
 * and passing its result back, because Robolectric only records started activities and does not
 * run them. Downloaded files are compared byte for byte with the archive fetched straight from the
 * test server's files path. The class keeps no fields, and every test begins with login or
 * searchScreen.
 */
package it.evtevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import evtevik.it.libroarlatolions.R;

import it.evtevik.classes.ResultList;
import it.evtevik.library.CommonFunctions;
import it.evtevik.lions.*;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SearchDownloadTest extends AppTestSupport {

    /**
     * Logs in with the test account and expects the voice-over screen to come next; searchScreen
     * builds on this.
     */
    private void login() {
        next(login("mario", "segreta1"), VoiceOverActivity.class);
    }

    /**
     * Reaches the search screen through the archive menu's search-and-download button, so a search
     * test always starts logged in.
     */
    private DownloadActivity searchScreen() {
        login();
        DownloadArchivioActivity menu = open(DownloadArchivioActivity.class);
        click(menu, "Cerca e scarica");
        return next(menu, DownloadActivity.class);
    }

    /** Opens the filter screen the button starts, lets it run, and hands its result back. */
    private void choose(DownloadActivity search, String button, java.util.function.Consumer<Activity> pick) {
        click(search, button);
        // Robolectric only records the intent, so the filter activity is built here from the class
        // name of that intent's component.
        Intent started = shadowOf(search).getNextStartedActivity();
        Activity filter = open(forName(started.getComponent().getClassName()), started);
        pick.accept(filter);
        // Waits until the filter screen is finishing, so its result code and data are set before
        // they are read.
        waitFor(filter::isFinishing);
        // Passing back the same started intent lets Robolectric match it to its request code, as
        // onActivityResult would see it.
        shadowOf(search).receiveResult(started, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    /**
     * Turns the started component's class name into an activity class. A name that does not load
     * fails the test with an unchecked exception, and a class that is not an Activity fails it
     * through asSubclass.
     */
    private static Class<? extends Activity> forName(String name) {
        try {
            return Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void filtersSearchAndBookSheet() {
        DownloadActivity search = searchScreen();
        // Searching before any filter is chosen must show the alert that asks for at least one
        // criterion.
        click(search, "Cerca");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.devi_inserire_almeno_un_criterio_di_ricerca), shadowOf(alert).getMessage().toString());

        // A title of blanks only is not kept: the button still reads just "Titolo" afterwards.
        choose(search, "Titolo", filter -> {
            type(filter, R.id.filtro, "   ");
            click(filter, "Aggiungi");
        });
        assertEquals("Titolo", text(search, R.id.title));
        // A real value changes the button label to the filter's name, a colon and the value.
        choose(search, "Autore", filter -> {
            type(filter, R.id.filtro, "Manzoni");
            click(filter, "Aggiungi");
        });
        assertEquals("Autore: Manzoni", text(search, R.id.author));
        // The category list is filled asynchronously, so the test waits for its adapter. The list
        // must hold 5 entries, and the first is Narrativa.
        choose(search, "Categoria", filter -> {
            ListView list = filter.findViewById(R.id.list_filtro);
            waitFor(() -> list.getAdapter() != null);
            assertEquals(5, list.getAdapter().getCount());
            shadowOf(list).performItemClick(0);
        });
        assertEquals("Categoria: Narrativa", text(search, R.id.category));

        // The author and category filters together must match exactly one book. Tapping that book
        // opens its sheet, whose fields are checked one by one.
        click(search, "Cerca");
        DownloadListActivity results = next(search, DownloadListActivity.class);
        ListView list = results.findViewById(R.id.archivioList);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        LibroSchedaFreeActivity sheet = next(results, LibroSchedaFreeActivity.class);
        assertEquals("I promessi sposi", text(sheet, R.id.book_title));
        assertEquals("Narrativa", text(sheet, R.id.book_category));
        assertEquals("Romanzo storico", text(sheet, R.id.book_subcategory));
        assertEquals("Renzo e Lucia, un matrimonio che non s'ha da fare.", text(sheet, R.id.book_description));
        assertEquals("Italiano", text(sheet, R.id.book_language));
    }

    /**
     * A title that no book contains still opens the results screen, which then reports by toast
     * that no book was found.
     */
    @Test
    public void noMatchToastsNoBookFound() {
        DownloadActivity search = searchScreen();
        choose(search, "Titolo", filter -> {
            type(filter, R.id.filtro, "nessun titolo così");
            click(filter, "Aggiungi");
        });
        click(search, "Cerca");
        next(search, DownloadListActivity.class);
        assertEquals(string(R.string.no_book_found), toast());
    }

    /**
     * Builds the extras a book sheet gets for one book code. The link goes to the server's API
     * download path for that code, not straight to the zip file.
     */
    private Intent bookSheet(String codice) {
        return new Intent(app, LibroSchedaFreeActivity.class).putExtra("title", "I promessi sposi")
                .putExtra("author", "Alessandro Manzoni").putExtra("subcategory", "Romanzo storico").putExtra("language", "Italiano")
                .putExtra("link", server.baseUrl() + "api/v1/books/" + codice + "/download").putExtra("registered_user", 1);
    }

    /**
     * Fetches the archive for a code straight from the server's files path, as the reference for
     * what the app writes to disk.
     */
    private byte[] archive(String codice) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + "files/" + codice + ".zip").openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void downloadWithoutWifiAsksThenRecordsTheBook() throws Exception {
        // Only the login and the pass through the menu are needed here; the book sheet itself is
        // opened directly.
        searchScreen();
        // With Wi-Fi off, the download button must ask before it downloads.
        wifi(false);
        LibroSchedaFreeActivity sheet = open(LibroSchedaFreeActivity.class, bookSheet("101"));
        click(sheet, "Scarica");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.download_nowifi_confirm), shadowOf(ask).getMessage().toString());
        // Accepting the alert must lead through the download screen to the success screen.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LibroSchedaDownloadActivity download = next(sheet, LibroSchedaDownloadActivity.class);
        LibroSchedaDownloadOkActivity ok = next(download, LibroSchedaDownloadOkActivity.class);

        // The zip on disk must equal the server's archive byte for byte. The JSON record named
        // after the code must hold the book's title and the logged-in user.
        assertArrayEquals(archive("101"), Files.readAllBytes(new File(CommonFunctions.getLionsDirectory(), "101.zip").toPath()));
        String record = CommonFunctions.getStringFromFile(new File(CommonFunctions.getLionsDirectoryJson(), "101.json"));
        assertTrue(record, record.contains("\"titolo\":\"I promessi sposi\"") && record.contains("\"email\":\"mario\""));
        // Asking for another book must return to the search screen.
        click(ok, "Scarica un altro libro");
        next(ok, DownloadActivity.class);
    }

    @Test
    public void resumesFromTheBytesOnDisk() throws Exception {
        login();
        byte[] whole = archive("103");
        // A third of the archive is written to disk first, so the download has to continue from
        // that point. The file is complete afterwards only if the rest was added at the right
        // offset.
        File partial = new File(CommonFunctions.getLionsDirectory(), "103.zip");
        Files.write(partial.toPath(), Arrays.copyOf(whole, whole.length / 3));
        LibroSchedaDownloadActivity download = open(LibroSchedaDownloadActivity.class, bookSheet("103"));
        next(download, LibroSchedaDownloadOkActivity.class);
        assertArrayEquals(whole, Files.readAllBytes(partial.toPath()));

        // a server that ignores the range, with and without a length, sends the whole file again
        for (boolean chunked : new boolean[]{false, true}) {
            Files.write(partial.toPath(), Arrays.copyOf(whole, whole.length / 3));
            // The link is swapped for the base URL that wholeBody gives for this archive; chunked
            // is passed as the loop's flag.
            download = open(LibroSchedaDownloadActivity.class, bookSheet("103").putExtra("link", wholeBody(whole, chunked) + "files/103.zip"));
            next(download, LibroSchedaDownloadOkActivity.class);
            // Even then the file must be exactly the archive, not the partial bytes followed by a
            // second whole copy.
            assertArrayEquals(whole, Files.readAllBytes(partial.toPath()));
        }
    }

    @Test
    public void leavingTheResultsEndsTheSearch() {
        login();
        org.robolectric.android.controller.ActivityController<DownloadListActivity> results =
                org.robolectric.Robolectric.buildActivity(DownloadListActivity.class,
                        new Intent(app, DownloadListActivity.class).putExtra("title", "sposi")).create();
        // The dialog shown while the search runs.
        android.app.Dialog searching = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Destroying the results screen in the middle of the search must close that dialog.
        results.destroy();
        waitFor(() -> !searching.isShowing());
        // Advances the main looper's clock by one second and runs what was posted by then. The
        // list must still have no adapter, so a late search answer is not put on the destroyed
        // screen.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(((ListView) results.get().findViewById(R.id.archivioList)).getAdapter());
    }

    @Test
    public void refusals() throws Exception {
        login();
        // a link that leads to no .zip
        LibroSchedaDownloadActivity download = open(LibroSchedaDownloadActivity.class, bookSheet("999"));
        // The failure shows the general connection error toast, and the screen closes.
        assertEquals(string(R.string.connection_general_error), toast());
        waitFor(download::isFinishing);

        // not enough free space for twice the archive
        freeSpace(4096);
        // Here the refusal must come before anything is written: no file for code 101 may exist
        // afterwards.
        open(LibroSchedaDownloadActivity.class, bookSheet("101"));
        waitFor(() -> string(R.string.no_enough_space).equals(toast()));
        assertTrue(!new File(CommonFunctions.getLionsDirectory(), "101.zip").exists());

        // past the monthly and yearly limit
        String[] record = {"t", "a", "s", "l", "0", "1", "mario"};
        for (int i = 0; i < 80; i++)
            ResultList.saveDownloadedList(record, (500 + i) + ".zip");
        // Free space is set back to 1 GiB (1 << 30 bytes), so only the limit can refuse this
        // download.
        freeSpace(1L << 30);
        download = open(LibroSchedaDownloadActivity.class, bookSheet("101"));
        assertEquals(string(R.string.max_downloadable_books_exceeded), toast());
        // Unlike the first refusal, the screen must already be finishing when the toast is read,
        // with no waiting.
        assertTrue(download.isFinishing());
    }
}
