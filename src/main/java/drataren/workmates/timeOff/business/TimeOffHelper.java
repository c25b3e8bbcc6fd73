/*
 * Static helpers for the time-off screens: web API calls, calendar generation, date and time text,
 * status text, colour and drawable lookups, and date-range selection. createTimeOffLeave,
 * checkTimeOffRequest and getLeavePeriod run their requests on a new thread and report on the
 * Android main thread through an Action2 callback that gets either a value or an error.
 * getLeavePeriod joins a period request and a holiday request and pushes the merged
 * LeavePeriodModel into the store through UpdateLeavePeriodAction. No fields exist, so no state is
 * shared between calls.
 */
package drataren.workmates.timeOff.business;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import drataren.android.network.HttpResult;
import drataren.workmates.R;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.kotlin.share.helper.DateHelper;
import drataren.workmates.recruit.model.AppModel;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.WebRequest;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;
import drataren.workmates.timeOff.action.UpdateLeavePeriodAction;
import drataren.workmates.timeOff.model.CreateLeaveModel;
import drataren.workmates.timeOff.model.FutureLeaveItem;
import drataren.workmates.timeOff.model.LeaveHolidayModel;
import drataren.workmates.timeOff.model.LeavePeriodModel;
import drataren.workmates.timeOff.model.SelectTimeOffModel;
import drataren.workmates.timeOff.model.TimeOffStatusType;
import drataren.workmates.timeOff.model.WeekUIModel;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TimeOffHelper {

    /**
     * Comparator-style result ordering by ascending sortOrder; for sortOrder 2 and 5 it returns
     * -3, so the left item sorts first.
     */
    public static int sortFutureLeave(FutureLeaveItem leftModel, FutureLeaveItem rightModel){
        return leftModel.sortOrder - rightModel.sortOrder;
    }

     //region addTimeOffRequest

    /**
     * Add new time off request
     *
     * @return observable, the return value will be WebRequest object.
     */
    public static Observable<WebRequest> addTimeOffRequest(){
        // Posts with no body; the response's JSON is expected to hold a timeOffUrl that is then
        // opened as a cookie request.
        return NetworkHelper.rx_2.post(WebApiUrl.getCreateTimeOffUrl(), null)
            .flatMap(new Func1<HttpResult<String>, Observable<WebRequest>>()
            {
                @Override
                public Observable<WebRequest> call(HttpResult<String> result)
                {
                    String timeOffUrl = null;
                    if(result.isSuccess()) {
                        timeOffUrl = _getTimeOffUrl(result.data);
                    }

                    // An empty URL covers both a failed post and a successful post whose JSON
                    // lacks timeOffUrl; either way a WebRequest carrying only the error from the
                    // post result is emitted instead of failing the stream.
                    if(!StringHelper.isEmpty(timeOffUrl)) {
                        return WebRequestHelper.obsCookieRequest(timeOffUrl);
                    }
                    else{
                        return Observable.just(new WebRequest(null, null, NetworkHelper.getError(result)));
                    }
                }
            });
    }

    private static String _getTimeOffUrl(String value) {
        return JsonHelper.getJsonValue(value, "timeOffUrl");
    }

    //endregion

    /**
     * Returns the day string if a day amount is given, otherwise the hour string.
     */
    public static String getTimeString(Context context,Double impactDayAmount, Double impactHourAmount){
        // When both amounts are given the day amount wins; the hour string is used only when the
        // day amount is null.
        if(impactDayAmount == null && impactHourAmount == null)
            return null;

        if(impactDayAmount != null){
            return StringHelper.getDayString(context, impactDayAmount);
        }

        return StringHelper.getHourString(context, impactHourAmount);
    }

    /**
     * Generate calendar
     */
    public static Observable<Collection<WeekUIModel>> generateLeaves(final Locale locale, final int fistDayOfWeek){
        // The whole list is built inside one subscription on a new thread and emitted once through
        // onNext.
        return Observable.create(new Observable.OnSubscribe<Collection<WeekUIModel>>() {
            @Override
            public void call(Subscriber<? super Collection<WeekUIModel>> subscriber) {
                List<WeekUIModel> calendars = new ArrayList<>();
                Calendar calendar = Calendar.getInstance(locale);

                int lastDayOfWeek = DateTimeHelper.getLastDayOfWeek(fistDayOfWeek);
                calendar.setTime(new Date());
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // Starting on day 1 of the month five years back, the 120 iterations cover ten
                // years of months, from sixty months before the current month up to fifty-nine
                // after it.
                calendar.set(Calendar.DATE, 1);
                calendar.add(Calendar.YEAR, -5);

                WeekUIModel dayModel = null;

                for(int index = 0; index < 120; index++){
                    int month = calendar.get(Calendar.MONTH);

                    // Each month begins with a title row holding its first date, followed by an
                    // empty week row that the loop fills.
                    dayModel = new WeekUIModel();
                    dayModel.date = calendar.getTime();
                    dayModel.isTitle = true;
                    calendars.add(dayModel);

                    dayModel = new WeekUIModel();
                    calendars.add(dayModel);

                    // Walks day by day until the month changes, putting each date into the row
                    // slot for its weekday.
                    while (month == calendar.get(Calendar.MONTH)) {
                        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                        Date date = DateTimeHelper.getDateWithoutTime(calendar.getTime());

                        switch (dayOfWeek){
                            case Calendar.MONDAY:
                                dayModel.mon = date;
                                break;
                            case Calendar.TUESDAY:
                                dayModel.tue = date;
                                break;
                            case Calendar.WEDNESDAY:
                                dayModel.wed = date;
                                break;
                            case Calendar.THURSDAY:
                                dayModel.thu = date;
                                break;
                            case Calendar.FRIDAY:
                                dayModel.fri = date;
                                break;
                            case Calendar.SATURDAY:
                                dayModel.sat = date;
                                break;

                            case Calendar.SUNDAY:
                                dayModel.sun = date;
                                break;
                        }

                        // After the configured last weekday a fresh row is started; if a month
                        // ends exactly on that weekday, an empty row is left before the next
                        // month's title.
                        if(dayOfWeek == lastDayOfWeek){
                            dayModel = new WeekUIModel();
                            calendars.add(dayModel);
                        }

                        calendar.add(Calendar.DATE, 1);
                    }
                }

                subscriber.onNext(calendars);
            }
        }).subscribeOn(Schedulers.newThread());
    }

    public static String getDateString(Date start, Date end) {
        if(start == null || end == null)
            return null;

        // Equal dates give a single full date; otherwise the start omits its year when both dates
        // share one, so a range within one year reads in the form MMM dd - MMM dd, yyyy.
        if(DateTimeHelper.compareDate(start, end) == 0){
            return DateTimeHelper.format(start, "MMM dd, yyyy");
        }

        String firstDay, lastDay;
        int startYear = DateTimeHelper.getNumberYear(start);
        int endYear = DateTimeHelper.getNumberYear(end);

        if(endYear == startYear){
            firstDay = DateTimeHelper.format(start, "MMM dd");
        }else{
            firstDay = DateTimeHelper.format(start, "MMM dd, yyyy");
        }

        lastDay = DateTimeHelper.format(end, "MMM dd, yyyy");

        return String.format("%s%s%s", firstDay, " - ", lastDay);
    }


    public static String getMinuteText(double minute){
        // The fraction is truncated and single digits are zero-padded, so 5.9 gives "05" and 30
        // gives "30".
        int minuteInt = (int)minute;
        return String.format("%s%s", minuteInt < 10 ? "0" : "", minuteInt);
    }

    public static String getHourText(double hour, boolean is24HourTime){
        // Delegates to the DateHelper singleton, passing whether 24-hour time is wanted.
        return DateHelper.INSTANCE.getTimeString(hour, is24HourTime);
    }

    public static String getTimeOffStatus(Context context, TimeOffStatusType status) {
        if(status == null)
            return null;

        // Null or any status without a case gives null text; the colour and drawable lookups below
        // fall back to white and to 0.
        switch (status){
            case Applied:
                return context.getString(R.string.Applied);
            case Pending:
                return context.getString(R.string.pending);
            case Approved:
                return context.getString(R.string.approved);
            case Denied:
                return context.getString(R.string.denied);
            case Canceled:
                return context.getString(R.string.canceled);
            default:
                return null;
        }
    }

    public static int getTimeOffStatusColor(TimeOffStatusType status) {
        if(status == null)
            return R.color.white;

        switch (status){
            case Applied:
                return R.color.filter_application_text_color;
            case Pending:
                return R.color.task_warning_color;
            case Approved:
                return R.color.filter_text_apply_color;
            case Denied:
                return R.color.task_error_color_text;
            case Canceled:
                return R.color.filter_app_item_text_color;
            default:
                return R.color.white;
        }
    }

    public static int getTimeOffStatusResource(TimeOffStatusType status) {
        if(status == null)
            return 0;

        switch (status){
            case Applied:
                return R.drawable.bg_time_off_apply_round_4;
            case Pending:
                return R.drawable.bg_time_off_pending_round_4;
            case Approved:
                return R.drawable.bg_time_off_approve_round_4;
            case Denied:
                return R.drawable.bg_time_off_deny_round_4;
            case Canceled:
                return R.drawable.bg_time_off_cancel_round_4;
            default:
                return 0;
        }
    }

    public static void createTimeOffLeave(Context context, CreateLeaveModel model, final Action2<ErrorModel, Throwable> callback) {
        // The progress indicator is hidden on both the result and the error path before the
        // callback check, so it is dismissed even without a callback.
        UIHelper.showWorkingProgress(context);
        String url = WebApiUrl.createTimeOffUrl();
        String jsonBody = JsonHelper.serialize(model);

        NetworkHelper.rx_2.post(url, jsonBody).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> {
                            UIHelper.hideProgress();
                            if (callback == null)
                                return;

                            ErrorModel errorModel = null;
                            // A null ErrorModel passed to the callback means success; on an
                            // unsuccessful response the body is parsed as an ErrorModel.
                            if(!result.isSuccess()){
                                errorModel = JsonHelper.deSerialize(ErrorModel.class, result.data, null);
                            }

                            callback.call(errorModel, null);
                        },
                        error -> {
                            UIHelper.hideProgress();
                            if (callback == null)
                                return;

                            callback.call(null, error);
                        });
    }
    public static void checkTimeOffRequest(final Action2<Boolean, Throwable> callback) {

        // Without a callback no request is sent at all.
        if(callback == null)
            return;

        NetworkHelper.rx_2.get(WebApiUrl.checkTimeOffUrl())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> {
                            if(result.isSuccess()){
                                // The body is parsed as a boolean, defaulting to false when it
                                // cannot be read.
                                boolean value = StringHelper.parseBoolean(result.data, false);
                                callback.call(value, null);
                            }
                            else{
                                // Both an unsuccessful response and a stream error reach the
                                // callback as a null value with a new empty Throwable, so the
                                // original error is not passed on.
                                callback.call(null, new Throwable());
                            }
                        },
                        error -> callback.call(null, new Throwable()));
    }

    public static void getLeavePeriod(String applicantId, Date from, Date to, String timeOffTypeId, final Action2<String, Throwable> callback) {
        // Missing input returns without calling the callback or sending any request.
        if(StringHelper.isEmpty(applicantId) || from == null || to == null || callback == null)
            return;

        // Captured by both lambdas: the combiner writes the failure message into it and the
        // subscriber reads it afterwards; on success it stays a fresh ErrorModel whose message the
        // callback receives.
        ErrorModel errorModel = new ErrorModel();
        LeavePeriodModel model = new LeavePeriodModel();
        model.employeeId = applicantId;
        model.timeOffTypeId = timeOffTypeId;
        model.endDate = DateTimeHelper.formatDateForCalendar(to);
        // The holiday URL reuses these formatted start and end strings, so both requests cover the
        // same range.
        model.startDate = DateTimeHelper.formatDateForCalendar(from);

        Observable.combineLatest(
                NetworkHelper.rx_2.post(WebApiUrl.getLeavePeriodUrl(), JsonHelper.serialize(model)),
                NetworkHelper.rx_2.get(WebApiUrl.getLeaveHolidayUrl(applicantId, model.startDate, model.endDate)),
                (result, holidayResult) -> {
                    // Only when both responses succeed are the holidays parsed as a list and
                    // attached to the deserialized period.
                    if(result.isSuccess() && holidayResult.isSuccess()){
                        Type localHolidayType = new TypeToken<List<LeaveHolidayModel>>(){}.getType();
                        LeavePeriodModel _result = JsonHelper.deSerialize(LeavePeriodModel.class, result.data, null);
                        _result.localHolidays = JsonHelper.deSerialize(localHolidayType, holidayResult.data, null);
                        return  _result;
                    }

                    // The message is read from the period response, or from the holiday response
                    // when only the holiday request failed.
                    ErrorModel error = JsonHelper.deSerialize(ErrorModel.class, result.isSuccess() ? holidayResult.data : result.data, null);
                    errorModel.errorMessage = (error != null ? error.errorMessage : null);
                    return null;
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result ->{
                            // The callback runs first with the message, then the period, or null
                            // after a failure, is written to the store.
                            callback.call(errorModel.errorMessage, null);
                            new UpdateLeavePeriodAction(result).start();
                        },
                        error ->{
                            callback.call(null, error);
                        }
                );
    }

    public static boolean isInWeek(WeekUIModel model, Date start, Date end) {
        // True when any weekday date of the row falls inside the range; empty slots of a partial
        // week are skipped by compareDay.
        return  compareDay(model.mon, start, end) ||
                compareDay(model.tue, start, end) ||
                compareDay(model.wed, start, end) ||
                compareDay(model.thu, start, end) ||
                compareDay(model.fri, start, end) ||
                compareDay(model.sat, start, end) ||
                compareDay(model.sun, start, end);
    }

    public static boolean compareDay(Date dayValue, Date start, Date end) {
        // Inclusive on both ends, so a day equal to start or end counts as inside.
        return dayValue != null && DateTimeHelper.compareDate(dayValue, start) >= 0 && DateTimeHelper.compareDate(dayValue, end) <= 0;
    }

    /**
     * The flag means a start is chosen and the next value extends the range. Tapping day 10 sets
     * start and end to 10 and returns true; day 14 then sets end to 14 and returns false; day 12
     * then restarts at 12 and returns true.
     */
    public static boolean updateSelectDate(Date value, SelectTimeOffModel model, boolean selectingStart) {
        // A null value leaves the model alone and keeps the current flag.
        if (value == null)
            return selectingStart;

        if (model.start == null || !selectingStart) {
            model.end = value;
            model.start = value;
            return true;
        }

        // A value before the current start restarts the range there and keeps waiting for an end.
        if (DateTimeHelper.compareDate(model.start, value) > 0) {
            model.end = value;
            model.start = value;
        }
        else {
            model.end = value;
            selectingStart = false;
        }

        return selectingStart;
    }

    public static boolean hasTimeOff(List<AppModel> apps) {
        if(apps == null)
            return false;

        for (AppModel m : apps){
            // Only an app whose code is exactly "leaveRequest" counts as giving access to time
            // off; an empty list gives false.
            if(StringHelper.equals(m.code, "leaveRequest"))
                return true;
        }
        return false;
    }
}
