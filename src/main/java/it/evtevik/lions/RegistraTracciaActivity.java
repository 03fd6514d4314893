/*
 * Variant of the recording screen for full tracks: its own layout, send screen and preference tag,
 * with recording and export inherited.
 */
package it.evtevik.lions;

import android.content.SharedPreferences;

import java.io.File;

import evtevik.it.libroarlatolions.R;

public class RegistraTracciaActivity extends RegistraProvinoActivity {
    public static final String PREF_SAVED_TRACKS = "PREF_SAVED_TRACKS";

    @Override
    protected Class getSendActivity() {
        return InviaTracciaActivity.class;
    }

    @Override
    protected void saveTrackName(File file) {
        // Same preference file as the parent; the "brano" value marks the path as a track.
        SharedPreferences.Editor editor = getSharedPreferences("PREF_SAVED_TRACKS", MODE_PRIVATE).edit();
        editor.putString(file.getAbsolutePath(), "brano");
        editor.apply();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_registra_traccia;
    }

}
