/*
 * Shows the user's mandatory tasks on a screen that back navigation cannot leave; the only exit is
 * signing out. onCreateContentView builds the list, sorted by TaskHelper.sortMandatoryTask, inside
 * a PagingDataView. That view's source joins the store's mandatory tasks with the status map into
 * TaskUIModels, and each change updates the header message and switches between the placeholder,
 * the empty view and the list. setupSubscribers returns that data view plus a profile subscription
 * that fills the greetings, so it relies on onCreateContentView having created _dataView and the
 * text views. A static isShowing flag stops startActivity from opening a second copy.
 */
package drataren.workmates.task.taskList.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.subscriptionInfo.PagingDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.action.ValidationAction;
import drataren.workmates.account.business.FCMService;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.employee.store.EmployeeHelper;
import drataren.workmates.kotlin.share.activity.AppLinkActivity;
import drataren.workmates.people.models.PeopleDetailUIModel;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskList.action.SyncMandatoryTaskAction;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.models.TaskUIModel;
import drataren.workmates.task.taskList.models.constants.TaskStatus;
import drataren.workmates.task.taskList.store.TaskStore;

import rx.Observable;

public class MandatoryTaskActivity extends ActivityBase
{
    /**
     * Set to true in onCreateContentView and back to false only when sign-out is confirmed; while
     * it is true, startIntent returns without launching anything.
     */
    public static boolean isShowing = false;

    private TextView _txtName;
    private TextView _txtMessage;
    private TextView _txtLogout;
    private TextView _txtEmptyText;
    private TextView _txtDisplayName;
    private SwipeRefreshLayout _swipeRefreshLayout;
    private LoadingLayout _placeHolderView;
    private ViewGroup _emptyContentView;
    private PagingDataView<TaskUIModel> _dataView;

