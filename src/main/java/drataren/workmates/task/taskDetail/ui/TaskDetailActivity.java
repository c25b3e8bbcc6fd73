/*
 * Shows one task's details on an Android screen and lets the user complete, skip, cancel or reopen
 * it. The task id, type, status and application type come from intent extras and seed the first
 * bind; a DataView then subscribes to the task observable from TaskUISource. Each emission is
 * applied by _bindData, which also swaps the intent-derived fields for the loaded task's values.
 * Type-specific content (video or documents) sits in a TaskDetailView built once by
 * _bindTaskContainers and fed by extra subscriptions for document results, upload progress,
 * articles and network state. Status changes flow from click listeners through confirmation
 * dialogs into ChangeTaskStatusAction, whose result returns through the DataView's
 * onActionExecuted.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import java.util.Date;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.feed.ui.view.TemplateWebView;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.view.RatioImageView;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.dialog.ConfirmActionDialog;
import drataren.workmates.shared.ui.dialog.ConfirmDialog;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.ui.view.SignatureView;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.socialPost.store.ArticleStore;
import drataren.workmates.social.ui.SignatureActivity;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskDetail.action.ChangeTaskStatusAction;
import drataren.workmates.task.taskDetail.models.DialogData;
import drataren.workmates.task.taskDetail.models.DocumentResult;
import drataren.workmates.task.taskDetail.models.constants.DialogType;
import drataren.workmates.task.taskList.action.SyncTaskDetailAction;
import drataren.workmates.task.taskList.models.ApprovalTaskOption;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.models.TaskActionOption;
import drataren.workmates.task.taskList.models.TaskDetailUIModel;
import drataren.workmates.task.taskList.models.TaskNotification;
import drataren.workmates.task.taskList.models.constants.ApplicationType;
import drataren.workmates.task.taskList.models.constants.SyncTaskErrorType;
import drataren.workmates.task.taskList.models.constants.TaskStatus;
import drataren.workmates.task.taskList.models.constants.TaskType;
import drataren.workmates.task.taskList.store.TaskStore;
import drataren.workmates.task.taskList.store.TaskUISource;
import drataren.workmates.task.taskList.ui.MandatoryTaskActivity;
import drataren.workmates.timeOff.business.TimeOffHelper;
import drataren.workmates.timeOff.model.TimeOffStatusType;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Overrides the ProcessActivity hooks onCreateContentView, attachedLifeCycle, setupSubscribers,
 * onBackPressedCallback and getBottomMargin, so the base class drives creation, subscriptions and
 * back handling.
 */
