/*
 * The offset is worked out once per call, so local time starts at hour:minute:00 and then runs on
 * with the real clock. The default zone is global to the JVM, so every test that calls localTimeIs
 * must call restore afterwards.
 */
package scheduler.jio.com.jioscheduler;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Puts the real "now" at a chosen local time by changing the default time zone; restore() undoes it.
 */
final class Clock {
    private static final TimeZone ORIGINAL = TimeZone.getDefault();
    private static final long DAY = 24L * 60 * 60 * 1000;

    static void localTimeIs(int hour, int minute) {
        // Example: with UTC at 10:00 and 03:30 asked for, the whole days in currentTimeMillis drop
        // out of floorMod. That gives floorMod(12,600,000 − 36,000,000, DAY) = 63,000,000 ms (17.5
        // h), which the next line folds to −6.5 h, a zone where it is 03:30 now.
        long offset = Math.floorMod((hour * 60L + minute) * 60 * 1000 - System.currentTimeMillis(), DAY);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset >= DAY / 2 ? offset - DAY : offset), "test"));
    }

    static void restore() {
        TimeZone.setDefault(ORIGINAL);
    }
}