    /**
     * Read from the "$isFirst" intent extra, which defaults to false when missing, and exposed
     * through isFirstActivity.
     */
    private boolean _isFirst;
    private boolean _hasCongrats = false;
    private boolean _checkingComplete = false;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState)
    {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.mandatory_task_activity);
        _isFirst = getIntent().getBooleanExtra("$isFirst", false);

        isShowing = true;

        _txtLogout = findViewById(R.id.txtLogOut);
        _txtEmptyText = findViewById(R.id.txtEmptyText);
        _txtDisplayName = findViewById(R.id.txtDisplayName);
        _placeHolderView = findViewById(R.id.placeHolderView);
        _emptyContentView = findViewById(R.id.emptyContentView);
        _swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        AppLinkActivity.Companion.setAppLinkUrl(null);

        // Each row is inflated from task_list_item and bound by TaskItemViewHolder, and ordering
        // is delegated entirely to TaskHelper.sortMandatoryTask.
        TaskListAdapter _adapter = new TaskListAdapter(true)
        {
            @Override
            protected TaskItemViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType)
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_list_item, parent, false);
                return new TaskItemViewHolder(view);
            }

            @Override
            protected int onSort(TaskUIModel o1, TaskUIModel o2)
            {
                return TaskHelper.sortMandatoryTask(o1, o2);
            }
        };

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Both refresh and the previous-page request trigger a SyncMandatoryTaskAction, and
        // onNextAction returns null, so there is no next page; a refresh also starts a
        // ValidationAction before the sync.
        _dataView = new PagingDataView<TaskUIModel>(recyclerView, _adapter)
        {
            // The store is looked up once, when the data view is created; if it is null,
            // createDataSource returns null instead of a stream.
            private TaskStore _taskStore = StoreFactory.get(TaskStore.class);

            @Override
            protected ActionBase onPreviousAction()
            {
                return new SyncMandatoryTaskAction();
            }

            @Override
            protected ActionBase onSyncData()
            {
                new ValidationAction().start();
                return new SyncMandatoryTaskAction();
            }

            @Override
            protected ActionBase onNextAction()
            {
                return null;
            }

            @Override
            protected Observable<Collection<TaskUIModel>> createDataSource()
            {
                if (_taskStore == null)
                    return null;

                // combineLatest emits only after both streams have emitted, then again on every
                // change to either, and each emission rebuilds the whole list by pairing every
                // task with the status entry looked up by its status key.
                return Observable.combineLatest(_taskStore.obsMandatoryTask, _taskStore.obsTaskStatus, (tasks, tasksStatus) ->
                {
                    // A null task collection stays null rather than becoming empty, so _switchView
                    // leaves the placeholder animating instead of showing the empty view before
                    // data arrives.
                    if (tasks == null)
                        return null;

                    List<TaskUIModel> listResult = new ArrayList<>();

                    for (Task task : tasks)
                        listResult.add(new TaskUIModel(task, tasksStatus.get(task.status)));

                    return listResult;
                });

            }

            @Override
            protected void onDataChanged(Collection<TaskUIModel> datasource)
            {
                super.onDataChanged(datasource);
                // An empty list replaces the empty-view text with the other-employees message and
                // skips the header message update entirely.
                if (datasource != null && datasource.isEmpty())
                {
                    _txtEmptyText.setText(EmployeeHelper.INSTANCE.otherEmployeesCompletingTasksText(MandatoryTaskActivity.this, true));
                    _switchView(datasource);
                    return;
                }

                // Example: statuses COMPLETED, IN_REVIEW, CURRENT give (false, true), because the
                // check stops at the IN_REVIEW task, so the header shows the review message. If
                // every task is COMPLETED the result is (true, false) and the header keeps its
                // previous text. A null list gives (false, false), which sets the
                // complete-the-following-tasks text before _switchView returns early.
                Pair<Boolean, Boolean> validTask = _validTask(datasource);
                if (!validTask.first || validTask.second)
                    _updateText(validTask.second);

                _switchView(datasource);
            }
        };

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The header is inflated against the RecyclerView without being attached, so it takes the
        // list's layout params. _txtName and _txtMessage live in this header, not in the activity
        // layout.
        View headerView = layoutInflater.inflate(R.layout.mandatory_header_view, recyclerView, false);

        _txtName = headerView.findViewById(R.id.txtName);
        _txtMessage = headerView.findViewById(R.id.txtMessage);

        _dataView.swipeRefreshLayout(_swipeRefreshLayout).header(headerView);

        // The placeholder animates until _switchView receives the first non-null list. The initial
        // empty text is the mandatory-task description, which onDataChanged replaces if the list
        // arrives empty.
        _placeHolderView.startAnimation();
        _txtEmptyText.setText(EmployeeHelper.INSTANCE.mandatoryTaskDescText(this, true));

        // Cancel dismisses the dialog with no action. Confirming clears notifications, runs the
        // logout and resets isShowing so the screen can be opened again later.
        _txtLogout.setOnClickListener((view) ->
        {
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme))
                .setTitle(getString(R.string.confirm_message))
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.sign_out), (dialogInterface, i) ->
                {
                    FCMService.clearNotifications(this);
                    AuthenticationStore.processLogOut();
                    isShowing = false;
                }).create().show();
        });

    }

    @Override
    protected SubscriptionInfo[] setupSubscribers()
    {
        // Loads the profile of the current user id. The greeting uses the first name, or an empty
        // name giving "Hi !" when the profile or its person is null, and is written to both the
        // header and the activity-level name view.
        SubscriptionInfo authenticationSubscription = new SubscriptionInfo<PeopleDetailUIModel>()
        {
            @Override
            protected Observable<PeopleDetailUIModel> createDataSource()
            {
                return new PeopleUISource().profilePeople(AuthenticationStore.getUserId());
            }

            @Override
            protected void onDataChanging(PeopleDetailUIModel people)
            {
                String name = "";
                if (people != null && people.people != null)
                    name = people.people.firstName;

                _txtName.setText(String.format("Hi %s!", name));
                _txtDisplayName.setText(String.format("Hi %s!", name));
            }
        };

        return new SubscriptionInfo[]
            {
                _dataView,
                authenticationSubscription
            };
    }

    @Override
    public void onBackPressedCallback()
    {
        // Back navigation is ignored on this screen.
    }

    /**
     * inReview selects the review text; otherwise the complete-the-following-tasks text is shown.
     */
    private void _updateText(boolean inReview)
    {
        Resources resources = getResources();
        String contentText = resources.getString(R.string.task_send_forward_review);

        if (!inReview)
            contentText = resources.getString(R.string.complete_following_tasks);

        _txtMessage.setText(contentText);
    }

    /**
     * A null result changes nothing, so the placeholder keeps animating. Otherwise the placeholder
     * is stopped and hidden, and a count of 0 shows the empty view while any other count shows the
     * list.
     */
    private void _switchView(Collection<TaskUIModel> result)
    {
        if (result == null)
            return;

        if (result != null)
        {
            _placeHolderView.finishAnimation();
            _placeHolderView.setVisibility(View.GONE);
        }

        int count = result.size();

        _emptyContentView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        _swipeRefreshLayout.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Checks whether all tasks are finished (completed, skipped or canceled), stopping at the first
     * unfinished one, and whether any of the checked tasks is in review.
     */
    private Pair<Boolean, Boolean> _validTask(Collection<TaskUIModel> tasks)
    {
        // With a null collection both values stay false. An empty collection gives (true, false),
        // though onDataChanged handles the empty case before calling this.
        boolean isComplete = false;
        boolean isInReview = false;

        if (tasks != null)
        {
            isComplete = true;
            for (TaskUIModel task : tasks)
            {
                // IN_REVIEW is not in the finished set, so a task in review ends the loop;
                // isInReview can therefore only become true on the last task checked.
                TaskStatus taskStatus = TaskHelper.getTaskStatus(task.task.status);
                isComplete = (taskStatus == TaskStatus.COMPLETED)
                    || taskStatus == TaskStatus.SKIPPED
                    || taskStatus == TaskStatus.CANCELED;
                isInReview = isInReview || taskStatus == TaskStatus.IN_REVIEW;

                if (!isComplete)
                    break;
            }
        }

        return new Pair<>(isComplete, isInReview);
    }

    public boolean isFirstActivity()
    {
        return _isFirst;
    }

    /**
     * Does nothing while isShowing is true; otherwise it launches the activity with the isFirst
     * value as the "$isFirst" extra.
     */
    private static void startIntent(Context context, boolean isFirst)
    {
        if (isShowing)
            return;

        Intent intent = new Intent(context, MandatoryTaskActivity.class);
        intent.putExtra("$isFirst", isFirst);
        context.startActivity(intent);
    }

    /**
     * Public entry point that simply delegates to startIntent.
     */
    public static void startActivity(Context context, boolean isFirst)
    {
        startIntent(context, isFirst);
    }
}
