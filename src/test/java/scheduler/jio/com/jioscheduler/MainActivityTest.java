package scheduler.jio.com.jioscheduler;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

import scheduler.jio.com.jioscheduler.Database.DatabaseHandler;
import scheduler.jio.com.jioscheduler.model.ScheduleItem;
import scheduler.jio.com.jioscheduler.util.SharedPref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DatabaseHandler db = new DatabaseHandler(context);

    private MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    @Test
    public void openShowsStoredItemsOrEmptyTextSetsAlarmsAndAsksStorage() {
        MainActivity empty = open();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_text).getVisibility());
        assertEquals(0, list(empty).getAdapter().getItemCount());

        db.addFoodItem(new ScheduleItem("song", 2048, "http://127.0.0.1/song.mp3", 0, -1));
        db.addFoodItem(new ScheduleItem("clip", 10, "http://127.0.0.1/clip.mp4", 1, -1));
        MainActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.empty_text).getVisibility());
        assertEquals(2, list(activity).getChildCount());

        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        assertEquals(43, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(SharedPref.getInstance().getBooleanValue(context, "second_time"));
    }
}
