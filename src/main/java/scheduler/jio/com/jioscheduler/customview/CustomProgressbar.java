/*
 * A dialog that shows only a large spinning progress bar, on an untitled, transparent,
 * wrap-content window that the user cannot dismiss. getProgressbar hands out one shared instance,
 * built on the first call. Both dismiss and dismissProgress close the dialog and clear that
 * instance, so the next getProgressbar call builds a fresh dialog with the caller's current
 * context.
 */
package scheduler.jio.com.jioscheduler.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class CustomProgressbar extends Dialog {
    /**
     * Shared instance. It keeps the context of whichever caller created it until one of the
     * dismiss methods sets it back to null.
     */
    private static CustomProgressbar customProgressbar = null;


    public CustomProgressbar(Context context) {
        super(context);
        createProgressBar(context);
    }

    /**
     * The context passed here is used only when no instance exists yet. Later calls return the
     * existing dialog and ignore their argument.
     */
    public static CustomProgressbar getProgressbar(Context context) {
        if (customProgressbar == null) {
            customProgressbar = new CustomProgressbar(context);
        }
        return customProgressbar;
    }

    private void createProgressBar(Context context) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(getSmallProgressbar(context));
        Window window = this.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Neither a touch outside the window nor the back key closes the dialog, so only dismiss
        // or dismissProgress can end it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }


    private View getSmallProgressbar(Context context) {
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(params);
        return progressBar;
    }

    public void dismissProgress() throws Exception {
        super.dismiss();
        customProgressbar = null;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        customProgressbar = null;
    }

}
