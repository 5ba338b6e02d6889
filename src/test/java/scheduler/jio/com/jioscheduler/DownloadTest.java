/*
 * Drives the app's alarm and download flow under Robolectric. The tests store rows through
 * DatabaseHandler, set the daily alarms through CommonUtils, fire the matching PendingIntent, and
 * then fake DownloadManager's completion broadcast. After each fired alarm or completion the main
 * looper is idled, so the receivers run before the asserts read the table again. Clock moves local
 * time to check the rules that hold only inside the 02:05–04:55 window, and tearDown puts the time
 * zone back.
 */
package scheduler.jio.com.jioscheduler;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

import scheduler.jio.com.jioscheduler.Database.DatabaseHandler;
import scheduler.jio.com.jioscheduler.model.ScheduleItem;
import scheduler.jio.com.jioscheduler.util.CommonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The tests rely on the table starting empty in each test, since row(0) is always the first
     * row they add.
     */
    private final DatabaseHandler db = new DatabaseHandler(context);
    private final DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

    @After
    public void tearDown() {
        Clock.restore();
    }

    private void add(String name) {
        // Adds a pending row: 100 bytes, not downloaded, no download id. DownloadManager is
        // shadowed, so the loopback URL is never fetched.
        db.addScheduleItem(new ScheduleItem(name, 100, "http://127.0.0.1/" + name + ".mp3", 0, -1));
    }

    private ScheduleItem row(int index) {
        // Reads the whole table again on every call, so it sees the changes the receivers made;
        // the index follows insertion order.
        return db.getAllScheduleList().get(index);
    }

    /**
     * Sets the daily alarms as the app does, checks the one for "for" = value, and fires it.
     */
    private void fireAlarm(String value, int hour, int minute) throws Exception {
        // Setting the alarms again replaces the earlier ones rather than adding more, so the list
        // holds just the two.
        CommonUtils.getInstance().setAlarm(context);
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        for (ScheduledAlarm alarm : alarms) {
            if (value.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("for"))) {
                Calendar at = Calendar.getInstance();
                at.setTimeInMillis(alarm.triggerAtTime);
                // The trigger's time of day must match, for example 2*60+5 = 125 minutes for
                // start. It is read in the default zone, so every test calls this before any Clock
                // change.
                assertEquals(hour * 60 + minute, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
                assertTrue(alarm.triggerAtTime > System.currentTimeMillis() && alarm.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
                assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
                alarm.operation.send();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void complete(long id, int status) {
        // Sets the status the completion handler will find for this id, then sends the completion
        // broadcast to this app's receivers only.
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(status);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(context.getPackageName())
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void startAlarmEnqueuesFirstPendingItemAndOpensMainActivity() throws Exception {
        db.addScheduleItem(new ScheduleItem("done", 100, "http://127.0.0.1/done.mp3", 1, -1));
        fireAlarm("start", 2, 5);
        // A row that is already downloaded, alone in the table, leaves nothing to enqueue.
        assertEquals(0, shadowOf(dm).getRequestCount());

        add("song");
        fireAlarm("start", 2, 5);
        // Only the new pending row is enqueued, and it is row 1, which shows the done row was
        // skipped.
        assertEquals(1, shadowOf(dm).getRequestCount());
        ScheduleItem song = row(1);
        assertEquals("http://127.0.0.1/song.mp3", shadowOf(shadowOf(dm).getRequest(song.getDownload_id())).getUri().toString());
        // The start alarm is expected to open MainActivity as well.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void stopAlarmCancelsLatestEnqueuedDownloadAndBroadcastsFinish() throws Exception {
        add("first");
        fireAlarm("start", 2, 5);
        long id = row(0).getDownload_id();
        add("second");
        fireAlarm("stop", 4, 55);
        // Stop cancels the download that start enqueued, so its request is gone; "second" was
        // added after start and never had a request.
        assertNull(shadowOf(dm).getRequest(id));
        Intent finish = lastBroadcast();
        // The finish broadcast carries this action and "for" = "finish", the pair MainActivityTest
        // sends to close the screen inside the window.
        assertEquals("cscheduler.jio.com.jioscheduler", finish.getAction());
        assertEquals("finish", finish.getStringExtra("for"));
    }

    @Test
    public void successfulDownloadIsMarkedNotifiedAndStartsTheNext() throws Exception {
        add("first");
        add("second");
        fireAlarm("start", 2, 5);
        complete(row(0).getDownload_id(), DownloadManager.STATUS_SUCCESSFUL);

        // Success marks the row done and enqueues the next pending row.
        assertEquals(1, row(0).getIs_downloaded());
        assertNotNull(shadowOf(dm).getRequest(row(1).getDownload_id()));
        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The notification text is the row's name followed by " has downloaded".
        assertEquals("first has downloaded", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("cscheduler.jio.com.jioscheduler", lastBroadcast().getAction());
    }

    @Test
    public void failedDownloadIsMarkedInvalidOnlyInsideTheWindow() throws Exception {
        add("first");
        add("second");
        fireAlarm("start", 2, 5);
        long id = row(0).getDownload_id();

        // At 12:00, outside 02:05–04:55, a failure changes nothing: the row keeps its name and no
        // next download is enqueued.
        Clock.localTimeIs(12, 0);
        complete(id, DownloadManager.STATUS_FAILED);
        assertEquals("first", row(0).getName());
        assertEquals(1, shadowOf(dm).getRequestCount());

        Clock.localTimeIs(3, 30);
        // The same id can be completed again because the ignored failure left the row untouched.
        // At 03:30 the row is renamed, marked done, and the next download starts.
        complete(id, DownloadManager.STATUS_FAILED);
        assertEquals("URL IS INVALID", row(0).getName());
        assertEquals(1, row(0).getIs_downloaded());
        assertNotNull(shadowOf(dm).getRequest(row(1).getDownload_id()));
    }
}
