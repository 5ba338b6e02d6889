/*
 * Shared helpers behind a lazily made singleton: a list check, an online check, and the setup of
 * the two repeating alarms that open and close the nightly download window. Each alarm is a
 * PendingIntent to AlarmReceiver whose "for" extra names which edge of the window it marks. Its
 * trigger is today's time, moved to tomorrow once that time has passed.
 */
package scheduler.jio.com.jioscheduler.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Calendar;
import java.util.List;

public class CommonUtils {
    private static CommonUtils commonUtils;

    public static CommonUtils getInstance() {
        if (commonUtils == null) {
            commonUtils = new CommonUtils();
        }
        return commonUtils;
    }

    /**
     * True when the list exists and holds at least one item.
     */
    public boolean isNullCheck(List<?> list) {
        return list != null && !list.isEmpty();
    }

    public boolean hasNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no active network, which counts as
        // offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Sets the two daily alarms that AlarmReceiver handles: 02:05 starts the downloads, 04:55
     * stops them. Setting them again replaces the earlier ones.
     */
    public void setAlarm(Context context) {
        setDailyAlarm(context, 2, 5, "start");
        setDailyAlarm(context, 4, 55, "stop");
    }

    private void setDailyAlarm(Context context, int hour, int minute, String action) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time equal to now is also moved, so the trigger is always in the future. For example,
        // at 03:00 the 02:05 alarm goes to tomorrow while the 04:55 alarm stays today.
        if (!calendar.after(Calendar.getInstance())) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        Intent intent = new Intent(context, AlarmReceiver.class);
        // A second setAlarm call builds a PendingIntent equal to the first, with the same request
        // code (2*100+5 = 205 or 4*100+55 = 455). FLAG_UPDATE_CURRENT refreshes that PendingIntent
        // and AlarmManager replaces the old alarm, so alarms never pile up.
        intent.putExtra("for", action);
        // The request code keeps the two alarms' PendingIntents apart.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, hour * 100 + minute, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Since API 19, repeating alarms are inexact, so the window edges can fire late.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
