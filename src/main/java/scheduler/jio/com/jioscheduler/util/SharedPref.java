/*
 * Stores boolean flags in one app-private preferences file behind a lazily made singleton. Each
 * call fetches the preferences from the given context, so any context of the app reads and writes
 * the same file.
 */
package scheduler.jio.com.jioscheduler.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's flags, kept in one private SharedPreferences file.
 */
public class SharedPref {
    private static final String PREF_NAME = "scheduler_pref";
    private static SharedPref sharedPref;

    public static SharedPref getInstance() {
        if (sharedPref == null) {
            sharedPref = new SharedPref();
        }
        return sharedPref;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A key never written reads as false.
     */
    public boolean getBooleanValue(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public void setSharedValue(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
