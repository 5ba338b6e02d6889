/*
 * Lists the progress, message, network and dialog operations a screen exposes; BaseFragment
 * forwards each to its activity, and Fragment's own getActivity satisfies getActivity.
 */
package scheduler.jio.com.jioscheduler.application;

import android.support.v4.app.FragmentActivity;

public interface IView {
    void showProgressbar();

    void showMessage(String message);

    void showMessage(String message, int duration);

    boolean checkNetWork();

    void dismissProgressbar();

    FragmentActivity getActivity();

    void showLogOut();

    void showErrorDialog(String mResponse, boolean isCancelable);

    void showDialog();

    void showInternalServerErrorDialog(String mResponse);
}
