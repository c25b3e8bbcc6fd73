/*
 * Shows a scrolling list of 1201 months, starting at the current month, and lets the user pick a
 * leave range by clicking days. Each day click goes through _onDayClick, which moves
 * _callbackModel through a three-step leaving/returning selection and publishes the result on
 * obsEventChanges. Leave ranges passed in from outside are split into one CalendarMonthModel per
 * month and one CalendarSelectedSection per week row. Those sections are then merged into, or
 * removed from, the shared _datasource list, after which the adapter is told to redraw. Week rows,
 * columns and header labels follow the locale's first day of week, which is read once in the
 * constructor.
 */
package drataren.workmates.social.leaveStatus.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import drataren.workmates.R;
import drataren.workmates.calendar.models.CalendarLeaveEvent;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.CalendarMonthModel;
import drataren.workmates.social.models.CalendarSelectedSection;
import drataren.workmates.social.models.DayModel;
import drataren.workmates.social.models.constants.LeaveStatusType;

import rx.subjects.PublishSubject;

@SuppressWarnings("All")
public class DateRangePicker extends FrameLayout implements IDateRangePicker{
    final private View _mainView;
    private ListView _listView;
    private CalendarAdapter _adapter;

    private Calendar _calendar;
    private Locale _locale;

    /**
     * Calendar day-of-week constant (1 = Sunday … 7 = Saturday) for the locale's first day of
     * week; every row, column and label calculation is relative to it.
     */
    private int _dateBeginWeek;
    /**
     * One model per displayed month in list order, so index 0 is the current month; its sections
     * lists are what the adapter draws.
     */
    private List<CalendarMonthModel> _datasource = new ArrayList<>();
    /**
     * Selection being built by day clicks; its status is set in init.
     */
    private CalendarLeaveEvent _callbackModel = new CalendarLeaveEvent();
    /**
     * Bounds of the range last given to setCurrentLeave, kept so the next call can remove its
     * sections first.
     */
    private CalendarLeaveEvent _currentLeave;
    /**
     * Scheduled leaves keyed by getId, so editScheduledLeave can find and remove the previous
     * version's sections.
     */
    private HashMap<String,CalendarLeaveEvent> _mapScheduledLeaves = new HashMap<>();
    private final Context _context;

    // Set: Start day of week
    final private String[] DATE_LABELS_1 = new String[]{"S", "M", "T", "W", "T", "F", "S"};
    final private String[] DATE_LABELS_2 = new String[]{"M", "T", "W", "T", "F", "S", "S"};
    final private String[] DATE_LABELS_3 = new String[]{"T", "W", "T", "F", "S", "S", "M"};
    final private String[] DATE_LABELS_4 = new String[]{"W", "T", "F", "S", "S", "M", "T"};
    final private String[] DATE_LABELS_5 = new String[]{"T", "F", "S", "S", "M", "T", "W"};
    final private String[] DATE_LABELS_6 = new String[]{"F", "S", "S", "M", "T", "W", "T"};
    final private String[] DATE_LABELS_7 = new String[]{"S", "S", "M", "T", "W", "T", "F"};

    /**
     * Row i starts with the day whose Calendar constant is i + 1, so it is indexed with
     * _dateBeginWeek - 1.
     */
    final private String[][] DATE_LABELS = new String[][]{DATE_LABELS_1, DATE_LABELS_2, DATE_LABELS_3, DATE_LABELS_4, DATE_LABELS_5, DATE_LABELS_6, DATE_LABELS_7 };

    /**
     * Receives the result of cloneEvent after every day click, not _callbackModel itself.
     */
    public PublishSubject<CalendarLeaveEvent> obsEventChanges = PublishSubject.create();

    public DateRangePicker(Context context, AttributeSet paramAttributeSet)
    {
        super(context,paramAttributeSet);
        this._context = context;

        _mainView = LayoutInflater.from(getContext()).inflate(R.layout.calendar_view, this);
        _listView= (ListView) _mainView.findViewById(R.id.calendarListView);
        _listView.setDividerHeight(0);

        this._adapter = new CalendarAdapter(context, _onDayClick);
        this._listView.setAdapter(this._adapter);

        this._locale =  getResources().getConfiguration().locale;
        this._calendar = Calendar.getInstance(this._locale);
        this._dateBeginWeek = this._calendar.getFirstDayOfWeek();

        // Months are generated from today's month and year in the device locale.
        Date currentDate = new Date();
        this._calendar.setTime(currentDate);
        int currentMonth = this._calendar.get(Calendar.MONTH);
        int currentYear = this._calendar.get(Calendar.YEAR);

        // add data source
        // one hundred years of months, starting from the current month
        for (int position = 0; position < 100*12+1; position++){
            // Example: if currentMonth is 10 and position is 3, the sum is 13, giving month 1 and
            // a year offset of 13 / 12 = 1.
            int month = position + currentMonth;
            month = month%12;

            int year = position + currentMonth;
            year /= 12;
            year += currentYear;
            CalendarMonthModel monthModel = new CalendarMonthModel();
            monthModel.month = month;
            monthModel.year = year;
            this._datasource.add(monthModel);
        }

        _adapter.setDataSource(_datasource);
    }

