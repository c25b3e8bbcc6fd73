/*
 * Provides static helpers for the task screens. They filter, search and order task lists, and map
 * server strings for task type, status and application to enums, icons and localized labels. They
 * also check attachment size and extension, and send task, approval and time-off requests to the
 * server. filter chains private list filters, and each filter queues the employees of the tasks it
 * keeps through EmployeeHelper. sortTask is the base comparator that sortMandatoryTask falls back
 * on. The network methods share one flow: show progress, send the request on a new thread, observe
 * on the main thread, hide progress, then dispatch a store action and run the callback or show a
 * snackbar.
 */
package drataren.workmates.task.business;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.framework.function.IAction1;
import drataren.android.framework.helper.JsonHelper;
import drataren.android.framework.helper.ThreadHelper;
import drataren.android.network.HttpResult;
import drataren.android.redux.Config;
import drataren.android.storage.file.FileHelper;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.home.ui.HomeActivity;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.kotlin.employee.store.EmployeeHelper;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.upload.worker.WorkerHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.setting.store.actions.UpdateMandatoryAction;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
import drataren.workmates.shared.model.ApiFileInfo;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.task.taskDetail.action.UpdateTaskAction;
import drataren.workmates.task.taskDetail.action.UpdateTimeOffDetailAction;
import drataren.workmates.task.taskDetail.models.ApprovalData;
import drataren.workmates.task.taskDetail.models.TaskStatusData;
import drataren.workmates.task.taskDetail.models.constants.ResponseCode;
import drataren.workmates.task.taskList.action.UpdateTaskDetailAction;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.models.TaskUIModel;
import drataren.workmates.task.taskList.models.constants.ApplicationType;
import drataren.workmates.task.taskList.models.constants.TaskStatus;
import drataren.workmates.task.taskList.models.constants.TaskType;
import drataren.workmates.task.taskList.ui.MandatoryTaskActivity;
import drataren.workmates.timeOff.model.TimeOffStatusType;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Every member is static and the only field is the date pattern, so no state is kept between
 * calls.
 */
public class TaskHelper {
    /**
     * Pattern used by getDateString: abbreviated month name, two-digit day, comma, four-digit
     * year.
     */
    private static final String dateformat = "MMM dd, yyyy";

    /**
     * Narrows a task list by the active filter flags, applying each selected filter in turn so a
     * kept task must pass all of them. employeeMap must be non-null whenever a kept task has a
     * relatedEmployeeId, because the helpers call containsKey on it.
     */
    public static List<Task> filter(List<Task> lstTasks, boolean isDueSoon, boolean isMyTasks, ImmutableSet<ApplicationType> applicationTypes, boolean isPastDue, boolean isApprovalTask, String filterCriteriaStatus, final Map<String, People> employeeMap) {
        boolean isApplicationTypeSelected = applicationTypes != null && applicationTypes.size() > 0;
        // When no flag is set the input list itself is returned, not a copy, and
        // filterCriteriaStatus is not looked at.
        boolean isNoneHasBeenChecked = !isDueSoon && !isMyTasks && !isApplicationTypeSelected && !isPastDue && !isApprovalTask;
        if (isNoneHasBeenChecked) {
            return lstTasks;
        }

        // Copying means the returned list is a separate object from the input once any flag is
        // set, even when every filter is skipped.
        List<Task> filteredTasks = new ArrayList(lstTasks);

        // When Task status selected is Current, the Due soon, past due option is enabled
        boolean isCurrentTask = StringHelper.equals(filterCriteriaStatus, TaskStatus.CURRENT.toString());
        // Due soon and past due only apply when the status criterion is CURRENT. With only
        // isDueSoon set and another status chosen, the result is an unfiltered copy of all tasks.
        if (isCurrentTask) {
            if (isDueSoon) {
                filteredTasks = _filterByDueSoon(filteredTasks, employeeMap);
            }

            if (isPastDue) {
                filteredTasks = _filterByPastDue(filteredTasks, employeeMap);
            }
        }

        if (isApprovalTask) {
            filteredTasks = _filterByApproval(filteredTasks, employeeMap);
        }

        // The my-tasks pass is skipped only when due soon is on and nothing is left; filtering an
        // empty list would also give an empty list, so the result is the same.
        if (isMyTasks && (!isDueSoon || filteredTasks.size() > 0)) {
            filteredTasks = _filterByMyTask(filteredTasks, employeeMap);
        }

        if (isApplicationTypeSelected) {
            filteredTasks = _filterByApplicationType(filteredTasks, applicationTypes, employeeMap);
        }

        return filteredTasks;
    }

    /**
     * The five filter helpers share one shape: build a new list of the tasks that match and report
     * each kept task's related employee through checkMissingEmployee. Dropped tasks are never
     * reported.
     */
    private static List<Task> _filterByDueSoon(List<Task> filteredTasks, final Map<String, People> employeeMap) {
        ArrayList<Task> tasks = new ArrayList<>();
        for (Task task : filteredTasks) {
            if (_isDueSoon(task)) {
                tasks.add(task);
                checkMissingEmployee(task, employeeMap);
            }
        }
        return tasks;
    }

    private static List<Task> _filterByMyTask(List<Task> filteredTasks, final Map<String, People> employeeMap) {
        ArrayList<Task> tasks = new ArrayList<>();
        for (Task task : filteredTasks) {
            if (task.isAssignedToMe) {
                tasks.add(task);
                checkMissingEmployee(task, employeeMap);
            }
        }
        return tasks;
    }

