/*
 * Exercises the offline archive of downloaded audiobooks under Robolectric: browsing it by title,
 * author, subject or language, searching and deleting books, unzipping a book into chapters,
 * keeping bookmarks, and driving the chapter player. Most tests first seed the same three-book
 * library through downloaded, which puts each zip in the lions directory and saves its
 * downloaded-list record, so the archive screens find both files and records. Playback tests
 * register fake durations with ShadowMediaPlayer before a player opens, and advance the main
 * looper to let playback time pass.
 */
package it.evtevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SeekBar;

import evtevik.it.libroarlatolions.R;

import it.evtevik.classes.ResultList;
import it.evtevik.classes.ResultListCapitolo;
import it.evtevik.library.CommonFunctions;
import it.evtevik.library.UnzipUtility;
import it.evtevik.lions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class ArchiveTest extends AppTestSupport {

    /** A downloaded book as the download jobs leave it: its zip and its record. */
    private void downloaded(String codice, String titolo, String autore, String materia, String lingua) throws Exception {
        // The zip is read from the test server's files path in one go and written under the lions
        // directory as <codice>.zip, the name later steps check, such as 102.zip after a delete.
        try (InputStream in = new URL(server.baseUrl() + "files/" + codice + ".zip").openStream()) {
            Files.write(new File(CommonFunctions.getLionsDirectory(), codice + ".zip").toPath(), in.readAllBytes());
        }
        // Title, author, subject and language come first in the record array, and the last three
        // values are the same for every seeded book. The zip name links the record to its file.
        ResultList.saveDownloadedList(new String[]{titolo, autore, materia, lingua, "0", "1", "mario"}, codice + ".zip");
    }

    /**
     * Two Manzoni books and one Conan Doyle book give two authors, two languages and three
     * subjects, so each archive level has a known row count.
     */
    private void library() throws Exception {
        downloaded("101", "I promessi sposi", "Alessandro Manzoni", "Romanzo storico", "Italiano");
        downloaded("102", "Storia della colonna infame", "Alessandro Manzoni", "Storia", "Italiano");
        downloaded("104", "A Study in Scarlet", "Arthur Conan Doyle", "Giallo", "Inglese");
    }

    /**
     * Opens the archive root, checks its four fixed rows in order, and clicks one of them: 0
     * title, 1 author, 2 subject, 3 language. It returns the list screen that click started, which
     * holds the values of that field.
     */
    private ArchivioListActivity archiveBy(int row) {
        ArchivioActivity archive = open(ArchivioActivity.class);
        ListView fields = archive.findViewById(R.id.archivioList);
        assertEquals(List.of("TITOLO", "AUTORE", "MATERIA", "LINGUA"), rows(fields));
        shadowOf(fields).performItemClick(row);
        return next(archive, ArchivioListActivity.class);
    }

    @Test
    public void archiveListsSearchAndDelete() throws Exception {
        library();
        // Each author appears once in insertion order, so the two Manzoni books give a single row.
        assertEquals(List.of("Alessandro Manzoni", "Arthur Conan Doyle"), rows(archiveBy(1).findViewById(R.id.archivioList)));
        assertEquals(List.of("Italiano", "Inglese"), rows(archiveBy(3).findViewById(R.id.archivioList)));
        ArchivioListActivity subjects = archiveBy(2);
        ListView list = subjects.findViewById(R.id.archivioList);
        assertEquals(List.of("Romanzo storico", "Storia", "Giallo"), rows(list));
        ((SearchView) subjects.findViewById(R.id.search)).setQuery("stor", false);
        waitFor(() -> list.getAdapter().getCount() == 2);

        // Row 1 of the two filtered rows is "Storia", whose only book is Storia della colonna
        // infame.
        shadowOf(list).performItemClick(1);
        ArchivioListFilterActivity books = next(subjects, ArchivioListFilterActivity.class);
        ListView bookList = books.findViewById(R.id.archivioList);
        assertEquals(List.of("Storia della colonna infame"), rows(bookList));
        // The row is built straight from the adapter, so its delete button can be clicked without
        // laying out the list.
        View row = bookList.getAdapter().getView(0, null, bookList);
        row.findViewById(R.id.item_delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.cancella_libro), shadowOf(ask).getTitle().toString());
        // Confirming removes both 102.zip and 102.json, and the list empties only once the removal
        // has run, hence the wait.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> bookList.getAdapter().getCount() == 0);
        assertFalse(new File(CommonFunctions.getLionsDirectory(), "102.zip").exists());
        assertFalse(new File(CommonFunctions.getLionsDirectoryJson(), "102.json").exists());
    }

    @Test
    public void aRecycledRowDeletesTheBookItShows() throws Exception {
        library();
        ArchivioListActivity authors = archiveBy(1);
        shadowOf((ListView) authors.findViewById(R.id.archivioList)).performItemClick(0);
        ListView bookList = next(authors, ArchivioListFilterActivity.class).findViewById(R.id.archivioList);
        // Row 0 is built first and passed back as the recycled view for row 1. The delete button
        // must then act on the book the row now shows, not the one it was first built for.
        View recycled = bookList.getAdapter().getView(1, bookList.getAdapter().getView(0, null, bookList), bookList);
        assertEquals("Storia della colonna infame", text(recycled, R.id.item_title));
        recycled.findViewById(R.id.item_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the queued delete work before the files are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(CommonFunctions.getLionsDirectoryJson(), "102.json").exists());
        // The other Manzoni book, which was drawn into the same view first, must survive.
        assertTrue(new File(CommonFunctions.getLionsDirectoryJson(), "101.json").exists());
        assertEquals(List.of("I promessi sposi"), rows(bookList));
    }

    /**
     * The link extra is the book code, the base name of its zip, such as 101 for 101.zip.
     */
    private ArchivioSchedaCapitoliActivity chapters(String codice) {
        return open(ArchivioSchedaCapitoliActivity.class, new Intent(app, ArchivioSchedaCapitoliActivity.class).putExtra("link", codice));
    }

    @Test
    public void chaptersUnzipAndList() throws Exception {
        library();
        // With 4096 bytes free, opening the sheet shows the no-space toast and leaves the zip in
        // place.
        freeSpace(4096);
        chapters("101");
        assertEquals(string(R.string.no_enough_space), toast());
        assertTrue(new File(CommonFunctions.getLionsDirectory(), "101.zip").exists());

        // With a gigabyte free, the next attempt can proceed, but the zip is first cut to half its
        // bytes so that it cannot be read.
        freeSpace(1L << 30);
        File zip = new File(CommonFunctions.getLionsDirectory(), "101.zip");
        byte[] whole = Files.readAllBytes(zip.toPath());
        Files.write(zip.toPath(), java.util.Arrays.copyOf(whole, whole.length / 2));
        // Clearing earlier toasts makes the next check see only this attempt's message.
        org.robolectric.shadows.ShadowToast.reset();
        chapters("101");
        assertEquals(string(R.string.error_reading_file), toast());
        // A failed unzip leaves no extracted folder for code 101.
        assertFalse(ResultList.existsUnzippedFolderExistsFromCodice(101));
        // The full bytes are restored so that the third open succeeds.
        Files.write(zip.toPath(), whole);

        ArchivioSchedaCapitoliActivity sheet = chapters("101");
        ListView list = sheet.findViewById(R.id.archivioList);
        // The adapter is set only once unzipping ends, so waiting for it waits for the chapter
        // list.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(List.of("Capitolo 01", "Capitolo 02", "Capitolo 03"), rows(list));
        // After a good unzip the zip itself is gone, and the chapters sit in the unzipped folder
        // as <codice>_<nn>.mp3.
        assertFalse(new File(CommonFunctions.getLionsDirectory(), "101.zip").exists());
        assertTrue(new File(ResultList.getUnzippedPathFromCodice(101), "101_03.mp3").isFile());
    }

    @Test
    public void unzipStaysInsideItsFolder() throws Exception {
        // The test zip holds one entry inside a subdirectory and one whose name climbs out of the
        // destination with "../".
        File zip = new File(app.getCacheDir(), "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("dir/libro_01.mp3"));
            out.write(1);
            out.putNextEntry(new ZipEntry("../fuori.txt"));
            out.write(2);
        }
        File dest = new File(app.getCacheDir(), "dentro");
        // With true as the third argument, unzip rejects the climbing entry with an IOException,
        // and no fuori.txt appears beside the destination. The failed call also leaves the zip in
        // place, so it can be used again below.
        assertThrows(java.io.IOException.class, () -> new UnzipUtility().unzip(zip.getPath(), dest.getPath(), true));
        assertFalse(new File(app.getCacheDir(), "fuori.txt").exists());

        // With false, the same archive unpacks with each entry flattened to its file name:
        // dir/libro_01.mp3 and ../fuori.txt both land directly in dentro, and the zip is deleted
        // afterwards.
        new UnzipUtility().unzip(zip.getPath(), dest.getPath(), false);
        assertTrue(new File(dest, "libro_01.mp3").isFile());
        assertTrue(new File(dest, "fuori.txt").isFile());
        assertFalse(zip.exists());
    }

    @Test
    public void chapterListWithAndWithoutMetadata() throws Exception {
        // One-byte chapter files are written straight into the unzipped folder for code 7. Only
        // the first of them gets title and album metadata from the shadow retriever.
        File folder = new File(ResultList.getUnzippedPathFromCodice(7));
        folder.mkdirs();
        File first = new File(folder, "7_01.mp3"), second = new File(folder, "7_02.mp3");
        Files.write(first.toPath(), new byte[]{1});
        Files.write(second.toPath(), new byte[]{1});
        ShadowMediaMetadataRetriever.addMetadata(first.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "Primo");
        ShadowMediaMetadataRetriever.addMetadata(first.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Libro");
        List<ResultListCapitolo> chapters = ResultList.getListCapitoli(7);
        assertEquals("Primo", chapters.get(0).getTitolo());
        assertEquals("Libro", chapters.get(0).getLibro());
        // Without metadata, the title falls back to the file name and the book stays null.
        assertEquals("7_02.mp3", chapters.get(1).getTitolo());
        assertNull(chapters.get(1).getLibro());
    }

    @Test
    public void getBookmarkKeepsTheLastEntry() {
        // A chapter with no saved bookmark reads as -1.
        assertEquals(-1, ResultList.getBookmark(9, "9_01.mp3"));
        // Each bookmark array holds the file name, a second value and a position in milliseconds.
        // When the same file is saved twice, the later position wins: 3400, not 1200.
        ResultList.saveBookmark(new String[]{"9_01.mp3", "0", "1200"}, 9);
        ResultList.saveBookmark(new String[]{"9_02.mp3", "1", "500"}, 9);
        ResultList.saveBookmark(new String[]{"9_01.mp3", "0", "3400"}, 9);
        assertEquals(3400, ResultList.getBookmark(9, "9_01.mp3"));
        // Deleting by file name removes only that chapter's entry, so 9_02.mp3 still reads 500.
        ResultList.deleteBookmark(new String[]{"9_01.mp3"}, 9);
        assertEquals(-1, ResultList.getBookmark(9, "9_01.mp3"));
        assertEquals(500, ResultList.getBookmark(9, "9_02.mp3"));

        // The player is built on a chapter file this test never writes, and its deleteBookmark
        // still clears book 9's stored entry for 9_02.mp3.
        File chapter = new File(app.getFilesDir(), "9_02.mp3");
        it.evtevik.classes.StreamingMediaPlayer player = new it.evtevik.classes.StreamingMediaPlayer(app, 9, chapter,
                new android.widget.ImageButton(app), new SeekBar(app));
        player.deleteBookmark("9_02.mp3", 1);
        assertEquals(-1, ResultList.getBookmark(9, "9_02.mp3"));
    }

    @Test
    public void streamingPlayerStartsOnceReady() throws Exception {
        File chapter = new File(app.getFilesDir(), "9_01.mp3");
        Files.write(chapter.toPath(), new byte[]{1});
        it.evtevik.classes.StreamingMediaPlayer broken = new it.evtevik.classes.StreamingMediaPlayer(app, 9, chapter,
                new android.widget.ImageButton(app), new SeekBar(app));
        // No media info is registered for this path, and after startStreaming and play the player
        // is still null.
        broken.startStreaming();
        broken.play();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(broken.getMediaPlayer());

        // Once a 60-second duration is registered for the same path, a second player reaches
        // playback, even though play is called before the looper has run.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chapter.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        it.evtevik.classes.StreamingMediaPlayer player = new it.evtevik.classes.StreamingMediaPlayer(app, 9, chapter,
                new android.widget.ImageButton(app), new SeekBar(app));
        player.startStreaming();
        player.play();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.getMediaPlayer().isPlaying());
    }

    /**
     * Reads the screen's private mp field by reflection to reach its MediaPlayer.
     */
    private static MediaPlayer player(LibroSchedaRiproduzioneActivity screen) throws Exception {
        Field mp = LibroSchedaRiproduzioneActivity.class.getDeclaredField("mp");
        mp.setAccessible(true);
        return (MediaPlayer) mp.get(screen);
    }

    /**
     * Seeds the library, unzips book 101, gives each of its three chapters a 120-second fake
     * duration and opens the first chapter. The durations are registered before the click because
     * the screen is already playing when it opens.
     */
    private LibroSchedaRiproduzioneActivity firstChapter() throws Exception {
        library();
        ArchivioSchedaCapitoliActivity sheet = chapters("101");
        ListView list = sheet.findViewById(R.id.archivioList);
        waitFor(() -> list.getAdapter() != null);
        for (int i = 1; i <= 3; i++)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(ResultList.getUnzippedPathFromCodice(101),
                    "101_0" + i + ".mp3").getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(120000, 0));
        shadowOf(list).performItemClick(0);
        return next(sheet, LibroSchedaRiproduzioneActivity.class);
    }

    /**
     * Advancing the main looper clock also advances the fake playback position.
     */
    private static void play(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void playbackSeekPauseAndBookmark() throws Exception {
        LibroSchedaRiproduzioneActivity screen = firstChapter();
        assertEquals("Capitolo01", text(screen, R.id.capitolo_libro));
        MediaPlayer mp = player(screen);
        assertTrue(mp.isPlaying());
        // After three seconds the labels read 0:03 of 2:00, since 120000 ms is shown as minutes
        // and two-digit seconds.
        play(Duration.ofSeconds(3));
        assertEquals("2:00", text(screen, R.id.songTotalDurationLabel));
        assertEquals("0:03", text(screen, R.id.songCurrentDurationLabel));

        SeekBar bar = screen.findViewById(R.id.seek_bar);
        // Progress 50 maps to 50% of the 120000 ms chapter, so releasing the bar seeks to 60000.
        bar.setProgress(50);
        screen.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60000, mp.getCurrentPosition());
        screen.findViewById(R.id.button_pause).performClick();
        assertFalse(mp.isPlaying());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button_play).getVisibility());
        screen.findViewById(R.id.button_play).performClick();
        assertTrue(mp.isPlaying());

        // The Segnalibro action shows the bookmark mark and stores the current position, 60000,
        // for 101_01.mp3.
        click(screen, "Segnalibro");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.segnalibro).getVisibility());
        assertEquals(60000, ResultList.getBookmark(101, "101_01.mp3"));

        // Reopening a chapter that has a bookmark asks whether to resume. The positive button
        // resumes at 60000, give or take the under one second of play before the check.
        LibroSchedaRiproduzioneActivity again = open(LibroSchedaRiproduzioneActivity.class, screen.getIntent());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.dialog_segnalibro_title), shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player(again).isPlaying());
        int resumed = player(again).getCurrentPosition();
        assertTrue(String.valueOf(resumed), resumed >= 60000 && resumed < 61000);

        // The negative button starts the chapter from the beginning and also deletes the bookmark,
        // which then reads -1.
        LibroSchedaRiproduzioneActivity overAgain = open(LibroSchedaRiproduzioneActivity.class, screen.getIntent());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player(overAgain).isPlaying());
        assertTrue(player(overAgain).getCurrentPosition() < 1000);
        assertEquals(-1, ResultList.getBookmark(101, "101_01.mp3"));
    }

    @Test
    public void chaptersGoOnAndBack() throws Exception {
        LibroSchedaRiproduzioneActivity first = firstChapter();
        click(first, "Capitolo successivo");
        LibroSchedaRiproduzioneActivity second = next(first, LibroSchedaRiproduzioneActivity.class);
        assertEquals("Capitolo02", text(second, R.id.capitolo_libro));
        click(second, "Capitolo precedente");
        LibroSchedaRiproduzioneActivity back = next(second, LibroSchedaRiproduzioneActivity.class);
        assertEquals("Capitolo01", text(back, R.id.capitolo_libro));

        // 121 seconds runs past the 120-second chapter, and its completion opens Capitolo02.
        play(Duration.ofSeconds(121));
        assertEquals("Capitolo02", text(next(back, LibroSchedaRiproduzioneActivity.class), R.id.capitolo_libro));
    }

    @Test
    public void turningTheScreenOffKeepsPlaying() throws Exception {
        // The first chapter screen is used only for its intent. A second screen is built from that
        // intent under a controller so its lifecycle can be driven.
        Intent chapter = firstChapter().getIntent();
        org.robolectric.android.controller.ActivityController<LibroSchedaRiproduzioneActivity> controller =
                org.robolectric.Robolectric.buildActivity(LibroSchedaRiproduzioneActivity.class, chapter).setup();
        MediaPlayer mp = player(controller.get());
        // After a screen-off broadcast, pausing the activity leaves playback running.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();
        assertTrue(mp.isPlaying());

        // Once the screen is back on, an ordinary pause stops playback.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        controller.resume().pause();
        assertFalse(mp.isPlaying());
    }

    @Test
    public void oldExternalFolderMovesIntoTheArchive() throws Exception {
        // A json folder at the old external lionsDirectory location is moved into the archive's
        // json folder when the archive opens.
        File old = new File(Environment.getExternalStorageDirectory(), "lionsDirectory/json");
        old.mkdirs();
        Files.writeString(new File(old, "105.json").toPath(), "[]");
        open(ArchivioActivity.class);
        File moved = new File(CommonFunctions.getLionsDirectoryJson(), "105.json");
        waitFor(moved::exists);

        // a file where the archive has its json folder can't be moved
        old.getParentFile().mkdirs();
        Files.writeString(old.toPath(), "x");
        open(ArchivioActivity.class);
        // All this case requires is that the optimizing dialog closes once the move has failed.
        android.app.Dialog optimizing = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        waitFor(() -> !optimizing.isShowing());
    }

    @Test
    public void clearDataBroadcastDeletesTheBookFolders() throws Exception {
        library();
        // Sending BOOT_COMPLETED and idling the looper removes the JSON records and the zips under
        // files/lionsDirectory.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(CommonFunctions.getLionsDirectoryJson(), "101.json").exists());
        assertFalse(new File(app.getFilesDir(), "lionsDirectory/101.zip").exists());
    }
}