    private drataren.workmates.shared.infrastructure.dataStructure.Delegate<DayModel> _onDayClick = new drataren.workmates.shared.infrastructure.dataStructure.Delegate<DayModel>() {
        public void execute(Object sender, DayModel model) {
            // Built at midnight, so the after() comparison below compares whole days only.
            Date selection = buildDate(model.year, model.month, model.day);
            if(_callbackModel.leavingOn==null && _callbackModel.returningOn == null){
                // the first click
                _callbackModel.leavingOn = selection;
            }else if(_callbackModel.leavingOn!=null && _callbackModel.returningOn == null){
                // the second click
                if(_callbackModel.leavingOn.after(selection)){

                    _callbackModel.leavingOn = selection;
                }else
                    _callbackModel.returningOn = selection;
            }else {
                // the third click
                _callbackModel.leavingOn = selection;
                // Clearing returningOn here returns the model to the "leaving only" state, so the
                // next click acts as a second click.
                _callbackModel.returningOn = null;
            }

            CalendarLeaveEvent event = _callbackModel.cloneEvent();
            obsEventChanges.onNext(event);
        }
    };
    private Date buildDate(int y, int m, int d){
        // getInstance starts from the current time, so every time field is cleared explicitly
        // below.
        Calendar calendar = Calendar.getInstance(this._locale);
        calendar.set(Calendar.YEAR,y);
        calendar.set(Calendar.MONTH,m);
        calendar.set(Calendar.DAY_OF_MONTH,d);
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        return calendar.getTime();
    }
    private int  getRowIndex(int year, int month, int day){
        int result = 0;
        int _offset = this._getOffsetFirtDay(year,month);
        // Example: if the offset is 6 and the day is 2, then (6 + 2 - 1) / 7 = 1, which is the
        // second week row, and the column is 7 % 7 = 0.
        result = (_offset + day -1)/7;
        return result;
    }
    private int  getColumnIndex(int year, int month, int day){
        int result = 0;
        int _offset = this._getOffsetFirtDay(year,month);
        result = (day +_offset -1)%7;
        return result;
    }

