/*
 * Shows a dialog with a coworker's leave status for one calendar event: a status sentence, the
 * leave date range, the post content with mention and link spans, and, for the logged-in user,
 * edit and delete actions. showLeaveStatusDetail first fills the fields from the
 * CalendarEventUIModel it is given and opens the dialog. The DataView then supplies a load action
 * for that event's id. When CalendarStore emits detail lists, it picks the entry whose id matches
 * _calendarEventId and rebinds with the richer LeaveStatusDetail. A second subscription follows
 * network state to enable or gray out the edit and delete buttons. Dismissing clears
 * _statusDetail, and the click handlers return early while it is null.
 */
package drataren.workmates.people.ui.peopleDetail;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.dialog.DialogBase;
import drataren.android.framework.function.IAction1;
import drataren.android.framework.function.IFunction1;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.calendar.business.CalendarHelper;
import drataren.workmates.calendar.models.CalendarEventUIModel;
import drataren.workmates.calendar.models.LeaveStatusDetail;
import drataren.workmates.calendar.store.CalendarStore;
import drataren.workmates.calendar.store.actions.DeleteLeaveStatusAction;
import drataren.workmates.calendar.store.actions.LoadLeaveStatusAction;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.kotlin.employee.store.EmployeeHelper;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity;
import drataren.workmates.kotlin.feed.ui.activity.FilterFeedActivity;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.model.ActionModel;
import drataren.workmates.kotlin.share.model.DataParams;
import drataren.workmates.kotlin.share.model.LocalizeFunc;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.leaveStatus.ui.CreateStatusActivity;
import drataren.workmates.social.models.LeaveTypeDisplayConfig;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.LeaveStatusType;

import rx.Observable;
import rx.functions.Action1;

/**
 * Two sources feed the same views: the CalendarEventUIModel passed in gives an immediate first
 * render, and the LeaveStatusDetail pushed by the store overwrites it once loaded.
 */
public class CalendarDetailDialog extends DialogBase {
    /**
     * Decides whether the edit/delete row is shown, how the content text is sized, and which store
     * slice and actions are used (statusDetailChanged, LoadLeaveStatusAction and
     * DeleteLeaveStatusAction all take it).
     */
    private boolean _isLoginUser;
    private PeopleDetailCalendarListView _calendarDataView;
    private CalendarEventUIModel _model;
    /**
     * Key used to pick this dialog's detail out of the store's list; it must be set in
     * showLeaveStatusDetail before store emissions can match anything.
     */
    private String _calendarEventId;
    /**
     * Latest detail from the store; null until one matches and again after dismiss, so the edit,
     * delete and content click handlers bail out while it is null.
     */
    private LeaveStatusDetail _statusDetail;
    private TextView _txtStatus;
    private TextView _txtDate;
    private TextView _txtContent;
    private ImageView _imgStatusType;
    private ViewGroup _calendarActionView;
    private ViewGroup _calendarContentView;
    private TextView _txtEdit;
    private TextView _txtDelete;
    /**
     * Colors are read once here so _setEnableButtons can swap between active and offline colors
     * without touching resources on every network change.
     */
    private final int _editColor;
    private final int _deleteColor;
    private final int _offlineColor;
    private People _employee;

    /**
     * calendarDataView receives the delete action; isLoginUser is fixed for the dialog's lifetime.
     */
    public CalendarDetailDialog(Context context, PeopleDetailCalendarListView calendarDataView, int themeResId, boolean isLoginUser) {
        super(context, themeResId);
        _isLoginUser = isLoginUser;
        _calendarDataView = calendarDataView;

        Window window = getWindow();

        // getWindow can return null; when present, the dialog is stretched to full screen width
        // while its height follows the content.
        if (window != null) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(lp);
        }