    private static List<Task> _filterByApplicationType(List<Task> filteredTasks, ImmutableSet<ApplicationType> applicationTypes, final Map<String, People> employeeMap) {
        ArrayList<Task> tasks = new ArrayList<>();
        for (Task task : filteredTasks) {
            boolean isContains = applicationTypes.contains(task.applicationType);
            if (isContains) {
                tasks.add(task);
                checkMissingEmployee(task, employeeMap);
            }
        }
        return tasks;
    }

    private static List<Task> _filterByPastDue(List<Task> filteredTasks, final Map<String, People> employeeMap) {
        ArrayList<Task> tasks = new ArrayList<>();
        for (Task task : filteredTasks) {
            if (_isPastDue(task)) {
                tasks.add(task);
                checkMissingEmployee(task, employeeMap);
            }
        }
        return tasks;
    }

    /**
     * Keeps both approval and review tasks, decided through getTaskType's string mapping, so only
     * the exact server strings "Approval" and "Review" qualify.
     */
    private static List<Task> _filterByApproval(List<Task> filteredTasks, final Map<String, People> employeeMap) {
        ArrayList<Task> tasks = new ArrayList<>();
        for (Task task : filteredTasks) {
            TaskType taskType = getTaskType(task.type);
            if (taskType == TaskType.APPROVAL || taskType == TaskType.REVIEW) {
                tasks.add(task);
                checkMissingEmployee(task, employeeMap);
            }
        }
        return tasks;
    }

    /**
     * Both dates are cut to the day before comparing. A task qualifies when its due day is not
     * before today and the day difference returned by getDiffDate is below 6. For example,
     * differences 0 through 5 pass and 6 fails.
     */
    private static boolean _isDueSoon(Task task) {
        Date today = DateTimeHelper.getDateWithoutTime(new Date());
        Date dueDate = DateTimeHelper.getDateWithoutTime(task.dueDate);
        boolean isOverToday = DateTimeHelper.compareDate(dueDate, today) >= 0;
        if (isOverToday && DateTimeHelper.getDiffDate(today, dueDate) < 6)
            return true;
        return false;
    }

    /**
     * Uses the same day-truncated dates as _isDueSoon. A negative difference from today to the due
     * day counts as past due, so a task due today is not past due. task.dueDate is passed without
     * a null check.
     */
    private static boolean _isPastDue(Task task) {
        Date today = DateTimeHelper.getDateWithoutTime(new Date());
        return DateTimeHelper.getDiffDate(today, DateTimeHelper.getDateWithoutTime(task.dueDate)) < 0;
    }

    /**
     * Queues a related employee id for lookup through EmployeeHelper.addMissing when employeeMap
     * has no entry for it. Tasks with no related employee are ignored.
     */
    private static void checkMissingEmployee(Task task, final Map<String, People> employeeMap) {
        if (task != null) {
            if (task.relatedEmployeeId != null && !employeeMap.containsKey(task.relatedEmployeeId)) {
                EmployeeHelper.INSTANCE.addMissing(task.relatedEmployeeId);
            }
        }
    }

    /**
     * Case-insensitive word search over a task's status, type, assignee, related person, title,
     * description and application description. text must be non-null because trim is called on it.
     * Blank text returns the input list itself.
     */
    public static List<Task> containSearchText(List<Task> listAllTasks, String text, boolean groupByApplicationType) {
        text = text.trim().toLowerCase();
        if (StringHelper.isEmpty(text))
            return listAllTasks;
        // The words are split on single spaces, so two spaces in a row give an empty word, which
        // is passed on to ShareHelper.searchByWords.
        String[] splitWords = text.toLowerCase().split(" ");
        ArrayList<Task> searchResults = new ArrayList<>();
        for (Task task : listAllTasks) {
            String app = task.applicationType != null ? task.applicationType.getDescription() : null;
            // When the list is grouped by application type, the application description is passed
            // as null and so is left out of the matched fields.
            if (ShareHelper.searchByWords(splitWords, task.status, task.type, task.assignedTo, task.relatedTo, task.title, task.description, groupByApplicationType ? null : app)) {
                searchResults.add(task);
            }
        }
        return searchResults;
    }

    /**
     * Comparator for task lists. CURRENT, IN_REVIEW and PENDING sort by due date ascending, and
     * any other status, including null, sorts descending. Both tasks need non-null dueDate and
     * createdOn. For example, under CURRENT a task due earlier comes first, and under COMPLETED
     * the later due date comes first.
     */
    public static int sortTask(Task task1, Task task2, TaskStatus taskStatus) {
        int direction;
        boolean isDueDateAsc = (taskStatus == TaskStatus.CURRENT || taskStatus == TaskStatus.IN_REVIEW || taskStatus == TaskStatus.PENDING);
        if (isDueDateAsc) {
            direction = task1.dueDate.compareTo(task2.dueDate);
        } else {
            direction = task2.dueDate.compareTo(task1.dueDate);
        }
        // Equal due dates fall back to creation time, in the same direction as the due-date order.
        if (direction == 0) {
            if (isDueDateAsc)
                direction = task1.createdOn.compareTo(task2.createdOn);
            else
                direction = task2.createdOn.compareTo(task1.createdOn);
        }
        // Title and then id break the remaining ties. These two are always ascending, whatever the
        // status, so the order is stable for equal dates.
        if (direction == 0) {
            direction = StringHelper.compare(task1.title, task2.title);
        }
        if (direction == 0) {
            direction = StringHelper.compare(task1.getId(), task2.getId());
        }

        return direction;
    }