    /**
     * Returns the Calendar day-of-week constant (1 to 7) for the given date.
     */
    private int  getDayInWeek(int year, int month, int day){
        Calendar calendar = Calendar.getInstance(this._locale);
        calendar.set(year, month, day);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
    // With this year, month; this method will count how many days in this month
    private int  _getMaxDaysOfMonth(int year, int month){
        Calendar calendar = Calendar.getInstance(this._locale);
        calendar.set(year, month, 1);
        return   calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
    // With this year, month; this method will count how many empty views in first week of month
    // Ex: Monday is represent for the first day of week, if 1 of this month lie in Sunday hence
    //     we have at least offset = 6 empty days.
    private int  _getOffsetFirtDay(int year, int month){
        int result = 0;
        Calendar calendar = Calendar.getInstance(this._locale);
        calendar.set(year, month, 1);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Example: if the week starts on Sunday (1) and the 1st is a Wednesday (4), the result is
        // 4 - 1 = 3 empty cells.
        result = dayOfWeek >= this._dateBeginWeek ? dayOfWeek - this._dateBeginWeek  : 7 - (this._dateBeginWeek - dayOfWeek);
        return result;
    }

    // Creates sections which are selected depends on the leaving/returning dates.
    private List<CalendarSelectedSection> _getSelection(int month, int year, int from, int to, LeaveStatusType status,boolean  isScheduled ){
        List<CalendarSelectedSection> result = new ArrayList<>();
        int _from = from;
        while (_from <= to){
            int _tempStart = _from;
            int col = getColumnIndex(year, month, _from);
            // Advance to the last day in the same row, that is, the days left up to column 6.
            int _to = _tempStart + (6 - col);
            _to = _to < to ? _to: to;
            CalendarSelectedSection section = new CalendarSelectedSection(_tempStart, _to, status,isScheduled);
            result.add(section);
            _from =  _to + 1;
        }
        return result;
    }
    // Creates a leaving model.
    private List<CalendarMonthModel> _convertScheduledModel(CalendarLeaveEvent leaveEvent,  boolean isSheduled){
        List<CalendarMonthModel> result = new ArrayList<>();
        if (leaveEvent !=null){
            DayModel leaving = new DayModel(leaveEvent.leavingOn);
            DayModel returning = new DayModel(leaveEvent.returningOn==null ? leaveEvent.leavingOn: leaveEvent.returningOn);

            // Months are compared as year * 12 + month, so the range can cross a year boundary.
            int month_from = leaving.month + leaving.year*12;
            int month_to = returning.month + returning.year*12;
            int month_temp = month_from;
            while (month_temp <= month_to){
                int day_from = leaving.day;
                int day_to = (month_temp == month_to) ? returning.day : _getMaxDaysOfMonth(leaving.year,leaving.month);

                CalendarMonthModel model = new CalendarMonthModel();
                model.month = leaving.month;
                model.year = leaving.year;
                model.sections = this._getSelection(leaving.month, leaving.year, day_from, day_to,leaveEvent.status, isSheduled);
                result.add(model);
                leaving.nextMonth();
                month_temp = leaving.month + leaving.year*12;
            }
        }
        return result;
    }

    // Converts a year and month to an index of the data source.
    private int _getIndexOfDataSource(int year, int month){
        if(this._datasource!=null && this._datasource.size()>0){
            CalendarMonthModel minDate = this._datasource.get(0);
            int different = year - minDate.year;
            int index;
            if(different==0)
                index = month - minDate.month;
            else{
                index = 11 - minDate.month;
                index += (different - 1)*12;
                index += month;
                index += 1;
            }
            return index;
        }else
            return -1;
    }

    /**
     * Appends sections to the matching cached month. Months outside the 1201-month window are
     * skipped without error.
     */
    private void _updateScheduledLeaves(List<CalendarMonthModel> models){
        for (CalendarMonthModel model : models){
            int index = _getIndexOfDataSource(model.year,model.month);
            if(index>=0 && index< this._datasource.size()){
                CalendarMonthModel cached = this._datasource.get(index);
                cached.sections.addAll(model.sections);
                this._datasource.set(index,cached);
            }
        }
    }

    /**
     * Sections are matched only by their from and to days, so any cached section with the same
     * bounds is removed, whatever its status or scheduled flag.
     */
    private void _removeScheduledLeaves(List<CalendarMonthModel> models){
        for (CalendarMonthModel model: models){
            int index = _getIndexOfDataSource(model.year,model.month);
            if(index >=0 && index < this._datasource.size()){
                CalendarMonthModel cached = this._datasource.get(index);
                List<CalendarSelectedSection> _del = new ArrayList<>();
                for (CalendarSelectedSection section: cached.sections){
                    for (CalendarSelectedSection sec : model.sections){
                        if(sec.from == section.from && sec.to == section.to){
                            _del.add(section);
                            break;
                        }
                    }
                }

                // Removal happens after the loop because changing cached.sections while iterating
                // over it would break the iteration.
                cached.sections.removeAll( _del);
                this._datasource.set(index,cached);
            }
        }
    }

    @Override
    public void setScheduledLeave(Iterable<CalendarLeaveEvent> scheduedLeaveEvents){
        // The adapter is notified only once, after all events have been merged.
        for(CalendarLeaveEvent item : scheduedLeaveEvents){
            _mapScheduledLeaves.put(item.getId(),item);
            List<CalendarMonthModel> models = _convertScheduledModel(item,true);
            _updateScheduledLeaves(models);
        }

        this._adapter.notifyDataSetChanged();
    }
    @Override
    public void setCurrentLeave(CalendarLeaveEvent event){
        // The old current leave is removed by bounds only, so converting it with the scheduled
        // flag still matches the sections it added.
        if(this._currentLeave!=null){
            List<CalendarMonthModel> oldModel = _convertScheduledModel(this._currentLeave,true);
            _removeScheduledLeaves(oldModel);
        }
        // Only leavingOn and returningOn are kept, because removal only needs the bounds.
        this._currentLeave = new CalendarLeaveEvent();
        this._currentLeave.leavingOn = event.leavingOn;
        this._currentLeave.returningOn = event.returningOn;

        // The current leave is drawn with isScheduled false.
        List<CalendarMonthModel> models = _convertScheduledModel(event,false);
        _updateScheduledLeaves(models);
        this._adapter.notifyDataSetChanged();

    }
    @Override
    public void removeScheduledLeave(CalendarLeaveEvent event){
        List<CalendarMonthModel> models = _convertScheduledModel(event,true);
        _removeScheduledLeaves(models);
        // The sections are removed even if the event's id was never registered.
        if (_mapScheduledLeaves.containsKey(event.getId()))
            _mapScheduledLeaves.remove(event.getId());
        this._adapter.notifyDataSetChanged();
    }
    @Override
    public void removeScheduledLeave(Iterable<CalendarLeaveEvent> events){
        for(CalendarLeaveEvent item : events){
            if (_mapScheduledLeaves.containsKey(item.getId()))
                _mapScheduledLeaves.remove(item.getId());

            List<CalendarMonthModel> models = _convertScheduledModel(item,true);
            _removeScheduledLeaves(models);
        }

        this._adapter.notifyDataSetChanged();

    }

    @Override
    public void editScheduledLeave(CalendarLeaveEvent event){
        // Events with an unknown id are ignored. For a known id, the stored version's sections are
        // removed before the new version's sections are added.
        if(_mapScheduledLeaves.containsKey(event.getId())){
            List <CalendarMonthModel> models = _convertScheduledModel(_mapScheduledLeaves.get(event.getId()),true);
            _removeScheduledLeaves(models);
            _mapScheduledLeaves.remove(event.getId());
            _mapScheduledLeaves.put(event.getId(),event);

            models = _convertScheduledModel(event,true);
            _updateScheduledLeaves(models);

            this._adapter.notifyDataSetChanged();
        }

    }

    /**
     * Sets which click stage comes next. With both dates set, the next click starts a new range.
     * Status is left unchanged and nothing is redrawn.
     */
    @Override
    public void resetCallBackModel(CalendarLeaveEvent defaultValue){
        this._callbackModel.leavingOn = defaultValue.leavingOn;
        this._callbackModel.returningOn = defaultValue.returningOn;
    }

    @Override
    public void reset(){
        // Clears the sections of every month, scheduled ones included. _mapScheduledLeaves is not
        // cleared.
        for (CalendarMonthModel model : this._datasource){
            model.sections = new ArrayList<>();
        }
        this._callbackModel = new CalendarLeaveEvent();
        this._currentLeave = null;
        this._adapter.notifyDataSetChanged();
        scrollToCurrentSelectedDates();
    }

    @Override
    public void scrollToCurrentSelectedDates(){
        // Scrolls so that the month of the current leave's leaving date is at the top of the list,
        // with a zero offset.
        if(this._currentLeave!=null && this._currentLeave.leavingOn!=null ){
            DayModel leaving = new DayModel(this._currentLeave.leavingOn);
            int index = this._getIndexOfDataSource(leaving.year,leaving.month);
            if(index>=0 && index < this._datasource.size())
                _listView.smoothScrollToPositionFromTop(index,0, 0);
        }
    }
    @Override
    public  void init(LeaveStatusType status){
        int color = SocialItemUIHelper.getLeaveDisplayConfig(status).iconPrimaryColor;
        //update color

        TextView lbDay = (TextView) _mainView.findViewById(R.id.lbDay1);
        lbDay.setTextColor(color);
        lbDay.setText(DATE_LABELS[this._dateBeginWeek-1][0]);
        lbDay = (TextView) _mainView.findViewById(R.id.lbDay2);
        lbDay.setTextColor(color);
        lbDay.setText(DATE_LABELS[this._dateBeginWeek-1][1]);
        lbDay = (TextView) _mainView.findViewById(R.id.lbDay3);
        lbDay.setTextColor(color);
        lbDay.setText(DATE_LABELS[this._dateBeginWeek-1][2]);
        lbDay = (TextView) _mainView.findViewById(R.id.lbDay4);
        lbDay.setTextColor(color);
        lbDay.setText(DATE_LABELS[this._dateBeginWeek-1][3]);
        lbDay = (TextView) _mainView.findViewById(R.id.lbDay5);
        lbDay.setTextColor(color);
        lbDay.setText(DATE_LABELS[this._dateBeginWeek-1][4]);
        lbDay = (TextView) _mainView.findViewById(R.id.lbDay6);
        lbDay.setTextColor(color);
        lbDay.setText(DATE_LABELS[this._dateBeginWeek-1][5]);
        lbDay = (TextView) _mainView.findViewById(R.id.lbDay7);
        lbDay.setTextColor(color);
        lbDay.setText(DATE_LABELS[this._dateBeginWeek-1][6]);

        View line = _mainView.findViewById(R.id.viewLine);
        line.setBackgroundColor(color);

        // Clicks made before init emit events carrying whatever status the model already had.
        this._callbackModel.status = status;
    }
}
