/*
 * Holds a task list's filter settings and its two caches. getTaskById checks the search cache
 * first, then scans the main cache's values in map iteration order and stops at the first match.
 */
package drataren.workmates.task.taskList.models;

import java.util.Map;

import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.task.taskList.models.constants.ApplicationType;

public class TaskState {
    public String taskStatus;
    public String searchText;
    public Map<String, TaskData> mainCache;
    public SearchCache searchCache;
    public boolean itemsLeft;
    public boolean isMyTask;
    public ImmutableSet<ApplicationType> applicationTypes;
    public boolean isDueSoon;
    public boolean isPastDue;
    public boolean isApproval;

    public TaskState(){

    }

    public TaskState(Map<String, TaskData> mainCache, SearchCache searchCache) {
        this.mainCache = mainCache;
        this.searchCache = searchCache;
    }

    public Task getTaskById(String id) {
        Task result = null;

        if(searchCache != null) {
            result = searchCache.getTaskById(id);
        }

        // Null entries in the main cache are skipped; if neither cache holds the id, or both
        // caches are null, the result is null.
        if(result == null && mainCache != null) {
            for (Map.Entry<String, TaskData> data : mainCache.entrySet()) {
                result = data.getValue() != null ? data.getValue().getTaskById(id) : null;
                if (result != null)
                    break;
            }
        }

        return result;
    }
}
