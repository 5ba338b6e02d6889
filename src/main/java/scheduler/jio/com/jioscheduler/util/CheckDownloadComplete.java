/*
 * Handles DownloadManager's completion broadcast by looking up that download's status by id. On
 * success it marks the item in the database, posts a notification with the item's name, enqueues
 * the next pending item and sends the app's action broadcast. On any other status it retries only
 * when CommonUtils reports a network connection and the time is between 02:05 and 04:55. In that
 * case it calls updateDownloadStatus(id, false), enqueues the first item not marked downloaded and
 * broadcasts. Because each completion enqueues the next item, downloads run one after another.
 */
package scheduler.jio.com.jioscheduler.util;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import scheduler.jio.com.jioscheduler.Database.DatabaseHandler;
import scheduler.jio.com.jioscheduler.MainActivity;
import scheduler.jio.com.jioscheduler.R;
import scheduler.jio.com.jioscheduler.model.ScheduleItem;

public class CheckDownloadComplete extends BroadcastReceiver {
    /**
     * Same action string as in AlarmReceiver, but the broadcasts sent here carry no "for" extra.
     */
    public final String LOCAL_BROADCAST_ACTION_CHECK_TIME = "cscheduler.jio.com.jioscheduler";

    private final static String TAG = "CheckDownloadComplete";
    private List<ScheduleItem> lstScheduleItems = new ArrayList<>();
    private DatabaseHandler db;
    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "onReceive");
        mContext = context;
        db = new DatabaseHandler(context);
        String action = intent.getAction();
        Log.e(TAG, "action:" + action);
        // Only download-complete broadcasts are handled, and every other action is ignored.
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            DownloadManager.Query query = new DownloadManager.Query();
            // If the id extra is missing, it defaults to 0, so the query filters on id 0.
            query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = manager.query(query);
            Log.e(TAG, "cursor count:" + cursor.getCount());
            // An empty cursor, for example when the id is no longer known to DownloadManager,
            // skips all handling. The cursor is still closed below.
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // The id is read again as a boxed Long so that its toString can be passed to
                // getName.
                Long download_id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                Log.e(TAG, "download_id:" + download_id);
                Log.e(TAG, "status:" + status);
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    // This update runs before startDownload, which re-reads the list and takes the
                    // first item whose is_downloaded is not 1.
                    int statusupdate = db.updateDownloadStatus(download_id);
                    // Builds text such as "clip has downloaded" from the item name stored for this
                    // id.
                    showNotification(db.getName(download_id.toString()) + " has downloaded");
                    startDownload();
                    Log.e(TAG, "STATUS_SUCCESSFUL");
                    Log.e(TAG, "statusupdate:" + statusupdate);

                    Intent checkTimeIntent = new Intent(LOCAL_BROADCAST_ACTION_CHECK_TIME);
                    context.sendBroadcast(checkTimeIntent);

                } else if ((CommonUtils.getInstance().hasNetworkConnection(mContext))) {
                    if (betweenTime()) {
                        // The next call picks the first item not marked downloaded, which can be
                        // this same item again.
                        db.updateDownloadStatus(download_id, false);
                        startDownload();
                        Log.e(TAG,"STATUS_FAILED");
                        Intent checkTimeIntent = new Intent(LOCAL_BROADCAST_ACTION_CHECK_TIME);
                        context.sendBroadcast(checkTimeIntent);

                    }
                }

            }
            // The cursor is closed whether or not a row was found.
            cursor.close();

        }
    }

    /**
     * Builds today's 02:05:00 and 04:55:00 in the default time zone, keeping the current
     * milliseconds, and checks that now falls strictly between them. For example, 03:10 gives
     * true, while 01:59 and 05:00 give false. The window does not cross midnight, and any
     * exception leaves the result false.
     */
    private boolean betweenTime() {
        boolean betweenTime = false;
        try {
            Calendar calStart = Calendar.getInstance();
            calStart.set(Calendar.HOUR_OF_DAY, 2);
            calStart.set(Calendar.MINUTE, 5);
            calStart.set(Calendar.SECOND, 0);
            Log.e(TAG, "calStart:" + calStart.toString());
            Calendar calEnd = Calendar.getInstance();
            calEnd.set(Calendar.HOUR_OF_DAY, 4);
            calEnd.set(Calendar.MINUTE, 55);
            calEnd.set(Calendar.SECOND, 0);
            Log.e(TAG, "calEnd:" + calEnd.toString());
            Calendar calNow = Calendar.getInstance();
            Log.e(TAG, "calNow:" + calNow.toString());

            Date now = calNow.getTime();
            if (now.after(calStart.getTime()) && now.before(calEnd.getTime())) {
                //checks whether the current time is between 02:05:00 and 04:55:00.
                System.out.println("Yes it is in the range");
                betweenTime = true;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return betweenTime;
    }

    /**
     * Works like AlarmReceiver's startDownload, but sets no allowed network types, so
     * DownloadManager's default applies.
     */
    private void startDownload() {
        lstScheduleItems = db.getAllScheduleList();

        ScheduleItem mScheduleItem = null;
        if (CommonUtils.getInstance().isNullCheck(lstScheduleItems)) {
            for (int i = 0; i < lstScheduleItems.size(); i++) {
                Log.e(TAG, "getIs_downloaded:" + lstScheduleItems.get(i).getIs_downloaded());
                if (lstScheduleItems.get(i).getIs_downloaded() != 1) {
                    mScheduleItem = lstScheduleItems.get(i);
                    Log.e(TAG, "getIs_downloaded if:");
                    break;
                }
            }
            if (mScheduleItem != null) {
                String url = mScheduleItem.getUrl();
                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse(url));
                Log.e(TAG, "MiMe Type: " + url.substring(url.lastIndexOf(".")));

                request.setTitle(mContext.getString(R.string.app_name));
                request.setDescription(mScheduleItem.getName());
                request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)));

                request.setVisibleInDownloadsUi(false);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                // Saves to the app-named folder inside the public Download folder as the item name
                // plus the URL suffix. For example, "clip" and ".mp4" give "clip.mp4".
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mContext.getString(R.string.app_name) + "/" + mScheduleItem.getName() + url.substring(url.lastIndexOf(".")));

                // get download service and enqueue file
                DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                // The returned id is stored on the item so that the next completion broadcast can
                // be matched back to it.
                long downloadID = manager.enqueue(request);

                mScheduleItem.setDownload_id(downloadID);
                db.updateScheduleItem(mScheduleItem);
                Log.e(TAG, "DownloadId:" + downloadID);
            }
        }
    }

    /**
     * The title is the app name and the body is the passed message. A tap opens MainActivity with
     * "from" set to "notification".
     */
    private void showNotification(String message) {
        Intent i = new Intent(mContext, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("from", "notification");
        // Current milliseconds cast to int keep their low 32 bits. Using that value as the request
        // code, and below as the notification id, gives each call its own notification instead of
        // replacing the previous one.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, (int) new Date().getTime(), i, PendingIntent.FLAG_UPDATE_CURRENT);
        android.support.v4.app.NotificationCompat.Builder builder =
                new NotificationCompat.Builder(mContext)
                        .setAutoCancel(true)
                        .setContentTitle(mContext.getString(R.string.app_name))
                        .setContentText(message)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify((int) new Date().getTime(), builder.build());
    }
}