    /**
     * Returns an empty string for null. Each call builds its own SimpleDateFormat in the default
     * locale, so no formatter instance, which is not thread-safe, is shared across threads.
     */
    public static String getDateString(Date date) {
        if (date == null) return "";
        SimpleDateFormat simpleDate = new SimpleDateFormat(dateformat);
        return simpleDate.format(date);
    }

    /**
     * Returns a drawable id for five statuses. It returns 0 for null and for any status without a
     * case, such as IN_REVIEW or EXPIRED, so callers must treat 0 as no icon.
     */
    public static int getStatusResourceId(TaskStatus status) {
        if (status == null) return 0;
        switch (status) {
            case CURRENT:
                return R.drawable.ic_incomplete;
            case PENDING:
                return R.drawable.ic_pending;
            case SKIPPED:
                return R.drawable.ic_skipped;
            case CANCELED:
                return R.drawable.ic_canceled;
            case COMPLETED:
                return R.drawable.ic_complete;
        }
        return 0;
    }

    /**
     * Maps a time-off status to its drawable, with 0 for null or for a status that has no case.
     */
    public static int getApproveStatusResourceId(TimeOffStatusType status) {
        if (status == null) return 0;
        switch (status) {
            case Pending:
                return R.drawable.ic_pending;
            case Approved:
                return R.drawable.ic_complete;
            case Denied:
                return R.drawable.ic_denied;
            case Canceled:
                return R.drawable.ic_canceled;
            case Applied:
                return R.drawable.ic_applied;
        }
        return 0;
    }

    /**
     * Form, WOTC survey, acknowledgement form, background check and e-verify tasks share the form
     * icon. Every other non-null type, NONE included, gets the general icon, and null gives 0.
     */
    public static int getTaskIconByType(TaskType type) {
        if (type == null) return 0;
        switch (type) {
            case FORM:
            case WOTC_SURVEY:
            case ACKNOWLEDGEMENT_FORM:
            case BACKGROUND_CHECK:
            case EVERIFY:
                return R.drawable.tasktypeicon_form;
            case ASSETS:
                return R.drawable.tasktypeicon_asset;
            case APPROVAL:
                return R.drawable.tasktypeicon_approval;
            case DOCUMENT_REQUEST:
                return R.drawable.tasktypeicon_docrequest;
            case VIDEO:
                return R.drawable.tasktypeicon_video;
            default:
                return R.drawable.tasktypeicon_general;
        }
    }

    /**
     * Exact, case-sensitive match on the server's application name; unknown names and null give
     * null. No string maps to PE here, so this method never returns it.
     */
    public static ApplicationType getApplicationType(String applicationType) {
        if (applicationType == null) return null;
        switch (applicationType) {
            case "Onboard":
                return ApplicationType.ON_BOARD;
            case "Offboard":
                return ApplicationType.OFF_BOARD;
            case "People":
                return ApplicationType.PEOPLE;
            case "Benefits":
                return ApplicationType.BENEFITS;
            case "Assets":
                return ApplicationType.ASSETS;
            case "Kudos":
                return ApplicationType.KUDOS;
            case "TimeOff":
                return ApplicationType.TIME_OFF;
            default:
                return null;
        }
    }

    /**
     * A task is hidden only when it is flagged not visible, has a visibility start date, and that
     * start is after the current moment by DateTimeHelper.compareDate. A non-visible task with no
     * start date is not hidden.
     */
    public static boolean isHidden(Task task) {
        return task != null && !task.isVisible && task.visibilityStartDate != null && DateTimeHelper.compareDate(task.visibilityStartDate, new Date()) > 0;
    }

    /**
     * Only tasks whose raw status is exactly "Current" can be past due. Either the server's
     * isOverDue flag or the local day check is enough.
     */
    public static boolean isPastDue(Task task) {
        return task != null && StringHelper.equals(task.status, "Current") && (task.isOverDue || _isPastDue(task));
    }

    /**
     * Matches the due-soon filter but also requires the raw status "Current", which the filter
     * gets from filterCriteriaStatus instead.
     */
    public static boolean isDueSoon(Task task) {
        return task != null && StringHelper.equals(task.status, "Current") && _isDueSoon(task);
    }

    public static boolean isMyInCompleteTask(Task task) {
        return task != null && StringHelper.equals(task.status, "Current") && task.isAssignedToMe;
    }

    /**
     * Division is done in floating point, so the limit is exact. Reading the size as bytes,
     * 10,485,760 gives 10.0 and passes, while 10,485,761 gives just over 10 and fails; integer
     * division would have cut it to 10 and let it pass. Null is rejected.
     */
    public static boolean isAllowFileSize(Integer fileSize) {
        return fileSize != null && fileSize / 1024.0 / 1024.0 <= 10;
    }