public class TaskDetailActivity extends ProcessActivity {
    /**
     * Intent extra keys read in onCreateContentView and written by the static startActivity and
     * getIntent helpers; the show-action flag uses the literal "#SHOW_ACTION" key instead of a
     * constant.
     */
    private static final String TASK_ID = "$taskId";
    private static final String TASK_STATUS = "$taskStatus";
    private static final String TASK_TYPE = "$taskType";
    private static final String TASK_APPLICATION_TYPE = "$taskApplicationType";
    private TextView _txtTitle;
    private TextView _txtStatus;
    private TextView _txtComplete;
    private TextView _txtAction;
    private TextView _txtReminder;
    private TextView _txtNotification;
    private TextView _txtRelatedName;
    private TextView _txtCreatedByName;
    private TextView _txtDueDate;
    private TextView _txtTaskType;
    private TextView _txtReadMore;
    private TextView _txtDescription;
    private TextView _txtRelatedTo;
    private TextView _txtAssignedName;
    private TextView _txtEmployeeExecuted;
    private TextView _txtDescriptionName;
    private TextView _txtActionComplete;
    private TextView _txtActionSkip;
    private TextView _txtReminderDes;
    private TextView _txtReminderDesEmpty;
    private TextView _txtNotificationDes;
    private TextView _txtNotificationDesEmpty;
    private TextView _txtHiddenStatusIndicator;
    private TextView _txtOverdueStatusIndicator;
    private TextView _txtToolbarTitle;
    private TextView _txtCompleteOnWeb;
    private TextView _txtSignature;
    private TextView _txtRequestStatus;
    private ImageView _imgStatus;
    private ImageView _imgTaskType;
    private ImageView _imgRelatedTo;
    private ImageView _imgCreatedBy;
    private ImageView _imgEmployeeExecuted;
    private ImageView _imgMore;
    private ImageView _imgAssignEmployeeFirst;
    private ImageView _imgAssignEmployeeThird;
    private ImageView _imgAssignEmployeeSecond;
    private ImageView _imgCompleteWebAction;
    private ViewGroup _videoContainer;
    private ViewGroup _documentContainer;
    private ViewGroup _taskOnWebActionView;
    private ViewGroup _statusDetailView;
    private ViewGroup _relatedContainerView;
    private ViewGroup _actionGroupView;
    private ViewGroup _notificationGroupView;
    private ViewGroup _reminderContainerView;
    private ViewGroup _skipCompleteActionView;
    private ViewGroup _reminderEmptyView;
    private ViewGroup _notificationEmptyView;
    private ViewGroup _notificationContainerView;
    private ViewGroup _imgAssigneeGroup;
    private ViewGroup _signatureContainView;
    private LoadingLayout _loadingReminderView;
    private LoadingLayout _loadingNotificationView;
    private LoadingLayout _loadingCreatedEmployee;
    private LoadingLayout _loadingUpdatedEmployeeView;
    /**
     * Created at most once by _bindTaskContainers and stays null when TaskViewFactory returns no
     * view for the type, which is why every use of it is null-checked.
     */
    private TaskDetailView _taskDetailView;
    private TemplateWebView _wvDescription;
    /**
     * These start from intent extras and are overwritten in _bindData with the loaded task's own
     * type and status, so later actions use the server values.
     */
    private TaskType _taskType;
    private TaskStatus _taskStatus;
    private String _taskId;
    private View _actionDetailView;
    /**
     * Owns the main task subscription and is also the channel through which status-change actions
     * are started and their results reported.
     */
    private DataView<TaskDetailUIModel> _dataView;
    /**
     * Same object as _taskDetailUIModel.task after a bind; _completeWithSignature reads it to
     * decide whether a signature is required.
     */
    private Task _currentTask;
    private ApplicationType _applicationType;
    /**
     * Last network state seen by the network subscriber, kept so a repeated online emission does
     * not restart the upload again.
     */
    private boolean _isOnline;
    /**
     * Defaults to true when the extra is missing; it only gates the approval action button.
     */
    private boolean _showAction;
    /**
     * Set once the detail view has been created and added, so later binds do not add a second view
     * to the containers.
     */
    private boolean _hasTaskInfo;
    private TaskCompleteDialog _taskCompleteDialog;
    private InformationDialog _returnTaskListDialog;
    /**
     * Target status chosen by the skip or complete listener and read later by the confirm dialog's
     * accept handler and the signature flow; it must be set before those run.
     */
    private TaskStatus _changedTaskStatus;
    /**
     * Web request subscription kept so it can be unsubscribed when the screen is destroyed.
     */
    private Subscription _subTaskRequest;
    /**
     * Latest bound model; null until the first emission with a task, and checked for null in every
     * click handler that reads it.
     */
    private TaskDetailUIModel _taskDetailUIModel;
    private ConfirmationDialog _confirmationDialog;
    private MoreTaskActionDialog _moreTaskActionDialog;
    private RatioImageView _signImageView;
    private SignatureView _signatureView;
    /**
     * Colors are resolved once here and reused on every bind.
     */
    private int _peopleActiveColor;
    private int _peopleInactiveColor;
    private int _viewOnWebColor;
    private int _completeOnWebColor;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        // The base hook runs before the layout is inflated, and every findViewById below depends
        // on this layout.
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.task_detail_activity);

        String taskType = getIntent().getStringExtra(TASK_TYPE);
        String taskApplicationType = getIntent().getStringExtra(TASK_APPLICATION_TYPE);
        _taskType = TaskHelper.getTaskType(taskType);
        _taskId = getIntent().getStringExtra(TASK_ID);
        // Defaults to true, so the approval action button can show when the launcher did not pass
        // the flag.
        _showAction = getIntent().getBooleanExtra("#SHOW_ACTION", true);
        _taskStatus = TaskHelper.getTaskStatus(getIntent().getStringExtra(TASK_STATUS));
        // A null or empty extra leaves the application type null; any other value must be the name
        // of an ApplicationType constant or valueOf throws.
        _applicationType = StringHelper.isEmpty(taskApplicationType) ? null : ApplicationType.valueOf(taskApplicationType);
        // Seeds the online flag so the first network emission can be compared against it.
        _isOnline = !NetworkMessageHelper.isOffline();
        _viewOnWebColor = getResources().getColor(R.color.colorPrimary);
        _peopleActiveColor = getResources().getColor(R.color.text_primary_color);
        _peopleInactiveColor = getResources().getColor(R.color.text_second_color);
        _completeOnWebColor = getResources().getColor(R.color.complete_on_web_color);

        // The toolbar's own title is left empty because the title is shown in the separate
        // txtToolbarTitle view set by _bindToolbarTitle.
        UIHelper.setDefaultToolbarStyle(this, (Toolbar) findViewById(R.id.toolbar), "", true);

        _txtToolbarTitle = findViewById(R.id.txtToolbarTitle);
        _imgMore = findViewById(R.id.imgMoreAction);
        _imgMore.setOnClickListener(_onMoreActionClickListener);
        _txtTitle = findViewById(R.id.txtTitle);
        _txtStatus = findViewById(R.id.txtStatus);
        _txtAction = findViewById(R.id.txtAction);
        _txtDueDate = findViewById(R.id.txtDueDate);
        _txtTaskType = findViewById(R.id.txtTaskType);
        _txtReadMore = findViewById(R.id.txtReadMore);
        _txtComplete = findViewById(R.id.txtComplete);
        _txtRelatedTo = findViewById(R.id.txtRelatedTo);
        _txtActionSkip = findViewById(R.id.txtActionSkip);
        _txtDescription = findViewById(R.id.txtDescription);
        _txtRelatedName = findViewById(R.id.txtRelatedName);
        _txtAssignedName = findViewById(R.id.txtAssignedName);
        _actionDetailView = findViewById(R.id.actionDetailView);
        _txtCreatedByName = findViewById(R.id.txtCreatedByName);
        _txtActionComplete = findViewById(R.id.txtActionComplete);
        _txtDescriptionName = findViewById(R.id.txtDescriptionName);
        _txtEmployeeExecuted = findViewById(R.id.txtEmployeeExecuted);
        _txtHiddenStatusIndicator = findViewById(R.id.txtHiddenStatusIndicator);
        _txtOverdueStatusIndicator = findViewById(R.id.txtOverdueStatusIndicator);
        _txtReminder = findViewById(R.id.txtReminder);
        _txtNotification = findViewById(R.id.txtNotification);
        _txtReminderDes = findViewById(R.id.txtReminderDes);
        _txtRequestStatus = findViewById(R.id.txtRequestStatus);
        _txtNotificationDes = findViewById(R.id.txtNotificationDes);
        _txtReminderDesEmpty = findViewById(R.id.txtReminderDesEmpty);
        _txtNotificationDesEmpty = findViewById(R.id.txtNotificationDesEmpty);
        _txtCompleteOnWeb = findViewById(R.id.btnCompleteOnWebAction);
        _imgCompleteWebAction = findViewById(R.id.imgCompleteWebAction);
        _wvDescription = findViewById(R.id.wvDescription);
        _reminderEmptyView = findViewById(R.id.reminderEmptyView);
        _notificationEmptyView = findViewById(R.id.notificationEmptyView);
        _imgAssigneeGroup = findViewById(R.id.imgAssigneeGroup);
        _loadingReminderView = findViewById(R.id.loadingReminderView);
        _loadingCreatedEmployee = findViewById(R.id.loadingCreatedEmployee);
        _loadingNotificationView = findViewById(R.id.loadingNotificationView);
        _loadingUpdatedEmployeeView = findViewById(R.id.loadingUpdatedEmployeeView);
        _imgStatus = findViewById(R.id.imgStatus);
        _imgTaskType = findViewById(R.id.imgTaskType);
        _imgRelatedTo = findViewById(R.id.imgRelatedTo);
        _imgCreatedBy = findViewById(R.id.imgCreatedBy);
        _imgEmployeeExecuted = findViewById(R.id.imgEmployeeExecuted);
        _imgAssignEmployeeFirst = findViewById(R.id.imgAssignEmployeeFirst);
        _imgAssignEmployeeThird = findViewById(R.id.imgAssignEmployeeThird);
        _imgAssignEmployeeSecond = findViewById(R.id.imgAssignEmployeeSecond);
        _videoContainer = findViewById(R.id.videoContainer);
        _actionGroupView = findViewById(R.id.actionGroupView);
        _statusDetailView = findViewById(R.id.statusDetailView);
        _documentContainer = findViewById(R.id.documentContainer);
        _taskOnWebActionView = findViewById(R.id.taskOnWebActionView);
        _relatedContainerView = findViewById(R.id.relatedContainerView);
        _notificationGroupView = findViewById(R.id.notificationGroupView);
        _reminderContainerView = findViewById(R.id.reminderContainerView);
        _skipCompleteActionView = findViewById(R.id.skipCompleteActionView);
        _notificationContainerView = findViewById(R.id.notificationContainerView);
        _txtSignature = findViewById(R.id.txtSignature);
        _signatureView = findViewById(R.id.signatureView);
        _signImageView = findViewById(R.id.signImageView);
        _signatureContainView = findViewById(R.id.signatureContainView);
        // The signature text uses a custom font when one is available; otherwise it keeps the
        // layout's default typeface.
        Typeface signatureFont = UIHelper.getJournalTypeface();
        if (signatureFont != null) {
            _txtSignature.setTypeface(signatureFont);
        }

        // Runs with the intent values so the title and type-specific container appear before data
        // loads; _bindData calls both again with loaded values.
        _bindToolbarTitle();
        _bindTaskContainers();

        _wvDescription.setVerticalScrollBarEnabled(false);
        _wvDescription.setHorizontalScrollBarEnabled(false);
        // JavaScript and DOM storage are turned on because HTML descriptions are rendered in this
        // WebView through setHtml.
        _wvDescription.getSettings().setJavaScriptEnabled(true);
        _wvDescription.getSettings().setDomStorageEnabled(true);
        // Minimum height of 100 dp converted to pixels, so the HTML area keeps some room while its
        // content is still loading.
        _wvDescription.setMinimumHeight(UIHelper.convertDpToPx(getResources(), 100));
        _wvDescription.setBackgroundColor(ShareHelper.INSTANCE.getColor(this, R.color.background_sub_color));

        _txtActionSkip.setOnClickListener(_onSkipClickListener);
        _txtReadMore.setOnClickListener(_onReadMoreClickListener);
        _txtComplete.setOnClickListener(_onCompleteClickListener);
        _txtAction.setOnClickListener(_onTakeActionClickListener);
        // Both the action detail row and the task-on-web row open the survey or external URL
        // through the same listener.
        _actionDetailView.setOnClickListener(_onTaskOnWebClickListener);
        _txtActionComplete.setOnClickListener(_onCompleteClickListener);
        // Read More visibility can only be decided after the description is laid out and its line
        // count is known.
        _txtDescriptionName.addOnLayoutChangeListener(_onLayoutChangeListener);
        // Lets the mention spans added by SocialItemUIHelper respond to taps.
        _txtDescriptionName.setMovementMethod(LinkMovementMethod.getInstance());

        _imgRelatedTo.setOnClickListener(_onImagePeopleClickListener);
        _imgCreatedBy.setOnClickListener(_onImagePeopleClickListener);
        _taskOnWebActionView.setOnClickListener(_onTaskOnWebClickListener);
        _imgEmployeeExecuted.setOnClickListener(_onImagePeopleClickListener);
        _imgAssigneeGroup.setOnClickListener(_onImageAssigneeGroupClickListener);

        // Shared confirm dialog for both skip and complete; the status sent is whatever
        // _changedTaskStatus held when the dialog was opened.
        _taskCompleteDialog = new TaskCompleteDialog(this);
        _taskCompleteDialog.setAcceptClickListener(new Action0() {
            @Override
            public void call() {
                // Returns early while offline so no status change is queued without a connection.
                if (NetworkMessageHelper.isShowOffline()) return;

                String taskType = TaskHelper.getTaskTypeDescription(_taskType, "");
                String taskApplicationType = _applicationType == null ? "" : _applicationType.getDescription();
                // The progress shown next is hidden in onActionExecuted once this action reports
                // back, whether or not it failed.
                _dataView.startExternalAction(new ChangeTaskStatusAction(_taskId, taskType, taskApplicationType, _changedTaskStatus));
                UIHelper.showProgress(TaskDetailActivity.this, "", "Requesting....");
            }
        });

        // Shown when a sync reports a VIEW_TASK error; its single action closes the screen.
        _returnTaskListDialog = new InformationDialog(this);
        _returnTaskListDialog.setOnActionClickListener(new Action0() {
            @Override
            public void call() {
                _returnTaskListDialog.dismiss();
                finish();
            }
        });

        // Asks before leaving while a document upload is in progress; No keeps the upload going,
        // Yes cancels it and closes the screen.
        _confirmationDialog = new ConfirmationDialog(this);
        _confirmationDialog.setOnActionNoClickListener(new Action0() {
            @Override
            public void call() {
                _confirmationDialog.dismiss();
            }
        });

        _confirmationDialog.setOnActionYesClickListener(new Action0() {
            @Override
            public void call() {
                _confirmationDialog.dismiss();
                if (_taskDetailView != null) _taskDetailView.cancelUploading(_taskDetailUIModel.task);

                finish();
            }
        });

        // The Boolean passed back picks the target: true sends CANCELED, false sends CURRENT,
        // which returns the task to incomplete.
        _moreTaskActionDialog = new MoreTaskActionDialog(this);
        _moreTaskActionDialog.setActionClickListener(new Action1<Boolean>() {
            @Override
            public void call(Boolean isCancelAction) {
                if (NetworkMessageHelper.isShowOffline()) {
                    return;
                }

                // Any running upload is cancelled before the status change is sent, so it cannot
                // finish against a task whose state is changing.
                if (_taskDetailView != null) {
                    _taskDetailView.cancelUploading(_taskDetailUIModel.task);
                }

                String taskType = TaskHelper.getTaskTypeDescription(_taskType, "");
                String taskApplicationType = _applicationType == null ? "" : _applicationType.getDescription();
                _dataView.startExternalAction(new ChangeTaskStatusAction(_taskId, taskType, taskApplicationType, isCancelAction ? TaskStatus.CANCELED : TaskStatus.CURRENT));
                UIHelper.showProgress(TaskDetailActivity.this, "", "Requesting....");
            }
        });

        // Links the screen to the task store: onSyncData gives the refresh action,
        // createDataSource the observable, and onDataChanging passes each model to _bindData.
        _dataView = new DataView<TaskDetailUIModel>() {
            // One source per DataView; createDataSource asks it for the task with the current
            // _taskId.
            private final TaskUISource _source = new TaskUISource();
            @Override
            protected void onActionExecuted(ActionBase actionExecuted, Throwable exception) {
                // Sync results matter only when they carry an error type: VIEW_TASK opens the
                // return dialog and NOT_FOUND opens the deleted-task dialog.
                if (actionExecuted instanceof SyncTaskDetailAction) {
                    SyncTaskDetailAction action = (SyncTaskDetailAction) actionExecuted;

                    // Actions for other task ids are ignored, so only this screen's task changes
                    // what is shown.
                    if (StringHelper.equals(_taskId, action.getTaskId())) {
                        // When the return dialog is already showing, a VIEW_TASK result falls
                        // through to the NOT_FOUND check, which fails, so nothing happens and the
                        // dialog is not stacked.
                        if (!_returnTaskListDialog.isShowing()
                                && action.getErrorType() == SyncTaskErrorType.VIEW_TASK) {
                            _returnTaskListDialog.show();
                        } else if (action.getErrorType() == SyncTaskErrorType.NOT_FOUND) {
                            _showNotFoundTask();
                        }
                    }
                } else if (actionExecuted instanceof ChangeTaskStatusAction) {
                    ChangeTaskStatusAction action = (ChangeTaskStatusAction) actionExecuted;

                    // On success the progress is hidden and a snackbar names the new status; on
                    // failure _handleErrorChangeTaskStatus picks the follow-up.
                    if (StringHelper.equals(_taskId, action.getTaskId())) {
                        if (action.hasError()) {
                            _handleErrorChangeTaskStatus(action);
                        } else {
                            UIHelper.hideProgress();
                            SnackBarMessage.show(_getTaskChangedStatusString(action.getTaskStatus()), SnackBarMessage.MessageType.Notification);
                        }
                    }
                }
            }

            @Override
            protected ActionBase onSyncData() {
                // Each sync request fetches the detail of the current task id.
                return new SyncTaskDetailAction(_taskId);
            }

            @Override
            protected Observable<TaskDetailUIModel> createDataSource() {
                return _source.getTaskById(_taskId, false);
            }

            @Override
            protected void onDataChanging(TaskDetailUIModel taskDetailUIModel) {
                _bindData(taskDetailUIModel);
            }
        };

        String taskTypeDescription = TaskHelper.getTaskTypeDescription(_taskType, "");
        String taskApplicationTypeDescription = _applicationType == null ? "" : _applicationType.getDescription();
        new AnalyticAction(AnalyticType.Task, LocalizeUtil.localize.viewTaskDetail(taskTypeDescription, taskApplicationTypeDescription)).start();
    }

    /**
     * Adds lifecycle hooks on top of the base class's hooks.
     */
    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        // Stops the web request subscription started by _completeTaskOnWeb, if one was ever made.
        lifeCycle.addOnDestroy(() -> {
            if (_subTaskRequest != null) {
                _subTaskRequest.unsubscribe();
            }
        });

        // Repeats the offline check each time the screen resumes; its return value is not used.
        lifeCycle.addOnResume(NetworkMessageHelper::isShowOffline);

        // A file viewer that returns RESULT_OK for this request code closes the detail screen as
        // well.
        lifeCycle.addOnActivityResult((requestCode, resultCode, data) -> {
            if (resultCode == RESULT_OK && requestCode == TaskFileViewerActivity.OPEN_FILE_VIEWER_CODE) {
                finish();
            }
        });
    }

    /**
     * Five subscriptions in all: the main task DataView plus document results, upload progress,
     * article details and network state from the stores.
     */
    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{_dataView,
                new SubscriptionInfo<DocumentResult>() {
                    @Override
                    protected Observable<DocumentResult> createDataSource() {
                        TaskStore taskStore = StoreFactory.get(TaskStore.class);
                        return taskStore.obsDocumentSource;
                    }

                    @Override
                    protected void onDataChanging(DocumentResult result) {
                        // A finished upload that got HTTP 403 triggers a fresh sync of the task
                        // before the document result is bound.
                        if (_taskDetailView != null) {
                            if (result.isUploadComplete && result.responseCode == 403) {
                                new SyncTaskDetailAction(_taskId).start();
                            }
                            // Every document result rebinds the document list and re-enables both
                            // complete buttons.
                            _taskDetailView.bindDocument(result.task, result.isUploadComplete, true);
                            _taskDetailView.setEnableTxtComplete(_txtComplete, _txtActionComplete, true);
                        }
                    }
                },
                new SubscriptionInfo<Integer>() {
                    @Override
                    protected Observable<Integer> createDataSource() {
                        TaskStore taskStore = StoreFactory.get(TaskStore.class);
                        return taskStore.obsUploadProgress;
                    }

                    @Override
                    protected void onDataChanging(Integer progress) {
                        // Progress values are handed straight to the detail view; they are dropped
                        // when that view does not exist.
                        if (_taskDetailView != null) {
                            _taskDetailView.uploadChanging(progress);
                        }
                    }
                },
                new SubscriptionInfo<ArticleDetails>() {
                    @Override
                    protected Observable<ArticleDetails> createDataSource() {
                        ArticleStore store = StoreFactory.get(ArticleStore.class);
                        return store.articles;
                    }

                    @Override
                    protected void onDataChanging(ArticleDetails articleDetails) {
                        // Article details fill the video area, but only once a model is bound,
                        // because bindVideo needs its task.
                        if (_taskDetailView != null && _taskDetailUIModel != null) {
                            _taskDetailView.bindVideo(_taskDetailUIModel.task, articleDetails);
                        }
                    }
                },
                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        NotificationStore notificationStore = StoreFactory.get(NotificationStore.class);
                        return notificationStore.networkState;
                    }

                    @Override
                    protected void onDataChanging(Boolean isOnline) {
                        // Every online emission refreshes the task, including repeats of an
                        // already online state.
                        if (isOnline) {
                            new SyncTaskDetailAction(_taskId).start();
                        }

                        // Restarts the upload on a change of state and on every offline emission.
                        // Example: with _isOnline true, a true emission does nothing here; false
                        // calls restartUpload with false; a second false calls it again; a later
                        // true calls it with true.
                        if (isOnline != _isOnline || !isOnline) {
                            _isOnline = isOnline;
                            if (_taskDetailView != null && _taskDetailUIModel != null)
                                _taskDetailView.restartUpload(_taskDetailUIModel.task, isOnline, _taskStatus);
                        }
                    }
                }};
    }

    /**
     * For the toolbar home button: during an upload the leave confirmation is shown, otherwise the
     * screen finishes. Control still reaches the final super call after either branch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (_taskDetailView != null && _taskDetailView.isUploading()) {
                if (_confirmationDialog == null) {
                    return super.onOptionsItemSelected(item);
                }

                DialogData dialogData = new DialogData(getApplicationContext(), DialogType.GoBack);
                _confirmationDialog.bindData(dialogData);
                _confirmationDialog.show();
            } else {
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back press follows the same rule as the toolbar home button: confirm while uploading,
     * otherwise finish.
     */
    @Override
    public void onBackPressedCallback() {
        if (_taskDetailView != null && _taskDetailView.isUploading() && _confirmationDialog != null) {
            DialogData dialogData = new DialogData(getApplicationContext(), DialogType.GoBack);
            _confirmationDialog.bindData(dialogData);
            _confirmationDialog.show();
        } else {
            finish();
        }
    }

    /**
     * Opens the cancel / back-to-incomplete menu. It is blocked while offline or when the menu is
     * already open, and with no loaded options both buttons are hidden.
     */
    private final View.OnClickListener _onMoreActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (NetworkMessageHelper.isShowOffline() || _moreTaskActionDialog.isShowing()) return;

            TaskActionOption actionOptions = (_taskDetailUIModel != null && _taskDetailUIModel.task != null) ? _taskDetailUIModel.task.taskActionOptions : null;

            _moreTaskActionDialog.showActionButton(actionOptions != null && actionOptions.canCancel, actionOptions != null && actionOptions.canBackToIncomplete);
            _moreTaskActionDialog.showUploading(_taskDetailView != null && _taskDetailView.isUploading());
            _moreTaskActionDialog.show();
        }
    };

    /**
     * Skipping is refused with a warning while an upload runs; otherwise the target status is set
     * to SKIPPED and the shared confirm dialog opens.
     */
    private final View.OnClickListener _onSkipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_taskDetailView != null && _taskDetailView.isUploading()) {
                SnackBarMessage.show(getApplicationContext().getResources().getString(R.string.task_uploading_cannot_change_status), SnackBarMessage.MessageType.Warning);
                return;
            }

            if (NetworkMessageHelper.isShowOffline() || _taskCompleteDialog.isShowing()) return;

            _changedTaskStatus = TaskStatus.SKIPPED;
            _taskCompleteDialog.setTitleAndMessageDialog(getResources().getString(R.string.task_skip),
                    StringHelper.fromHtml(getResources().getString(R.string.Are_you_sure_you_want_to_skip_this_task)));
            _taskCompleteDialog.show();
        }
    };

    /**
     * Complete goes through several gates in order: upload in progress, offline or dialog already
     * open, missing required document, and the signature requirement. Only after these does the
     * confirm dialog open.
     */
    private final View.OnClickListener _onCompleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_taskDetailView != null && _taskDetailView.isUploading()) {
                // During an upload the warning names lost connectivity when offline; otherwise it
                // says the status cannot change while uploading.
                String msg = NetworkHelper.isOffline() ? getApplicationContext().getResources().getString(R.string.no_internet_connection)
                        : getApplicationContext().getResources().getString(R.string.task_uploading_cannot_change_status);

                SnackBarMessage.show(msg, SnackBarMessage.MessageType.Warning);
                return;
            }

            if (NetworkMessageHelper.isShowOffline() || _taskCompleteDialog.isShowing()) return;

            // With a detail view present, completion silently does nothing until hasDocument
            // reports true; with no detail view this check is skipped.
            if (_taskDetailView != null && !_taskDetailView.hasDocument()) return;

            _changedTaskStatus = TaskStatus.COMPLETED;

            // The status must be set before this call because the signature screen receives
            // _changedTaskStatus as a string.
            if (_completeWithSignature()) return;

            _taskCompleteDialog.setTitleAndMessageDialog(getResources().getString(R.string.task_complete),
                    StringHelper.fromHtml(getResources().getString(R.string.task_complete_description)));
            _taskCompleteDialog.show();
        }
    };

    private final View.OnClickListener _onTakeActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the linked request's details for this task and application type.
            TaskRequestDetailActivity.startActivity(TaskDetailActivity.this, _taskId, null, _applicationType);
        }
    };

    /**
     * Shows Read More when the text has more lines than allowed. Example: 7 lines with maxLines 3
     * gives 4 hidden lines, so it appears. The change is posted so it runs after the current
     * layout pass.
     */
    private final View.OnLayoutChangeListener _onLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int lineCount = ((TextView) v).getLineCount();
            int maxLines = ((TextView) v).getMaxLines();
            int lineLeft = lineCount - maxLines;
            v.post(() -> _txtReadMore.setVisibility(lineLeft > 0 ? View.VISIBLE : View.GONE));
        }
    };

    private final View.OnClickListener _onReadMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Removes the line limit; the layout listener then computes a negative overflow and
            // keeps Read More hidden.
            _txtDescriptionName.setMaxLines(Integer.MAX_VALUE);
            _txtReadMore.setVisibility(View.GONE);
        }
    };

    /**
     * Maps the tapped avatar to its person by view id and opens that profile only for an active
     * person while no mandatory task screen is showing.
     */
    private final View.OnClickListener _onImagePeopleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_taskDetailUIModel == null || v == null || !(v instanceof ImageView))
                return;

            People people = null;
            int id = v.getId();
            ImageView imageView = (ImageView) v;

            if (id == R.id.imgRelatedTo) {
                people = _taskDetailUIModel.relatedPeople;
            } else if (id == R.id.imgCreatedBy) {
                people = _taskDetailUIModel.createdPeople;
            } else if (id == R.id.imgEmployeeExecuted) {
                people = _taskDetailUIModel.updatedPeople;
            }

            if (!MandatoryTaskActivity.isShowing && people != null && people.isActive) {
                PeopleHelper.navigateToPeopleDetail(people, imageView);
            }
        }
    };

    /**
     * Ignores taps that ShareHelper does not accept as valid. A survey URL takes priority over an
     * external URL, and with neither the tap does nothing.
     */
    private final View.OnClickListener _onTaskOnWebClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ShareHelper.INSTANCE.validClick()) {
                return;
            }
            if (_dataView != null && _taskDetailUIModel != null && _taskDetailUIModel.task != null) {
                if (!StringHelper.isEmpty(_taskDetailUIModel.task.surveyUrl)) {
                    drataren.workmates.kotlin.task.store.TaskHelper.INSTANCE.processSurvey(TaskDetailActivity.this, _taskDetailUIModel.task.surveyUrl, null);
                } else if (!StringHelper.isEmpty(_taskDetailUIModel.task.externalUrl)) {
                    _completeTaskOnWeb(_taskDetailUIModel.task.externalUrl);
                }
            }
        }
    };

    /**
     * A single assignee that is not a group opens that person's profile. Several assignees, or a
     * group, open the assignee list built from the task's assignee ids.
     */
    private final View.OnClickListener _onImageAssigneeGroupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (MandatoryTaskActivity.isShowing ||
                    _taskDetailUIModel == null ||
                    CollectionHelper.isEmpty(_taskDetailUIModel.assignedPeoples)) return;

            if (_taskDetailUIModel.task.assignees.size() == 1 &&
                    !_taskDetailUIModel.task.isAssignedToGroup) {
                People people = _taskDetailUIModel.assignedPeoples.get(0);
                if (people != null && people.isActive) {
                    PeopleHelper.navigateToPeopleDetail(people, _imgAssignEmployeeFirst);
                }
            } else if (_taskDetailUIModel.task != null && !CollectionHelper.isEmpty(_taskDetailUIModel.task.assignees)) {
                TaskAssigneeListActivity.startActivity(TaskDetailActivity.this, CollectionHelper.toArray(String.class, _taskDetailUIModel.task.assignees));
            }
        }
    };

    /**
     * Handler for mention taps in the plain-text description; null or inactive people are ignored.
     */
    private Action1<People> onEmployeeClicked = new Action1<People>() {
        @Override
        public void call(People people) {
            if (people == null || !people.isActive) {
                return;
            }

            PeopleDetailActivity.startActivity(TaskDetailActivity.this, people.getId(), null);
        }
    };

    /**
     * Returns true when the task needs a signature and the signature screen was launched instead
     * of the dialog; false tells the caller to show the normal confirmation.
     */
    private boolean _completeWithSignature() {
        boolean requiredSignature = _currentTask != null && _currentTask.isSignatureRequired;
        if (!requiredSignature) return false;
        SignatureActivity.startActivity(this, _taskId, _changedTaskStatus.toString(), SignatureActivity.SignatureType.TASK);
        return true;
    }

    private void _bindData(TaskDetailUIModel taskDetailUIModel) {
        // Emissions with no model or no task are ignored, so the previous binding stays on screen.
        if (taskDetailUIModel == null || taskDetailUIModel.task == null)
            return;

        Task task = taskDetailUIModel.task;
        _currentTask = taskDetailUIModel.task;
        _taskDetailUIModel = taskDetailUIModel;
        // Loaded values replace the intent values so the toolbar title, the type-specific view and
        // later status actions match the server task.
        _applicationType = task.applicationType;
        _taskType = TaskHelper.getTaskType(task.type);
        _taskStatus = TaskHelper.getTaskStatus(task.status);

        _bindToolbarTitle();
        // Creates the detail view only if the intent values could not; once created, this call
        // does nothing.
        _bindTaskContainers();

        // A non-null approval status marks the task as a request: complete, skip and the more menu
        // are suppressed, and the request status and action button are used instead.
        boolean isApprovalType = task.approvalStatus != null;
        boolean isStatusDetail = _isShowStatusDetail(_taskStatus);
        boolean isSameEmployee = _isSameAssignAndRelatedEmployee(taskDetailUIModel);
        String signatureResourceId = task.signature != null ? task.signature.getResourceId() : null;
        String signatureUrl = task.signature != null ? task.signature.getUserSignature() : null;
        boolean isExternalAction = !StringHelper.isEmpty(task.surveyUrl) || !StringHelper.isEmpty(task.externalUrl);

        TaskActionOption taskActionOption = task.taskActionOptions;
        ApprovalTaskOption approvalTaskOption = taskActionOption != null ? taskActionOption.approvalTaskOptions : null;
        // For APPROVAL tasks, approve permission also allows the complete button even when
        // canComplete is false.
        boolean canCompleteApprovalTask = _taskType == TaskType.APPROVAL && approvalTaskOption != null && approvalTaskOption.canApprove;

        // Example: not a request, options present, no survey or external URL, and canComplete true
        // gives showComplete true; any survey or external URL forces it false.
        boolean showComplete = !isApprovalType && taskActionOption != null && !isExternalAction && (taskActionOption.canComplete || canCompleteApprovalTask);
        boolean showSkip = !isApprovalType && taskActionOption != null && taskActionOption.canSkip;
        boolean hasSignature = FeedHelper.INSTANCE.hasSignature(task.signature);

        boolean isPendingApprovalStatus = task.approvalStatus == TimeOffStatusType.Pending;
        boolean showMore = !isApprovalType && taskActionOption != null
                && (taskActionOption.canCancel || taskActionOption.canBackToIncomplete);

        // The signature view tries to draw the stored signature value; when it cannot, that value
        // is shown as text in the signature font unless a signature image resource exists.
        _signatureView.addSignature(signatureUrl);
        boolean hasSign = _signatureView.hasSign();
        boolean hasSignUrl = !StringHelper.isEmpty(signatureResourceId);

        // Clears any earlier image before the API load so a stale signature is not shown while the
        // new one loads.
        _signImageView.setImageDrawable(null);

        ImageHelper.loadImageFromApi(_signImageView, WebApiUrl.getResourceUrl(signatureResourceId), null);
        _txtSignature.setText(hasSign ? null : signatureUrl);
        _signatureView.setVisibility(hasSign ? View.VISIBLE : View.GONE);
        _signImageView.setVisibility(hasSignUrl ? View.VISIBLE : View.GONE);

        _txtRequestStatus.setVisibility(isApprovalType ? View.VISIBLE : View.GONE);
        _signatureContainView.setVisibility(hasSignature ? View.VISIBLE : View.GONE);
        _statusDetailView.setVisibility(isStatusDetail ? View.VISIBLE : View.GONE);
        // Text is the fallback only when there is neither a drawn signature nor a signature image.
        _txtSignature.setVisibility(!hasSign && !hasSignUrl ? View.VISIBLE : View.GONE);
        _imgMore.setVisibility(showMore ? View.VISIBLE : View.GONE);

        _relatedContainerView.setVisibility(isSameEmployee ? View.GONE : View.VISIBLE);
        _txtRelatedTo.setVisibility(isSameEmployee ? View.GONE : View.VISIBLE);
        _txtDescription.setVisibility(StringHelper.isEmpty(task.description) ? View.GONE : View.VISIBLE);
        _txtDescriptionName.setVisibility(StringHelper.isEmpty(task.description) ? View.GONE : View.VISIBLE);
        _txtActionSkip.setVisibility(showSkip ? View.VISIBLE : View.GONE);
        // The action detail row and the lower complete button swap: exactly one of them is
        // visible.
        _actionDetailView.setVisibility(showComplete ? View.GONE : View.VISIBLE);
        _txtActionComplete.setVisibility(showComplete ? View.VISIBLE : View.GONE);
        _txtAction.setVisibility(_showAction && isApprovalType ? View.VISIBLE : View.GONE);
        // With both complete and skip allowed, _txtComplete is hidden and the pair
        // _txtActionComplete and _txtActionSkip is shown instead.
        _txtComplete.setVisibility(showComplete && !showSkip ? View.VISIBLE : View.GONE);
        _skipCompleteActionView.setVisibility(showComplete || showSkip ? View.VISIBLE : View.GONE);
        // The web action row appears only for tasks with a survey or external URL that offer
        // neither complete nor skip.
        _taskOnWebActionView.setVisibility(!isExternalAction || showComplete || showSkip ? View.GONE : View.VISIBLE);
        // The action area is hidden only when there is nothing to act on; getBottomMargin reads
        // this visibility to report the space it takes.
        _actionGroupView.setVisibility(!isApprovalType && !showComplete && !showSkip && !isExternalAction ? View.GONE : View.VISIBLE);

        // Before loading finishes the people rows show loading animations; once loaded, the
        // animations stop and the placeholder backgrounds are cleared.
        if (taskDetailUIModel.isLoaded) {
            if (isStatusDetail) {
                _loadingUpdatedEmployeeView.finishAnimation();
                _txtEmployeeExecuted.setBackground(null);
            }

            _loadingCreatedEmployee.finishAnimation();
            _txtCreatedByName.setBackground(null);
        } else {
            if (isStatusDetail) {
                _loadingUpdatedEmployeeView.startAnimation();
            }
            _loadingCreatedEmployee.startAnimation();
        }

        _txtTitle.setText(task.title);
        _txtAssignedName.setText(task.assignedTo);
        _txtDueDate.setText(TaskHelper.getDateString(task.dueDate));
        _txtTaskType.setText(TaskHelper.getTaskTypeText(this, task.type));
        _txtRequestStatus.setText(TimeOffHelper.getTimeOffStatus(this, task.approvalStatus));
        ShareHelper.INSTANCE.visibleView(_imgCompleteWebAction, _taskType != TaskType.SURVEY);
        _txtAction.setText(getString(isPendingApprovalStatus ? R.string.Take_Action : R.string.Go_to_Request_Details));
        _txtCompleteOnWeb.setText(getString(_taskType == TaskType.SURVEY ? R.string.Take_The_Survey : R.string.View_Details));
        _txtRequestStatus.setBackgroundColor(getResources().getColor(TimeOffHelper.getTimeOffStatusColor(task.approvalStatus)));
        _imgTaskType.setImageDrawable(ResourcesCompat.getDrawable(getResources(), TaskHelper.getTaskIconByType(_taskType), null));

        // Finished statuses show a dated sentence built from updatedOn, such as the completed-on
        // text with that date; any other status of this kind shows its raw status string.
        if (isStatusDetail) {
            String dueDate = TaskHelper.getDateString(task.updatedOn);

            String statusText = "";

            switch (_taskStatus) {
                case COMPLETED:
                    statusText = String.format(getString(R.string.Completed_on_date), dueDate);
                    break;
                case SKIPPED:
                    statusText = String.format(getString(R.string.Skipped_on_date), dueDate);
                    break;
                case CANCELED:
                    statusText = String.format(getString(R.string.Canceled_on_date), dueDate);
                    break;
                default:
                    statusText = task.status;
                    break;
            }

            _txtStatus.setText(statusText);
        } else {
            _txtStatus.setText(TaskHelper.getTaskStatusText(this, _taskStatus, task.status));
        }

        // HTML descriptions go to the WebView and hide the plain text and Read More; plain
        // descriptions get mention spans that open profiles through onEmployeeClicked.
        if (task.isDescriptionInHtml) {
            _txtReadMore.setVisibility(View.GONE);
            _wvDescription.setVisibility(View.VISIBLE);
            _txtDescriptionName.setVisibility(View.GONE);
            _wvDescription.setHtml(task.description, false);
        } else {
            _txtDescriptionName.setText(task.description);
            SocialItemUIHelper.createMentionSpan(_txtDescriptionName, taskDetailUIModel.peopleMap, onEmployeeClicked);
        }

        // The badge text is due soon or past due; it is only visible when the model marks the task
        // past due or due soon.
        _txtOverdueStatusIndicator.setText(getString(taskDetailUIModel.isDueSoon ? R.string.due_soon : R.string.pass_due));
        // Resolved people names take priority, with the task's own name strings as fallback when a
        // person was not resolved.
        _txtRelatedName.setText(taskDetailUIModel.relatedPeople == null ? task.relatedTo : taskDetailUIModel.relatedPeople.fullName);
        _txtEmployeeExecuted.setText(taskDetailUIModel.updatedPeople == null ? task.updatedByUserFullName : taskDetailUIModel.updatedPeople.fullName);
        _txtCreatedByName.setText(taskDetailUIModel.createdPeople == null ? _getTaskDateString(task.createdByUserFullName, task.createdOn) :
                _getTaskDateString(taskDetailUIModel.createdPeople.fullName, task.createdOn));

        _txtHiddenStatusIndicator.setVisibility(!taskDetailUIModel.isHidden ? View.GONE : View.VISIBLE);
        _txtOverdueStatusIndicator.setVisibility(taskDetailUIModel.isPastDue || taskDetailUIModel.isDueSoon ? View.VISIBLE : View.GONE);
        _txtOverdueStatusIndicator.setBackgroundResource(taskDetailUIModel.isDueSoon ? R.drawable.due_soon_round_bg : R.drawable.overdue_round_bg);

        _txtAssignedName.setTextColor(_peopleActiveColor);
        // CURRENT tasks color the web action row with the complete-on-web color; every other
        // status uses the primary color.
        _taskOnWebActionView.setBackgroundColor(_taskStatus == TaskStatus.CURRENT ? _completeOnWebColor : _viewOnWebColor);
        // A missing person is drawn in the active color; only a resolved person who is not an
        // active user is grayed.
        _txtRelatedName.setTextColor(taskDetailUIModel.relatedPeople == null || taskDetailUIModel.relatedPeople.isActiveUser() ? _peopleActiveColor : _peopleInactiveColor);
        _txtCreatedByName.setTextColor(taskDetailUIModel.createdPeople == null || taskDetailUIModel.createdPeople.isActiveUser() ? _peopleActiveColor : _peopleInactiveColor);
        _txtEmployeeExecuted.setTextColor(taskDetailUIModel.updatedPeople == null || taskDetailUIModel.updatedPeople.isActiveUser() ? _peopleActiveColor : _peopleInactiveColor);

        // A single non-group assignee replaces the plain assignedTo text with that person's full
        // name and active or inactive color.
        if (taskDetailUIModel.assignedPeoples != null && taskDetailUIModel.assignedPeoples.size() == 1 && !taskDetailUIModel.task.isAssignedToGroup) {
            People people = taskDetailUIModel.assignedPeoples.get(0);
            _txtAssignedName.setText(PeopleHelper.getFullName(this, people));
            _txtAssignedName.setTextColor(people.isActiveUser() ? _peopleActiveColor : _peopleInactiveColor);
        }

        _loadAssignPeopleImage(taskDetailUIModel.assignedPeoples, taskDetailUIModel.isLoaded);
        _loadPeopleImageByResourceId(_imgRelatedTo, taskDetailUIModel.relatedPeople, taskDetailUIModel.isLoaded);
        _loadPeopleImageByResourceId(_imgCreatedBy, taskDetailUIModel.createdPeople, taskDetailUIModel.isLoaded);
        _loadPeopleImageByResourceId(_imgEmployeeExecuted, taskDetailUIModel.updatedPeople, taskDetailUIModel.isLoaded);

        _imgStatus.setImageResource(TaskHelper.getStatusResourceId(_taskStatus));

        _bindNotificationGroupView(task, taskDetailUIModel.isLoaded);
        _setTaskContainerVisibility(task, _taskType, _taskStatus, taskDetailUIModel.isLoaded);

        // Clears the created-by text that was set above while data is still loading, leaving the
        // loading placeholder visible.
        if (!taskDetailUIModel.isLoaded) {
            _txtCreatedByName.setText(null);
        }

        // The detail view gets the task and the document list, with the upload flag false here
        // because only the document subscription reports finished uploads.
        if (_taskDetailView != null) {
            _taskDetailView.bindData(task, taskDetailUIModel.isLoaded);
            _taskDetailView.bindDocument(task, false, taskDetailUIModel.isLoaded);
            _taskDetailView.setEnableTxtComplete(_txtComplete, _txtActionComplete, true);
        }
    }

    private void _bindToolbarTitle() {
        _txtToolbarTitle.setText(TaskHelper.getTaskTitle(this, _applicationType));
    }

    /**
     * Runs at most once. If the factory returns null, _hasTaskInfo stays false, so a later bind
     * retries with the loaded type.
     */
    private void _bindTaskContainers() {
        if (_hasTaskInfo) return;
        _taskDetailView = TaskViewFactory.getDetailView(this, _taskType, _taskId, _taskStatus);
        if (_taskDetailView == null) return;

        // The detail view reports whether the task can be completed, which enables or disables
        // both complete buttons.
        _taskDetailView.setCompleteAction(complete ->
                _taskDetailView.setEnableTxtComplete(_txtComplete, _txtActionComplete, complete));

        _hasTaskInfo = true;

        // Video tasks go in the video container; every other type uses the document container.
        if (_taskType == TaskType.VIDEO) {
            _videoContainer.addView(_taskDetailView);
        } else {
            _documentContainer.addView(_taskDetailView);
        }
    }

    /**
     * The last argument receives the model's loaded flag. Video shows before load for VIDEO tasks
     * and whenever a video URL exists. Documents show before load for document-request and plain
     * tasks, when documents exist, or for a current document request that can still be completed.
     */
    private void _setTaskContainerVisibility(Task task, TaskType taskType, TaskStatus status, boolean isCompletedBinding) {
        boolean isTaskHasVideo = (taskType == TaskType.VIDEO && !isCompletedBinding) || !StringHelper.isEmpty(task.videoUrl);
        _videoContainer.setVisibility(isTaskHasVideo ? View.VISIBLE : View.GONE);

        boolean isTaskHasDocument = taskType == TaskType.DOCUMENT_REQUEST || taskType == TaskType.PLAIN;
        boolean canCompleteTask = task.taskActionOptions != null && task.taskActionOptions.canComplete;
        boolean isTaskVisibleDocument = (!isCompletedBinding && isTaskHasDocument) ||
                !CollectionHelper.isEmpty(task.documents) ||
                (taskType == TaskType.DOCUMENT_REQUEST && status == TaskStatus.CURRENT && canCompleteTask);
        _documentContainer.setVisibility(isTaskVisibleDocument ? View.VISIBLE : View.GONE);
    }

    /**
     * Before load, the reminder and notification sections show loading animations. After load,
     * they show the fixed email texts and hide their empty-state views, while sections with no
     * items are hidden.
     */
    private void _bindNotificationGroupView(Task task, boolean isCompletedBinding) {
        boolean isTaskHasNoReminders = CollectionHelper.isEmpty(task.reminders);
        boolean isTaskHasNoNotifications = CollectionHelper.isEmpty(task.notifications);

        if (isCompletedBinding) {
            _loadingReminderView.finishAnimation();
            _loadingNotificationView.finishAnimation();
            _txtNotificationDes.setBackground(null);
            _txtNotificationDes.setText(R.string.task_email_notification);
            _txtNotificationDesEmpty.setVisibility(View.GONE);
            _notificationEmptyView.setVisibility(View.GONE);
            _txtReminderDes.setBackground(null);
            _txtReminderDes.setText(R.string.task_email_reminder);
            _txtReminderDesEmpty.setVisibility(View.GONE);
            _reminderEmptyView.setVisibility(View.GONE);
        } else {
            _loadingReminderView.startAnimation();
            _loadingNotificationView.startAnimation();
        }

        // Both lists are rebuilt on every bind, so earlier rows never pile up.
        _bindNotificationView(task.reminders, _reminderContainerView, true);
        _bindNotificationView(task.notifications, _notificationContainerView, false);

        // After load, the reminders header gets a 16 dp top margin when notifications are also
        // listed above it, and no margin when reminders are the only section.
        if (isCompletedBinding && !isTaskHasNoReminders) {
            ViewGroup.LayoutParams layoutParams = _txtReminder.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                params.setMargins(0, !isTaskHasNoNotifications ? UIHelper.convertDpToPx(getResources(), 16) : 0, 0, 0);
            }
        }

        _txtReminder.setVisibility(isCompletedBinding && isTaskHasNoReminders ? View.GONE : View.VISIBLE);
        _txtNotification.setVisibility(isCompletedBinding && isTaskHasNoNotifications ? View.GONE : View.VISIBLE);
        _loadingReminderView.setVisibility(isCompletedBinding && isTaskHasNoReminders ? View.GONE : View.VISIBLE);
        _loadingNotificationView.setVisibility(isCompletedBinding && isTaskHasNoNotifications ? View.GONE : View.VISIBLE);
        // The whole group is hidden only after loading, and only when the task has neither
        // reminders nor notifications.
        _notificationGroupView.setVisibility(!isCompletedBinding || !isTaskHasNoReminders || !isTaskHasNoNotifications ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears the container and then adds one row per item; a null or empty list leaves it empty.
     * The flag tells each row whether it is a reminder or a notification.
     */
    private void _bindNotificationView(List<TaskNotification> taskNotifications, ViewGroup containerViewGroup, Boolean isReminder) {
        containerViewGroup.removeAllViews();

        if (CollectionHelper.isEmpty(taskNotifications)) return;

        for (TaskNotification taskNotification : taskNotifications) {
            // Each row is attached to the container before it is bound with its item.
            TaskDetailNotificationView taskDetailNotificationView = new TaskDetailNotificationView(this);
            containerViewGroup.addView(taskDetailNotificationView);
            taskDetailNotificationView.bindData(taskNotification, isReminder);
        }
    }

    /**
     * True for every status other than NONE, PENDING, CURRENT and IN_REVIEW; these statuses show
     * the who-and-when detail row.
     */
    private boolean _isShowStatusDetail(TaskStatus taskStatus) {
        return taskStatus != TaskStatus.NONE &&
                taskStatus != TaskStatus.PENDING &&
                taskStatus != TaskStatus.CURRENT &&
                taskStatus != TaskStatus.IN_REVIEW;
    }

    /**
     * True when exactly one assignee, not a group, equals the related person under People.equals;
     * _bindData then hides the related row as redundant.
     */
    private boolean _isSameAssignAndRelatedEmployee(TaskDetailUIModel taskDetailUIModel) {
        return taskDetailUIModel.relatedPeople != null &&
                !CollectionHelper.isEmpty(taskDetailUIModel.assignedPeoples) &&
                taskDetailUIModel.assignedPeoples.size() == 1 &&
                taskDetailUIModel.relatedPeople.equals(taskDetailUIModel.assignedPeoples.get(0)) &&
                !taskDetailUIModel.task.isAssignedToGroup;
    }

    /**
     * With no name, only the formatted date is returned; otherwise the name and date are filled
     * into the name_on_date string.
     */
    private String _getTaskDateString(String fullName, Date date) {
        if (fullName == null) {
            return TaskHelper.getDateString(date);
        }

        return LocalizeHelper.INSTANCE.strFormat(getString(R.string.name_on_date), fullName, TaskHelper.getDateString(date));
    }

    /**
     * Snackbar text for a successful change: specific messages for completed, skipped and
     * canceled, and a generic one for any other status such as CURRENT.
     */
    private String _getTaskChangedStatusString(TaskStatus taskStatus) {
        if (taskStatus == TaskStatus.COMPLETED) {
            return getResources().getString(R.string.task_have_completed);
        }

        if (taskStatus == TaskStatus.SKIPPED) {
            return getResources().getString(R.string.task_have_skipped);
        }

        if (taskStatus == TaskStatus.CANCELED) {
            return getResources().getString(R.string.task_have_canceled);
        }

        return getResources().getString(R.string.task_status_changed);
    }

    /**
     * Shows up to three assignee avatars. Example: five assignees fill all three slots and the
     * rest are not shown; with none, only the first slot stays visible and gets the placeholder
     * once loaded.
     */
    private void _loadAssignPeopleImage(List<People> assignees, boolean isLoaded) {
        int length = assignees != null ? assignees.size() : 0;
        People first = null, second = null, third = null;

        _imgAssignEmployeeThird.setVisibility(length > 2 ? View.VISIBLE : View.GONE);
        _imgAssignEmployeeSecond.setVisibility(length > 1 ? View.VISIBLE : View.GONE);

        if (length > 0) first = assignees.get(0);
        if (length > 2) third = assignees.get(2);
        if (length > 1) second = assignees.get(1);

        _loadPeopleImageByResourceId(_imgAssignEmployeeFirst, first, isLoaded);
        _loadPeopleImageByResourceId(_imgAssignEmployeeThird, third, isLoaded);
        _loadPeopleImageByResourceId(_imgAssignEmployeeSecond, second, isLoaded);
    }

    /**
     * When there is no person, the placeholder is set only after loading, so the image stays
     * untouched while data is still coming.
     */
    private void _loadPeopleImageByResourceId(ImageView imageView, People people, boolean isLoaded) {
        if (imageView == null) {
            return;
        }

        if (people != null) {
            UIHelper.setPeopleImageView(imageView, PeopleHelper.getPeopleImageResourceUrl(people));
        } else {
            if (isLoaded) imageView.setImageResource(R.drawable.profile_place_holder);
        }
    }

    /**
     * Failures are handled in order: a redirect for tasks that must be finished on the web, a task
     * that no longer exists, and then a generic error. The generic case also resyncs the task when
     * permission was missing.
     */
    private void _handleErrorChangeTaskStatus(ChangeTaskStatusAction action) {
        String redirectUrl = action.getRedirectUrl();
        UIHelper.hideProgress();

        if (action.isCompleteOnWeb() && !StringHelper.isEmpty(redirectUrl)) {
            _showCompleteOnWebDialog(redirectUrl);
        } else if (action.taskNotExist()) {
            _showNotFoundTask();
        }  else {
            if (!action.hasPermission()) {
                new SyncTaskDetailAction(_taskId).start();
            }

            SnackBarMessage.show(getResources().getString(R.string.generic_error_msg), SnackBarMessage.MessageType.Error);
        }
    }

    /**
     * Records an analytics event for completing the task, with its type and application type
     * descriptions.
     */
    private void logCompleteTask() {
        String taskTypeDescription = TaskHelper.getTaskTypeDescription(_taskType, "");
        String taskApplicationTypeDescription = _applicationType != null ? _applicationType.getDescription() : "";
        new AnalyticAction(AnalyticType.Task, LocalizeUtil.localize.completeTask(taskTypeDescription, taskApplicationTypeDescription)).start();
    }

    /**
     * Offers the user to go to the web when the app cannot complete the task; accepting opens the
     * redirect URL through _completeTaskOnWeb.
     */
    private void _showCompleteOnWebDialog(final String url) {
        ConfirmActionDialog dialog = new ConfirmActionDialog(this);
        dialog.setTitleVisibility(false);
        dialog.setCancelText(getResources().getString(R.string.back));
        dialog.setAcceptText(getResources().getString(R.string.action_go_to_web_text));
        dialog.setDescription(getResources().getString(R.string.action_cannot_complete_message));
        dialog.setAcceptClickListener(new Action0() {
            @Override
            public void call() {
                _completeTaskOnWeb(url);
            }
        });
        dialog.show();
    }

    /**
     * Does nothing while offline; otherwise it logs the completion and opens the web request
     * screen. The returned subscription is kept so onDestroy can unsubscribe it.
     */
    private void _completeTaskOnWeb(String url) {
        if (NetworkMessageHelper.isShowOffline()) {
            return;
        }

        logCompleteTask();
        _subTaskRequest = WebRequestHelper.openWebRequestActivity(this, _taskId, true, WebRequestHelper.obsCookieRequest(url));
    }

    /**
     * The deleted-task dialog cannot be dismissed by touch or back, and any result it emits closes
     * the screen.
     */
    private void _showNotFoundTask() {
        ConfirmDialog dialog = new ConfirmDialog(this, R.drawable.attention_small, getString(R.string.task_has_been_deleted), "Return to Task List")
                .hideSubBtn();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.showForResult().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean value) {
                finish();
            }
        });
    }

    /**
     * Launches with only the task id and the show-action flag; type, status and application type
     * come from the first bind instead.
     */
    public static void startActivity(Context context, String taskId, boolean showAction) {
        Intent intent = getIntent(context, taskId);
        intent.putExtra("#SHOW_ACTION", showAction);
        context.startActivity(intent);
    }

    /**
     * Status and type strings are passed as given, while the application type is stored as its
     * toString value and read back with valueOf.
     */
    public static void startActivity(Context context, String taskId, String taskStatus, ApplicationType applicationType, String taskType) {
        String taskApplicationType = applicationType == null ? null : applicationType.toString();
        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra(TASK_APPLICATION_TYPE, taskApplicationType);
        intent.putExtra(TASK_STATUS, taskStatus);
        intent.putExtra(TASK_TYPE, taskType);
        intent.putExtra(TASK_ID, taskId);
        context.startActivity(intent);
    }

    /**
     * The intent carries only the task id.
     */
    public static Intent getIntent(Context context, String taskId) {
        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra(TASK_ID, taskId);
        return intent;
    }

    /**
     * Reports the action area's height while it is visible and 0 otherwise, so the base class can
     * reserve space for it.
     */
    @Override
    public int getBottomMargin() {
        return _actionGroupView.getVisibility() == View.VISIBLE ? _actionGroupView.getHeight() : 0;
    }
}
