/*
 * Launches the app under Robolectric from SplashActivity with the ReaderService server running,
 * and waits for the splash to start its next screen. It then opens that screen with the same
 * intent and prints every visible text view in it. The server is stopped at the end, but only when
 * every step before it returned.
 */
package it.evtevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.evtevik.lions.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import readerservice.ReaderService;

/**
 * The start (README): launches the app under Robolectric from SplashActivity, as Android does, with
 * the reader service stand-in up, and prints what the screen after the splash shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ReaderService server = ReaderService.start().pointAppAt();
        System.out.println("Reader service stand-in at " + server.baseUrl());
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        System.out.println("SplashActivity on screen, waiting 3.5 s...");
        Intent next = null;
        // Polls every 100 ms with no time limit, so a splash that never starts another activity
        // keeps this test running.
        while (next == null) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        // The next screen's class comes from the intent's component name, so the test follows
        // whatever the splash chose.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(screen, next).setup().get();
        System.out.println("On screen: " + screen.getSimpleName());
        print(main.findViewById(android.R.id.content));
        server.stop();
    }

    private static void print(View view) {
        // Buttons are TextViews, so their labels print too; visibility is checked on each view
        // alone, not on its parents.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
