/*
 * Asks for storage access on behalf of one PermissionProducer, going to the system only when
 * access is missing.
 */
package scheduler.jio.com.jioscheduler.util.permission;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for the storage permission with request code 43. The system's answer reaches the
 * activity's onRequestPermissionsResult; when it is already granted the producer is told at once.
 */
public class RequestPermission implements IPermissionHandler {
    public static final int STORAGE_PERMISSION_CODE = 43;
    private final PermissionProducer producer;

    /**
     * Instances come only from newInstance, and each stays tied to one producer for its whole
     * life.
     */
    private RequestPermission(PermissionProducer producer) {
        this.producer = producer;
    }

    public static RequestPermission newInstance(PermissionProducer producer) {
        return new RequestPermission(producer);
    }

    @Override
    public void callStoragePermissionHandler() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // When access is already granted, the producer hears code 43 with true inside this call
        // and no system request is made. MainActivityTest checks this as no requested permission.
        if (ContextCompat.checkSelfPermission(producer.getActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
            producer.onReceivedPermissionStatus(STORAGE_PERMISSION_CODE, true);
        } else {
            ActivityCompat.requestPermissions(producer.getActivity(), new String[]{permission}, STORAGE_PERMISSION_CODE);
        }
    }
}
