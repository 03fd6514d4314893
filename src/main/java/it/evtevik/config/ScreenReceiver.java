package it.evtevik.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Records whether the screen has just turned off: wasScreenOn is true after SCREEN_OFF (the screen
 * was on until then) and false again after SCREEN_ON, so onPause and onStop can tell a pause caused
 * by the screen from any other.
 */
public class ScreenReceiver extends BroadcastReceiver {

    public static boolean wasScreenOn = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            wasScreenOn = true;
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            wasScreenOn = false;
        }
    }
}