    /**
     * Matches the extension without a leading dot and ignores case, so "PDF" passes but ".pdf"
     * does not. Null or empty is rejected.
     */
    public static boolean isAllowFileExtension(String fileExtension) {

        if (StringHelper.isEmpty(fileExtension)) return false;
        List<String> list = Arrays.asList("jpg", "jpeg", "png", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "csv");
        return list.contains(fileExtension.toLowerCase());
    }

    /**
     * Copies the content at resourceUri into the app's disk storage directory under fileName,
     * using the current activity's content resolver. Any throwable is printed and swallowed, and
     * the path is returned either way, so a returned path does not prove the file was written.
     */
    public static String saveFileToDisk(final String fileName, Uri resourceUri, String mimeType) {
        final String fileFullPath = Config.diskStorageDirectory.concat("/".concat(fileName));
        try {
            InputStream stream = ApplicationState.getCurrentActivity().getContentResolver().openInputStream(resourceUri);
            FileHelper.save(fileFullPath, mimeType, stream);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return fileFullPath;
    }

    /**
     * Only makes the matching application row in the dialog visible and never hides the others, so
     * calls add to earlier ones. applicationType must be non-null because a switch on a null enum
     * throws NullPointerException. Each row id must exist in the dialog's layout.
     */
    public static void setVisibilityApplication(ApplicationType applicationType, Dialog dialog) {
        switch (applicationType) {
            case PEOPLE: {
                LinearLayout appPeopleItem = dialog.findViewById(R.id.appPeopleItem);
                appPeopleItem.setVisibility(View.VISIBLE);
                break;
            }
            case ON_BOARD: {
                LinearLayout appOnboardItem = dialog.findViewById(R.id.appOnboardItem);
                appOnboardItem.setVisibility(View.VISIBLE);
                break;
            }
            case KUDOS: {
                LinearLayout appKudosItem = dialog.findViewById(R.id.appKudosItem);
                appKudosItem.setVisibility(View.VISIBLE);
                break;
            }
            case TIME_OFF: {
                LinearLayout timeOffItem = dialog.findViewById(R.id.appTimeOffItem);
                timeOffItem.setVisibility(View.VISIBLE);
                break;
            }
            case BENEFITS: {
                LinearLayout appBenefitsItem = dialog.findViewById(R.id.appBenefitsItem);
                appBenefitsItem.setVisibility(View.VISIBLE);
                break;
            }
            case ASSETS: {
                LinearLayout appAssetsItem = dialog.findViewById(R.id.appAssetsItem);
                appAssetsItem.setVisibility(View.VISIBLE);
                break;
            }
            case OFF_BOARD: {
                LinearLayout appOffboardItem = dialog.findViewById(R.id.appOffboardItem);
                appOffboardItem.setVisibility(View.VISIBLE);
                break;
            }
            case PE: {
                LinearLayout appPEItem = dialog.findViewById(R.id.appPEItem);
                appPEItem.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Returns true when both sets are null, or when both sets have the same size and every entry
     * of list1 is in list2.
     */
    public static boolean isEqualsApplications(ImmutableSet<ApplicationType> list1, ImmutableSet<ApplicationType> list2) {
        if (list1 == null || list2 == null) {
            return list1 == list2;
        }
        if (list1.size() != list2.size()) {
            return false;
        }
        for (ApplicationType st : list1) {
            if (!list2.contains(st))
                return false;
        }
        return true;
    }


    /**
     * Switches a filter chip between its selected look (rounded background, title colour text) and
     * its unselected look (transparent background, white text). The text is replaced only when
     * title is not null as judged by StringHelper.equals.
     */
    public static void setActiveFilterOption(TextView component, boolean isSelect, String title, Context context) {
        component.setBackground(context.getResources().getDrawable(isSelect ? R.drawable.filter_bar_option_round : R.drawable.transparent_round_shape));
        component.setTextColor(isSelect ? context.getResources().getColor(R.color.task_detail_title_color) : context.getResources().getColor(R.color.white));
        if (!StringHelper.equals(title, null)) {
            component.setText(title);
        }
    }

    /**
     * Maps the server's type string to TaskType by exact, case-sensitive match. Null and unknown
     * strings become NONE, never null, so callers can compare without a null check.
     */
    public static TaskType getTaskType(String taskType) {
        if (taskType == null) return TaskType.NONE;
        switch (taskType) {
            case "Form":
                return TaskType.FORM;
            case "Simple":
                return TaskType.SIMPLE;
            case "Review":
                return TaskType.REVIEW;
            case "Approval":
                return TaskType.APPROVAL;
            case "Video":
                return TaskType.VIDEO;
            case "Assets":
                return TaskType.ASSETS;
            case "DocumentRequest":
                return TaskType.DOCUMENT_REQUEST;
            case "WotcSurvey":
                return TaskType.WOTC_SURVEY;
            case "AcknowledgementForm":
                return TaskType.ACKNOWLEDGEMENT_FORM;
            case "BackgroundCheck":
                return TaskType.BACKGROUND_CHECK;
            case "HrcApiBackgroundCheck":
                return TaskType.HRC_API_BACKGROUND_CHECK;
            case "EVerify":
                return TaskType.EVERIFY;
            case "Plain":
                return TaskType.PLAIN;
            case "Survey":
                return TaskType.SURVEY;
            case "AdpCreateWorker":
                return TaskType.ADP_CREATE_WORKER;
            case "VerifyWotcSurvey":
                return TaskType.VERIFY_WOTC_SURVEY;
            default:
                return TaskType.NONE;
        }
    }

    /**
     * Maps the server's status string to TaskStatus, with NONE for null or unknown values. No
     * string here maps to DENIED.
     */
    public static TaskStatus getTaskStatus(String status) {
        if (status == null) return TaskStatus.NONE;
        switch (status) {
            case "Current":
                return TaskStatus.CURRENT;
            case "Pending":
                return TaskStatus.PENDING;
            case "Skipped":
                return TaskStatus.SKIPPED;
            case "Canceled":
                return TaskStatus.CANCELED;
            case "Completed":
                return TaskStatus.COMPLETED;
            case "InReview":
                return TaskStatus.IN_REVIEW;
            case "Expired":
                return TaskStatus.EXPIRED;
            default:
                return TaskStatus.NONE;
        }
    }

    /**
     * Returns the localized label for a raw type string. Unknown strings, including "Survey",
     * which has no case, are returned unchanged, and null gives an empty string.
     */
    public static String getTaskTypeText(Context context, String status) {
        if (status == null) return "";

        switch (status) {
            case "Form":
                return context.getString(R.string.Form);
            case "Simple":
                return context.getString(R.string.General);
            case "Review":
                return context.getString(R.string.Review);
            case "Approval":
                return context.getString(R.string.approval);
            case "Video":
                return context.getString(R.string.Video);
            case "Assets":
                return context.getString(R.string.assets);
            case "DocumentRequest":
                return context.getString(R.string.Document_Request);
            case "WotcSurvey":
                return context.getString(R.string.WOTC_Survey);
            case "AcknowledgementForm":
                return context.getString(R.string.Acknowledgement_Form);
            case "BackgroundCheck":
                return context.getString(R.string.Background_Check);
            case "HrcApiBackgroundCheck":
                return context.getString(R.string.HRC_API_Background_Check);
            case "EVerify":
                return context.getString(R.string.eVerify);
            case "Plain":
                return context.getString(R.string.Plain);
            case "AdpCreateWorker":
                return context.getString(R.string.ADP_Create_Worker);
            case "VerifyWotcSurvey":
                return context.getString(R.string.Verify_WOTC_Survey);
        }
        return status;
    }

    /**
     * Gives fixed English names that do not depend on the locale, unlike getTaskTypeText. Types
     * without a case, such as NONE and SURVEY, return defaultString, while a null type returns an
     * empty string instead.
     */
    public static String getTaskTypeDescription(TaskType type, String defaultString) {
        if (type == null) return "";
        switch (type) {
            case FORM:
                return "Form";
            case SIMPLE:
                return "General";
            case REVIEW:
                return "Review";
            case APPROVAL:
                return "Approval";
            case VIDEO:
                return "Video";
            case ASSETS:
                return "Assets";
            case DOCUMENT_REQUEST:
                return "Document Request";
            case WOTC_SURVEY:
                return "Wotc Survey";
            case HRC_API_BACKGROUND_CHECK:
                return "HRC API Background Check";
            case ACKNOWLEDGEMENT_FORM:
                return "Acknowledgement Form";
            case BACKGROUND_CHECK:
                return "Background Check";
            case EVERIFY:
                return "EVerify";
            case PLAIN:
                return "Plain";
            case ADP_CREATE_WORKER:
                return "Adp Create Worker";
            case VERIFY_WOTC_SURVEY:
                return "Verify Wotc Survey";
        }
        return defaultString;
    }

    /**
     * Looks up a display text for the raw status in the given map and falls back to the raw status
     * when it is empty, the map is null or the key is missing.
     */
    public static String getTaskStatusDescription(String status, Map<String, String> statusDescriptions) {
        if (!StringHelper.isEmpty(status) && statusDescriptions != null && statusDescriptions.containsKey(status)) {
            return statusDescriptions.get(status);
        }
        return status;
    }

    /**
     * Orders mandatory tasks by group: past due, then due soon, then CURRENT, PENDING, COMPLETED,
     * SKIPPED and CANCELED. Past due and due soon come from the model's precomputed flags, not
     * from the dates. Tasks in the same group are ordered by sortTask using the first task's
     * status. For example, two PENDING tasks compare by ascending due date.
     */
    public static int sortMandatoryTask(TaskUIModel model1, TaskUIModel model2) {
        Task task1 = model1.task;
        Task task2 = model2.task;
        final TaskStatus taskStatus1 = TaskHelper.getTaskStatus(task1.status);
        final TaskStatus taskStatus2 = TaskHelper.getTaskStatus(task2.status);

        // PastDue
        int direction = _mandatorySort(model1.isPastDue, model2.isPastDue, task1, task2, taskStatus1);
        // DueSoon
        if (direction == 0) {
            direction = _mandatorySort(model1.isDueSoon, model2.isDueSoon, task1, task2, taskStatus1);
        }

        // Current
        if (direction == 0) {
            direction = _mandatorySort(taskStatus1 == TaskStatus.CURRENT, taskStatus2 == TaskStatus.CURRENT, task1, task2, taskStatus1);
        }

        // Pending
        if (direction == 0) {
            direction = _mandatorySort(taskStatus1 == TaskStatus.PENDING, taskStatus2 == TaskStatus.PENDING, task1, task2, taskStatus1);
        }

        // Completed
        if (direction == 0) {
            direction = _mandatorySort(taskStatus1 == TaskStatus.COMPLETED, taskStatus2 == TaskStatus.COMPLETED, task1, task2, taskStatus1);
        }

        // Skipped
        if (direction == 0) {
            direction = _mandatorySort(taskStatus1 == TaskStatus.SKIPPED, taskStatus2 == TaskStatus.SKIPPED, task1, task2, taskStatus1);
        }

        // Canceled
        if (direction == 0)
            direction = _mandatorySort(taskStatus1 == TaskStatus.CANCELED, taskStatus2 == TaskStatus.CANCELED, task1, task2, taskStatus1);

        // SortTask
        if (direction == 0) {
            // Tasks that match none of the groups are ordered with a null status, which sortTask
            // treats as descending due date.
            direction = sortTask(task1, task2, null);
        }
        return direction;
    }

    /**
     * When only one task is in the group, that task sorts first (-1 or 1). When both are, they are
     * ordered by sortTask. When neither is, 0 is returned so the next group check decides.
     */
    private static int _mandatorySort(boolean result1, boolean result2, Task task1, Task task2, TaskStatus taskStatus1) {
        int order = 0;
        if (result1 != result2) return result1 ? -1 : 1;
        if (result1)
            order = sortTask(task1, task2, taskStatus1);
        return order;
    }

    /**
     * Sends a PUT that marks the mandatory tasks as viewed and shows progress until a reply or an
     * error arrives. Both callbacks are optional.
     */
    public static void markMandatoryViewed(Context context, Action1<Boolean> successCallback, Action1<Throwable> errorCallback) {
        UIHelper.showWorkingProgress(context);
        NetworkHelper.rx_2.put(WebApiUrl.getMarkMandatoryTaskUrl()).subscribeOn(Schedulers.newThread()) //Sending api call on new thread
                .observeOn(AndroidSchedulers.mainThread()).map(new Func1<HttpResult<String>, Boolean>() {
            @Override
            public Boolean call(HttpResult<String> result) {
                // A non-success HTTP result still reaches successCallback, as false, so the
                // callback must check the value rather than treat being called as success.
                return result.isSuccess();
            }
        })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        UIHelper.hideProgress();
                        if (successCallback != null) {
                            successCallback.call(success);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Task failed with an exception
                        UIHelper.hideProgress();
                        if (errorCallback != null) {
                            errorCallback.call(e);
                        }

                        // The generic error snackbar is skipped while the offline message is
                        // showing, but errorCallback has already run by then.
                        if (!NetworkMessageHelper.isShowOffline()) {
                            SnackBarMessage.showError(context.getResources().getString(R.string.generic_error_msg));
                        }
                    }
                });
    }

    /**
     * Sends an approval decision for a task. Nothing happens, and no progress is shown, while the
     * offline message is showing or when context is null. An attachment without a resourceId is
     * uploaded first and its id is written into approvalData.signature before the JSON is posted.
     */
    public static void executeTaskAction(Context context, String taskId, ApprovalData approvalData, ApiFileInfo attachment, final Action0 successCallback) {
        if (!NetworkMessageHelper.isShowOffline() && context != null) {

            UIHelper.showWorkingProgress(context);

            // Shared by the direct path and the upload path, so the reply handling stays the same
            // for both. It hides the progress that the outer method showed.
            final IAction1<String> postAction = json -> {
                NetworkHelper.rx_2.post(WebApiUrl.getApprovalTaskRequestUrl(taskId), json).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {

                    UIHelper.hideProgress();

                    if (result.isSuccess()) {
                        // On success the returned task is parsed and UpdateTaskDetailAction is
                        // dispatched before the callback runs. If parsing yields null, the
                        // callback still runs without updating the store.
                        Task task = JsonHelper.INSTANCE.deSerialize(Task.class, result.data);
                        if (task != null) {
                            UpdateTaskDetailAction action = new UpdateTaskDetailAction(task);
                            action.start();
                        }
                        if (successCallback != null)
                            successCallback.call();
                    } else {
                        // Failure replies show the server's errorMessage when one can be read from
                        // the body. Otherwise they show the generic error.
                        ErrorModel errorModel = drataren.workmates.shared.utilities.JsonHelper.deSerialize(ErrorModel.class, result.data, null);
                        if (errorModel != null && !StringHelper.isEmpty(errorModel.errorMessage)) {
                            SnackBarMessage.showError(errorModel.errorMessage);
                        } else {
                            SnackBarMessage.showGenericError();
                        }
                    }
                }, error -> {
                    UIHelper.hideProgress();
                    // Task failed with an exception
                    SnackBarMessage.showGenericError();
                });
            };

            // Upload is needed only for an attachment that has no resourceId yet. A null
            // attachment, or one already uploaded, skips straight to posting without touching
            // signature.
            if (attachment != null && attachment.resourceId == null) {
                String userId = AuthStore.Companion.getInstance().getUserId();
                String authToken = AuthStore.Companion.getInstance().getApiToken();
                // The upload needs both the user id and the API token, so it stops here with an
                // error and hides the progress instead of starting the background work.
                if (userId == null || authToken == null) {
                    SnackBarMessage.showGenericError();
                    UIHelper.hideProgress();
                    return;
                }

                // The upload blocks, so it runs on a background thread. Its outcome is handed back
                // to the main thread before any UI or network call.
                ThreadHelper.INSTANCE.runBackground(() -> {
                    try {
                        WorkerHelper.INSTANCE.uploadToAWS(userId, authToken, attachment, false, null);
                        ThreadHelper.INSTANCE.runMain(() -> {
                            // uploadToAWS is expected to set attachment.resourceId. If it is still
                            // null afterwards, the upload counts as failed and nothing is posted.
                            if (attachment.resourceId == null) {
                                SnackBarMessage.showGenericError();
                                UIHelper.hideProgress();
                            } else {
                                // approvalData.signature must be non-null on this path, since the
                                // uploaded resource id is stored on it before serializing.
                                approvalData.signature.setResourceId(attachment.resourceId);
                                String jsonBody = drataren.workmates.shared.utilities.JsonHelper.serialize(approvalData);
                                postAction.call(jsonBody);
                            }
                        });
                    } catch (Throwable error) {
                        ThreadHelper.INSTANCE.runMain(() -> {
                            UIHelper.hideProgress();
                            SnackBarMessage.showGenericError();

                        });
                    }
                });
            } else {
                String jsonBody = drataren.workmates.shared.utilities.JsonHelper.serialize(approvalData);
                postAction.call(jsonBody);
            }
        }
    }

    /**
     * Same flow as the ApprovalData overload, but it posts TaskStatusData to the task detail URL
     * and dispatches UpdateTaskAction on success. The same offline and null-context guard and the
     * same upload-first rule for an attachment without a resourceId apply.
     */
    public static void executeTaskAction(Context context, String taskId, TaskStatusData approvalData, ApiFileInfo attachment, final Action0 successCallback) {
        if (!NetworkMessageHelper.isShowOffline() && context != null) {

            UIHelper.showWorkingProgress(context);

            final IAction1<String> postAction = json -> {
                NetworkHelper.rx_2.post(WebApiUrl.getTaskDetailUrl(taskId), json).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {

                    UIHelper.hideProgress();

                    if (result.isSuccess()) {
                        Task task = JsonHelper.INSTANCE.deSerialize(Task.class, result.data);
                        if (task != null) {
                            UpdateTaskAction action = new UpdateTaskAction(task);
                            action.start();
                        }
                        if (successCallback != null)
                            successCallback.call();
                    } else {
                        ErrorModel errorModel = drataren.workmates.shared.utilities.JsonHelper.deSerialize(ErrorModel.class, result.data, null);
                        if (errorModel != null && !StringHelper.isEmpty(errorModel.errorMessage)) {
                            SnackBarMessage.showError(errorModel.errorMessage);
                        } else {
                            SnackBarMessage.showGenericError();
                        }
                    }
                }, error -> {
                    UIHelper.hideProgress();
                    // Task failed with an exception
                    SnackBarMessage.showGenericError();
                });
            };

            // Same upload condition as the approval overload. approvalData.signature must be
            // non-null when an upload happens.
            if (attachment != null && attachment.resourceId == null) {
                String userId = AuthStore.Companion.getInstance().getUserId();
                String authToken = AuthStore.Companion.getInstance().getApiToken();
                if (userId == null || authToken == null) {
                    SnackBarMessage.showGenericError();
                    UIHelper.hideProgress();
                    return;
                }

                ThreadHelper.INSTANCE.runBackground(() -> {
                    try {
                        WorkerHelper.INSTANCE.uploadToAWS(userId, authToken, attachment, false, null);
                        ThreadHelper.INSTANCE.runMain(() -> {
                            if (attachment.resourceId == null) {
                                SnackBarMessage.showGenericError();
                                UIHelper.hideProgress();
                            } else {
                                approvalData.signature.setResourceId(attachment.resourceId);
                                String jsonBody = drataren.workmates.shared.utilities.JsonHelper.serialize(approvalData);
                                postAction.call(jsonBody);
                            }
                        });
                    } catch (Throwable error) {
                        ThreadHelper.INSTANCE.runMain(() -> {
                            UIHelper.hideProgress();
                            SnackBarMessage.showGenericError();

                        });
                    }
                });
            } else {
                String jsonBody = drataren.workmates.shared.utilities.JsonHelper.serialize(approvalData);
                postAction.call(jsonBody);
            }
        }
    }