        _txtDate = findViewById(R.id.txtDate);
        _txtStatus = findViewById(R.id.txtStatus);
        _txtContent = findViewById(R.id.txtContent);
        _imgStatusType = findViewById(R.id.imgStatusType);
        _calendarActionView = findViewById(R.id.calendarActionView);
        // Hidden until showLeaveStatusDetail shows it for the logged-in user.
        _calendarActionView.setVisibility(View.GONE);
        _calendarContentView = findViewById(R.id.calendarContentView);
        _calendarContentView.setOnClickListener(_onCalendarContentClicked);
        _txtEdit = findViewById(R.id.txtEdit);
        _txtEdit.setOnClickListener(_onEditClicked);
        _txtDelete = findViewById(R.id.txtDelete);
        _txtDelete.setOnClickListener(_onDeleteClicked);

        // For the logged-in user, content is cut to three lines with an ellipsis. For others, it
        // may grow to 60% of the window height and then scrolls inside the TextView. For example,
        // a 2000 px window caps it at 1200 px.
        if (_isLoginUser) {
            _txtContent.setMaxLines(3);
            _txtContent.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            int maxHeight;
            maxHeight = (int) (UIHelper.getWindowHeightSize(getContext()) * 0.6f);
            _txtContent.setMaxHeight(maxHeight);
            _txtContent.setVerticalScrollBarEnabled(true);
            _txtContent.setMovementMethod(new ScrollingMovementMethod());
        }

        // The dismiss listener clears _statusDetail so a reopened dialog cannot act on the
        // previous event's detail.
        setOnDismissListener(_onDismissDialogListener);
        _editColor = _calendarActionView.getResources().getColor(R.color.blue);
        _deleteColor = _calendarActionView.getResources().getColor(R.color.colorAccent);
        _offlineColor = _calendarActionView.getResources().getColor(R.color.offline_gray_color);

