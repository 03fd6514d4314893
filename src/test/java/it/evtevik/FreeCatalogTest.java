/*
 * Drives the free catalog, which a guest reaches with only an e-mail, from the filter menu through
 * list levels to a book sheet and a download into the local archive. Every level is a
 * DownloadListLiberoActivity started from the one before, so one class serves authors, an author's
 * books and searches within them. It also checks how ResultListParser filters the catalog XML from
 * the test server, resumed and restarted free downloads, the price rule on the book sheet and an
 * account's download list.
 */
package it.evtevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import evtevik.it.libroarlatolions.R;

import it.evtevik.classes.ResultList;
import it.evtevik.classes.User;
import it.evtevik.config.Config;
import it.evtevik.library.CommonFunctions;
import it.evtevik.library.ResultListParser;
import it.evtevik.lions.*;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FreeCatalogTest extends AppTestSupport {

    /**
     * Signs in with only an e-mail and picks the free catalog from the menu. That e-mail later
     * turns up in the downloaded book's JSON record.
     */
    private DownloadLiberoActivity catalog() {
        AccessoLiberoActivity free = open(AccessoLiberoActivity.class);
        type(free, R.id.email, "ospite@esempio.it");
        click(free, "Accedi");
        DownloadArchivioLiberoActivity menu = next(free, DownloadArchivioLiberoActivity.class);
        click(menu, "Catalogo libero");
        return next(menu, DownloadLiberoActivity.class);
    }

    /**
     * Waits until the adapter is set, then has Robolectric build the row views so that rows and
     * clicks can see them.
     */
    private static ListView loaded(android.app.Activity screen) {
        ListView list = screen.findViewById(R.id.archivioList);
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void catalogLevelsAndSearch() {
        DownloadLiberoActivity catalog = catalog();
        ListView filters = loaded(catalog);
        assertEquals(List.of("Titolo", "Autore", "Materia", "Lingua", "Gratis"), rows(filters));
        shadowOf(filters).performItemClick(1);
        DownloadListLiberoActivity authors = next(catalog, DownloadListLiberoActivity.class);
        ListView list = loaded(authors);
        // Every catalog author appears, Umberto Eco included, although no book of his is in the
        // archive.
        assertEquals(List.of("Alessandro Manzoni", "Umberto Eco", "Arthur Conan Doyle"), rows(list));

        shadowOf(list).performItemClick(0);
        DownloadListLiberoActivity books = next(authors, DownloadListLiberoActivity.class);
        ListView manzoni = loaded(books);
        assertEquals(List.of("I promessi sposi", "Storia della colonna infame"), rows(manzoni));
        ((SearchView) books.findViewById(R.id.search)).setQuery("colonna", false);
        waitFor(() -> manzoni.getAdapter().getCount() == 1);
        assertEquals(List.of("Storia della colonna infame"), rows(manzoni));

        // back on the authors, which keep their own level
        assertEquals("Autore", text(authors, R.id.pageName));
        ((SearchView) authors.findViewById(R.id.search)).setQuery("eco", false);
        waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        ListView eco = loaded(next(authors, DownloadListLiberoActivity.class));
        assertEquals(List.of("Il nome della rosa"), rows(eco));

        // a level that fails to load shows no rows of another
        server.stop();
        shadowOf(list).performItemClick(0);
        DownloadListLiberoActivity failed = next(authors, DownloadListLiberoActivity.class);
        assertEquals(string(R.string.connection_general_error), toast());
        assertNull(((ListView) failed.findViewById(R.id.archivioList)).getAdapter());
    }

    @Test
    public void getDataFilters() throws Exception {
        // The catalog XML comes from the same URL the app reads and is then filtered offline. An
        // empty value gives one entry per distinct value of the field (4 titles, 2 languages, 3
        // subjects, and 4 for gratis), while a value such as Giallo keeps only the books that
        // match.
        String xml = new String(new URL(it.evtevik.classes.ConnectionWrappers.URL).openStream().readAllBytes(), "UTF-8");
        assertEquals(4, ResultListParser.getData("titolo", "", xml).size());
        assertEquals(4, ResultListParser.getData("gratis", "", xml).size());
        assertEquals(2, ResultListParser.getData("lingua", "", xml).size());
        assertEquals(List.of("Romanzo storico", "Storia", "Giallo"), ResultListParser.getData("materia", "", xml)
                .stream().map(ResultList::getSottocategoria).toList());
        assertEquals(List.of("Il nome della rosa", "A Study in Scarlet"), ResultListParser.getData("materia", "Giallo", xml)
                .stream().map(ResultList::getTitolo).toList());
        assertEquals(List.of("A Study in Scarlet"), ResultListParser.getData("lingua", "Inglese", xml)
                .stream().map(ResultList::getTitolo).toList());
        // The overload that takes a context fetches the catalog itself and finds three authors.
        assertEquals(3, ResultListParser.getData(app, "autore").size());
    }


    /**
     * Filter row 0 is Titolo, and row 2 of the title list is Il nome della rosa.
     */
    private LibroSchedaActivity sheet() {
        DownloadLiberoActivity catalog = catalog();
        shadowOf(loaded(catalog)).performItemClick(0);
        DownloadListLiberoActivity titles = next(catalog, DownloadListLiberoActivity.class);
        shadowOf(loaded(titles)).performItemClick(2);
        return next(titles, LibroSchedaActivity.class);
    }

    @Test
    public void bookSheetAndFreeDownloadToTheArchive() throws Exception {
        LibroSchedaActivity sheet = sheet();
        assertEquals("Il nome della rosa", text(sheet, R.id.titolo_libro));
        assertEquals("Umberto Eco", text(sheet, R.id.autore_libro));
        assertEquals("Giallo", text(sheet, R.id.materia));
        assertEquals("Italiano", text(sheet, R.id.lingua_libro));
        assertEquals("SINOSSI \nUn'abbazia, sette giorni, una biblioteca.", text(sheet, R.id.sinossi_libro));
        // A free book hides the buy button.
        assertEquals(View.GONE, sheet.findViewById(R.id.compra_btn).getVisibility());

        // Scarica opens the free download screen, which goes on to the OK screen once the zip is
        // saved. The archive record then stores 103, the book code, as its link.
        click(sheet, "Scarica");
        LibroSchedaDownloadLiberoActivity download = next(sheet, LibroSchedaDownloadLiberoActivity.class);
        LibroSchedaDownloadOkActivity ok = next(download, LibroSchedaDownloadOkActivity.class);
        ResultList record = ResultList.getFilterFromDownloadedList("titolo", "", true, true).get(0);
        assertEquals(Arrays.asList("Il nome della rosa", "Umberto Eco", "Giallo", "Italiano", "103"),
                Arrays.asList(record.getTitolo(), record.getAutore(), record.getSottocategoria(), record.getLingua(), record.getLink()));
        String json = CommonFunctions.getStringFromFile(new File(CommonFunctions.getLionsDirectoryJson(), "103.json"));
        // The saved JSON keeps the guest e-mail used at sign-in.
        assertTrue(json, json.contains("\"email\":\"ospite@esempio.it\""));
        click(ok, "Scarica un altro libro");
        next(ok, DownloadLiberoActivity.class);
    }

    @Test
    public void freeDownloadResumesFromTheBytesOnDisk() throws Exception {
        byte[] whole;
        try (InputStream in = new URL(server.baseUrl() + "files/102.zip").openStream()) {
            whole = in.readAllBytes();
        }
        File partial = new File(CommonFunctions.getLionsDirectory(), "102.zip");
        // Half of 102.zip is already on disk, and the download must complete it so that the file
        // ends byte-equal to the server's copy.
        Files.write(partial.toPath(), Arrays.copyOf(whole, whole.length / 2));
        Intent intent = new Intent(app, LibroSchedaDownloadLiberoActivity.class).putExtra("titolo", "Storia della colonna infame")
                .putExtra("link", server.baseUrl() + "files/102.zip");
        next(open(LibroSchedaDownloadLiberoActivity.class, intent), LibroSchedaDownloadOkActivity.class);
        assertArrayEquals(whole, Files.readAllBytes(partial.toPath()));

        // a server that ignores the range sends the whole file again
        Files.write(partial.toPath(), Arrays.copyOf(whole, whole.length / 2));
        // This server sends the whole body whatever range is asked for. The download must
        // overwrite the partial file, or the first half would end up stored twice.
        intent.putExtra("link", wholeBody(whole, false) + "files/102.zip");
        next(open(LibroSchedaDownloadLiberoActivity.class, intent), LibroSchedaDownloadOkActivity.class);
        assertArrayEquals(whole, Files.readAllBytes(partial.toPath()));
    }

    @Test
    public void priceRule() {
        // A price extra of 5 shows the price and hides the download button, and Compra disables
        // itself once clicked.
        Intent priced = new Intent(app, LibroSchedaActivity.class).putExtra("titolo", "T").putExtra("prezzo", "5");
        LibroSchedaActivity sheet = open(LibroSchedaActivity.class, priced);
        assertEquals("5", text(sheet, R.id.costo_libro));
        assertEquals(View.GONE, sheet.findViewById(R.id.scarica_btn).getVisibility());
        click(sheet, "Compra");
        assertFalse(sheet.findViewById(R.id.compra_btn).isEnabled());
        // Called directly with a null view, doCompraDisabled shows the buying-disabled toast.
        sheet.doCompraDisabled(null);
        assertEquals(string(R.string.book_buying_disabled), toast());
        click(sheet, "Ripristina acquisti");
        next(sheet, LibroRipristinaAcquistiActivity.class);

        // With TEST_ALL_BUYABLE set, a sheet with no price extra shows TEST_BOOK_PRICE. The flag
        // is static, so finally clears it for the other tests.
        Config.TEST_ALL_BUYABLE = true;
        try {
            sheet = open(LibroSchedaActivity.class, new Intent(app, LibroSchedaActivity.class).putExtra("titolo", "T"));
            assertEquals(Config.TEST_BOOK_PRICE, text(sheet, R.id.costo_libro));
        } finally {
            Config.TEST_ALL_BUYABLE = false;
        }
    }

    @Test
    public void userPlistListsTheAccountsDownloads() {
        // Logs in as mario and downloads book 104 through the account download link before the
        // user's list is read.
        next(login("mario", "segreta1"), VoiceOverActivity.class);
        Intent book = new Intent(app, LibroSchedaDownloadActivity.class).putExtra("title", "A Study in Scarlet")
                .putExtra("link", server.baseUrl() + "api/v1/books/104/download");
        next(open(LibroSchedaDownloadActivity.class, book), LibroSchedaDownloadOkActivity.class);

        User user = new User();
        user.setEmail("mario.rossi@esempio.it");
        // setDownloaded fills the list for the e-mail set just before, and that list holds exactly
        // A Study in Scarlet.
        user.setDownloaded();
        assertEquals(List.of("A Study in Scarlet"), user.getDownloaded().stream().map(ResultList::getTitolo).toList());
    }
}
