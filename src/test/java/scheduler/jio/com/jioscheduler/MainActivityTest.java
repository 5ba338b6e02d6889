/*
 * Exercises MainActivity end to end under Robolectric: the stored list, the add dialog against a
 * local HTTP server, row binding, delete and share, the nightly lock, the storage permission
 * answers, and the IView services. AsyncTasks go to a paused executor so each test decides when
 * background work runs. runAll then executes that work, and idling the main looper delivers its
 * results and any broadcasts. tearDown undoes Clock and stops the server, since both would
 * otherwise outlive the test.
 */
package scheduler.jio.com.jioscheduler;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;

import scheduler.jio.com.jioscheduler.Database.DatabaseHandler;
import scheduler.jio.com.jioscheduler.application.BaseFragment;
import scheduler.jio.com.jioscheduler.customview.CustomProgressbar;
import scheduler.jio.com.jioscheduler.model.ScheduleItem;
import scheduler.jio.com.jioscheduler.util.SharedPref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DatabaseHandler db = new DatabaseHandler(context);

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Holds every AsyncTask body until runAll, so the add dialog's background work runs only when
     * submit asks for it.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private HttpServer server;

    /** A public static class, as the fragment manager requires. */
    public static class Screen extends BaseFragment {
    }

    @After
    public void tearDown() {
        if (server != null) {
            // stop(0) shuts the server down without waiting for open exchanges.
            server.stop(0);
        }
        Clock.restore();
    }

    private MainActivity open() {
        // Set before the activity is built, so tasks started while it opens also land on the
        // paused executor.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the work the activity posted while opening run before the test looks at it.
        idle();
        return activity;
    }

    private RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog openAddDialog(MainActivity activity) {
        activity.findViewById(R.id.fab).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Fills the add dialog, presses OK and lets PostTask run to its end. */
    private void submit(AlertDialog dialog, String url, String name) {
        ((EditText) dialog.findViewById(R.id.url)).setText(url);
        ((EditText) dialog.findViewById(R.id.nick_name)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the background part of PostTask; the idle then lets its main-thread result run.
        executor.runAll();
        idle();
    }

    private String serve() throws IOException {
        // Port 0 lets the OS pick a free port, and base carries the chosen one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/song.mp3", (HttpExchange exchange) -> {
            // Answers 200 with 1536 zero bytes, the size the add test expects to be stored.
            exchange.sendResponseHeaders(200, 1536);
            exchange.getResponseBody().write(new byte[1536]);
            exchange.close();
        });
        server.createContext("/short", (HttpExchange exchange) -> {
            exchange.getResponseHeaders().add("Location", base + "/song.mp3");
            // A redirect with no body (-1). The add test expects the stored URL to be the target,
            // not /short.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/gone.mp3", (HttpExchange exchange) -> {
            // A 404 with a small body, for the case where the server answers but with an error
            // page.
            exchange.sendResponseHeaders(404, 9);
            exchange.getResponseBody().write("Not found".getBytes());
            exchange.close();
        });
        server.start();
        return base;
    }

    private View row(MainActivity activity, int position) {
        // Only rows that are laid out have a view holder; setup lays out the list, and otherwise
        // this would be null.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private void sendCheckTime(MainActivity activity, boolean withFor) {
        // Sent without a package, so any receiver registered for the action gets it.
        Intent intent = new Intent(activity.LOCAL_BROADCAST_ACTION_CHECK_TIME);
        if (withFor) {
            intent.putExtra("for", "finish");
        }
        context.sendBroadcast(intent);
        idle();
    }

    private String lockMessage() {
        Dialog lock = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the latest one has been closed.
        return lock != null && lock.isShowing() ? ((TextView) lock.findViewById(android.R.id.message)).getText().toString() : null;
    }

    @Test
    public void openShowsStoredItemsOrEmptyTextSetsAlarmsAndAsksStorage() {
        MainActivity empty = open();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_text).getVisibility());
        assertEquals(0, list(empty).getAdapter().getItemCount());

        db.addScheduleItem(new ScheduleItem("song", 2048, "http://127.0.0.1/song.mp3", 0, -1));
        db.addScheduleItem(new ScheduleItem("clip", 10, "http://127.0.0.1/clip.mp4", 1, -1));
        MainActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.empty_text).getVisibility());
        // getChildCount counts laid-out rows, and both rows fit on the screen.
        assertEquals(2, list(activity).getChildCount());

        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Two alarms after two opens, because setting them again replaces rather than adds.
        assertEquals(2, alarms.size());
        // 43 is RequestPermission.STORAGE_PERMISSION_CODE: storage is not granted yet, so the
        // system was asked.
        assertEquals(43, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Opening is expected to set the "second_time" flag.
        assertTrue(SharedPref.getInstance().getBooleanValue(context, "second_time"));
    }

    @Test
    public void addStoresTheRedirectTargetWithItsSizeAndClosesTheDialog() throws Exception {
        String base = serve();
        MainActivity activity = open();
        AlertDialog dialog = openAddDialog(activity);
        submit(dialog, base + "/short", " song ");

        ScheduleItem item = db.getAllScheduleList().get(0);
        // The name is stored trimmed: " song " becomes "song".
        assertEquals("song", item.getName());
        // The size is the served length, 1536 bytes, read after following the redirect.
        assertEquals(1536, item.getSize());
        assertEquals(base + "/song.mp3", item.getUrl());
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_text).getVisibility());
        // The dialog stays up at first and is expected to close within one second of main-looper
        // time.
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void addRejectsBlankFieldsUnservedUrlsAndErrorPages() throws Exception {
        String base = serve();
        MainActivity activity = open();
        AlertDialog dialog = openAddDialog(activity);
        // A name of one space counts as blank; the same dialog stays open for all three submits.
        submit(dialog, "http://127.0.0.1:1/song.mp3", " ");
        assertEquals("Enter valid data", ShadowToast.getTextOfLatestToast());

        // Port 1 has no listener, so the connection fails; the dialog stays open with the error
        // icon and nothing is stored.
        submit(dialog, "http://127.0.0.1:1/song.mp3", "song");
        assertEquals("Invalid url", ShadowToast.getTextOfLatestToast());
        ImageView icon = dialog.findViewById(R.id.valid_link);
        assertEquals(R.drawable.ic_error_outline_black_24dp, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(dialog.isShowing());
        assertEquals(0, db.getScheduleCount());

        // Here the server answers, but with a 404, and still nothing is stored.
        submit(dialog, base + "/gone.mp3", "song");
        assertEquals(0, db.getScheduleCount());
    }

    @Test
    public void rowsShowNameSizeStateAndCyclingColours() {
        db.addScheduleItem(new ScheduleItem("URL IS INVALID", 512, "http://127.0.0.1/a.mp3", 1, -1));
        db.addScheduleItem(new ScheduleItem("b", 1536, "http://127.0.0.1/b.mp3", 0, -1));
        db.addScheduleItem(new ScheduleItem("c", 3670016, "http://127.0.0.1/c.mp3", 0, -1));
        MainActivity activity = open();
        // 512 stays in bytes, 1536 / 1024 = 1.5 KB, and 3670016 / 1048576 = 3.5 MB; only the MB
        // form has a space before the unit.
        String[] sizes = {"512B", "1.5KB", "3.5 MB"};
        // The name turns red only for the "URL IS INVALID" row.
        int[] names = {R.color.red, R.color.black, R.color.black};
        // A finished row gets a check icon and a pending row gets an alarm icon.
        int[] icons = {R.drawable.ic_check_circle_green_24dp, R.drawable.ic_alarm_on_green_24dp, R.drawable.ic_alarm_on_green_24dp};
        // The strip colour goes by position, not by state.
        int[] colours = {R.color.colorAccent, R.color.indicator, R.color.green};
        for (int i = 0; i < 3; i++) {
            View row = row(activity, i);
            assertEquals(sizes[i], ((TextView) row.findViewById(R.id.size)).getText().toString());
            assertEquals(context.getColor(names[i]), ((TextView) row.findViewById(R.id.name)).getCurrentTextColor());
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.download_indicator)).getDrawable()).getCreatedFromResId());
            assertEquals(context.getColor(colours[i]), ((ColorDrawable) row.findViewById(R.id.view).getBackground()).getColor());
        }
    }

    @Test
    public void deleteRemovesTheRowAndShowsEmptyTextAfterTheLast() {
        db.addScheduleItem(new ScheduleItem("song", 100, "http://127.0.0.1/song.mp3", 0, -1));
        MainActivity activity = open();
        View delete = row(activity, 0).findViewById(R.id.delete);
        delete.performClick();
        delete.performClick(); // a double tap: the row is on its way out and has no position
        idle();
        // One row is deleted despite two taps, and the list is empty and shows the empty text
        // again.
        assertEquals(0, db.getScheduleCount());
        assertEquals(0, list(activity).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_text).getVisibility());
    }

    @Test
    public void shareSendsNameAndUrlAsPlainText() throws Exception {
        ComponentName sharer = new ComponentName("some.app", "some.app.Share");
        // Registers an app that accepts plain-text ACTION_SEND, so the share intent has a target
        // to resolve to.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(sharer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(sharer, filter);
        db.addScheduleItem(new ScheduleItem("song", 100, "http://127.0.0.1/song.mp3", 0, -1));
        MainActivity activity = open();
        row(activity, 0).findViewById(R.id.share).performClick();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // The shared text is the name, a colon, a line break, then the URL.
        assertEquals("song:\nhttp://127.0.0.1/song.mp3", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void checkTimeBroadcastLocksInsideTheWindowAndFinishClosesThere() {
        MainActivity activity = open();
        db.addScheduleItem(new ScheduleItem("song", 100, "http://127.0.0.1/song.mp3", 0, -1));
        // 03:30 lies inside 02:05–04:55.
        Clock.localTimeIs(3, 30);
        sendCheckTime(activity, false);
        assertEquals("Sorry! You can't do anything between 02:05 AM to 04:55 AM.", lockMessage());
        // The row was stored after open, so a count of 1 shows the list was read again by the time
        // of the check.
        assertEquals(1, list(activity).getAdapter().getItemCount());

        Clock.localTimeIs(12, 0);
        sendCheckTime(activity, true);
        // Outside the window, the lock shown at 03:30 is no longer showing, and "finish" does not
        // close the screen.
        assertNull(lockMessage());
        assertFalse(activity.isFinishing());

        Clock.localTimeIs(3, 30);
        sendCheckTime(activity, true);
        // Inside the window, "finish" closes the screen without a lock dialog.
        assertNull(lockMessage());
        assertTrue(activity.isFinishing());
    }

    /** Answers the storage request that the activity has open, as the system does. */
    private void answerStorage(MainActivity activity, int result) {
        // Robolectric models the permission request as an activity started for result with the
        // request code.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(43, request.requestCode);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        // Delivering this result reaches onRequestPermissionsResult as a real answer would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
    }

    @Test
    public void permissionAnswersCheckTimeAskAgainOrSayDenied() {
        Clock.localTimeIs(3, 30);
        MainActivity activity = open();
        // A denial brings no lock, and the next answerStorage finding another request with code 43
        // shows the activity asked again.
        answerStorage(activity, PackageManager.PERMISSION_DENIED);
        assertNull(lockMessage());
        answerStorage(activity, PackageManager.PERMISSION_GRANTED);
        // Once access is granted, the time check runs and, at 03:30, locks the screen.
        assertTrue(lockMessage().startsWith("Sorry!"));

        // Another request code, 40, is expected to get a plain "Denied" toast.
        activity.onRequestPermissionsResult(40, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Denied", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity granted = open();
        // With the grant already held, no request is made and the lock appears straight away.
        assertNull(shadowOf(granted).getLastRequestedPermission());
        assertTrue(lockMessage().startsWith("Sorry!"));
    }

    @Test
    public void backClosesTheScreenWithNoAdLoaded() {
        MainActivity activity = open();
        activity.onBackPressed();
        // Pressing back with nothing else open finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenServicesReachTheActivityFromAFragment() {
        MainActivity activity = open();
        Screen screen = new Screen();
        // commitNow attaches the fragment at once, so the calls below reach the activity.
        activity.getSupportFragmentManager().beginTransaction().add(screen, "screen").commitNow();
        screen.showMessage("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        screen.showProgressbar();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof CustomProgressbar && progress.isShowing());
        // Dismissing through the fragment hides the same dialog it showed.
        screen.dismissProgressbar();
        assertFalse(progress.isShowing());

        // A null active network counts as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(screen.checkNetWork());
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // With no network, the add dialog stores nothing.
        submit(openAddDialog(activity), "http://127.0.0.1:1/song.mp3", "song");
        assertEquals(0, db.getScheduleCount());
    }
}
