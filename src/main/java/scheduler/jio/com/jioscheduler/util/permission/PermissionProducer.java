/*
 * Supplies the activity to ask from and receives each request's code and outcome.
 */
package scheduler.jio.com.jioscheduler.util.permission;

import android.app.Activity;

/**
 * The screen that asks for a permission and is told the answer.
 */
public interface PermissionProducer {
    Activity getActivity();

    void onReceivedPermissionStatus(int code, boolean isGranted);
}
