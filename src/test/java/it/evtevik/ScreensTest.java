/*
 * Opens each of the app's screens once, with the extras its callers pass, and checks that each
 * content view has children. First it writes a tone both as chapter 101_01.mp3 of book 101, with a
 * 1000 ms fake duration registered for ShadowMediaPlayer, and as a recording, so the player and
 * recording screens find real files.
 */
package it.evtevik;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import it.evtevik.lions.*;
import it.evtevik.library.CommonFunctions;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import readerservice.ReaderService;

/** Every screen opens with its layout, given the extras its callers pass. */
public class ScreensTest extends AppTestSupport {

    /**
     * Turns alternating key and value arguments into a Bundle, typed by the value: Integer,
     * Boolean and ArrayList each get their own put method, and anything else is cast to String.
     * For example, with(X, "filter", "title") stores the string "title" under "filter". An odd
     * number of arguments fails on extras[i + 1].
     */
    private Intent with(Class<? extends Activity> screen, Object... extras) {
        Intent intent = new Intent(app, screen);
        Bundle bundle = new Bundle();
        for (int i = 0; i < extras.length; i += 2)
            if (extras[i + 1] instanceof Integer)
                bundle.putInt((String) extras[i], (Integer) extras[i + 1]);
            else if (extras[i + 1] instanceof Boolean)
                bundle.putBoolean((String) extras[i], (Boolean) extras[i + 1]);
            else if (extras[i + 1] instanceof ArrayList)
                bundle.putStringArrayList((String) extras[i], (ArrayList<String>) extras[i + 1]);
            else
                bundle.putString((String) extras[i], (String) extras[i + 1]);
        return intent.putExtras(bundle);
    }

    @Test
    public void everyScreenOpensWithItsLayout() throws Exception {
        File chapter = new File(CommonFunctions.getLionsDirectoryUnzipped(), "101/101_01.mp3");
        chapter.getParentFile().mkdirs();
        Files.write(chapter.toPath(), ReaderService.tone(440, 1));
        // The duration registered for this path lets the player screen prepare the chapter.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chapter.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The recording is named after the current time in milliseconds, and its absolute path is
        // passed to the send and player screens.
        File recording = new File(app.getFilesDir(), System.currentTimeMillis() + ".mp3");
        Files.write(recording.toPath(), ReaderService.tone(440, 1));
        ArrayList<String> chapters = new ArrayList<>(List.of("101_01.mp3"));

        List<Intent> screens = List.of(
                with(SplashActivity.class), with(MainActivity.class), with(LionsActivity.class), with(CreditsActivity.class),
                with(VoiceOverActivity.class), with(AccessoActivity.class), with(AccessoLiberoActivity.class),
                with(SignupActivity.class), with(CambioPasswordActivity.class), with(DownloadArchivioActivity.class),
                with(DownloadArchivioLiberoActivity.class), with(DownloadActivity.class),
                with(DownloadFiltroActivity.class, "filter", "title"), with(DownloadFiltroListaActivity.class, "filter", "category"),
                with(DownloadListActivity.class, "title", "promessi"), with(DownloadLiberoActivity.class),
                with(DownloadListLiberoActivity.class, "filterBy", "titolo"),
                with(LibroSchedaActivity.class, "titolo", "T", "autore", "A", "materia", "M", "lingua", "L", "link", server.baseUrl() + "files/101.zip"),
                with(LibroSchedaFreeActivity.class, "title", "T", "author", "A", "category", "C", "subcategory", "S", "language", "L", "link", "x"),
                with(LibroSchedaDownloadActivity.class, "title", "T", "author", "A", "link", "non un url", "registered_user", 1),
                with(LibroSchedaDownloadLiberoActivity.class, "titolo", "T", "autore", "A", "link", server.baseUrl() + "files/999.zip"),
                with(LibroSchedaDownloadOkActivity.class, "sezioneLibera", true), with(LibroRipristinaAcquistiActivity.class),
                with(ArchivioActivity.class), with(ArchivioListActivity.class, "filter", "titolo"),
                with(ArchivioListFilterActivity.class, "filterBy", "titolo", "filterByValue", "T"),
                with(ArchivioSchedaCapitoliActivity.class, "link", "101"),
                with(LibroSchedaRiproduzioneActivity.class, "libro", "T", "titolo", "101_01.mp3", "filename", "101_01.mp3",
                        "capitoliFilename", chapters, "capitoliTitolo", chapters, "numCapitoli", 1, "position", 0, "codiceLibro", 101),
                with(DonatoriActivity.class), with(RegistraProvinoActivity.class), with(RegistraTracciaActivity.class),
                with(RegistrazioniActivity.class),
                with(InviaProvinoActivity.class, "EXTRA_TRACK_FILE_NAME", recording.getAbsolutePath()),
                with(InviaTracciaActivity.class, "EXTRA_TRACK_FILE_NAME", recording.getAbsolutePath()),
                with(Mp3PlayerActivity.class, "EXTRA_TRACK_FILE_NAME", recording.getAbsolutePath(), "EXTRA_TRACK_TYPE", "provino"));
        for (Intent intent : screens) {
            // The class to open is read back from each intent's component, so the list alone
            // decides which screens are opened.
            Activity screen = open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            // Each screen gets 300 ms of real time for background loading before its content is
            // checked.
            long end = System.currentTimeMillis() + 300;
            waitFor(() -> System.currentTimeMillis() > end);
            ViewGroup content = screen.findViewById(android.R.id.content);
            // The failure message is the screen's class name, which shows which screen had an
            // empty content view.
            assertTrue(screen.getClass().getSimpleName(), content.getChildCount() > 0);
        }
    }
}
