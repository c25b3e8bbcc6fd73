/*
 * Shows one approval task, kudos task or time-off request, and lets the viewer approve, deny or
 * cancel it. onCreateContentView reads the ids and application type from the intent, binds the
 * views and builds a DataView whose sync action and data source are both chosen from those ids.
 * Each model the DataView hands over is rendered by _bindData. _bindData first clears the
 * per-model ids, then fills the kudos, time-off and approval-step sections and records the current
 * step's type and task id, along with the post, group and leave request ids. The click handlers
 * read those ids later: approve and deny open a comment or signature screen for the current step,
 * and the more-action icon runs a two-dialog cancel flow.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.employee.store.EmployeeHelper;
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity;
import drataren.workmates.kotlin.feed.ui.view.TemplateWebView;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.helper.RatingHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.dialog.AcceptDialog;
import drataren.workmates.shared.ui.dialog.ConfirmDialog;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.ui.SignatureActivity;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskDetail.action.SyncTimeOffDetailAction;
import drataren.workmates.task.taskDetail.models.ApprovalData;
import drataren.workmates.task.taskDetail.models.ApprovalStepType;
import drataren.workmates.task.taskList.action.SyncTaskDetailAction;
import drataren.workmates.task.taskList.models.ApprovalStep;
import drataren.workmates.task.taskList.models.ApprovalTaskOption;
import drataren.workmates.task.taskList.models.RequestDetailUIModel;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.models.constants.ApplicationType;
import drataren.workmates.task.taskList.models.constants.SyncTaskErrorType;
import drataren.workmates.task.taskList.store.TaskUISource;
import drataren.workmates.timeOff.business.TimeOffHelper;
import drataren.workmates.timeOff.ui.TimeOffDateRangeView;
import drataren.workmates.timeOff.ui.TimeOffDateView;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;

public class TaskRequestDetailActivity extends ProcessActivity {
    /**
     * Supplies the sync action and data source for this screen and passes each emitted model to
     * _bindData; it is returned from setupSubscribers so the base activity can manage it.
     */
    private DataView<RequestDetailUIModel> _dataView;
    private ApplicationType _applicationType;
    /**
     * _taskId and _timeOffId come from the intent and stay fixed. _leaveRequestId, _postId and
     * _stepTaskId are cleared by _resetData and refilled by each _bindData.
     */
    private String _timeOffId, _taskId, _leaveRequestId, _postId, _stepTaskId;
    /**
     * _sendRequest copies the task's cancellation-email flag and picks the cancel dialog texts.
     * _showRequestCancelMessage makes the cancel-request warning appear at most once per activity
     * instance.
     */
    private boolean _balanceTracking, _sendRequest, _showRequestCancelMessage;
    /**
     * Type of the step whose id equals the task's currentStepId. It stays null when no step
     * matches, and then the approve and deny buttons do nothing.
     */
    private ApprovalStepType _stepType;
    /**
     * Sent together with _postId when opening the kudos post in the feed detail screen.
     */
    public String _groupId;
    private ViewGroup _detailView;
    private View _timeOffTypeView;
    private ViewGroup _timeOffContentView, _approvalView, _actionGroupView, _kudosDetailView, _approveContentView, _companyBalanceView, _kudosContentView, _timeOffDetailView, _seePostView;
    private TextView _txtApprover, _txtReadMore, _txtRelatedTo, _txtActionDeny, _txtTimeOffType, _txtRequestTitle, _txtActionApprove;
    private TextView _txtDescription, _txtToolbarTitle, _txtStatus, _txtGiveName, _txtGiveRole,_txtReceiveName, _txtReceiveRole, _txtKudosDetailName;
    private TextView _txtPointName, _txtDescriptionName, _txtNewBalance, _txtCurrentBalance, _txtBadgeName;
    private ImageView _imgMore, _imgStatus, _imgTimeOffType, _imgGive, _imgReceive;
    private TaskPeopleView _relatedView;
    private TimeOffDateRangeView _dateRangeView;
    private TimeOffDateView _dateView;
    private LoadingIndicator _loadingIndicator;
    private TemplateWebView _wvDescription;
    /**
     * Last validation error shown. _resetData does not clear it, so a rebind with the same first
     * error does not show the snackbar again.
     */
    private String _validationError;

    /**
     * The intent extras are read before the views are wired because the application type picks the
     * title text below and the ids decide what the DataView loads.
     */
    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.task_request_detail_activity);
        Intent intent = getIntent();
        _taskId = intent.getStringExtra("$taskId");
        _timeOffId = intent.getStringExtra("$timeOffId");
        // Read once per creation; _bindData uses it to decide whether the date view shows a
        // balance.
        _balanceTracking = SettingHelper.isTimeOffBalanceTrackingEnabled();
        _applicationType = (ApplicationType) intent.getSerializableExtra("$appType");
        // The toolbar gets an empty title; the visible heading is _txtToolbarTitle, which
        // _bindData sets only for cancellation requests.
        UIHelper.setDefaultToolbarStyle(this, (Toolbar) findViewById(R.id.toolbar), "", true);
        _dateView = findViewById(R.id.dateView);
        _txtStatus = findViewById(R.id.txtStatus);
        _imgStatus = findViewById(R.id.imgStatus);
        _imgMore = findViewById(R.id.imgMoreAction);
        _detailView = findViewById(R.id.detailView);
        _txtApprover = findViewById(R.id.txtApprover);
        _txtReadMore = findViewById(R.id.txtReadMore);
        _txtRelatedTo = findViewById(R.id.txtRelatedTo);
        _txtActionDeny = findViewById(R.id.txtActionDeny);
        _dateRangeView = findViewById(R.id.dateRangeView);
        _imgTimeOffType = findViewById(R.id.imgTimeOffType);
        _txtTimeOffType = findViewById(R.id.txtTimeOffType);
        _txtDescription = findViewById(R.id.txtDescription);
        _timeOffTypeView = findViewById(R.id.timeOffTypeView);
        _txtToolbarTitle = findViewById(R.id.txtToolbarTitle);
        _txtRequestTitle = findViewById(R.id.txtRequestTitle);
        _txtActionApprove = findViewById(R.id.txtActionApprove);
        _imgGive = findViewById(R.id.imgGive);
        _imgReceive = findViewById(R.id.imgReceive);
        _txtGiveName = findViewById(R.id.txtGiveName);
        _txtGiveRole = findViewById(R.id.txtGiveRole);
        _txtBadgeName = findViewById(R.id.txtBadgeName);
        _txtPointName = findViewById(R.id.txtPointName);
        _txtNewBalance = findViewById(R.id.txtNewBalance);
        _txtReceiveName = findViewById(R.id.txtReceiveName);
        _txtReceiveRole = findViewById(R.id.txtReceiveRole);
        _txtCurrentBalance = findViewById(R.id.txtCurrentBalance);
        _txtKudosDetailName = findViewById(R.id.txtKudosDetailName);
        _seePostView = findViewById(R.id.seePostView);
        _relatedView = findViewById(R.id.relatedView);
        _approvalView = findViewById(R.id.approvalView);
        _wvDescription = findViewById(R.id.wvDescription);
        _actionGroupView = findViewById(R.id.actionGroupView);
        _kudosDetailView = findViewById(R.id.kudosDetailView);
        _kudosContentView = findViewById(R.id.kudosContentView);
        _loadingIndicator = findViewById(R.id.loadingIndicator);
        _timeOffDetailView = findViewById(R.id.timeOffDetailView);
        _companyBalanceView = findViewById(R.id.companyBalanceView);
        _txtDescriptionName = findViewById(R.id.txtDescriptionName);
        _approveContentView = findViewById(R.id.approveContentView);
        _timeOffContentView = findViewById(R.id.timeOffContentView);
        _wvDescription.setVerticalScrollBarEnabled(false);
        _wvDescription.setHorizontalScrollBarEnabled(false);
        // JavaScript and DOM storage are turned on because this web view renders leave
        // descriptions flagged as HTML. The minimum height is 100dp, converted to pixels.
        _wvDescription.getSettings().setJavaScriptEnabled(true);
        _wvDescription.getSettings().setDomStorageEnabled(true);
        _wvDescription.setMinimumHeight(UIHelper.convertDpToPx(getResources(), 100));
        _wvDescription.setBackgroundColor(ShareHelper.INSTANCE.getColor(this, R.color.background_sub_color));

        // Kudos tasks have no related-person section, so those views are hidden and the kudos
        // status title is used. Other types get the approval title, which _bindData replaces with
        // the cancellation title when a cancellation process exists.
        if (_applicationType == ApplicationType.KUDOS) {
            ShareHelper.INSTANCE.visibleView(_relatedView, false);
            ShareHelper.INSTANCE.visibleView(_txtRelatedTo, false);
            _txtRequestTitle.setText(getString(R.string.Kudos_Request_Status));
        } else {
            _txtRequestTitle.setText(getString(R.string.Approval_Request_for));
        }

        _dataView = new DataView<RequestDetailUIModel>() {
            private final TaskUISource _source = new TaskUISource();

            @Override
            protected void onActionExecuted(ActionBase actionBase, Throwable throwable) {
                // Only sync results for this screen's task id are handled. A VIEW_TASK error shows
                // the role-changed dialog and NOT_FOUND shows the deleted dialog; both close the
                // screen. Any other error type or action is ignored.
                if (actionBase instanceof SyncTaskDetailAction) {
                    SyncTaskDetailAction action = (SyncTaskDetailAction) actionBase;
                    if (StringHelper.equals(_taskId, action.getTaskId())) {

                        if (((SyncTaskDetailAction) actionBase).getErrorType() == SyncTaskErrorType.VIEW_TASK) {
                            _showViewTask();
                        } else if (((SyncTaskDetailAction) actionBase).getErrorType() == SyncTaskErrorType.NOT_FOUND) {
                            _showNotFoundTask();
                        }
                    }
                }
            }

            @Override
            protected ActionBase onSyncData() {
                // A non-empty time-off id wins over the task id, so a screen started with both
                // syncs the time-off request.
                return !StringHelper.isEmpty(_timeOffId) ? new SyncTimeOffDetailAction(_timeOffId) :
                        new SyncTaskDetailAction(_taskId);
            }

            @Override
            protected Observable<RequestDetailUIModel> createDataSource() {
                // Uses the same priority as onSyncData so the loaded data matches what was synced:
                // time-off by id, then kudos by task id for the KUDOS type, otherwise the general
                // task request.
                return !StringHelper.isEmpty(_timeOffId) ? _source.getTimeOffRequestById(_timeOffId) :
                        _applicationType == ApplicationType.KUDOS ? _source.getTaskKudosById(_taskId) :
                                _source.getTaskRequestById(_taskId);
            }

            @Override
            protected void onDataChanging(RequestDetailUIModel task) {
                _bindData(task);
            }
        };

        // Opens another instance of this screen with a null task id and the leave request id as
        // the time-off id, so it loads the original time-off request. _leaveRequestId is only set
        // while a cancellation process is shown, so taps do nothing otherwise.
        _timeOffTypeView.setOnClickListener(view -> {
            if (_leaveRequestId != null && _applicationType != null) {
                startActivity(this, null, _leaveRequestId, _applicationType);
            }
        });

        _imgMore.setOnClickListener(_onMoreActionClickListener);
        _txtReadMore.setOnClickListener(_onReadMoreClickListener);
        // The layout listener re-checks after each layout whether the description overflows its
        // line limit. LinkMovementMethod makes the mention spans added in _bindData clickable.
        _txtDescriptionName.addOnLayoutChangeListener(_onLayoutChangeListener);
        _txtDescriptionName.setMovementMethod(LinkMovementMethod.getInstance());
        _txtRelatedTo.setText(EmployeeHelper.INSTANCE.employeeNameText(this, null));

        // Only opens the feed post when the kudos details carried a post id; _bindData hides this
        // row otherwise.
        _seePostView.setOnClickListener(view -> {
            if (!StringHelper.isEmpty(_postId)) {
                FeedDetailActivity.Companion.startActivity(this,
                        _groupId, _postId, false);
            }
        });

        // Opens the approver detail list for whichever id the screen was started with. The row is
        // visible only when approversDetails is not empty.
        _detailView.setOnClickListener(view -> ApprovalDetailActivity
                .startActivity(this, _taskId, _timeOffId));

        // The literal "Deny" and "Approve" action names travel with the approve flag to the
        // comment or signature screen.
        _txtActionDeny.setOnClickListener(view -> _executeRequestAction(false, "Deny"));

        _txtActionApprove.setOnClickListener(view -> _executeRequestAction(true, "Approve"));

        NetworkMessageHelper.isShowOffline();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{_dataView};
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, but the item is still passed to the superclass and its result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog has one button and cannot be dismissed by touching outside or pressing back. Any
     * result finishes the activity, so the user cannot stay on a task their role no longer lets
     * them view.
     */
    private void _showViewTask() {
        final ConfirmDialog cancelDialog = new ConfirmDialog(this, R.drawable.attention_small,
                getString(R.string.task_role_has_changed), getString(R.string.ok)).hideSubBtn();
        cancelDialog.setCanceledOnTouchOutside(false);
        cancelDialog.setCancelable(false);
        cancelDialog.showForResult().subscribe(isOk -> finish());
    }

    /**
     * Same non-dismissable pattern as _showViewTask, used when the task was deleted; any result
     * returns the user to the task list by finishing.
     */
    private void _showNotFoundTask() {
        final ConfirmDialog cancelDialog = new ConfirmDialog(this, R.drawable.attention_small,
                getString(R.string.task_has_been_deleted),
                getString(R.string.task_return_task_list)).hideSubBtn();
        cancelDialog.setCanceledOnTouchOutside(false);
        cancelDialog.setCancelable(false);
        cancelDialog.showForResult().subscribe(isOk -> finish());
    }

    /**
     * Clears the ids taken from the previous model so a new model without a post, current step or
     * leave request cannot reuse stale values. _sendRequest, _validationError and
     * _showRequestCancelMessage are kept.
     */
    private void _resetData() {
        _postId = null;
        _groupId = null;
        _stepType = null;
        _stepTaskId = null;
        _leaveRequestId = null;
    }

    /**
     * Renders one model: shared status and action visibility first, then the kudos section, the
     * cancellation override, the time-off section, the approval steps, and finally the one-time
     * snackbars.
     */
    private void _bindData(RequestDetailUIModel uiModel) {
        _resetData();
        if (uiModel != null && uiModel.task != null) {
            Task task = uiModel.task;
            // Actions
            ApprovalTaskOption action = task.taskActionOptions != null ?
                    task.taskActionOptions.approvalTaskOptions : null;
            // When the task has no action options, all three flags are false and the approve, deny
            // and more-action controls are hidden.
            boolean canApprove = action != null && action.canApprove;
            boolean canCancel = action != null && action.canCancel;
            boolean canDeny = action != null && action.canDeny;
            String postId = task.kudosDetails != null ? task.kudosDetails.postId : null;
            String groupId = task.kudosDetails != null ? task.kudosDetails.groupId : null;
            // && binds tighter than ||. The description shows for a kudos task with a task
            // description, or for a leave request whose own description is non-empty.
            boolean descriptionExist = task.kudosDetails != null && !StringHelper.isEmpty(task.description) ||
                    task.leaveRequestDetails != null && !StringHelper.isEmpty(task.leaveRequestDetails.description);
            _postId = postId;
            _groupId = groupId;
            _leaveRequestId = null;
            _sendRequest = task.shouldSendLeaveRequestCancelationEmail;
            _relatedView.bindData(uiModel.relatedPeople, task.relatedTo);
            // The balance is shown only when company balance tracking is on and the task is a
            // leave request.
            _dateView.showBalance(_balanceTracking && task.leaveRequestDetails != null);
            _txtStatus.setText(TimeOffHelper.getTimeOffStatus(this, task.approvalStatus));
            _imgStatus.setImageResource(TaskHelper.getApproveStatusResourceId(task.approvalStatus));

            // The spinner is hidden once any kudos, leave or step data has arrived; a model with
            // none of them leaves it running.
            if (task.kudosDetails != null || task.leaveRequestDetails != null || task.approvalSteps != null) {
                _loadingIndicator.hideIndicator();
            }

            UIHelper.setVisibility(_imgMore, canCancel);
            UIHelper.setVisibility(_txtActionDeny, canDeny);
            UIHelper.setVisibility(_txtActionApprove, canApprove);
            UIHelper.setVisibility(_txtDescription, descriptionExist);
            UIHelper.setVisibility(_txtDescriptionName, descriptionExist);
            // The approve/deny bar appears if either action is allowed. Cancel is offered only
            // through the more-action icon.
            UIHelper.setVisibility(_actionGroupView, canApprove || canDeny);
            UIHelper.setVisibility(_kudosDetailView, task.kudosDetails != null);
            UIHelper.setVisibility(_kudosContentView, task.kudosDetails != null);
            UIHelper.setVisibility(_imgTimeOffType, task.hasCancellationProcess);
            UIHelper.setVisibility(_companyBalanceView, task.kudosDetails != null);
            UIHelper.setVisibility(_timeOffDetailView, task.leaveRequestDetails != null);
            UIHelper.setVisibility(_detailView, !CollectionHelper.isEmpty(task.approversDetails));
            UIHelper.setVisibility(_approveContentView, !CollectionHelper.isEmpty(task.approvalSteps));
            UIHelper.setVisibility(_seePostView, task.kudosDetails != null && !StringHelper.isEmpty(postId));
            UIHelper.setVisibility(_timeOffContentView, task.leaveRequestDetails != null || task.kudosDetails != null);

            if (task.kudosDetails != null) {
                // Point and balance values are truncated to int. For example, a balance of 120.0
                // and 30.5 points give 120 and 30, so the new balance shows 90.
                int point = task.kudosDetails.points != null ? (int) task.kudosDetails.points.doubleValue() : 0;
                int currentBalance = task.kudosDetails.currentCompanyBalance != null ?
                        (int) task.kudosDetails.currentCompanyBalance.doubleValue() : 0;
                // This can go negative when the points exceed the current company balance; the
                // plural check then runs on the negative value.
                int newBalance = currentBalance - point;
                String newBalanceStr = getString(ShareHelper.INSTANCE.isPlural(newBalance) ?
                        R.string.value_pts : R.string.value_pt);
                _txtNewBalance.setText(LocalizeHelper.INSTANCE.formatStr(newBalanceStr,
                        it -> ShareHelper.INSTANCE.buildSizeSpan(newBalance + " ", 24)));

                String currentBalanceStr = getString(ShareHelper.INSTANCE.isPlural(currentBalance) ?
                        R.string.value_pts : R.string.value_pt);
                _txtCurrentBalance.setText(LocalizeHelper.INSTANCE.formatStr(currentBalanceStr,
                        it -> ShareHelper.INSTANCE.buildSizeSpan(currentBalance + " ", 24)));

                _txtDescription.setText(getString(R.string.Message));
                _txtBadgeName.setText(uiModel.badgeName);
                _txtDescriptionName.setText(task.description);
                // The point count is inserted into a localized singular or plural template as a
                // span of size 24, like the two balances above.
                String point_text = getString(ShareHelper.INSTANCE.isPlural(point) ? R.string.number_n_points : R.string.number_n_point);
                _txtPointName.setText(LocalizeHelper.INSTANCE.formatStr(point_text,
                        it -> ShareHelper.INSTANCE.buildSizeSpan(String.valueOf(point), 24)));
                _txtGiveRole.setText(uiModel.givenPeople != null ? uiModel.givenPeople.positionName : "");
                _txtGiveName.setText(uiModel.givenPeople != null ? uiModel.givenPeople.fullName : "");
                _txtReceiveRole.setText(uiModel.receivePeople != null ? uiModel.receivePeople.positionName : "");
                // Turns employee mentions in the description into spans; a click goes to
                // onEmployeeClicked.
                SocialItemUIHelper.createMentionSpan(_txtDescriptionName, uiModel.peopleMap, onEmployeeClicked);
                _txtReceiveName.setText(uiModel.receivePeople != null ? uiModel.receivePeople.fullName : "");
                _txtKudosDetailName.setText(TaskHelper.getKudosDetailText(this, uiModel.givenPeople,
                        uiModel.receivePeople, uiModel.badgeName, point, getResources().getColor(R.color.text_primary_color),
                        getResources().getColor(R.color.inactive_text)));
                UIHelper.setPeopleImageView(_imgGive, PeopleHelper.getPeopleImageResourceUrl(uiModel.givenPeople));
                UIHelper.setPeopleImageView(_imgReceive, PeopleHelper.getPeopleImageResourceUrl(uiModel.receivePeople));
            }

            // For cancellation tasks the titles switch to cancellation wording, and the status
            // shown comes from taskApprovalStatus instead of approvalStatus.
            if (task.hasCancellationProcess) {
                _txtToolbarTitle.setText(getString(R.string.Cancelation_Request));
                _txtRequestTitle.setText(getString(R.string.Time_Off_Cancelation_for));
                _txtStatus.setText(TimeOffHelper.getTimeOffStatus(this, task.taskApprovalStatus));
                _imgStatus.setImageResource(TaskHelper.getApproveStatusResourceId(task.taskApprovalStatus));
            }

            if (task.leaveRequestDetails != null) {
                // The leave request id is kept only for cancellation tasks, which makes the
                // time-off type row navigate to the original request.
                if (task.hasCancellationProcess) {
                    _leaveRequestId = task.leaveRequestDetails.id;
                }

                _dateView.setRequestDetail(task.leaveRequestDetails);
                _txtDescription.setText(getString(R.string.task_description));
                // Start and end dates are converted from local time to UTC before the range view
                // gets them.
                _dateRangeView.bindData(DateTimeHelper.localToUtc(task.leaveRequestDetails.startDate),
                        DateTimeHelper.localToUtc(task.leaveRequestDetails.endDate),
                        false);
                _txtTimeOffType.setText(task.leaveRequestDetails.timeOffTypeName);

                // An HTML description goes to the web view, and the text view and Read more link
                // are hidden. Plain text fills the text view with Read more shown, and the layout
                // listener then hides Read more if the text fits.
                if (task.isDescriptionInHtml) {
                    _txtReadMore.setVisibility(View.GONE);
                    _wvDescription.setVisibility(View.VISIBLE);
                    _txtDescriptionName.setVisibility(View.GONE);
                    // Load HTML content
                    _wvDescription.setHtml(task.leaveRequestDetails.description, false);
                } else {
                    _wvDescription.setVisibility(View.GONE);
                    _txtReadMore.setVisibility(View.VISIBLE);
                    _txtDescriptionName.setVisibility(View.VISIBLE);
                    _txtDescriptionName.setText(StringHelper.formatHtml(this, task.leaveRequestDetails.description));
                    _txtDescriptionName.setText(StringHelper.formatHtml(this, task.leaveRequestDetails.description));
                }

                // Date view
                _dateView.bindData(task.leaveRequestDetails.totalDurationInDays,
                        task.leaveRequestDetails.totalDurationInHours,
                        task.leaveRequestDetails.enableTimeFrameEdit, task.leaveRequestDetails.dateEntries);
            }

            // The steps section needs both the step list and the approvers map, which is keyed by
            // step id. stepCount counts map entries, not steps.
            if (task.approvalSteps != null && uiModel.approvers != null) {
                int stepCount = uiModel.approvers.size();
                int bottomMargin = UIHelper.convertDpToPx(_approvalView, 8);
                int rightMargin = UIHelper.convertDpToPx(_approvalView, 16);
                // Old step views are removed so that each re-emission of the model does not append
                // a duplicate list.
                _approvalView.removeAllViews();

                // One-based step number shown by each step view, so the first step is 1.
                int i = 1;
                for (ApprovalStep step : task.approvalSteps) {
                    List<People> approvers = uiModel.approvers.get(step.stepId);
                    TaskGroupApproveView groupApproveView = new TaskGroupApproveView(this);
                    boolean isCurrentStep = StringHelper.equals(task.currentStepId, step.stepId);
                    ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = UIHelper.convertDpToPx(groupApproveView, 8);
                    groupApproveView.setPadding(rightMargin, bottomMargin, rightMargin, bottomMargin);
                    groupApproveView.setLayoutParams(layoutParams);
                    // A step without its own task id shows no action, and tapping it does nothing;
                    // otherwise the tap opens that step's task detail.
                    groupApproveView.showAction(step.taskId != null);
                    groupApproveView.bindData(step, approvers, step.assigneeDisplayName,
                            i, isCurrentStep, step.isAutoApproved);
                    groupApproveView.setOnClickListener(view -> {
                        if (step.taskId != null) {
                            TaskDetailActivity.startActivity(this, step.taskId, false);
                        }
                    });
                    _approvalView.addView(groupApproveView);

                    // Records the step used by approve and deny. If several steps matched
                    // currentStepId, the last one would win.
                    if (isCurrentStep) {
                        _stepType = step.type;
                        _stepTaskId = step.taskId;
                    }

                    ++i;
                }

                // With 1 approver entry the plain "Approvers" title is used. With 3 entries the
                // numbered template is formatted with 3.
                if (stepCount < 2) {
                    _txtApprover.setText(getString(R.string.Approvers));
                } else {
                    _txtApprover.setText(String.format(getString(R.string.Approvers_number), stepCount));
                }
            }

            // Only the first validation error is shown, and only when it differs from the one
            // shown last, so repeated emissions do not stack snackbars.
            if (task.taskActionOptions != null && task.taskActionOptions.approvalTaskOptions != null &&
                    !CollectionHelper.isEmpty(task.taskActionOptions.approvalTaskOptions.validationErrors)) {
                String errorMessage = task.taskActionOptions.approvalTaskOptions.validationErrors.get(0);
                if (!StringHelper.equals(errorMessage, _validationError)) {
                    _validationError = errorMessage;
                    SnackBarMessage.showError(errorMessage);
                }
            }

            // Warns once per screen that a cancellation was requested on a request with no
            // cancellation process. The wording depends on whether the related person is the
            // signed-in user or someone else, named by full name.
            if (task.isRequestingCancel && !task.hasCancellationProcess && uiModel.relatedPeople != null &&
                    !_showRequestCancelMessage) {
                _showRequestCancelMessage = true;
                if (StringHelper.equals(AuthenticationStore.getUserId(), uiModel.relatedPeople.employeeId)) {
                    SnackBarMessage.showWarning(getString(R.string.you_have_requested_time_off_cancelation));
                } else {
                    SnackBarMessage.showWarning(String.format(getString(R.string.user_has_requested_time_off_cancelation),
                            PeopleHelper.getFullName(this, uiModel.relatedPeople)));
                }
            }
        }
    }

    /**
     * Routes approve or deny by the current step type. Approval and ApprovalAndSignature open the
     * comment screen, flagged when a signature is also needed; Signature opens the signature
     * screen. Both pass request code 900. A null or other type does nothing.
     */
    private void _executeRequestAction(boolean isApprove, String action) {
        if (_stepType == ApprovalStepType.Approval || _stepType == ApprovalStepType.ApprovalAndSignature) {
            TaskCommentActivity.startActivityResult(this, _stepTaskId, isApprove,
                    _stepType == ApprovalStepType.ApprovalAndSignature, action, 900);
        } else if (_stepType == ApprovalStepType.Signature) {
            SignatureActivity.startActivityResult(this, _stepTaskId, isApprove, action, null, 900);
        }
    }

    /**
     * Callback for mention spans in the description; inactive or null people are ignored.
     */
    private final Action1<People> onEmployeeClicked = new Action1<People>() {
        @Override
        public void call(People people) {
            // Only active people open the detail page
            if (people != null && people.isActive) {
                PeopleDetailActivity.startActivity(TaskRequestDetailActivity.this,
                        people.getId(), null);
            }
        }
    };

    /**
     * Cancel flow: a request dialog whose single action leads to a confirmation dialog. Its texts
     * switch on _sendRequest between the email-request wording and the plain cancel wording.
     */
    private View.OnClickListener _onMoreActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final RequestDialog requestDialog = new RequestDialog(TaskRequestDetailActivity.this);
            requestDialog.setRequestText(getResources().getString(_sendRequest ? R.string.request_cancelation : R.string.cancel_request));
            requestDialog.setRequestAction(new Action0() {
                @Override
                public void call() {
                    requestDialog.dismiss();
                    // When offline, the flow stops after closing the first dialog and no
                    // confirmation is shown.
                    boolean isOffline = NetworkMessageHelper.isShowOffline();
                    if (isOffline) {
                        return;
                    }
                    AcceptDialog acceptDialog = new AcceptDialog(TaskRequestDetailActivity.this);
                    acceptDialog.setBackgroundDrawable(R.drawable.button_main_bg);
                    acceptDialog.setTextColor(getResources().getColor(R.color.colorPrimary));
                    String actionText = getResources().getString(
                            _sendRequest ? R.string.send_request : R.string.cancel_request);
                    acceptDialog.setActionText(actionText);
                    acceptDialog.setTitle(getResources().getString(_sendRequest ? R.string.request_cancelation : R.string.cancel_request));
                    acceptDialog.setMessage(getResources().getString(_sendRequest ? R.string.cancel_request_message_email : R.string.cancel_request_message));
                    acceptDialog.setConfirmAction(new Action0() {
                        @Override
                        public void call() {
                            // A time-off screen cancels through the time-off action. A task screen
                            // sends an ApprovalData with "Cancel" for its task id. Both pass the
                            // rating update as the completion callback.
                            if (!StringHelper.isEmpty(_timeOffId)) {
                                TaskHelper.executeTimeOffAction(TaskRequestDetailActivity.this, _timeOffId, RatingHelper.INSTANCE::updateRating);
                            } else if (!StringHelper.isEmpty(_taskId)) {
                                ApprovalData approvalData = new ApprovalData(null, null, "Cancel");
                                TaskHelper.executeTaskAction(TaskRequestDetailActivity.this, _taskId, approvalData,
                                        null, RatingHelper.INSTANCE::updateRating);
                            }
                        }
                    });
                    acceptDialog.show();
                }
            });

            requestDialog.show();
        }
    };

    private View.OnClickListener _onReadMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Expanding removes the line limit for good, so later layout checks compute a negative
            // overflow and keep Read more hidden.
            _txtDescriptionName.setMaxLines(Integer.MAX_VALUE);
            _txtReadMore.setVisibility(View.GONE);
        }
    };

    private View.OnLayoutChangeListener _onLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(final View view, int left, int top, int right, int bottom,
                                   int leftWas, int topWas, int rightWas, int bottomWas) {
            TextView textView = (TextView) view;
            // Overflow is the rendered line count minus the line limit. For example, 7 lines with
            // a limit of 4 give 3, so Read more shows; 3 lines give -1, so it hides.
            final int lines = textView.getLineCount() - textView.getMaxLines();
            // The visibility change is posted instead of applied immediately, so it runs after the
            // current layout pass rather than inside it.
            view.post(() -> _txtReadMore.setVisibility(lines > 0 ? View.VISIBLE : View.GONE));
        }
    };

    /**
     * The extra keys must match those read in onCreateContentView. Passing a non-empty timeOffId
     * makes the screen load the time-off request whatever taskId is.
     */
    public static Intent getIntent(Context context, String taskId, String timeOffId, ApplicationType applicationType) {
        Intent intent = new Intent(context, TaskRequestDetailActivity.class);
        intent.putExtra("$timeOffId", timeOffId);
        intent.putExtra("$appType", applicationType);
        intent.putExtra("$taskId", taskId);
        return intent;
    }

    /**
     * Starts the screen from any context using the intent built by getIntent.
     */
    public static void startActivity(Context context, String taskId, String timeOffId, ApplicationType applicationType) {
        Intent intent = getIntent(context, taskId, timeOffId, applicationType);
        context.startActivity(intent);
    }
}
