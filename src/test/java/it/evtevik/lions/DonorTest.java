/*
 * Robolectric tests for the donor screens that record, play, export, save and send voice
 * recordings, plus unit checks of the tape model and its MP3 export. A fake microphone installed
 * through ShadowAudioRecord gives a steady tone at real-time pace. Because of that, the length of
 * a recording follows how long the test sleeps between its two taps on the record button. Exported
 * recordings are decoded back to WAV with jump3r to measure their length. Uploads are checked by
 * counting the files in the server's uploads directory. The microphone source is static, so it is
 * cleared after every test.
 */
package it.evtevik.lions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import evtevik.it.libroarlatolions.R;

import it.evtevik.AppTestSupport;
import it.evtevik.classes.donatori.Request;
import it.evtevik.classes.donatori.Traccia;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

import readerservice.ReaderService;

public class DonorTest extends AppTestSupport {

    /** The microphone: a 440 Hz tone, delivered at the pace a real one would. */
    private void microphone() {
        // Each read fills the buffer with the next samples of a sine wave of amplitude 8000 at 8
        // kHz. It then sleeps size/8 ms, the real duration of that many samples: 800 samples take
        // 100 ms.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across reads, so the wave stays continuous from one buffer to the
            // next.
            long sample = 0;

            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, sample++)
                    audio[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 8000.0));
                try {
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the reading thread can still see that it was
                    // interrupted.
                    Thread.currentThread().interrupt();
                }
                // Always reports the whole request as read.
                return size;
            }
        });
    }

    @After
    public void unplugMicrophone() {
        // Clears the static source so a later test does not record this test's tone.
        ShadowAudioRecord.clearSource();
    }

    /** Records for about ms milliseconds of real time; gives the tape's length once its new player is ready. */
    private int record(RegistraProvinoActivity screen, long ms) throws InterruptedException {
        // The screen puts a new player in place after a take, so the old one is kept to tell when
        // the new one has arrived.
        androidx.media3.exoplayer.ExoPlayer old = screen.mMediaPlayer;
        click(screen, "Registra");
        Thread.sleep(ms);
        click(screen, "Registra");
        waitFor(() -> screen.mMediaPlayer != old && screen.mMediaPlayer.getPlaybackState() == androidx.media3.common.Player.STATE_READY);
        // Runs the main looper's pending work so the screen has applied the new tape before the
        // seek bar's maximum is read.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.mSeekPlayTime.getMax();
    }

    /**
     * Decodes the MP3 to a temporary WAV and divides its frame count by 8000, which assumes 8 kHz
     * audio: 8800 frames give 1.1 s.
     */
    private static double seconds(File mp3) throws Exception {
        File wav = File.createTempFile("check", ".wav");
        new de.sciss.jump3r.Main().run(new String[]{"--decode", "--silent", mp3.getPath(), wav.getPath()});
        return AudioSystem.getAudioInputStream(wav).getFrameLength() / 8000.0;
    }

    @Test
    public void recordPlayExportAndSend() throws Exception {
        // The permission is granted up front, unlike deniedMicrophoneClosesTheScreen, where the
        // record button has to ask for it.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        microphone();
        DonatoriActivity donors = open(DonatoriActivity.class);
        // The saved-recordings button starts hidden.
        assertEquals(View.GONE, donors.findViewById(R.id.btnRegistrazioni).getVisibility());
        click(donors, "Registra un provino");
        RegistraProvinoActivity screen = next(donors, RegistraProvinoActivity.class);
        // About 1.1 s of microphone time must make a 1000 ms tape, shown as 00:01.
        assertEquals(1000, record(screen, 1100));
        assertEquals("00:01", text(screen, R.id.txtLengthTime));

        click(screen, "Play");
        // The one-second tape must be playing, then stop by itself once three seconds of
        // main-looper time have passed.
        assertTrue(screen.mMediaPlayer.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> !screen.mMediaPlayer.isPlaying());

        // Continuing exports and saves the tape; the test waits until the saved list is no longer
        // empty.
        click(screen, "Continua");
        waitFor(() -> !RegistrazioniActivity.getRegistrazioni(app).isEmpty());
        // the next screen opens a second after the export ends, on the main looper's clock
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(screen).peekNextStartedActivity() != null;
        });
        InviaProvinoActivity send = next(screen, InviaProvinoActivity.class);
        // The saved entry must be a provino, and its MP3 must decode to more than 0.9 s.
        Recording saved = RegistrazioniActivity.getRegistrazioni(app).get(0);
        assertEquals("provino", saved.getType());
        assertTrue(seconds(new File(saved.getFilePath())) > 0.9);

        // Sending with empty fields is refused by toast. Once all six fields are typed, the send
        // must go through and return to the main screen.
        click(send, "Invia");
        assertEquals(string(R.string.make_sure_all_fields_are_filled_before_send_audition), toast());
        type(send, R.id.txtNome, "Anna");
        type(send, R.id.txtCognome, "Verdi");
        type(send, R.id.txtEmail, "anna@esempio.it");
        type(send, R.id.txtTelefono, "0612345");
        type(send, R.id.txtCitta, "Roma");
        type(send, R.id.txtProvincia, "RM");
        click(send, "Invia");
        next(send, MainActivity.class);
        assertEquals("Provino inviato!", toast());
        // The refused first send must have stored nothing, so exactly one file is in the uploads
        // directory.
        assertEquals(1, server.uploads.list().length);
    }

    @Test
    public void recordingAgainAtASoughtPositionReplacesTheRest() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        microphone();
        org.robolectric.android.controller.ActivityController<RegistraTracciaActivity> controller =
                org.robolectric.Robolectric.buildActivity(RegistraTracciaActivity.class).setup();
        RegistraTracciaActivity screen = controller.get();
        // A first take of about 2.1 s must make a 2000 ms tape.
        assertEquals(2000, record(screen, 2100));
        // A second take of about 1.1 s is added at the end, so the tape must reach at least 2999
        // ms.
        long appended = record(screen, 1100);
        assertTrue(String.valueOf(appended), appended >= 2999);
        // Seeks to 1000 ms through the seek bar's listener, as a user drag would. About 1.1 s more
        // recording then gives 1000 kept plus 1000 new, 2000 ms in all, so the old part after 1000
        // ms is gone.
        shadowOf(screen.mSeekPlayTime).getOnSeekBarChangeListener().onProgressChanged(screen.mSeekPlayTime, 1000, true);
        assertEquals(2000, record(screen, 1100));

        // the tape still plays after the screen was paused and resumed
        controller.pause().resume();
        click(screen, "Play");
        assertTrue(screen.mMediaPlayer.isPlaying());
    }

    @Test
    public void deniedMicrophoneClosesTheScreen() {
        RegistraProvinoActivity screen = open(RegistraProvinoActivity.class);
        // Without the permission, the record button must request RECORD_AUDIO.
        click(screen, "Registra");
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer permission requests, so the denial is passed to the screen's
        // callback by hand.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.no_record_audio_permission), shadowOf(dialog).getMessage().toString());
        // Closing the alert with its neutral button must finish the screen.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(screen::isFinishing);
    }

    @Test
    public void tapeInsertClipAndClipPosition() {
        Tape tape = new Tape();
        // Three clips placed end to end at 0, 3000 and 5000 ms, with lengths 3000, 2000 and 1000,
        // give a 6000 ms tape.
        tape.insertClip(new Tape.Clip(null, "a", 0, 3000));
        tape.insertClip(new Tape.Clip(null, "b", 3000, 2000));
        tape.insertClip(new Tape.Clip(null, "c", 5000, 1000));
        assertEquals(6000, tape.getDuration());
        // 5500 ms falls 500 ms into the third clip (index 2), and 2999 ms still falls in the first
        // clip.
        assertEquals(2, tape.getClipPosition(5500).getIndex());
        assertEquals(500, tape.getClipPosition(5500).getPosition());
        assertEquals(0, tape.getClipPosition(2999).getIndex());

        // Clip d at 3000 ms, 4000 ms long, covers the span of b and c (3000 to 6000). Only a and d
        // must remain, ending at 7000.
        tape.insertClip(new Tape.Clip(null, "d", 3000, 4000));
        assertEquals(2, tape.clips.size());
        assertEquals("d", tape.clips.get(1).getFilePath());
        assertEquals(7000, tape.getDuration());
    }

    @Test
    public void exportPlacesEachClipAtItsOffset() throws Exception {
        File first = new File(app.getFilesDir(), "first.mp3"), second = new File(app.getFilesDir(), "second.mp3");
        // A 3 s tone and a 1 s tone, both made with the server class's tone helper.
        Files.write(first.toPath(), ReaderService.tone(440, 3));
        Files.write(second.toPath(), ReaderService.tone(660, 1));
        Tape tape = new Tape();
        tape.insertClip(new Tape.Clip(null, first.getPath(), 0, 3000));
        // The second clip starts at 2000 ms, inside the first, so the mix must end near 3000 ms
        // and not at 4000.
        tape.insertClip(new Tape.Clip(null, second.getPath(), 2000, 1000));
        File out = new File(app.getFilesDir(), "out.mp3");
        // A one-element array, because the anonymous listener cannot assign a captured local
        // variable.
        boolean[] ended = {false};
        new TapeExporter(tape, out).export(new zeroonezero.android.audio_mixer.AudioMixer.ProcessingListener() {
            @Override
            public void onProgress(double progress) {
            }

            @Override
            public void onEnd() {
                ended[0] = true;
            }
        });
        waitFor(() -> ended[0]);
        double length = seconds(out);
        // The bounds give some slack around the expected 3 s.
        assertTrue(String.valueOf(length), length > 2.9 && length < 3.3);
    }

    @Test
    public void uploadRefusedForAMissingField() throws Exception {
        File recording = new File(app.getFilesDir(), System.currentTimeMillis() + ".mp3");
        Files.write(recording.toPath(), ReaderService.tone(440, 1));
        InviaTracciaActivity screen = open(InviaTracciaActivity.class,
                new Intent(app, InviaTracciaActivity.class).putExtra("EXTRA_TRACK_FILE_NAME", recording.getPath()));
        // The track is built with its last field empty. The server's reply must name isbn as the
        // missing field, and nothing may be stored.
        Traccia traccia = new Traccia(recording.getPath(), "Anna", "Roma", "RM", "Titolo", "Autore", "Brano", "");
        new Request(screen, traccia, InviaTracciaActivity.getUrl(), null).execute();
        // Waits for a toast with text, not just any toast.
        waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null
                && !"".contentEquals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.error_desc, "Campo mancante: isbn"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.uploads.list().length);
    }

    @Test
    public void savedListPlaysSendsAndDeletes() throws Exception {
        // Both recordings are registered in the saved-tracks preferences under their paths: one as
        // provino, one as brano.
        File provino = new File(app.getFilesDir(), "1700000000000.mp3"), brano = new File(app.getFilesDir(), "1700000100000.mp3");
        Files.write(provino.toPath(), ReaderService.tone(440, 1));
        Files.write(brano.toPath(), ReaderService.tone(660, 1));
        app.getSharedPreferences("PREF_SAVED_TRACKS", 0).edit().putString(provino.getPath(), "provino")
                .putString(brano.getPath(), "brano").commit();
        DonatoriActivity donors = open(DonatoriActivity.class);
        click(donors, "Registrazioni salvate");
        RegistrazioniActivity saved = next(donors, RegistrazioniActivity.class);
        ListView list = saved.findViewById(R.id.archivioList);
        assertEquals(2, list.getAdapter().getCount());

        // Row 0 must be the brano: tapping it opens the track sending screen with that file's
        // path.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(brano.getPath(), next(saved, InviaTracciaActivity.class).getIntent().getStringExtra("EXTRA_TRACK_FILE_NAME"));
        // Row 1's play button opens the player, which must load more than 900 ms of audio before
        // play is pressed.
        list.getAdapter().getView(1, null, list).findViewById(R.id.item_play).performClick();
        Mp3PlayerActivity player = next(saved, Mp3PlayerActivity.class);
        waitFor(() -> player.mMediaPlayer.getDuration() > 900);
        click(player, "Play");
        waitFor(player.mMediaPlayer::isPlaying);

        // Rows are deleted from the last one up, so the index of the row still to delete does not
        // shift. Each deletion is confirmed in its alert, and the looper is idled so the list
        // updates before the next row is fetched.
        for (int row = 1; row >= 0; row--) {
            list.getAdapter().getView(row, null, list).findViewById(R.id.item_delete).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Both files and both saved entries must be gone, and the emptied screen must close
        // itself.
        assertFalse(provino.exists() || brano.exists());
        assertTrue(RegistrazioniActivity.getRegistrazioni(app).isEmpty());
        assertTrue(saved.isFinishing());
    }
}
