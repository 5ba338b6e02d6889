/*
 * Shows the saved schedule of download links in a list, lets the user add a link through a dialog,
 * and blocks use of the screen during a nightly time window. onCreate loads the rows from
 * DatabaseHandler into the list and its adapter. It registers a receiver for
 * LOCAL_BROADCAST_ACTION_CHECK_TIME, sets the alarm and asks for storage permission. A new link is
 * checked by PostTask off the main thread and stored only when the server reports a positive
 * content length. Every later refresh rereads the whole list from the database and calls
 * checkEmptyList, so the empty-state text follows the data.
 */
package scheduler.jio.com.jioscheduler;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import scheduler.jio.com.jioscheduler.Database.DatabaseHandler;
import scheduler.jio.com.jioscheduler.adapter.ScheduleAdapter;
import scheduler.jio.com.jioscheduler.application.BaseActivity;
import scheduler.jio.com.jioscheduler.controller.HistoryAdapterToFragment;
import scheduler.jio.com.jioscheduler.model.ScheduleItem;
import scheduler.jio.com.jioscheduler.util.CommonUtils;
import scheduler.jio.com.jioscheduler.util.SharedPref;
import scheduler.jio.com.jioscheduler.util.permission.IPermissionHandler;
import scheduler.jio.com.jioscheduler.util.permission.PermissionProducer;
import scheduler.jio.com.jioscheduler.util.permission.RequestPermission;

public class MainActivity extends BaseActivity implements HistoryAdapterToFragment, PermissionProducer {

    private final String TAG = "MainActivity";
    private List<ScheduleItem> lstScheduleItems = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ScheduleAdapter mAdapter;
    private DatabaseHandler db;
    private AlertDialog addUrlDialog;
    private ImageView ivValidLink;
    private ProgressBar mProgressBar;
    private boolean isDownloadableLink = false;
    private AdView mAdView;
    IPermissionHandler iPermissionHandler;
    public final String LOCAL_BROADCAST_ACTION_CHECK_TIME = "cscheduler.jio.com.jioscheduler";
    InterstitialAd mInterstitialAd;
    AlertDialog alertDialog;

    /**
     * When the full-screen ad has finished loading, a back press shows the ad and stays on this
     * screen; the activity only closes on a back press while no ad is ready.
     */
    @Override
    public void onBackPressed() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        mInterstitialAd.loadAd(adRequest);

        // Sets the "second_time" preference to true on the first launch; on later launches it is
        // already true and is left alone.
        if (!SharedPref.getInstance().getBooleanValue(getApplicationContext(), "second_time")) {
            SharedPref.getInstance().setSharedValue(getApplicationContext(), "second_time", true);
        }
        db = new DatabaseHandler(getActivity());
        // The blocking dialog must exist before anything calls checkCurrentTime, because that
        // method calls alertDialog.isShowing() without a null check. The permission callback and
        // the receiver both lead there.
        createAlertDialog();
        // The receiver is registered before mAdapter is built, which is only safe because
        // receivers registered this way run on the main thread. onReceive cannot run until
        // onCreate returns, and by then setAdapter has run.
        registerReceiver(mHandleMessageReceiver, new IntentFilter(LOCAL_BROADCAST_ACTION_CHECK_TIME));
        CommonUtils.getInstance().setAlarm(this);
        iPermissionHandler = RequestPermission.newInstance(this);
        iPermissionHandler.callStoragePermissionHandler();

