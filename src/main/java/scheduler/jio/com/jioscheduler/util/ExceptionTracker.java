package scheduler.jio.com.jioscheduler.util;

import android.util.Log;

/**
 * Only prints stack traces or logs messages under this tag; nothing is recorded anywhere else.
 */
public class ExceptionTracker {
    private static String TAG = "ExceptionTracker";

    /**
     * This method is used to catch exeption from application. where ever required.
     *
     * @param exception
     */
    public static void track(Exception exception) {
        exception.printStackTrace();
    }

    public static void track(String exception) {
        Log.e(TAG, exception);
    }
}