    /**
     * Cancels a time-off request with a bodyless POST, guarded by the same offline and
     * null-context check as the task actions. On success the returned task is dispatched with the
     * request id through UpdateTimeOffDetailAction.
     */
    public static void executeTimeOffAction(Context context, String requestId, final Action0 successCallback) {
        if (!NetworkMessageHelper.isShowOffline() && context != null) {

            UIHelper.showWorkingProgress(context);
            NetworkHelper.rx_2.post(WebApiUrl.getTimeOffRequestCancelUrl(requestId), null).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {

                UIHelper.hideProgress();

                if (result.isSuccess()) {
                    Task task = JsonHelper.INSTANCE.deSerialize(Task.class, result.data);
                    if (task != null) {
                        UpdateTimeOffDetailAction action = new UpdateTimeOffDetailAction(requestId, task);
                        action.start();
                    }
                    if (successCallback != null)
                        successCallback.call();
                } else {
                    // Unlike executeTaskAction, a failed reply always shows the generic error and
                    // does not read a server message.
                    SnackBarMessage.showGenericError();
                }
            }, error -> {
                UIHelper.hideProgress();
                // Task failed with an exception
                SnackBarMessage.showGenericError();
            });
        }
    }

    /**
     * Fills the localized "name on date" template. A null name becomes empty, and a null date
     * becomes empty through getDateString.
     */
    public static String getPeopleTaskDateString(Context context, String personName, Date date) {
        return LocalizeHelper.INSTANCE.strFormat(context.getString(R.string.name_on_date), personName == null ? "" : personName, TaskHelper.getDateString(date));
    }

    /**
     * Builds the kudos sentence from a singular or plural template chosen by
     * ShareHelper.isPlural(points). It returns null when creator or mentionee is null or the
     * message is empty. pointsColor and messageColorId are not used in building the text.
     */
    public static SpannableStringBuilder getKudosDetailText(Context context, People creator, People mentionee, String message, int points, int pointsColor, int messageColorId) {

        if (creator == null || mentionee == null || StringHelper.isEmpty(message)) return null;

        String format;
        // The template is filled in the order creator name, points, mentionee name, message, so
        // both string resources must keep that argument order.
        if (drataren.workmates.kotlin.share.helper.ShareHelper.INSTANCE.isPlural(points)) {
            format = String.format(context.getString(R.string.name_awarded_points_to_receive_for), creator.fullName, points, mentionee.fullName, message);
        } else {
            format = String.format(context.getString(R.string.name_awarded_point_to_receive_for), creator.fullName, points, mentionee.fullName, message);
        }
        return LocalizeHelper.INSTANCE.format(format, null);
    }

    /**
     * Starts from the application's own description and replaces it with a localized task title
     * for known types. Any type without a case keeps its description, and null gives an empty
     * string.
     */
    public static String getTaskTitle(Context context, ApplicationType applicationType) {
        if (applicationType == null) return "";
        String missingTaskTitle = applicationType.getDescription();
        switch (applicationType) {
            case PEOPLE:
                missingTaskTitle = context.getString(R.string.People_Task);
                break;
            case ON_BOARD:
                missingTaskTitle = context.getString(R.string.Onboard_Task);
                break;
            case KUDOS:
                missingTaskTitle = context.getString(R.string.Kudos_Task);
                break;
            case TIME_OFF:
                missingTaskTitle = context.getString(R.string.Time_Off_Task);
                break;
            case BENEFITS:
                missingTaskTitle = context.getString(R.string.Benefits_Task);
                break;
            case ASSETS:
                missingTaskTitle = context.getString(R.string.Assets_Task);
                break;
            case OFF_BOARD:
                missingTaskTitle = context.getString(R.string.Offboard_Task);
                break;
            case PE:
                missingTaskTitle = context.getString(R.string.Perform_Task);
                break;
        }
        return missingTaskTitle;
    }

    /**
     * Handles the result of marking mandatory tasks as viewed. True clears
     * MandatoryTaskActivity.isShowing and dispatches UpdateMandatoryAction(false) before any
     * navigation. False or null only shows the generic error and leaves the flag as it is.
     */
    public static void processMandatoryViewed(Activity activity, Boolean success, boolean isFromMenu) {
        if (success != null && success) {
            MandatoryTaskActivity.isShowing = false;
            UpdateMandatoryAction action = new UpdateMandatoryAction(false);
            action.start();

            // Success
            if (!isFromMenu) {
                // Leave the page
                activity.finish();
                // Opened from outside the menu, the screen just closes. Opened from the menu, it
                // runs the default startup action and then opens the home screen.
                return;
            }
            ActivityStartup.runDefaultAction(activity);

            HomeActivity.startActivity(activity, true, AuthenticationStore.isFirstLogin());
        } else {
            // Fail
            SnackBarMessage.showGenericError();
        }
    }

    public static String getTaskStatusText(Context context, TaskStatus status) {
        return getTaskStatusText(context,status,null);
    }
    /**
     * Returns a localized label for the status. Null returns an empty string whatever the default
     * is. Statuses without a case, such as NONE, return defaultText, and a null default also ends
     * up as an empty string.
     */
    public static String getTaskStatusText(Context context, TaskStatus status, String defaultText) {
        String statusText = defaultText;

        if (status == null) {
            return "";
        }

        switch (status) {
            case CURRENT:
                statusText = context.getString(R.string.incomplete);
                break;
            case PENDING:
                statusText = context.getString(R.string.pending);
                break;
            case SKIPPED:
                statusText = context.getString(R.string.Skipped);
                break;
            case CANCELED:
                statusText = context.getString(R.string.canceled);
                break;
            case COMPLETED:
                statusText = context.getString(R.string.completed);
                break;
            case IN_REVIEW:
                statusText = context.getString(R.string.In_Review);
                break;
            case EXPIRED:
                statusText = context.getString(R.string.Expired);
                break;
            case DENIED:
                statusText = context.getString(R.string.denied);
                break;
        }

        return statusText == null ? "" : statusText;
    }

    /**
     * True only when the code equals one of the five ResponseCode constants listed; any other
     * code, success codes included, gives false.
     */
    public static boolean isErrorCode(int statusCode) {
        return (statusCode == ResponseCode.COMMON_ERROR_CODE || statusCode == ResponseCode.FORMAT_CODE || statusCode == ResponseCode.FILE_SIZE_CODE || statusCode == ResponseCode.TIME_OUT_ERROR || statusCode == ResponseCode.MAXIMUM_FILE_OVER);
    }
}
