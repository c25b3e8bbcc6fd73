/*
 * Shows a leave request's duration, a balance link and a "show breakdown" link, and opens
 * follow-up screens from those links. bindData stores the day-or-hour mode, the per-date entries
 * and the time-frame flag, and the breakdown click handler later reads them to build a
 * CreateLeaveModel for TimeOffCustomizeActivity. setRequestDetail stores the request that the
 * balance link needs and that supplies the employee id for the breakdown. Until these setters run,
 * the click handlers return without doing anything, because the list is empty and the request is
 * null.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.kotlin.share.activity.GeneralActivity;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.model.DataParamType;
import drataren.workmates.kotlin.share.model.DataParams;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.task.taskDetail.ui.TaskTimeView;
import drataren.workmates.task.taskList.models.RequestDateEntry;
import drataren.workmates.task.taskList.models.RequestDetail;
import drataren.workmates.timeOff.model.CreateEntryModel;
import drataren.workmates.timeOff.model.CreateLeaveModel;

public class TimeOffDateView extends LinearLayout {

    //region Fields
    private final TaskTimeView _timeView;
    private final View _imgBalance;
    private final TextView _txtBalance;
    private final TextView _txtDuration;
    private final View _separateView;

    private final TextView _txtBreakdown;

    /**
     * These four fields are written only by setRequestDetail and bindData, and read only inside
     * the click handlers.
     */
    private RequestDetail _requestDetail;
    private List<RequestDateEntry> _dateEntries;
    private boolean _enableTimeFrame;
    private boolean _byDay;
    //endregion

    //region Constructors
    public TimeOffDateView(Context context) {
        this(context, null);
    }

    public TimeOffDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeOffDateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER);

        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_time_off_date, this);

        _timeView = (TaskTimeView) findViewById(R.id.timeView);
        _imgBalance = findViewById(R.id.imgBalance);
        _txtBalance = (TextView) findViewById(R.id.txtBalance);
        _txtDuration = (TextView) findViewById(R.id.txtDuration);
        _separateView = findViewById(R.id.separateView);

        _txtBreakdown = (TextView) findViewById(R.id.txtBreakdown);

        // The balance screen needs the request, so taps are ignored until setRequestDetail has
        // stored a non-null value.
        _txtBalance.setOnClickListener(v -> {
            if (_requestDetail == null) {
                return;
            }
            DataParams dataParams = new DataParams(DataParamType.BALANCE_SUMMARY);
            dataParams.setRequestDetail(_requestDetail);
            GeneralActivity.Companion.startActivity(getContext(), dataParams);
        });
        // A null or empty entry list makes the tap a no-op. Otherwise the first and last entries,
        // in the order the list was given, become the start and end dates. The list is not sorted
        // here.
        _txtBreakdown.setOnClickListener(v -> {
            if (CollectionHelper.isEmpty(_dateEntries)) {
                return;
            }
            RequestDateEntry firstDate = _dateEntries.get(0);
            CreateLeaveModel request = new CreateLeaveModel();

            RequestDateEntry lastDate = _dateEntries.get(_dateEntries.size() - 1);
            request.dateEntries = new ArrayList<>();
            // If no request detail was set, the employee id comes from AuthStore instead.
            request.employeeId = _requestDetail != null ? _requestDetail.employeeId : AuthStore.Companion.getInstance().getEmployeeId();
            // A null entry at either end passes null to the formatter rather than being skipped.
            request.endDate = DateTimeHelper.formatDateForCalendar(lastDate != null ? lastDate.date : null);
            request.startDate = DateTimeHelper.formatDateForCalendar(firstDate != null ? firstDate.date : null);

            for (RequestDateEntry x : _dateEntries) {
                CreateEntryModel data = new CreateEntryModel();
                // A missing hour or day count becomes 0, so every field of the model gets a
                // number.
                data.selectedEndHour = x.endHour == null ? 0 : x.endHour;
                data.date = DateTimeHelper.localToUtc(x.date);
                data.selectedStartHour = x.startHour == null ? 0 : x.startHour;
                data.selectedNumberOfDays = x.numberOfDays == null ? 0 : x.numberOfDays;
                // A date counts as a working day when it has a positive day count or a positive
                // hour count. For example, numberOfDays 0.5 gives true, while numberOfDays 0 with
                // numberOfHours null gives false.
                data.isWorkingDay = (x.numberOfDays != null && x.numberOfDays > 0) || (x.numberOfHours != null && x.numberOfHours > 0);
                // The temporary local hours start as copies of the selected hours.
                data.localTmpStartHour = data.selectedStartHour;
                data.localTmpEndHour = data.selectedEndHour;
                request.dateEntries.add(data);
            }
            // The mode and flag passed here are the values stored by the last bindData call.
            TimeOffCustomizeActivity.startActivity(getContext(), request, _byDay, _enableTimeFrame, false);
        });
    }
    //endregion

    //region Methods
    public void setTextColor(int color) {
        _timeView.setTextColor(color);
        _txtDuration.setTextColor(color);
    }

    /**
     * The icon, the balance text and the separator are shown or hidden together.
     */
    public void showBalance(boolean value) {
        ShareHelper.INSTANCE.visibleView(_imgBalance, value);
        ShareHelper.INSTANCE.visibleView(_txtBalance, value);
        ShareHelper.INSTANCE.visibleView(_separateView, value);
    }

    /**
     * Passing false does nothing; the placeholders stay until bindData replaces them.
     */
    public void showLoading(boolean value) {
        if (!value) {
            return;
        }
        _timeView.showLoading();
        UIHelper.setLoadingText(_txtDuration, 8);
        UIHelper.setLoadingText(_txtBreakdown, 14);
    }

    public void setRequestDetail(RequestDetail requestDetail){
        _requestDetail = requestDetail;
    }

    public void bindData(Double numberOfDays,
                         Double numberOfHours,
                         boolean enableTimeFrame,
                         List<RequestDateEntry> requestDateEntries) {
        // Day mode is chosen whenever numberOfDays is non-null, even if hours are also given. For
        // example, days 1.5 with hours 12 sends 1.5 to the time view in day mode, and the hours
        // are ignored.
        boolean byDay = (numberOfDays != null);
        _byDay = byDay;
        _dateEntries = requestDateEntries;

        _enableTimeFrame = enableTimeFrame;

        _timeView.bindData(byDay ? numberOfDays : numberOfHours, byDay);
        _txtDuration.setBackground(null);
        _txtBreakdown.setBackground(null);

        // The texts are set from resources here so that they replace the placeholders set by
        // showLoading.
        _txtDuration.setText(getResources().getString(R.string.duration));
        _txtBreakdown.setText(getResources().getString(R.string.show_breakdown));
    }
    //endregion
}
