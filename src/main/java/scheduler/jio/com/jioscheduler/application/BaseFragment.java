/*
 * Gives fragments the IView operations by forwarding each call to the hosting activity, which must
 * implement IView because getActivityView casts to it. showMessage and dismissProgressbar catch
 * failures, such as the fragment no longer being attached, while the other forwards let exceptions
 * through. findViewById searches the root view saved in onActivityCreated.
 */
package scheduler.jio.com.jioscheduler.application;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import scheduler.jio.com.jioscheduler.util.ExceptionTracker;

public abstract class BaseFragment extends Fragment implements IView {

    private View mRootView;
    public String TAG = getClass().getSimpleName();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved so findViewById can search it; until this runs, findViewById returns null.
        mRootView = getView();
    }

    @Override
    public void showProgressbar() {
        getActivityView().showProgressbar();
    }

    @Override
    public void showMessage(String message) {
        try {
            getActivityView().showMessage(message);
        } catch (Exception ex) {
            ExceptionTracker.track(TAG + " " + ex.toString());
            ExceptionTracker.track(ex);
        }
    }

    @Override
    public void showMessage(String message, int duration) {
        getActivityView().showMessage(message, duration);
    }

    @Override
    public boolean checkNetWork() {
        // When the activity reports no network, any open progress bar is dismissed before false is
        // returned, so callers need not dismiss it themselves.
        if (getActivityView().checkNetWork()) {
            return true;
        } else {
            dismissProgressbar();
            return false;
        }
    }

    @Override
    public void dismissProgressbar() {
        try {
            getActivityView().dismissProgressbar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateProgressbar() {
    }

    private IView getActivityView() {
        // Throws ClassCastException if the host activity does not implement IView, and gives null
        // while the fragment is detached.
        return (IView) getActivity();
    }

    public View findViewById(int id) {
        return mRootView != null ? mRootView.findViewById(id) : null;
    }

    @Override
    public void showLogOut() {
        getActivityView().showLogOut();
    }

    @Override
    public void showErrorDialog(String mResponse, boolean isCancelable) {
        getActivityView().showErrorDialog(mResponse, isCancelable);
    }

    @Override
    public void showDialog() {
        getActivityView().showDialog();
    }

    @Override
    public void showInternalServerErrorDialog(String mResponse) {
        getActivityView().showInternalServerErrorDialog(mResponse);
    }
}
