/*
 * Renders the dashboard task widget: past-due, due-soon, approval and incomplete counts plus a
 * per-application breakdown, and turns taps into filter choices for the host. Data comes from
 * TaskWidgetStore.taskWidgetSource via createDataSource and is drawn in onDataChanging through
 * setText and showAppView. A refresh is requested by syncData, which starts SyncTaskWidgetAction;
 * the store then re-emits the fetched model. The loading animation runs from construction until
 * the first non-null model. Taps share one click listener that routes to _taskViewClickListener,
 * which acts only after setOnTaskViewClickListener has supplied a callback.
 */
package drataren.workmates.dashboard.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.dashboard.action.SyncTaskWidgetAction;
import drataren.workmates.dashboard.models.TaskWidgetModel;
import drataren.workmates.dashboard.store.TaskWidgetStore;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.task.business.FilterOption;
import drataren.workmates.task.taskList.models.constants.ApplicationType;

import rx.Observable;
import rx.functions.Action2;

@SuppressWarnings("FieldCanBeLocal")
public class TaskWidgetDataView extends DataView<TaskWidgetModel> {
    //region Field
    private final TaskWidgetStore _taskWidgetStore = StoreFactory.get(TaskWidgetStore.class);

    private final View _widgetView;

    private final TextView _txtPassDueCount;
    private final TextView _txtDueSoonCount;
    private final TextView _txtApprovalCount;
    private final TextView _txtIncompleteCount;
    private final View _tasksCountView;
    private final View _emptyTasksView;
    private final LoadingLayout _loadingApplication;

    private final int _pastDueColor;
    private final int _dueSoonColor;

    private final UIHelper _uiHelper;

    /**
     * Receives the chosen filter and application type (null for the four count tiles); while it is
     * null, taps do nothing and log no analytics.
     */
    private Action2<FilterOption, ApplicationType> _onTaskViewClickListener;
    //endregion

    //region Constructor

    public TaskWidgetDataView(ViewGroup viewGroup) {
        // With a non-null root the layout is attached to viewGroup and the container itself is
        // returned, so the lookups below search the whole container.
        _widgetView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_task_widget, viewGroup);
        _txtPassDueCount = (TextView) findViewById(_widgetView, R.id.txtPassDueCount);
        _txtDueSoonCount = (TextView) findViewById(_widgetView, R.id.txtDueSoonCount);
        _txtApprovalCount = (TextView) findViewById(_widgetView, R.id.txtApprovalCount);
        _txtIncompleteCount = (TextView) findViewById(_widgetView, R.id.txtIncompleteCount);
        _tasksCountView = findViewById(_widgetView, R.id.tasksCountView);
        _emptyTasksView = findViewById(_widgetView, R.id.emptyTasksView);
        _loadingApplication = (LoadingLayout) findViewById(_widgetView, R.id.loadingApplication);

        _pastDueColor = _widgetView.getResources().getColor(R.color.red);
        _dueSoonColor = _widgetView.getResources().getColor(R.color.spend_point_yellow);

        // Loading stays visible until onDataChanging receives a non-null model.
        _loadingApplication.startAnimation();

        _uiHelper = new UIHelper(_widgetView);

