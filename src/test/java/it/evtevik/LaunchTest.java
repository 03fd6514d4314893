/*
 * Checks that the splash screen starts MainActivity by itself, and that a splash closed early
 * starts nothing. Both tests wait with real sleeps rather than by idling the looper.
 */
package it.evtevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import it.evtevik.lions.MainActivity;
import it.evtevik.lions.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashLeadsToMain() throws Exception {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent next = null;
        // Polls every 50 ms, at most 100 times (five seconds in all), and stops at the first
        // activity started.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void leftSplashOpensNothing() throws Exception {
        org.robolectric.android.controller.ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.pause().stop().destroy();
        // Four seconds after it is destroyed, the splash must still have started nothing.
        Thread.sleep(4000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
