/*
 * Builds UI models for task lists and detail screens by joining TaskStore streams with people,
 * kudos and setting streams through combineLatest. Each output is rebuilt whenever any input
 * emits, and nothing is emitted until every input has emitted once. dataSource filters, searches
 * and sorts the cached list for a filter stream. The detail methods look up one task by id in the
 * detail set or the time-off set. Each public method returns null instead of an observable when a
 * store from StoreFactory that it uses is null.
 */
package drataren.workmates.task.taskList.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.kudos.models.KudosBadge;
import drataren.workmates.kudos.store.KudosStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskList.models.ApprovalDetail;
import drataren.workmates.task.taskList.models.ApprovalDetailUIModel;
import drataren.workmates.task.taskList.models.FilterValue;
import drataren.workmates.task.taskList.models.RequestDetailUIModel;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.models.TaskDetailUIModel;
import drataren.workmates.task.taskList.models.TaskState;
import drataren.workmates.task.taskList.models.TaskUIModel;
import drataren.workmates.task.taskList.models.TaskUIState;
import drataren.workmates.task.taskList.models.constants.TaskStatus;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class TaskUISource {
    /**
     * Stores are fetched once when this object is built, so a store that is null at that point
     * stays null for its lifetime.
     */
    private final TaskStore _taskStore = StoreFactory.get(TaskStore.class);
    private final KudosStore _kudosStore = StoreFactory.get(KudosStore.class);
    private final TempPeopleStore _peopleStore = StoreFactory.get(TempPeopleStore.class);

    /**
     * Builds the visible list for one filter: the status cache, merged with search results when
     * they apply, then filtered by flags and people, then matched against the search text.
     */
    private List<TaskUIModel> _searchTasks(TaskState taskState, Map<String, People> tempPeopleMap, FilterValue filterValue) {
        List<TaskUIModel> results = new ArrayList<>();
        ImmutableSet<Task> tasks;

        if (taskState.mainCache != null && taskState.mainCache.get(filterValue.taskStatus) != null) {
            tasks = taskState.mainCache.get(filterValue.taskStatus).getTasks();
        } else {
            tasks = new ImmutableSet<>(new Task[0]);
        }

        // Guards against a TaskData whose task set is null.
        if (tasks == null) {
            tasks = new ImmutableSet<>(new Task[0]);
        }

        String currentTaskStatusSearch = taskState.searchCache != null ? taskState.searchCache.getTaskStatus() : null;
        // Search results are merged only while a filter is active and the search cache was loaded
        // for the same status. For example, searching Completed while the search cache holds
        // Current results uses only the Completed cache.
        boolean isFilter = filterValue.isFilter() && taskState.searchCache != null && StringHelper.equals(currentTaskStatusSearch, filterValue.taskStatus);
        List<Task> mergedTasks = isFilter ? tasks.addOrUpdate(taskState.searchCache.getTasks()).toList() : tasks.toList();
        List<Task> filteredTasks = TaskHelper.filter(mergedTasks, filterValue.isDueSoon, filterValue.isMyTask, filterValue.appTypes, filterValue.isPastDue, filterValue.isApproval, filterValue.taskStatus, tempPeopleMap);
        // Tells the text search whether application-type filtering is in effect.
        boolean isFilterApps = (filterValue.appTypes != null && filterValue.appTypes.size() > 0);

        for (Task t : TaskHelper.containSearchText(filteredTasks, filterValue.searchText, isFilterApps)) {
            results.add(new TaskUIModel(t));
        }

        return results;
    }

    private void _sortData(List<TaskUIModel> taskUIModels, TaskStatus status) {
        // Sorts in place using the status-specific order from TaskHelper.
        taskUIModels.sort((m1, m2) -> TaskHelper.sortTask(m1.task, m2.task, status));
    }

    public Observable<TaskUIState> dataSource(BehaviorSubject<FilterValue> filterSrc) {
        if (_taskStore == null || _peopleStore == null) return null;

        // Emits only after tasks, temp people and the filter subject have each emitted. tasks is
        // seeded at store start, so in practice the first emission waits on people and filter.
        return Observable.combineLatest(_taskStore.tasks, _peopleStore.obsTempPeople, filterSrc, (state, tempPeopleMap, filterValue) -> {
            TaskUIState taskUIState = new TaskUIState();
            taskUIState.taskUIModels = _searchTasks(state, tempPeopleMap, filterValue);
            // The sort uses the newest requested filter, while the filter echoed below comes from
            // the TaskState, that is, the filter the store last loaded.
            _sortData(taskUIState.taskUIModels, TaskHelper.getTaskStatus(filterValue.taskStatus));

            taskUIState.taskStatus = state.taskStatus;
            taskUIState.filterValue = new FilterValue(state.searchText, state.taskStatus, state.isDueSoon,
                    state.isMyTask, state.applicationTypes);
            // isPastDue and isApproval are set after construction because this constructor takes
            // no arguments for them.
            taskUIState.filterValue.isPastDue = state.isPastDue;
            taskUIState.filterValue.isApproval = state.isApproval;
            taskUIState.itemsLeft = state.itemsLeft;

            return taskUIState;
        });
    }

    public Observable<TaskDetailUIModel> getTaskById(String taskId, boolean fullDetail) {
        if (_taskStore == null || _peopleStore == null) return null;

        // first() takes only the first TaskState, so the list fallback uses that snapshot. Later
        // list updates do not trigger a new result, while detail, status and people changes do.
        return Observable.combineLatest(_taskStore.taskDetails, _taskStore.tasks.first(), _taskStore.obsTaskStatus, _peopleStore.obsTempPeople, (tasks, tState, statuses, tempPeopleMap) -> {
            boolean isDetail = false;
            Task result;
            if (tasks == null) {
                result = null;
            } else {
                result = null;

                for (Task item : tasks) {
                    if (StringHelper.equals(taskId, item.getId())) {
                        result = item;
                        break;
                    }
                }
            }

            // Falls back to the list copy when no detail is loaded; isDetail is true only when the
            // task came from the detail set.
            if (result == null) {
                result = tState.getTaskById(taskId);
            } else {
                isDetail = true;
            }

            if (result != null) {
                String statusDescription = TaskHelper.getTaskStatusDescription(result.status, statuses);
                TaskDetailUIModel taskDetailUIModel = new TaskDetailUIModel(result, statusDescription, isDetail, tempPeopleMap);

                // Approvers are resolved only for full detail requests.
                if (fullDetail) {
                    taskDetailUIModel.updateApprovers(tempPeopleMap);
                }

                return taskDetailUIModel;
            }

            return null;
        });
    }

    public Observable<Collection<ApprovalDetailUIModel>> getApprovalDetail(String taskId) {
        if (_taskStore == null || _peopleStore == null) return null;

        return Observable.combineLatest(_taskStore.taskDetails, _peopleStore.obsTempPeople, (tasks, tempPeopleMap) -> {
            Collection<ApprovalDetailUIModel> result = new ArrayList<>();
            Task task = null;
            if (tasks != null) {
                for (Task item : tasks) {
                    if (StringHelper.equals(taskId, item.getId())) {
                        task = item;
                        break;
                    }
                }
            }
            if (task != null && task.approversDetails != null) {
                for (ApprovalDetail detail : task.approversDetails) {
                    // An approver with no matching person still gets a model, unlike the time-off
                    // variant below.
                    People p = PeopleHelper.getPeople(tempPeopleMap, detail.approverId);
                    ApprovalDetailUIModel item = new ApprovalDetailUIModel(detail, p);
                    result.add(item);
                }
            }

            return result;
        });
    }

    public Observable<RequestDetailUIModel> getTaskRequestById(String taskId) {
        Observable<TaskDetailUIModel> source = getTaskById(taskId, true);
        if (source == null) return null;

        // Emits only after the extra-settings stream has emitted, and again on each settings
        // change.
        return Observable.combineLatest(source, SettingStore.instance.obsExtraSetting, (model, settingModel) -> {
            // A missing task gives a null result.
            if (model == null) return null;
            RequestDetailUIModel obj = new RequestDetailUIModel(model.task, model.peopleMap);
            obj.relatedPeople = model.relatedPeople;
            obj.approvers = model.approvers;

            return obj;
        });
    }

    public Observable<RequestDetailUIModel> getTaskKudosById(String taskId) {
        Observable<TaskDetailUIModel> source = getTaskById(taskId, true);

        if (_kudosStore == null || source == null) return null;

        return Observable.combineLatest(source, _kudosStore.kudosBadgeSource(), (model, kudosBadges) -> {
            if (model == null) return null;
            // The badge name stays empty when there is no kudos detail, no badges or no matching
            // badge id.
            String kudosName = "";
            if (model.task != null && model.task.kudosDetails != null && kudosBadges != null) {
                for (KudosBadge kudosBadge : kudosBadges) {
                    if (StringHelper.equals(model.task.kudosDetails.badgeId, kudosBadge.id)) {
                        kudosName = kudosBadge.name;
                        break;
                    }
                }
            }

            RequestDetailUIModel obj = new RequestDetailUIModel(model.task, model.peopleMap);
            obj.receivePeople = model.receivePeople;
            obj.givenPeople = model.givenPeople;
            obj.approvers = model.approvers;
            obj.badgeName = kudosName;

            return obj;
        });
    }

    public Observable<RequestDetailUIModel> getTimeOffRequestById(String taskId) {
        if (_taskStore == null || _peopleStore == null) return null;

        // Looks only in the time-off detail set, which updateTimeOffDetail fills under the
        // requested id.
        return Observable.combineLatest(_taskStore.obsTimeOffDetail, _peopleStore.obsTempPeople, SettingStore.instance.obsExtraSetting, (tasks, tempPeopleMap, settingModel) -> {
            RequestDetailUIModel detailUIModel = null;
            Task task = null;
            if (tasks != null) {
                for (Task item : tasks) {
                    if (StringHelper.equals(taskId, item.getId())) {
                        task = item;
                        break;
                    }
                }
            }

            if (task != null) {
                detailUIModel = new RequestDetailUIModel(task, tempPeopleMap);
            }

            return detailUIModel;
        });
    }

    public Observable<Collection<ApprovalDetailUIModel>> getTimeOffApprovalDetail(String taskId) {
        if (_taskStore == null || _peopleStore == null) return null;

        return Observable.combineLatest(_taskStore.obsTimeOffDetail, _peopleStore.obsTempPeople, (tasks, tempPeopleMap) -> {
            Collection<ApprovalDetailUIModel> result = new ArrayList<>();
            Task task = null;
            if (tasks != null) {
                for (Task item : tasks) {
                    if (StringHelper.equals(taskId, item.getId())) {
                        task = item;
                        break;
                    }
                }
            }
            if (task != null && task.approversDetails != null) {
                for (ApprovalDetail detail : task.approversDetails) {
                    People p = PeopleHelper.getPeople(tempPeopleMap, detail.approverId);
                    // Approvers not found in the people map are skipped, so the result can be
                    // shorter than approversDetails.
                    if (p == null) continue;

                    ApprovalDetailUIModel item = new ApprovalDetailUIModel(detail, p);
                    result.add(item);
                }
            }

            return result;
        });
    }

}