        _initClickListener();
    }
    //endregion

    //region Override method

    @Override
    protected ActionBase onSyncData() {
        // Starts the sync action itself and returns no action object.
        syncData();
        return null;
    }

    @Override
    protected Observable<TaskWidgetModel> createDataSource() {
        // Guards against the store factory returning no store.
        return _taskWidgetStore == null ? null : _taskWidgetStore.taskWidgetSource();
    }

    @Override
    protected void onDataChanging(TaskWidgetModel model) {
        // The store emits null when no saved model exists; ignoring it keeps the loading layout
        // showing until fetched data arrives.
        if (model == null)
            return;

        setText(model);

        // Loading is dismissed only after the counts are written, so the widget never appears with
        // stale text.
        _loadingApplication.finishAnimation();
        _loadingApplication.setVisibility(View.GONE);
    }

    //endregion

    //region Private method
    private void setText(TaskWidgetModel model) {
        // Zero incomplete tasks swaps the counts panel for the empty view and hides all eight
        // application views and their seven separators, since showAppView is skipped in this
        // branch.
        if (model.incompleteTasksCount == 0) {

            _tasksCountView.setVisibility(View.GONE);
            _emptyTasksView.setVisibility(View.VISIBLE);

            _uiHelper.setVisibility(R.id.kudosAppView, false);
            _uiHelper.setVisibility(R.id.assetsAppView, false);
            _uiHelper.setVisibility(R.id.peopleAppView, false);
            _uiHelper.setVisibility(R.id.onboardAppView, false);
            _uiHelper.setVisibility(R.id.timeoffAppView, false);
            _uiHelper.setVisibility(R.id.benefitsAppView, false);
            _uiHelper.setVisibility(R.id.offboardAppView, false);
            _uiHelper.setVisibility(R.id.peAppView, false);
            _uiHelper.setVisibility(R.id.onboardSeparator, false);
            _uiHelper.setVisibility(R.id.kudosSeparator, false);
            _uiHelper.setVisibility(R.id.timeoffSeparator, false);
            _uiHelper.setVisibility(R.id.benefitsSeparator, false);
            _uiHelper.setVisibility(R.id.assetsSeparator, false);
            _uiHelper.setVisibility(R.id.offboardSeparator, false);
            _uiHelper.setVisibility(R.id.peSeparator, false);
        } else {
            // Visibility of each application row and separator is decided per model, so values
            // from an earlier model are overwritten.
            showAppView(model);

            _emptyTasksView.setVisibility(View.GONE);
            _tasksCountView.setVisibility(View.VISIBLE);
        }

        _txtPassDueCount.setText(String.valueOf(model.pastDueTasksCount));
        _txtDueSoonCount.setText(String.valueOf(model.dueSoonTasksCount));
        _txtApprovalCount.setText(String.valueOf(model.approvalTasksCount));
        _txtIncompleteCount.setText(String.valueOf(model.incompleteTasksCount));

        // The incomplete count is never recolored, so its current color serves as the neutral
        // color for the two highlighted counts.
        final int defaultColor = _txtIncompleteCount.getCurrentTextColor();

        // For example dueSoonTasksCount 3 shows yellow, while 0 falls back to the neutral color,
        // undoing a highlight left by a previous model.
        _txtDueSoonCount.setTextColor(model.dueSoonTasksCount > 0 ? _dueSoonColor : defaultColor);
        _txtPassDueCount.setTextColor(model.pastDueTasksCount > 0 ? _pastDueColor : defaultColor);
    }

    /**
     * Shows each application row only when its count is non-zero, in the fixed order People,
     * Onboard, Kudos, TimeOff, Benefits, Assets, Offboard, PE. A separator before a row appears
     * only when that row is shown and some earlier row is shown too, so no separator leads the
     * list. For example People 0, Onboard 2, Kudos 1 hides onboardSeparator (nothing before
     * Onboard) but shows kudosSeparator.
     */
    private void showAppView(TaskWidgetModel model) {
        _uiHelper.setVisibility(R.id.peopleAppView, model.taskByApplications.People != 0);

        _uiHelper.setTextView(R.id.peoplePendingTasks, model.taskByApplications.People);

        // Each ...HasTask flag means any row up to and including that application is shown, and it
        // feeds the separator test of the next row.
        boolean peopleHasTask = model.taskByApplications.People != 0;

        _uiHelper.setVisibility(R.id.onboardAppView, model.taskByApplications.Onboard != 0);
        _uiHelper.setTextView(R.id.onboardPendingTasks, model.taskByApplications.Onboard);
        _uiHelper.setVisibility(R.id.onboardSeparator, peopleHasTask && model.taskByApplications.Onboard != 0);

        // Cumulative: true if People or Onboard has tasks.
        boolean onboardHasTask = peopleHasTask || model.taskByApplications.Onboard != 0;

        _uiHelper.setVisibility(R.id.kudosAppView, model.taskByApplications.Kudos != 0);
        _uiHelper.setTextView(R.id.kudosPendingTasks, model.taskByApplications.Kudos);
        _uiHelper.setVisibility(R.id.kudosSeparator, onboardHasTask && model.taskByApplications.Kudos != 0);

        boolean kudosHasTask = onboardHasTask || model.taskByApplications.Kudos != 0;

        _uiHelper.setVisibility(R.id.timeoffAppView, model.taskByApplications.TimeOff != 0);
        _uiHelper.setTextView(R.id.timeoffPendingTasks, model.taskByApplications.TimeOff);
        _uiHelper.setVisibility(R.id.timeoffSeparator, kudosHasTask && model.taskByApplications.TimeOff != 0);

        boolean timeoffHasTask = kudosHasTask || model.taskByApplications.TimeOff != 0;

        _uiHelper.setVisibility(R.id.benefitsAppView, model.taskByApplications.Benefits != 0);
        _uiHelper.setTextView(R.id.benefitsPendingTasks, model.taskByApplications.Benefits);
        _uiHelper.setVisibility(R.id.benefitsSeparator, timeoffHasTask && model.taskByApplications.Benefits != 0);

        boolean benefitsHasTask = timeoffHasTask || model.taskByApplications.Benefits != 0;

        _uiHelper.setVisibility(R.id.assetsAppView, model.taskByApplications.Assets != 0);
        _uiHelper.setTextView(R.id.assetsPendingTasks, model.taskByApplications.Assets);
        _uiHelper.setVisibility(R.id.assetsSeparator, benefitsHasTask && model.taskByApplications.Assets != 0);

        boolean assetsHasTask = benefitsHasTask || model.taskByApplications.Assets != 0;

        _uiHelper.setVisibility(R.id.offboardAppView, model.taskByApplications.Offboard != 0);
        _uiHelper.setTextView(R.id.offboardPendingTasks, model.taskByApplications.Offboard);
        _uiHelper.setVisibility(R.id.offboardSeparator, assetsHasTask && model.taskByApplications.Offboard != 0);

        _uiHelper.setTextView(R.id.pePendingTasks, model.taskByApplications.PE);
        _uiHelper.setVisibility(R.id.peAppView, model.taskByApplications.PE != 0);
        // No flag is kept after Offboard, so the "any earlier row shown" test for PE is built
        // inline from assetsHasTask and the Offboard count.
        _uiHelper.setVisibility(R.id.peSeparator, (assetsHasTask || model.taskByApplications.Offboard != 0) && model.taskByApplications.PE != 0);
    }

    /**
     * Maps the tapped view to a filter: every application row selects MY_TASK with its application
     * type, while the four count tiles pass a filter with no application type.
     */
    private final View.OnClickListener _widgetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.peAppView) {
                _taskViewClickListener(FilterOption.MY_TASK, ApplicationType.PE);
            } else if (id == R.id.peopleAppView) {
                _taskViewClickListener(FilterOption.MY_TASK, ApplicationType.PEOPLE);
            } else if (id == R.id.onboardAppView) {
                _taskViewClickListener(FilterOption.MY_TASK, ApplicationType.ON_BOARD);
            } else if (id == R.id.kudosAppView) {
                _taskViewClickListener(FilterOption.MY_TASK, ApplicationType.KUDOS);
            } else if (id == R.id.timeoffAppView) {
                _taskViewClickListener(FilterOption.MY_TASK, ApplicationType.TIME_OFF);
            } else if (id == R.id.benefitsAppView) {
                _taskViewClickListener(FilterOption.MY_TASK, ApplicationType.BENEFITS);
            } else if (id == R.id.assetsAppView) {
                _taskViewClickListener(FilterOption.MY_TASK, ApplicationType.ASSETS);
            } else if (id == R.id.offboardAppView) {
                _taskViewClickListener(FilterOption.MY_TASK, ApplicationType.OFF_BOARD);
            } else if (id == R.id.incompleteTasksView) {
                // The incomplete tile logs an extra task-status event before the shared handling.
                new AnalyticAction(AnalyticType.Task, LocalizeUtil.localize.filterTaskStatus()).start();
                _taskViewClickListener(FilterOption.MY_TASK, null);
            } else if (id == R.id.dueSoonTasksView) {
                _taskViewClickListener(FilterOption.DUE_SOON, null);
            } else if (id == R.id.passDueTasksView) {
                _taskViewClickListener(FilterOption.PAST_DUE, null);
            } else if (id == R.id.approvalTasksView) {
                _taskViewClickListener(FilterOption.APPROVAL, null);
            }
        }
    };

    /**
     * Registers the one shared listener on twelve views: the four count tiles and the eight
     * application rows.
     */
    private void _initClickListener() {
        findViewById(_widgetView, R.id.passDueTasksView).setOnClickListener(_widgetClickListener);
        findViewById(_widgetView, R.id.dueSoonTasksView).setOnClickListener(_widgetClickListener);
        findViewById(_widgetView, R.id.approvalTasksView).setOnClickListener(_widgetClickListener);
        findViewById(_widgetView, R.id.incompleteTasksView).setOnClickListener(_widgetClickListener);
        findViewById(_widgetView, R.id.peopleAppView).setOnClickListener(_widgetClickListener);
        findViewById(_widgetView, R.id.onboardAppView).setOnClickListener(_widgetClickListener);
        findViewById(_widgetView, R.id.kudosAppView).setOnClickListener(_widgetClickListener);
        findViewById(_widgetView, R.id.timeoffAppView).setOnClickListener(_widgetClickListener);
        findViewById(_widgetView, R.id.benefitsAppView).setOnClickListener(_widgetClickListener);
        findViewById(_widgetView, R.id.assetsAppView).setOnClickListener(_widgetClickListener);
        findViewById(_widgetView, R.id.offboardAppView).setOnClickListener(_widgetClickListener);
        findViewById(_widgetView, R.id.peAppView).setOnClickListener(_widgetClickListener);
    }

    /**
     * Logs analytics and forwards the tap to the host callback; with no callback set, the method
     * returns without logging anything.
     */
    private void _taskViewClickListener(FilterOption filterOption, ApplicationType applicationType) {
        if (_onTaskViewClickListener != null) {
            new AnalyticAction(AnalyticType.Dashboard, LocalizeUtil.localize.viewTaskDashboard()).start();
            // DUE_SOON logs both the due-soon and the my-task events, MY_TASK logs only my-task,
            // and PAST_DUE or APPROVAL add no task event beyond the dashboard one.
            if (filterOption != null) {
                if (filterOption == FilterOption.DUE_SOON) {
                    new AnalyticAction(AnalyticType.Task, LocalizeUtil.localize.filterTaskDueSoon()).start();
                }
                if (filterOption == FilterOption.DUE_SOON || filterOption == FilterOption.MY_TASK){
                    new AnalyticAction(AnalyticType.Task, LocalizeUtil.localize.filterTaskMyTask()).start();
                }
            }

            // An application type is present only for taps on application rows, which log the
            // application-filter event.
            if (applicationType != null) {
                new AnalyticAction(AnalyticType.Task, LocalizeUtil.localize.filterTaskApplication()).start();
            }

            // Forwarded unchanged, including a null application type for the count tiles.
            _onTaskViewClickListener.call(filterOption, applicationType);
        }
    }

    //endregion

    //region Public methods
    public void syncData() {
        // The result reaches this view only through the store, which re-emits the fetched model to
        // the source built in createDataSource.
        new SyncTaskWidgetAction().start();
    }

    /**
     * Replaces any earlier callback; passing null turns tap handling off.
     */
    public void setOnTaskViewClickListener(Action2<FilterOption, ApplicationType> listener) {
        _onTaskViewClickListener = listener;
    }
    //endregion
}