        //initialize data view
        _dataView = new DataView<LeaveStatusDetail>() {
            // Store resolved once when the DataView is created and reused by both overrides.
            CalendarStore _calendarStore = StoreFactory.get(CalendarStore.class);

            @Override
            protected ActionBase onSyncData() {
                if (_model != null && _model.event != null) {
                    return new LoadLeaveStatusAction(_isLoginUser, _model.event.getId());
                }
                return null;
            }

            @Override
            protected Observable<LeaveStatusDetail> createDataSource() {
                // The store emits whole lists. This map keeps only the entry whose id equals
                // _calendarEventId and yields null when none matches yet.
                Observable<LeaveStatusDetail> obsDetail = _calendarStore.statusDetailChanged(_isLoginUser).map(statusDetails -> {
                            for (LeaveStatusDetail statusDetail : statusDetails) {
                                if (StringHelper.equals(statusDetail.getId(), _calendarEventId)) {
                                    return statusDetail;
                                }
                            }
                            return null;
                        }
                );
                // combineLatest waits until both streams have emitted, then re-emits on each
                // change of either. The temp people map is attached so that mention spans and
                // tagged names can resolve. A null detail passes through, and
                // _bindLeaveStatusDetail ignores it.
                return Observable.combineLatest(obsDetail, StoreFactory.get(TempPeopleStore.class).obsTempPeople, (detail, peopleMap) -> {
                    if (detail != null && peopleMap instanceof HashMap) {
                        detail.peopleMap = (HashMap<String, People>) peopleMap;
                    }
                    return detail;
                });
            }

            @Override
            protected void onDataChanging(LeaveStatusDetail newValue) {
                _statusDetail = newValue;
                _bindLeaveStatusDetail(newValue);
            }
        };
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                _dataView,
                new SubscriptionInfo<Boolean>() {
                    private NotificationStore _notificationStore = StoreFactory.get(NotificationStore.class);

                    @Override
                    protected Observable<Boolean> createDataSource() {
                        return _notificationStore.networkState;
                    }

                    @Override
                    protected void onDataChanging(Boolean newValue) {
                        _setEnableButtons(newValue);
                    }
                }
        };
    }

    /**
     * Assigned in the constructor and returned as the first subscriber by setupSubscribers.
     */
    private DataView<LeaveStatusDetail> _dataView;

    /**
     * _model and _calendarEventId are set before anything else so the data view's sync and filter
     * use this event. The icon falls back to resource 0 when the status has no display config. The
     * old texts are cleared because the dialog instance is reused, then the quick fields from the
     * event are bound before show().
     */
    public void showLeaveStatusDetail(People employee, CalendarEventUIModel model) {

        _model = model;
        _employee = employee;
        _calendarEventId = model != null ? model.event.getId() : null;

        _calendarActionView.setVisibility(_isLoginUser ? View.VISIBLE : View.GONE);
        LeaveTypeDisplayConfig leaveDisplayConfig = SocialItemUIHelper.getLeaveDisplayConfig(model.event.status);
        _imgStatusType.setImageResource(leaveDisplayConfig != null ? leaveDisplayConfig.iconId : 0);
        _resetStatus();
        _bindLeaveStatusDetail(model);

        show();
    }

    /**
     * Treats leave as future only when leavingOn is strictly after today's midnight. Leaving
     * tomorrow compares greater than today, so the "will be" wording is used. Leaving today
     * compares equal (0), so the "is" wording is used.
     */
    private void _bindLeaveStatusDetail(LeaveStatusDetail statusDetail) {
        if (statusDetail == null) {
            return;
        }

        final Date today = DateTimeHelper.getDateWithoutTime(new Date());
        final boolean isFuture = statusDetail.leavingOn != null && statusDetail.leavingOn.compareTo(today) > 0;

        //bind dialog status
        _bindDialogStatus(isFuture, statusDetail);

        //bind content
        String content;

        // Content comes from the full post, else from the preview, else it is empty; the view is
        // hidden when there is no content.
        if (statusDetail.post != null) {
            content = statusDetail.post.content;
        } else if (statusDetail.postPreview != null) {
            content = statusDetail.postPreview.content;
        } else {
            content = "";
        }
        _txtContent.setText(content);
        _txtContent.setVisibility(!StringHelper.isEmpty(content) ? View.VISIBLE : View.GONE);

        _txtDate.setText(_getDate(statusDetail.leavingOn, statusDetail.returningOn));

        // Mention spans are applied first. buildExternalSpan then reads getText(), so it works on
        // text that already carries them, and its result replaces the text only when non-null. Its
        // callback opens the feed filter screen with the tapped string as the search. The custom
        // touch listener makes the spans clickable.
        if (!StringHelper.isEmpty(content)) {
            SocialItemUIHelper.createMentionSpan(_txtContent, statusDetail.peopleMap, new Action1<People>() {
                @Override
                public void call(People people) {
                    if (people != null) {
                        PeopleDetailActivity.startActivity(_txtContent.getContext(), people.getId(), null);
                    }
                }
            });

            SpannableStringBuilder span = FeedHelper.INSTANCE.buildExternalSpan(_txtContent.getContext(), _txtContent.getText(), false, s -> {
                DataParams params = new DataParams();

                params.setSearch(s);
                FilterFeedActivity.Companion.startActivity(_txtContent.getContext(), params);
            });

            if (span != null) {
                _txtContent.setText(span);
            }

            _txtContent.setOnTouchListener(FeedHelper.INSTANCE.customTouchForSpan());
        }
    }

    /**
     * Quick bind from the event alone, used before the detail loads: no content, and a status
     * sentence without feeling, check-in or tags.
     */
    private void _bindLeaveStatusDetail(CalendarEventUIModel item) {
        Date date = item.event.leavingOn;
        Date today = DateTimeHelper.getDateWithoutTime(new Date());
        boolean isFuture = date != null && date.compareTo(today) > 0;

        _txtContent.setVisibility(View.GONE);
        _txtStatus.setText(_getMainText(item.event.status, isFuture));
        _txtDate.setText(_getDate(item.event.leavingOn, item.event.returningOn));
    }

    /**
     * Omits the year only when the date is in the current year and showYear is false. For example,
     * day 5 in the current year gives "<month> 5"; in another year it gives "<month> 5, <year>".
     */
    private String _getCalendarDateString(int currentYear, Date time, boolean showYear) {
        final int day = DateTimeHelper.getNumberDay(time);
        final int year = DateTimeHelper.getNumberYear(time);
        final String month = DateTimeHelper.getMonth(time);

        if (currentYear != year || showYear) {
            return String.format("%s %s, %s", month, day, year);
        }

        return String.format("%s %s", month, day);
    }

    /**
     * Collects the feeling, check-in name and tagged people from the post, else from the preview.
     * hasListTagged is true when CollectionHelper reports taggeds as empty. In that case, with no
     * check-in and no feeling, the plain sentence is shown. Otherwise a comma is appended and the
     * localized sub-text is formatted onto the sentence.
     */
    private void _bindDialogStatus(boolean isFuture, LeaveStatusDetail leave) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        _txtStatus.setText("");
        String feeling = null;
        String checkin = null;
        List<People> taggeds = null;
        List<String> ids;

        if (leave.post != null) {
            feeling = leave.post.feelingType;

            checkin = leave.post.checkin != null ? leave.post.checkin.name : null;
            ids = leave.post.taggedEmployees;
            taggeds = PeopleHelper.getPeople(leave.peopleMap, ids);
        } else if (leave.postPreview != null) {
            feeling = leave.postPreview.feelingType;
            ids = leave.postPreview.taggedEmployees;
            taggeds = PeopleHelper.getPeople(leave.peopleMap, (ids));

            if (leave.postPreview.checkin != null) {
                checkin = leave.postPreview.checkin.name;
            }
        }

        boolean hasFeeling = feeling != null;
        boolean hasCheckIn = checkin != null;
        int taggedCount = taggeds != null ? taggeds.size() : 0;
        boolean hasListTagged = CollectionHelper.isEmpty(taggeds);

        final SpannableStringBuilder mainSpan = _getMainText(leave.status, isFuture);

        if (hasListTagged && !hasCheckIn && !hasFeeling) {
            _txtStatus.setText(mainSpan);
        } else {
            // func supplies the pieces LocalizeHelper substitutes into the sub-text: icon1 gives
            // the feeling text, detail gives a clickable employee name, and other1 gives the
            // clickable "others" part.
            LocalizeFunc func = new LocalizeFunc();
            SpannableStringBuilder mainSpannable = mainSpan != null ? mainSpan : new SpannableStringBuilder();
            mainSpannable.append(",");

            // feeling is reassigned above, so an effectively final copy is needed for the
            // anonymous class to capture it.
            String f = feeling;

            func.setIcon1(new IFunction1<ActionModel, CharSequence>() {
                @Override
                public CharSequence call(ActionModel actionModel) {
                    return FeedHelper.INSTANCE.feelingText(context, f);
                }
            });

            func.setDetail(new IFunction1<ActionModel, CharSequence>() {
                @Override
                public CharSequence call(ActionModel actionModel) {
                    return FeedHelper.INSTANCE.employeeText(context, actionModel, _onEmployeeClick, null);
                }
            });

            func.setOther1(new IFunction1<ActionModel, CharSequence>() {
                @Override
                public CharSequence call(ActionModel actionModel) {
                    return FeedHelper.INSTANCE.otherText(context, actionModel, _onOtherEmployeeClick);
                }
            });

            String text = SocialItemHelper.getSubText(context, null, hasFeeling, hasCheckIn, taggedCount, feeling, checkin, taggeds);
            LocalizeHelper.INSTANCE.format(text, mainSpannable, func);
            _txtStatus.setText(mainSpannable);
        }

        // Lets the mention spans inside the status line respond to taps.
        _txtStatus.setOnTouchListener(UIHelper.customTouchForMentionSpan);
    }

    /**
     * Receives the employee id from the name span built in func.setDetail.
     */
    private IAction1<String> _onEmployeeClick = s -> {
        if (s != null) {
            PeopleDetailActivity.startActivity(getContext(), s);
        }
    };

    /**
     * Gathers the tagged ids from the post, else from the preview, else an empty list, copies them
     * into a new ArrayList, and opens them as a list titled with the Tagged_Coworkers string.
     */
    private IAction1<View> _onOtherEmployeeClick = v -> {
        Context context = getContext();
        if (context == null) {
            return;
        }

        List<String> ids = _statusDetail.post != null ?
                _statusDetail.post.taggedEmployees : (
                _statusDetail.postPreview != null ?
                        _statusDetail.postPreview.taggedEmployees : new ArrayList<String>()
        );

        EmployeeHelper employeeHelper = EmployeeHelper.INSTANCE;
        employeeHelper.openEmployeeByIds(context, new ArrayList<String>(ids), context.getString(R.string.Tagged_Coworkers));
    };

    /**
     * Picks the present or future format string for the status, fills in the employee's full name,
     * and runs it through LocalizeHelper into a span. A status not in the switch leaves the format
     * empty, and a missing context gives an empty span.
     */
    private SpannableStringBuilder _getMainText(LeaveStatusType status, boolean isFuture) {
        Context context = getContext();
        if (context == null) {
            return new SpannableStringBuilder();
        }

        String format = "";

        switch (status) {
            case OutOfOffice:
                format = context.getString(isFuture ? R.string.name_will_be_out_of_office_format : R.string.name_is_out_of_office_format);
                break;

            case Sick:
                format = context.getString(isFuture ? R.string.name_will_be_sick_format : R.string.name_is_sick_format);
                break;

            case BusinessTrip:
                format = context.getString(isFuture ? R.string.name_will_be_on_a_business_trip_format : R.string.name_is_on_a_business_trip_format);
                break;

            case Remote:
                format = context.getString(isFuture ? R.string.name_will_work_remote_format : R.string.name_is_working_remote_format);
                break;

            case Vacation:
                format = context.getString(isFuture ? R.string.name_will_be_on_vacation_format : R.string.name_is_on_vacation_format);
                break;

            case Parental:
                format = context.getString(isFuture ? R.string.name_will_be_on_parental_leave_format : R.string.name_is_on_parental_leave_format);
                break;
        }

        if (format != null) {
            format = String.format(format, PeopleHelper.getFullName(context, _employee));
        }

        SpannableStringBuilder span = new SpannableStringBuilder();
        LocalizeHelper.INSTANCE.format(format, span, null);

        return span;
    }

    /**
     * A missing date counts as the current year. If either end falls in another year, both ends
     * show the year. Identical start and end show only the start. Example: both dates in the
     * current year on days 3 and 7 give "<month> 3 - <month> 7".
     */
    private String _getDate(Date startDate, Date endDate) {
        final int currentYear = DateTimeHelper.getNumberYear(new Date());

        int startYear = startDate != null ? DateTimeHelper.getNumberYear(startDate) : currentYear;
        int endYear = endDate != null ? DateTimeHelper.getNumberYear(endDate) : currentYear;

        boolean showYear = startYear != currentYear || endYear != currentYear;
        String startDateText = startDate != null ? _getCalendarDateString(currentYear, startDate, showYear) : "";
        String endDateText = endDate != null ? _getCalendarDateString(currentYear, endDate, showYear) : "";
        endDateText = startDate != null && endDate != null && startDate.compareTo(endDate) == 0 ? "" : endDateText;

        return !StringHelper.isEmpty(endDateText) ? String.format("%s - %s", startDateText, endDateText) : startDateText;
    }

    /**
     * Clears text left over from the previous event, since the same dialog instance is shown
     * again.
     */
    private void _resetStatus() {
        _txtStatus.setText("");
        _txtContent.setText("");
        _txtDate.setText("");
    }

    /**
     * Opens the full post only when the detail has a post with an id. A preview-only detail does
     * nothing, and the dialog is dismissed after launching.
     */
    private View.OnClickListener _onCalendarContentClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_statusDetail == null || _statusDetail.post == null || StringHelper.isEmpty(_statusDetail.post.getId())) {
                return;
            }
            FeedDetailActivity.Companion.startActivity(getContext(), _statusDetail.post.groupId, _statusDetail.post.getId(), false);

            dismiss();
        }
    };

    /**
     * Passes the preview as the data to edit, flagging editing when it is non-null. It falls back
     * to the company id when the event has no group. The people map is handed over through
     * CreateStatusActivity's static field before the activity starts.
     */
    private View.OnClickListener _onEditClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_model == null || _model.event == null || _statusDetail == null) return;

            String groupId;

            groupId = _model.event.groupId;
            ApiSocialItem editingPostData = _statusDetail.postPreview;
            CreateStatusActivity.peopleMap = _statusDetail.peopleMap;
            groupId = groupId == null ? GroupHelper.getCompanyId() : groupId;
            CreateStatusActivity.startActivity(getContext(), groupId, editingPostData, editingPostData != null, true,
                    CalendarHelper.createLeaveEvent(_model.event));

            dismiss();
        }
    };

    /**
     * Dismisses first, then hands DeleteLeaveStatusAction to the list view, which runs it. This
     * code asks for no confirmation.
     */
    private View.OnClickListener _onDeleteClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_model == null || _model.event == null || _statusDetail == null) return;

            dismiss();
            if (_calendarDataView != null) {
                _calendarDataView.startCalendarAction(new DeleteLeaveStatusAction(_isLoginUser, _model.event.getId()));
            }
        }
    };

    /**
     * Enabled state, focusability and color change together so a disabled action also looks
     * inactive.
     */
    private void _setEnableAction(TextView view, boolean enable, int color) {
        view.setEnabled(enable);
        view.setFocusable(enable);
        view.setTextColor(color);
    }

    /**
     * Online, edit is blue and delete uses the accent color; offline, both turn gray.
     */
    private void _setEnableButtons(boolean enable) {
        _setEnableAction(_txtEdit, enable, enable ? _editColor : _offlineColor);
        _setEnableAction(_txtDelete, enable, enable ? _deleteColor : _offlineColor);
    }

    /**
     * Until a new detail arrives, edit, delete and content taps return early.
     */
    private DialogInterface.OnDismissListener _onDismissDialogListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            _statusDetail = null;
        }
    };

    /**
     * Opens the detail screen only for people whose isActive flag is set.
     */
    private Action1<People> _onEmployeeClicked = new Action1<People>() {
        @Override
        public void call(People people) {
            if (people != null) {
                if (people.isActive) {
                    PeopleDetailActivity.startActivity(getContext(), people.getId(), null);
                }
            }
        }
    };

    /**
     * Same tagged-id lookup as _onOtherEmployeeClick, in Delegate form; it needs _statusDetail to
     * be non-null.
     */
    private Delegate _onTxtOthersClick = new Delegate() {
        @Override
        public void execute(Object sender, Object data) {
            Context context = getContext();
            if (context == null) {
                return;
            }

            List<String> ids = _statusDetail.post != null ?
                    _statusDetail.post.taggedEmployees : (
                    _statusDetail.postPreview != null ?
                            _statusDetail.postPreview.taggedEmployees : new ArrayList<String>()
            );

            EmployeeHelper employeeHelper = EmployeeHelper.INSTANCE;
            employeeHelper.openEmployeeByIds(context, new ArrayList<String>(ids), context.getString(R.string.Tagged_Coworkers));
        }
    };
}
