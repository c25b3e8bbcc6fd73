/*
 * Holds task lists per status, a search cache, task details, time-off details and mandatory tasks,
 * and publishes each through its own Rx subject, exposed to callers as a read-only observable. The
 * inner State methods change the Model and then push the new value to the matching subject, so
 * subscribers see every change. onSave writes a positional array (main cache, task details, status
 * map, serializable dispatcher actions, time-off details) and onInitState reads the same positions
 * back, hands the saved actions to the dispatcher and seeds the list, detail and status streams.
 * Dispatching rules bind sync and upload action classes to rule types, and hasChanged checks only
 * the per-status caches.
 */
package drataren.workmates.task.taskList.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import drataren.android.redux.actions.ReadyState;
import drataren.android.redux.rules.CancelDispatchingRule;
import drataren.android.redux.rules.CancelExecutingRule;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.rules.SequenceRule;
import drataren.android.redux.stores.FileStoreBase;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.shared.store.NetworkStore;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.task.taskDetail.action.UploadDocumentAction;
import drataren.workmates.task.taskDetail.models.DocumentResult;
import drataren.workmates.task.taskDetail.models.TaskCookieResult;
import drataren.workmates.task.taskList.action.SyncMandatoryTaskAction;
import drataren.workmates.task.taskList.action.SyncTaskDetailAction;
import drataren.workmates.task.taskList.action.SyncTaskListAction;
import drataren.workmates.task.taskList.models.SearchCache;
import drataren.workmates.task.taskList.models.SyncTaskListParam;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.models.TaskData;
import drataren.workmates.task.taskList.models.TaskDocument;
import drataren.workmates.task.taskList.models.TaskResult;
import drataren.workmates.task.taskList.models.TaskState;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class TaskStore extends FileStoreBase<TaskStore.State> implements NetworkStore {
    //region private variables
    private BehaviorSubject<TaskState> _tasksSource;
    /**
     * A PublishSubject keeps no value, so a subscriber only gets progress values sent after it
     * subscribes.
     */
    private PublishSubject<Integer> _progressSource;
    /**
     * A BehaviorSubject replays its latest set to each new subscriber, so a screen opened later
     * still gets the current details.
     */
    private BehaviorSubject<ImmutableSet<Task>> _taskDetailsSource;
    /**
     * Document results are one-off events; late subscribers do not get earlier upload or removal
     * results.
     */
    private PublishSubject<DocumentResult> _documentSource;
    private BehaviorSubject<TaskCookieResult> _taskCookieSource;
    private BehaviorSubject<Map<String, String>> _taskStatusSource;
    private BehaviorSubject<Boolean> _loadingSource;
    private BehaviorSubject<ImmutableSet<Task>> _mandatoryTaskSource;
    private BehaviorSubject<ImmutableSet<Task>> _timeOffDetailSource;
    //endregion

    //region public variables
    public final Observable<TaskState> tasks;
    /**
     * Not final, unlike most other public streams, so it can be reassigned outside the
     * constructor.
     */
    public Observable<Integer> obsUploadProgress;
    public final Observable<ImmutableSet<Task>> taskDetails;
    public Observable<DocumentResult> obsDocumentSource;
    public final Observable<TaskCookieResult> obsTaskCookieSource;
    public final Observable<Map<String, String>> obsTaskStatus;
    public final Observable<Boolean> obsLoading;
    public final Observable<ImmutableSet<Task>> obsMandatoryTask;
    public final Observable<ImmutableSet<Task>> obsTimeOffDetail;
    //endregion

    //region Constructors
    public TaskStore() {
        super();

        _tasksSource = BehaviorSubject.create();
        // asObservable hides the subject, so holders of the public stream cannot call onNext on
        // it.
        tasks = _tasksSource.asObservable();

        _progressSource = PublishSubject.create();
        // sample emits only the newest progress value in each 200 ms window and nothing in a
        // window with no new value; for example, 10, 40 and 70 sent within one window reach
        // subscribers as 70 only.
        obsUploadProgress = _progressSource.sample(200, TimeUnit.MILLISECONDS).asObservable();

        _taskDetailsSource = BehaviorSubject.create();
        taskDetails = _taskDetailsSource.asObservable();

        _documentSource = PublishSubject.create();
        obsDocumentSource = _documentSource.asObservable();

        _taskCookieSource = BehaviorSubject.create();
        obsTaskCookieSource = _taskCookieSource.asObservable();

        _taskStatusSource = BehaviorSubject.create();
        obsTaskStatus = _taskStatusSource.asObservable();

        _loadingSource = BehaviorSubject.create();
        obsLoading = _loadingSource.asObservable();

        _mandatoryTaskSource = BehaviorSubject.create();
        obsMandatoryTask = _mandatoryTaskSource.asObservable();

        _timeOffDetailSource = BehaviorSubject.create();
        obsTimeOffDetail = _timeOffDetailSource.asObservable();
    }
    //endregion

    //region Override

    @Override
    protected void onInitState(Object savedState, Action0 rehydrationCompleted) {
        Model model = new Model();
        // A saved state that is not an Object[] becomes an empty array, so every index check below
        // fails and the Model keeps its empty defaults.
        Object[] objects = (savedState instanceof Object[]) ? (Object[]) savedState : new Object[]{};
        // Each slot is used only if the array is long enough and the value has the expected type.
        // Otherwise the Model constructor default stays, so a short or partly bad array still
        // loads.
        model.mainCache = (objects.length > 0 && objects[0] instanceof Map) ? (Map<String, TaskData>) objects[0] : model.mainCache;
        model.taskDetails = (objects.length > 1 && objects[1] instanceof ImmutableSet) ? (ImmutableSet<Task>) objects[1] : model.taskDetails;
        model.statusMap = (objects.length > 2 && objects[2] instanceof Map) ? (Map<String, String>) objects[2] : model.statusMap;

        if (objects.length > 3 && objects[3] instanceof List) {
            // Index 3 holds the actions from dispatcher.getSerializableActions() in onSave; they
            // are handed back to the dispatcher before the state exists.
            dispatcher.resume((Collection) objects[3]);
        }

        // A four-element array leaves time-off details empty, because this slot is read only when
        // the length is above 4.
        model.timeOffDetails = (objects.length > 4 && objects[4] instanceof ImmutableSet) ? (ImmutableSet<Task>) objects[4] : model.timeOffDetails;

        // State wraps the same Model object, so the status map assigned below is still visible
        // through state.model().
        state = new State(model);
        rehydrationCompleted.call();

        // This fixed table replaces any status map restored from index 2. Keys are status codes
        // and values are display labels; for example, Current is shown as Incomplete and InReview
        // as In Review.
        Map<String, String> statusMap = new HashMap<>();
        statusMap.put("Current", "Incomplete");
        statusMap.put("Completed", "Completed");
        statusMap.put("Canceled", "Canceled");
        statusMap.put("Pending", "Pending");
        statusMap.put("Skipped", "Skipped");
        statusMap.put("InReview", "In Review");
        statusMap.put("Expired", "Expired");
        model.statusMap = statusMap;
        // Seeds the three BehaviorSubjects so combineLatest users in TaskUISource get a first
        // value. Time-off, mandatory, loading and cookie streams stay empty until their update
        // method runs.
        _tasksSource.onNext(new TaskState(model.mainCache, model.searchCache));
        _taskDetailsSource.onNext(model.taskDetails);
        _taskStatusSource.onNext(model.statusMap);
    }

    @Override
    protected Rule[] createDispatchingRules() {
        // Each rule is tied to one action class, and the array is given to the base store. List
        // sync, detail sync, document upload and mandatory-task sync each get their own rule type.
        CancelExecutingRule cancelSyncTaskListRule = new CancelExecutingRule(SyncTaskListAction.class);
        SequenceRule syncTaskDetailRule = new SequenceRule(SyncTaskDetailAction.class);
        CancelDispatchingRule uploadDocumentRule = new CancelDispatchingRule(UploadDocumentAction.class);
        CancelDispatchingRule syncMandatoryTaskRule = new CancelDispatchingRule(SyncMandatoryTaskAction.class);

        return new Rule[]{cancelSyncTaskListRule, syncTaskDetailRule, uploadDocumentRule, syncMandatoryTaskRule};
    }

    @Override
    public void onNetworkTurnOn() {
        // On reconnect the dispatcher is resumed with no argument, unlike the restore path, which
        // passes the saved action list.
        dispatcher.resume();
    }

    @Override
    public void onNetworkTurnOff() {

    }

    @Override
    protected Object onSave() {
        // The element order must match the indices read in onInitState; moving one entry breaks
        // restoring for every later slot.
        return new Object[]{state.model().mainCache,
                state.model().taskDetails, state.model().statusMap, dispatcher.getSerializableActions(),
                state.model().timeOffDetails};
    }

    @Override
    protected boolean hasChanged(Date timeStamp) {
        // Returns true at the first status cache whose task set reports a change after timeStamp.
        // The search cache, task details and time-off details are not checked, and an empty main
        // cache gives false.
        for (TaskData taskData : state.model().mainCache.values()) {
            if (taskData.getTasks().hasChanged(timeStamp)) {
                return true;
            }
        }
        return false;
    }
    //endregion

    //region Action Handler
    public Observable<Task> getTaskById(String taskId) {
        // Maps every emission of the detail set to the task with this id, or to null when none
        // matches, so subscribers get a new result each time any detail changes.
        return taskDetails.map(new Func1<ImmutableSet<Task>, Task>() {
            @Override
            public Task call(ImmutableSet<Task> data) {
                for (Task task1 : data) {
                    if (StringHelper.equals(task1.getId(), taskId)) {
                        return task1;
                    }
                }

                return null;
            }
        });
    }
    //endregion

    //region State
    public class State extends ReadyState<Model> {
        public State(Model model) {
            super(model);
        }

        /**
         * Merges an incremental server response into the search cache or into the cache for
         * taskStatus. Deletions are applied first, then additions, then status-aware updates, and
         * finally response.items is upserted.
         */
        private void _load(TaskResult<Task> response, boolean isSearch, String taskStatus) {
            // getTaskData creates a missing status entry, so the non-search branch always has a
            // TaskData to read and write back.
            ImmutableSet<Task> resultSet = isSearch ? model.searchCache.getTasks() : model.getTaskData(taskStatus).getTasks();
            // With shouldReset the merge starts from an empty set, so only this response's changes
            // and items remain.
            if (response.shouldReset) {
                resultSet = new ImmutableSet<>(new Task[0]);
            }

            if (response.changes != null) {
                // The merge steps run only when at least one of the added, updated or deleted
                // lists has entries; a changes object with all lists empty changes nothing here.
                if (!CollectionHelper.isEmpty(response.changes.added)
                        || !CollectionHelper.isEmpty(response.changes.updated)
                        || !CollectionHelper.isEmpty(response.changes.deleted)) {

                    //delete
                    Collection<Task> filteredTasks = new ArrayList<>();
                    // deleted holds task ids; a task is kept when there is no deleted list or its
                    // id is not in it.
                    for (Task item : resultSet) {
                        if (CollectionHelper.isEmpty(response.changes.deleted)
                                || !response.changes.deleted.contains(item.getId())) {
                            filteredTasks.add(item);
                        }
                    }
                    //start add data
                    resultSet = new ImmutableSet<>(filteredTasks).addOrUpdate(response.changes.added);

                    //updated tasks that no longer match the status are removed
                    Collection<Task> updates = new ArrayList<>();
                    // An updated task whose status no longer equals the loaded status is taken out
                    // of this cache, and matching ones are upserted. For example, when loading
                    // Current, an update with status Completed removes that task from the Current
                    // cache.
                    if (!CollectionHelper.isEmpty(response.changes.updated)) {
                        List<Task> newUpdatedTask = new ArrayList<>();
                        for (Task item : response.changes.updated) {
                            if (StringHelper.equals(item.status, taskStatus)) {
                                newUpdatedTask.add(item);
                            } else {
                                updates.add(item);
                            }
                        }
                        resultSet = resultSet.removeAll(updates).addOrUpdate(newUpdatedTask);
                    }
                }
            }
            // response.items is always upserted, even when there is no changes object or
            // shouldReset emptied the set.
            resultSet = resultSet.addOrUpdate(response.items);

            if (isSearch) {
                // The search cache also stores the status it was loaded for; TaskUISource compares
                // it with the active filter before using the search results.
                model.searchCache.resetData(resultSet, response.lastUpdatedOn, taskStatus);
            } else {
                model.getTaskData(taskStatus).resetData(resultSet, response.lastUpdatedOn);
            }
        }

        /**
         * Applies a sync response for the given filter, then always emits a new TaskState, even
         * for load types that change no cache.
         */
        public void updateTaskState(TaskResult<Task> response, SyncTaskListParam param) {
            TaskState _taskState = new TaskState();
            boolean isSearch = param.filterValue.isFilter();
            switch (param.loadType) {
                case Latest:
                    if (isSearch) {
                        // For a search, Latest sets lastSyncDate directly and passes null as the
                        // date to resetData.
                        model.searchCache.lastSyncDate = response.lastUpdatedOn;
                        model.searchCache.resetData(new ImmutableSet<>(response.items), null, param.filterValue.taskStatus);
                    } else {
                        TaskData newTaskData = model.getTaskData(param.filterValue.taskStatus);
                        if (newTaskData != null) {
                            // Latest replaces the status cache outright with response.items and
                            // ignores any changes in the response.
                            newTaskData.resetData(new ImmutableSet<>(response.items), response.lastUpdatedOn);
                        }
                    }
                    break;
                case LoadMore:
                case LoadChange:
                    _load(response, isSearch, param.filterValue.taskStatus);
                    break;
                default:
                    break;
            }

            // The emitted TaskState shares the model's live cache objects, not copies. It carries
            // the filter fields so consumers know which filter this data answers.
            _taskState.mainCache = model.mainCache;
            _taskState.searchCache = model.searchCache;
            _taskState.itemsLeft = response.itemsLeft;
            _taskState.taskStatus = param.filterValue.taskStatus;
            _taskState.searchText = param.filterValue.searchText;
            _taskState.isDueSoon = param.filterValue.isDueSoon;
            _taskState.isPastDue = param.filterValue.isPastDue;
            _taskState.isApproval = param.filterValue.isApproval;
            _taskState.isMyTask = param.filterValue.isMyTask;
            _taskState.applicationTypes = param.filterValue.appTypes;
            _tasksSource.onNext(_taskState);
        }

        /**
         * A null task is ignored. Otherwise the task is removed from every status cache except the
         * one matching its status, so it no longer shows under an old status. The tasks stream is
         * not re-emitted here, so list subscribers see the removal only on the next TaskState.
         */
        public void updateTaskDetail(Task task) {
            if (task == null) {
                return;
            }
            //delete from caches of other statuses
            for (Map.Entry<String, TaskData> item : model.mainCache.entrySet()) {
                if (!StringHelper.equals(item.getKey(), task.status)) {
                    item.getValue().remove(task);
                }
            }
            model.taskDetails = model.taskDetails.addOrUpdate(task);
            _taskDetailsSource.onNext(model.taskDetails);
        }

        public void updateProgress(int progress) {
            _progressSource.onNext(progress);
        }

        /**
         * Finds the detail task by id and removes the document whose resourceId matches, changing
         * that task's documents list in place. A null argument, unknown task or unknown document
         * returns with no emission.
         */
        public void removeDocument(String taskId, String tempResourceId) {
            if (taskId == null || tempResourceId == null) return;

            Task currentTask = null;
            for (Task item : model.taskDetails) {
                if (taskId.equals(item.getId())) {
                    currentTask = item;
                    break;
                }
            }

            if (currentTask == null) return;

            TaskDocument doc = _findDocumentByResourceId(currentTask, tempResourceId);
            if (doc == null) return;

            currentTask.documents.remove(doc);

            _documentSource.onNext(new DocumentResult(currentTask));
        }

        private TaskDocument _findDocumentByResourceId(Task task, String tempResourceId) {
            // Returns null when the task has no documents, so callers need only one null check.
            if (task == null || task.documents == null || task.documents.size() <= 0) return null;

            for (TaskDocument doc : task.documents) {
                if (StringHelper.equals(doc.resourceId, tempResourceId)) {
                    return doc;
                }
            }
            return null;
        }

        /**
         * Appends the uploaded document to the detail task with the same taskId, creating the list
         * if needed. It then emits a result marked complete with the response code. If no detail
         * task matches, nothing is emitted.
         */
        public void updateTaskDocument(TaskDocument respConverter) {
            if (respConverter == null) {
                return;
            }
            for (Task item : model.taskDetails) {
                //only 1 item
                if (respConverter.taskId.equals(item.getId())) {
                    if (item.documents == null) {
                        item.documents = new ArrayList<>();
                    }
                    item.documents.add(respConverter);
                    DocumentResult documentResult = new DocumentResult(item);
                    documentResult.responseCode = respConverter.responseCode;
                    documentResult.isUploadComplete = true;
                    _documentSource.onNext(documentResult);
                    break;
                }
            }
        }

        /**
         * Emits the response code for the matching detail task without adding the document, so
         * isUploadComplete keeps its default.
         */
        public void updateResponseCode(TaskDocument respConverter) {
            if (respConverter == null) {
                return;
            }
            for (Task item : model.taskDetails) {
                //only 1 item
                if (respConverter.taskId.equals(item.getId())) {
                    DocumentResult documentResult = new DocumentResult(item);
                    documentResult.responseCode = respConverter.responseCode;
                    _documentSource.onNext(documentResult);
                    break;
                }
            }
        }

        public void updateTaskCookie(TaskCookieResult taskCookieResult) {
            _taskCookieSource.onNext(taskCookieResult);
        }

        public void updateLoading(boolean isLoading) {
            _loadingSource.onNext(isLoading);
        }

        /**
         * Replaces the whole mandatory set rather than merging, and the stream gets its first
         * value only here.
         */
        public void updateMandatoryTask(List<Task> tasks) {
            model.mandatoryTasks = new ImmutableSet<>(tasks);
            _mandatoryTaskSource.onNext(model.mandatoryTasks);
        }

        public void updateTimeOffDetail(String taskId, Task taskDetail) {
            if (taskDetail == null) return;

            // The id is forced to the requested taskId before the upsert, so lookups by that id in
            // TaskUISource find this entry.
            taskDetail.setId(taskId);
            model.timeOffDetails = model.timeOffDetails.addOrUpdate(taskDetail);
            _timeOffDetailSource.onNext(model.timeOffDetails);
        }
    }
    //endregion

    //region Model
    public class Model {
        /**
         * Keyed by task status string; each value caches the tasks loaded for that status.
         */
        protected Map<String, TaskData> mainCache;
        protected ImmutableSet<Task> taskDetails;
        protected ImmutableSet<Task> timeOffDetails;
        protected ImmutableSet<Task> mandatoryTasks;
        protected SearchCache searchCache;
        protected Map<String, String> statusMap;

        public Model() {
            mainCache = new HashMap<>();
            taskDetails = new ImmutableSet<>(new Task[0]);
            timeOffDetails = new ImmutableSet<>(new Task[0]);
            // Stays null, unlike the other sets, until updateMandatoryTask first runs.
            mandatoryTasks = null;
            searchCache = new SearchCache();
            statusMap = new HashMap<>();
        }

        /**
         * Never returns null. A lookup for a new status adds an empty entry, which onSave then
         * saves and hasChanged and updateTaskDetail then iterate.
         */
        public TaskData getTaskData(String taskStatus) {
            if (mainCache.get(taskStatus) == null) {
                mainCache.put(taskStatus, new TaskData());
            }

            return mainCache.get(taskStatus);
        }

        public SearchCache getSearchCache() {
            return searchCache;
        }

        public ImmutableSet<Task> getSearchCacheTask() {
            return searchCache.getTasks();
        }

        /**
         * Read-only counterpart of getTaskData: an unknown status returns a new empty set and adds
         * no entry.
         */
        public ImmutableSet<Task> getMainCacheTask(String taskStatus) {
            TaskData taskData = mainCache.get(taskStatus);
            return taskData == null ? new ImmutableSet<>(new Task[0]) : taskData.getTasks();
        }
    }
    //endregion
}
