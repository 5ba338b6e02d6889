/*
 * Declares two callbacks, each given a ScheduleItem and its list position: one for sharing and one
 * for deleting.
 */
package scheduler.jio.com.jioscheduler.controller;

import scheduler.jio.com.jioscheduler.model.ScheduleItem;

public interface HistoryAdapterToFragment {

    void shareClick(ScheduleItem item, int position);

    void deletedClick(ScheduleItem item, int position);


}
