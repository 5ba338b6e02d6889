/*
 * Requests a permission; storage is the only kind declared.
 */
package scheduler.jio.com.jioscheduler.util.permission;

/**
 * Asks for a runtime permission on behalf of a PermissionProducer.
 */
public interface IPermissionHandler {
    void callStoragePermissionHandler();
}
