/*
 * Request parameters for one task list sync. SyncTaskListAction rewrites loadType, lastSyncDate
 * and pageIndex in place before it sends them.
 */
package drataren.workmates.task.taskList.models;

import java.util.Date;

import drataren.workmates.task.taskList.models.constants.LoadType;

public class SyncTaskListParam {
    public FilterValue filterValue;
    public LoadType loadType;
    public Date lastSyncDate;
    public int pageIndex;
    /**
     * Defaults to 20. A value below 1 is treated as 1 when the page index is computed.
     */
    public int pageSize = 20;

    public SyncTaskListParam(FilterValue filterValue, LoadType loadType) {
        this.filterValue = filterValue;
        this.loadType = loadType;
    }
}