        mRecyclerView = findViewById(R.id.recycler_view);
        // The list must be loaded before setAdapter, because the adapter is built around this list
        // object and checkEmptyList reads its size.
        lstScheduleItems = db.getAllScheduleList();
        setAdapter();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddDialog();
            }
        });

    }

    /**
     * Picks the first row whose download flag is not 1 and hands its link to the system
     * DownloadManager. When every row is flagged, mScheduleItem stays null and nothing is queued.
     */
    private void startDownload() {
        lstScheduleItems = db.getAllScheduleList();
        ScheduleItem mScheduleItem = null;
        if (CommonUtils.getInstance().isNullCheck(lstScheduleItems)) {
            for (int i = 0; i < lstScheduleItems.size(); i++) {
                Log.e(TAG, "getIs_downloaded:" + lstScheduleItems.get(i).getIs_downloaded());
                if (lstScheduleItems.get(i).getIs_downloaded() == 1) {
                    continue;
                } else {
                    mScheduleItem = lstScheduleItems.get(i);
                    Log.e(TAG, "getIs_downloaded if:");
                    break;
                }
            }
            if (mScheduleItem != null) {
                String url = mScheduleItem.getUrl();
                url="http://tamilfreemp3.net/down.php?file=Tamil%202017%20Songs/Dora/64/Ra%20Ra%20Ra.mp3";
                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse(url));
                String extension = url.substring(url.lastIndexOf("."));
                Log.e(TAG, "MiMe Type: " + extension);
                request.setTitle(getString(R.string.app_name));
                request.setDescription(mScheduleItem.getName());
                request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)));
                request.setVisibleInDownloadsUi(false);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                // The file lands in the public Downloads folder under a subfolder named after the
                // app, as the item's name plus the text from the URL's last dot onward. For
                // example, a name "song" and a URL ending ".mp3" give "song.mp3".
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getString(R.string.app_name) + "/" + mScheduleItem.getName() + extension);
                DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                // Stores the id returned by enqueue on the row, so that the download can later be
                // matched back to its schedule item.
                long id = manager.enqueue(request);
                mScheduleItem.setDownload_id(id);
                db.updateScheduleItem(mScheduleItem);
                Log.e(TAG, "DownloadId:" + id);
            }
        } else {
            return;
        }
    }

    private void checkEmptyList() {
        // On an empty list the recycler is made INVISIBLE rather than GONE, so it keeps its layout
        // space while the empty_text view shows.
        if (lstScheduleItems.size() == 0) {
            findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.empty_text).setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so the call is wrapped and the error is only printed.
        try {
            unregisterReceiver(mHandleMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call creates the layout manager and adapter. Later calls only notify the existing
     * adapter, which then redraws from whatever list it already holds.
     */
    private void setAdapter() {
        if (mAdapter == null) {
            mRecyclerView.setHasFixedSize(true);
            // use a linear layout manager
            mLayoutManager = new LinearLayoutManager(getApplicationContext());
            mRecyclerView.setLayoutManager(mLayoutManager);
            mAdapter = new ScheduleAdapter(lstScheduleItems, getActivity(), this);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        checkEmptyList();
    }

    private void showAddDialog() {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
        View mView = layoutInflaterAndroid.inflate(R.layout.dialog_add_dialog, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
        alertDialogBuilderUserInput.setView(mView);
        mProgressBar = mView.findViewById(R.id.progress_bar);
        ivValidLink = mView.findViewById(R.id.valid_link);
        final EditText url = mView.findViewById(R.id.url);
        final TextInputLayout layout = mView.findViewById(R.id.url_layout);
        final EditText nick_name = mView.findViewById(R.id.nick_name);

        // Passing null for the OK listener means the builder installs no handler of its own. The
        // real handler is attached in onShow below, after the button exists.
        alertDialogBuilderUserInput.setCancelable(false).setPositiveButton("OK", null).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogBox, int id) {
                dialogBox.cancel();
            }
        });
        addUrlDialog = alertDialogBuilderUserInput.create();
        addUrlDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // A click listener set directly on the positive button replaces the dialog's own
                // handler, which would otherwise dismiss the dialog on every click. This way the
                // dialog stays open while the link is validated or rejected.
                Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e(TAG, "isDownloadableLink:" + isDownloadableLink);
                        // Both fields must hold non-blank text. The name is trimmed before it is
                        // passed on, but the URL is passed as typed; PostTask trims it only when
                        // building the URL object.
                        if (url.getText().toString().trim().isEmpty() || nick_name.getText().toString().trim().isEmpty()) {
                            showMessage("Enter valid data");
                        } else {
                            if (checkNetWork()) {
                                checkUrl(url.getText().toString(), nick_name.getText().toString().trim());
                            }
                        }
                    }
                });
            }
        });
        addUrlDialog.show();
    }

    private void checkUrl(String url, String nick_name) {
        new PostTask(url, nick_name).execute();
    }

    @Override
    public void deletedClick(ScheduleItem mData, int position) {
        db.deleteScheduleItem(mData);
        lstScheduleItems.remove(position);
        mAdapter.notifyItemRemoved(position);
        checkEmptyList();
    }

    @Override
    public void shareClick(ScheduleItem mData, int position) {
        Log.e(TAG, "shareClick");
        Intent shareIntent = ShareCompat.IntentBuilder.from(getActivity())
                .setType("text/plain")
                .setText(mData.getName() + ":\n" + mData.getUrl())
                .getIntent();
        // The share intent is only started when some installed app can handle plain text.
        // Otherwise the click does nothing.
        if (shareIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(shareIntent);
        }
    }

    @Override
    public void onReceivedPermissionStatus(int code, boolean isGranted) {
        switch (code) {
            case RequestPermission.STORAGE_PERMISSION_CODE:
                if (isGranted) {
                    checkCurrentTime();
                } else {
                    // A refusal immediately asks for storage permission again. checkCurrentTime
                    // runs only once the permission is granted.
                    iPermissionHandler.callStoragePermissionHandler();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Refreshes the schedule list and checks the blocked time window whenever
     * the time-check broadcast is received.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override

        public void onReceive(Context context, Intent intent) {

            Log.e(TAG, "onReceive() : is received");
            // This first call shows or dismisses the blocking dialog for every broadcast, whatever
            // extras it carries.
            checkCurrentTime();

            lstScheduleItems = db.getAllScheduleList();
            mAdapter.refresh(lstScheduleItems);
            checkEmptyList();

            if (intent.hasExtra("for")) {
                // For broadcasts with a "for" extra, the window is checked a second time. Inside
                // it, the dialog is dismissed and the activity finishes, so the screen closes
                // during the blocked hours.
                if (checkCurrentTime()) {
                    Log.e(TAG, "between");
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    finish();
                } else {
                    Log.e(TAG, "not between");
                }

            }

        }
    };

    /**
     * Builds today's 02:05:00 and 04:56:00 and tests the current time against them. Inside the
     * window it shows the blocking dialog and returns true; outside it hides the dialog and
     * returns false. For example, 03:30 gives true, and 05:00 or 01:59 give false.
     */
    private boolean checkCurrentTime() {
        boolean isBetween = false;
        Calendar calStart = Calendar.getInstance();
        calStart.set(Calendar.HOUR_OF_DAY, 2); // 2
        calStart.set(Calendar.MINUTE, 5); // 05
        calStart.set(Calendar.SECOND, 0);
        Calendar calEnd = Calendar.getInstance();
        calEnd.set(Calendar.HOUR_OF_DAY, 4); // 4
        calEnd.set(Calendar.MINUTE, 56); //56
        calEnd.set(Calendar.SECOND, 0);

        Date trialTime = Calendar.getInstance().getTime();

        if (between(trialTime, calStart.getTime(), calEnd.getTime())) {
            Log.e(TAG, "Time is between start and end alarm");
            showTimerDialog();
            isBetween = true;
        } else {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            Log.e(TAG, "Time is not between start and end alarm");
        }
        return isBetween;
    }

    private class PostTask extends AsyncTask<String, Integer, String> {
        /**
         * This field belongs to the task and hides the activity field of the same name, so
         * assignments in onPostExecute change only the task's copy.
         */
        private boolean isDownloadableLink = false;
        String link = "";
        String nick_name = "";


        PostTask(String url, String nick_name) {
            this.link = url;
            this.nick_name = nick_name;
        }

        /**
         * Starts at -1 and is written by doInBackground before onPostExecute reads it. AsyncTask
         * runs the two in that order.
         */
        int fileSize = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ivValidLink.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The link is replaced by the expanded one before the size check, so the size, and
                // the link saved to the database, both belong to the redirect target.
                link = expandUrl(link);
                URL url = new URL(link.trim());
                Log.e(TAG, "URL: " + link);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // getContentLength() gives -1 when the length is unknown or larger than
                // Integer.MAX_VALUE, and an error status counts as -1 whatever its page's length,
                // so such links end up rejected in onPostExecute.
                fileSize = urlConnection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? urlConnection.getContentLength() : -1;
                urlConnection.disconnect();
            } catch (Exception e) {
                fileSize = -1;

                e.printStackTrace();
            }
            // The returned text is not used by onPostExecute; the outcome travels through
            // fileSize.
            return "All Done!";
        }

        /**
         * Follows at most one redirect. With automatic redirects off, a 3xx reply leaves its
         * target in the Location header, and that header is returned. A 200 reply has no Location
         * header, so the input comes back unchanged. Reading the header is what opens the
         * connection.
         */
        public String expandUrl(String shortenedUrl) throws IOException {
            URL url = new URL(shortenedUrl);
            // open connection
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);

            // stop following browser redirect
            httpURLConnection.setInstanceFollowRedirects(false);

            // extracting 3xx forward url from headers using key "location"
            String expandedURL = httpURLConnection.getHeaderField("Location");

            httpURLConnection.disconnect();
            return expandedURL != null ? expandedURL : shortenedUrl;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressBar.setVisibility(View.GONE);
            Log.e(TAG, "File size:" + fileSize);
            // Only a positive length counts as a valid link; a failure, an unknown size or an
            // empty body all leave fileSize at 0 or -1.
            if (fileSize > 0) {
                // On success the row is saved with the measured size and the expanded link, the
                // list is reloaded and the check icon is shown.
                isDownloadableLink = true;
                ivValidLink.setVisibility(View.VISIBLE);
                ivValidLink.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_done_black_24dp));
                db.addScheduleItem(new ScheduleItem(nick_name, fileSize, link, 0, -1));
                lstScheduleItems = db.getAllScheduleList();
                mAdapter.refresh(lstScheduleItems);
                checkEmptyList();
                Log.e("TextWatcherTest", "reachable:");
                // Dismissing after a one-second delay keeps the dialog, with its check icon, on
                // screen briefly after a successful add.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addUrlDialog.dismiss();
                    }
                }, 1000);

            } else {
                // On failure the dialog stays open with the error icon, so the user can correct
                // the link and press OK again.
                isDownloadableLink = false;
                ivValidLink.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_error_outline_black_24dp));
                showMessage("Invalid url");
                ivValidLink.setVisibility(View.VISIBLE);
                Log.e("TextWatcherTest", "Not reachable:");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The two case labels must be different constants to compile, so code 40 is never the
        // storage code. It reaches the default branch of onReceivedPermissionStatus and only shows
        // "Denied" when refused.
        switch (requestCode) {
            case 40:
                // An empty grantResults array counts as a denial, as does a first result other
                // than granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onReceivedPermissionStatus(40, true);
                } else {
                    showMessage("Denied");
                    onReceivedPermissionStatus(40, false);
                }
                break;
            case RequestPermission.STORAGE_PERMISSION_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onReceivedPermissionStatus(RequestPermission.STORAGE_PERMISSION_CODE, true);
                } else {
                    onReceivedPermissionStatus(RequestPermission.STORAGE_PERMISSION_CODE, false);
                }
                break;
        }
    }

    /**
     * Both ends are exclusive and any null date gives false. A time exactly equal to the start or
     * the end is therefore outside the window.
     */
    private boolean between(Date trialTime, Date startTime, Date endTime) {
        return trialTime != null && startTime != null && endTime != null
                && trialTime.after(startTime) && trialTime.before(endTime);
    }

    private void createAlertDialog() {
        // Built once and reused: showTimerDialog and checkCurrentTime only show or dismiss this
        // instance. Making it non-cancelable means back presses cannot close it while it is
        // showing.
        alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("Sorry! You can't do anything between 02:05 AM to 04:55 AM.");
        alertDialog.setCancelable(false);
    }

    /**
     * The isShowing check keeps repeated broadcasts during the window from calling show() on a
     * dialog that is already visible.
     */
    private void showTimerDialog() {
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }
}
