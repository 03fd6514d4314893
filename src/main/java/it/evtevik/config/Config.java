/*
 * Static application-wide flags, plus a check of whether the installed build is debuggable.
 */
package it.evtevik.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class Config {

    private static boolean ANALYTICS_ENABLED;
    private static boolean CRITTERCISM_ENABLED;
    public static final String CRITTERCISM_APP_ID = "YOUR_CRITTERCISM_APP_ID";
    public static String TEST_BOOK_PRICE = "10";
    public static boolean TEST_ALL_BUYABLE;

    /**
     * Tests the FLAG_DEBUGGABLE bit in the application info flags, so it returns true only for
     * debuggable builds.
     */
    public static boolean getApplicationMode(Context context) {
        return 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    public static boolean getAnalyticsEnabled() {
        return ANALYTICS_ENABLED;
    }

    public static boolean getCrittercismEnabled() {
        return CRITTERCISM_ENABLED;
    }
}
