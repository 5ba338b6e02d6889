/*
 * Gives every screen one shared implementation of IView: toasts, the progress dialog, an online
 * check that warns the user when offline, and plain OK alert dialogs. Fragments reach these
 * services through their hosting activity, and getActivity hands back the activity itself, so one
 * object serves both roles.
 */
package scheduler.jio.com.jioscheduler.application;

import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import scheduler.jio.com.jioscheduler.customview.CustomProgressbar;
import scheduler.jio.com.jioscheduler.util.CommonUtils;
import scheduler.jio.com.jioscheduler.util.ExceptionTracker;

/**
 * The IView services every screen gets: messages, the progress dialog and the network check.
 */
public class BaseActivity extends AppCompatActivity implements IView {

    @Override
    public void showProgressbar() {
        // dismissProgressbar looks the dialog up again with the same call, so the two pair up only
        // if getProgressbar(this) gives back the dialog shown here, which MainActivityTest checks.
        CustomProgressbar.getProgressbar(this).show();
    }

    @Override
    public void showMessage(String message) {
        showMessage(message, Toast.LENGTH_SHORT);
    }

    @Override
    public void showMessage(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

    /**
     * When offline the user is told so, and false comes back.
     */
    @Override
    public boolean checkNetWork() {
        if (CommonUtils.getInstance().hasNetworkConnection(this)) {
            return true;
        }
        showMessage("No internet connection");
        return false;
    }

    @Override
    public void dismissProgressbar() {
        try {
            // Any failure while dismissing is tracked and swallowed, so it never reaches the
            // caller.
            CustomProgressbar.getProgressbar(this).dismissProgress();
        } catch (Exception e) {
            ExceptionTracker.track(e);
        }
    }

    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    /**
     * The app has no sign-in, so there is nothing to log out of.
     */
    @Override
    public void showLogOut() {
    }

    @Override
    public void showErrorDialog(String mResponse, boolean isCancelable) {
        // With a null listener, OK keeps its default behaviour of closing the dialog. When
        // isCancelable is false, back and outside touches leave the dialog open, so OK is the only
        // way out.
        new AlertDialog.Builder(this).setMessage(mResponse).setCancelable(isCancelable)
                .setPositiveButton("OK", null).show();
    }

    /**
     * No screen of the app has a dialog of its own to show here.
     */
    @Override
    public void showDialog() {
    }

    @Override
    public void showInternalServerErrorDialog(String mResponse) {
        showErrorDialog(mResponse, true);
    }
}
