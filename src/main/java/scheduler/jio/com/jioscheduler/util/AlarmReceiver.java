/*
 * Handles an alarm broadcast whose "for" extra picks the action. "start" enqueues the first
 * schedule item not yet marked downloaded with the system DownloadManager, saves the returned
 * download id on that item in the database, and opens MainActivity. Any other value removes one
 * tracked download and sends the app's action broadcast with "for" set to "finish". onReceive sets
 * the context and database handle on each call, and the private helpers depend on both being set
 * first.
 */
package scheduler.jio.com.jioscheduler.util;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import scheduler.jio.com.jioscheduler.Database.DatabaseHandler;
import scheduler.jio.com.jioscheduler.MainActivity;
import scheduler.jio.com.jioscheduler.R;
import scheduler.jio.com.jioscheduler.model.ScheduleItem;

public class AlarmReceiver extends BroadcastReceiver {
String TAG="AlarmReceiver";
    Context mContext;
    private DatabaseHandler db;
    private List<ScheduleItem> lstScheduleItems = new ArrayList<>();

    /**
     * Same action string that CheckDownloadComplete broadcasts on, so listeners on this action
     * hear from both receivers.
     */
    public final String LOCAL_BROADCAST_ACTION_CHECK_TIME = "cscheduler.jio.com.jioscheduler";
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        db = new DatabaseHandler(context);
        try {
            Log.e(TAG,"onReceive");
           // If the intent has no extras or no "for" value, the call throws a
           // NullPointerException, and the catch below shows the toast.
           if (intent.getExtras().getString("for").equals("start")){
               startDownload();
               // A receiver's context has no task of its own, so the activity starts in a new one.
               mContext.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
           }
            else {
               stopDownload();
               Intent checkTimeIntent = new Intent(LOCAL_BROADCAST_ACTION_CHECK_TIME);
               checkTimeIntent.putExtra("for", "finish");
               context.sendBroadcast(checkTimeIntent);
           }

        } catch (Exception e) {
            // Catches any failure from the extras, the database, DownloadManager or the URL
            // handling, so the broadcast never crashes the app.
            Toast.makeText(context, "There was an error somewhere, but we still received an alarm", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void stopDownload() {
        List<ScheduleItem> lstTempScheduleItems = db.getAllScheduleList();
        long download_id =-1;

        // The scan runs only when CommonUtils.isNullCheck accepts the list.
        if (CommonUtils.getInstance().isNullCheck(lstTempScheduleItems)) {
            // The list is reversed so the scan starts from the last item the database returned.
            // The first item with an id other than -1 is removed and the method returns, so at
            // most one download is cancelled per call. For example, ids [-1, 12, 15] become [15,
            // 12, -1], and 15 is removed.
            Collections.reverse(lstTempScheduleItems);
            for (int i = 0; i < lstTempScheduleItems.size(); i++) {
                Log.e(TAG, "stopDownload: getIs_downloaded:" + lstTempScheduleItems.get(i).getDownload_id());
                if(lstTempScheduleItems.get(i).getDownload_id() != -1){
                    download_id = lstTempScheduleItems.get(i).getDownload_id();
                    Log.e(TAG, "download_id: " + download_id);
                    DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                    // DownloadManager.remove cancels the download and deletes its file. The item's
                    // stored download id is left unchanged in the database.
                    dm.remove(download_id);
                    return;

                }

            }


        }

    }

    private void startDownload() {
        // Only one item is started per call. It is the first item, in database order, whose
        // is_downloaded value is anything other than 1.
        lstScheduleItems = db.getAllScheduleList();

        ScheduleItem mScheduleItem = null;
        if (CommonUtils.getInstance().isNullCheck(lstScheduleItems)) {
            for (int i = 0; i < lstScheduleItems.size(); i++) {
                Log.e(TAG, "getIs_downloaded:" + lstScheduleItems.get(i).getIs_downloaded());
                if (lstScheduleItems.get(i).getIs_downloaded() != 1) {
                    mScheduleItem = lstScheduleItems.get(i);
                    Log.e(TAG,"getIs_downloaded if:");
                    break;
                }
            }
            if (mScheduleItem != null) {
                String url = mScheduleItem.getUrl();
                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse(url));
                Log.e(TAG, "MiMe Type: " + url.substring(url.lastIndexOf(".")));

                // Both Wi-Fi and mobile data are allowed for this download.
                request.setAllowedNetworkTypes(
                        DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE
                );

                request.setTitle(mContext.getString(R.string.app_name));
                request.setDescription(mScheduleItem.getName());
                // The MIME type comes from the URL's extension through MimeTypeMap and is null
                // when the extension is unknown.
                request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)));

                // The download is hidden from the system Downloads list, but a progress
                // notification is shown while it runs.
                request.setVisibleInDownloadsUi(false);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                // The file is saved in a folder named after the app inside the public Download
                // folder, as the item name plus the suffix. For example "clip" and ".mp4" give
                // "clip.mp4".
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mContext.getString(R.string.app_name) + "/" + mScheduleItem.getName() + url.substring(url.lastIndexOf(".")));

                // get download service and enqueue file
                DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                // enqueue returns the id that DownloadManager later puts in its completion
                // broadcast, which CheckDownloadComplete uses to find the item.
                long downloadID = manager.enqueue(request);

                // Storing the id on the item is what lets stopDownload find it and
                // CheckDownloadComplete update it.
                mScheduleItem.setDownload_id(downloadID);
                db.updateScheduleItem(mScheduleItem);
                Log.e(TAG,"DownloadId:"+downloadID);
            }
        }
    }


    /**
     * Notification id 0 and request code 0 make each call replace the previous notification, and
     * FLAG_UPDATE_CURRENT refreshes the extras on the reused PendingIntent. A tap opens
     * MainActivity with "from" set to "notification".
     */
    private void showNotification(String message) {
        Intent i = new Intent(mContext, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("from", "notification");
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        android.support.v4.app.NotificationCompat.Builder builder =
                new NotificationCompat.Builder(mContext)
                        .setAutoCancel(true)
                        .setContentTitle(message)
                        .setContentText(message + new Date().toString())
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, builder.build());
    }
}
