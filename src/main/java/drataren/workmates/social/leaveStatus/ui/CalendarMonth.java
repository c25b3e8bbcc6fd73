/*
 * Draws one month as a seven-column grid of day numbers and lays coloured blocks over leave
 * ranges, using a background chosen by status. bindData stores the model and works out the month
 * length and the first day's column offset from the locale's first weekday. Once the cell size is
 * known from the view's width, it positions the 31 reused day labels and rebuilds every range
 * overlay from the model's sections. selectDays and removeDays share _mapSelections, keyed by
 * "from.to", so a range drawn earlier can be removed by the same bounds. Clicks on days not yet
 * past go to the day-click delegate.
 */
package drataren.workmates.social.leaveStatus.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.DateHelper;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.CalendarMonthModel;
import drataren.workmates.social.models.CalendarSelectedSection;
import drataren.workmates.social.models.DayModel;
import drataren.workmates.social.models.constants.LeaveStatusType;

public class CalendarMonth extends LinearLayout {
    /**
     * Text colours for days before today and for today or later, read once from resources.
     */
    private final int _overdueColor;
    private final int _futureColor;
    private View _mainView;
    private FrameLayout _viewMaskContainer;
    private FrameLayout _viewDayContainer;
    private TextView _txtMonthName;
    private CalendarMonthModel _model;
    private Context _context;
    private int _maxDaysOfMonth;
    private int _dateBeginFirstWeek;
    /**
     * Number of empty columns before day 1 in the first row, 0 to 6; both _getColumnIndex and
     * _getRowIndex depend on it.
     */
    private int _offsetFirstDay;
    /**
     * Width of one grid cell in pixels, a seventh of the view width; it stays 0 until the first
     * posted measurement in bindData, which is how bindData tells whether layout has happened.
     */
    private int _cellSize;
    private int _width;
    /**
     * Inset in pixels (5dp) kept between an overlay block and the edges of its cells.
     */
    private int _margin;
    private int _currentYear;
    private int _currentMonth;
    private int _currentDate;
    /**
     * One label per possible day, index i holding day i+1; created on first bind and reused for
     * every later month.
     */
    private ArrayList<TextView> _dayTextCollections;
    private ArrayList<CalendarSelectedSection> _selectedSections;
    /**
     * Overlay blocks of each drawn range, keyed by the whole range's "from.to" so removeDays can
     * find and remove them together.
     */
    private HashMap<String, List<FrameLayout>> _mapSelections = new HashMap<>();
    private Delegate<DayModel> _onDayClick;
    private Locale _locale;
    private Date _currentDateTime;

    private final LayoutInflater _inflater;

    public CalendarMonth(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        _context = context;

        _locale = _context.getResources().getConfiguration().locale;

        _overdueColor = _context.getResources().getColor(R.color.text_second_color);
        _futureColor = _context.getResources().getColor(R.color.text_primary_color);

        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        _currentYear = calendar.get(Calendar.YEAR);
        _currentMonth = calendar.get(Calendar.MONTH);
        _currentDate = calendar.get(Calendar.DAY_OF_MONTH);
        // Built with the same Date constructor that _isOverdueDate uses, at the start of today, so
        // today itself compares as not overdue.
        _currentDateTime = new Date(_currentYear, _currentMonth, _currentDate);

        _inflater = LayoutInflater.from(getContext());

        // Passing this as the root attaches the inflated layout to this view, so the returned view
        // is this layout itself.
        _mainView = _inflater.inflate(R.layout.calendar_month_view, this);

        _viewMaskContainer = _mainView.findViewById(R.id.viewMaskContainer);
        _viewDayContainer = _mainView.findViewById(R.id.viewDayContainer);
        _txtMonthName = _mainView.findViewById(R.id.txtmonthName);
    }

    /**
     * Sizes both containers to the number of week rows and places each label at its row and
     * column, hiding labels past the month's end. Example: a 31-day month with offset 6 puts day
     * 31 in row (6+30)/7 = 5, so the containers get six cell heights.
     */
    private void _drawDaysLayout() {

        FrameLayout.LayoutParams layoutDayContainer = (FrameLayout.LayoutParams)_viewDayContainer.getLayoutParams();
        layoutDayContainer.height = (_getRowIndex(_maxDaysOfMonth) + 1) * _cellSize;

        // The mask container gets the same height so the overlay blocks line up over the labels.
        FrameLayout.LayoutParams layoutMaskBackground = (FrameLayout.LayoutParams)_viewMaskContainer.getLayoutParams();
        layoutMaskBackground.height = layoutDayContainer.height;
        _viewDayContainer.setLayoutParams(layoutDayContainer);
        _viewMaskContainer.setLayoutParams(layoutMaskBackground);
        for (int i = 0; i < 31; i++) {
            TextView textView = _dayTextCollections.get(i);
            textView.setVisibility(i < _maxDaysOfMonth ? View.VISIBLE : View.GONE);
            if (i >= _maxDaysOfMonth) {
                continue;
            }

            textView.setWidth(_cellSize);
            textView.setHeight(_cellSize);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)textView.getLayoutParams();
            int currentDay = i + 1;
            layoutParams.topMargin = _getRowIndex(currentDay) * _cellSize;
            layoutParams.leftMargin = _getColumnIndex(currentDay) * _cellSize;
            textView.setLayoutParams(layoutParams);

            // The day is read back from the label's text, so labels must keep their plain numbers;
            // clicks on days before today are ignored.
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView textDay = (TextView) view;
                    int dayValue = Integer.parseInt(textDay.getText().toString());
                    if (!_isOverdueDate(dayValue)){
                        _onDayClick.execute(null, new DayModel(_model.year, _model.month, dayValue));
                    }
                }
            });

            // Today is drawn bold in the warning colour; other days are coloured by whether they
            // are past.
            if (_isCurrentDate(currentDay)){
                textView.setTypeface(UIHelper.createTypeFace(Typeface.BOLD));
                textView.setTextColor(UIHelper.getColor(textView.getContext(), R.color.warning_color));
            }else{
                textView.setTypeface(UIHelper.createTypeFace(Typeface.NORMAL));
                textView.setTextColor(_isOverdueDate(currentDay) ? _overdueColor : _futureColor);
            }
        }

        _txtMonthName.setText(_getMonthName());
    }

    /**
     * Example with offset 6: day 1 lands in column (1+6-1)%7 = 6 of row 0, and day 2 wraps to
     * column 0 of row 1.
     */
    private int _getColumnIndex(int day) {
        return (day + _offsetFirstDay -1) % 7;
    }
    private int _getRowIndex(int day) {
        return (_offsetFirstDay + day - 1) / 7;
    }

    /**
     * The year is added only for months in a later year than the current one; the text is
     * upper-cased.
     */
    private String _getMonthName(){
        Calendar calendar=Calendar.getInstance();
        calendar.set(_model.year, _model.month,1);
        if (_currentYear < _model.year) {
            return DateHelper.INSTANCE.format(calendar.getTime(), "MMMM, yyyy").toUpperCase();
        } else {
            return DateHelper.INSTANCE.format(calendar.getTime(), "MMMM").toUpperCase();
        }
    }

    private boolean _isOverdueDate(int day){
        return new Date(_model.year, _model.month, day).before(_currentDateTime);
    }

    private boolean _isCurrentDate(int day){
        return _model.year == _currentYear && _model.month == _currentMonth && day == _currentDate;
    }

    /**
     * Adds one inset block per week-row segment, all with the same drawable, colours the covered
     * labels, and stores the blocks under the whole range's key. Example: segment [2,8] spans 7
     * cells minus both margins.
     */
    private void _setMaskBackground(ArrayList<CalendarSelectedSection> items, LeaveStatusType leaveStatusType, boolean isApplied) {
        List<FrameLayout> listFrameLayout = new ArrayList<>();
        for (CalendarSelectedSection item : items) {
                FrameLayout frameLayout = new FrameLayout(_context);

                frameLayout.setBackground(_getDrawable(leaveStatusType, isApplied));
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(_cellSize - (2*_margin), _cellSize - (2*_margin));

                layoutParams.topMargin = _getRowIndex(item.from) * _cellSize + _margin;
                layoutParams.leftMargin = _getColumnIndex(item.from) * _cellSize + _margin;
                // The single-day branch gives the same width as the general formula: one cell
                // minus both margins.
                layoutParams.width = (item.to == item.from ? _cellSize : (item.to - item.from + 1) * _cellSize) - (2*_margin);

                frameLayout.setLayoutParams(layoutParams);

                _viewMaskContainer.addView(frameLayout);
                _setDaySelected(item.from, item.to, true, isApplied);
                listFrameLayout.add(frameLayout);
        }
        // The key joins the first segment's start and the last segment's end, which equal the from
        // and to given to selectDays; the list needs at least one segment for get(0).
        _mapSelections.put(_buildSelectionKey(items), listFrameLayout);
    }

    private void _setDaySelected(int from, int to, boolean isDaySelected, boolean isApplied) {
        for (int i = from; i <= to; i++) {
            // Overdue days always keep the overdue colour. A deselected current day gets the
            // warning colour back; other applied or deselected days use the primary colour, and
            // pending selections are white.
            _dayTextCollections.get(i - 1).setTextColor(
                                                        _isOverdueDate(i)
                                                        ? _overdueColor
                                                        : (!isDaySelected && _isCurrentDate(i)) ? UIHelper.getColor(_context, R.color.warning_color)
                                                        : (isApplied ||!isDaySelected) ? _futureColor : Color.WHITE
                                                       );
        }
    }

    private String _buildSelectionKey(ArrayList<CalendarSelectedSection> items){
        return String.valueOf(items.get(0).from) + "." + String.valueOf(items.get(items.size() - 1).to);
    }

    /**
     * Picks the pending or applied background for each status; any other status falls back to the
     * out-of-office pair.
     */
    private Drawable _getDrawable(LeaveStatusType leaveStatusType, boolean isApplied){
        switch (leaveStatusType){
            case OutOfOffice:
                return _context.getResources().getDrawable(isApplied
                        ? R.drawable.calendar_out_office_background_applied
                        : R.drawable.calendar_out_office_background);
            case Sick:
                return _context.getResources().getDrawable(isApplied
                        ? R.drawable.calendar_sick_background_applied
                        : R.drawable.calendar_sick_background);
            case Remote:
                return _context.getResources().getDrawable(isApplied
                        ? R.drawable.calendar_remote_background_applied
                        : R.drawable.calendar_remote_background);
            case Vacation:
                return _context.getResources().getDrawable(isApplied
                        ? R.drawable.calendar_vacation_background_applied
                        : R.drawable.calendar_vacation_background);
            case BusinessTrip:
                return _context.getResources().getDrawable(isApplied
                        ? R.drawable.calendar_business_trip_background_applied
                        : R.drawable.calendar_business_trip_background);
            case Parental:
                return _context.getResources().getDrawable(isApplied
                        ? R.drawable.calendar_parental_background_applied
                        : R.drawable.calendar_parental_background);
            default:
                return _context.getResources().getDrawable(isApplied
                        ? R.drawable.calendar_out_office_background_applied
                        : R.drawable.calendar_out_office_background);
        }
    }

    public void setOnDayClick (Delegate<DayModel> onDayClick) {
        this._onDayClick = onDayClick;
    }

    /**
     * Replaces any range drawn with exactly these bounds, then splits the days into segments that
     * each end at their row's last column or at to. Example with offset 6, from 1 to 10: day 1 is
     * in column 6, giving [1,1], [2,8] and [9,10]. The grid must already be drawn, since the
     * labels and cell size are read.
     */
    public void selectDays(final int from, final int to, LeaveStatusType leaveStatusType, boolean isApplied) {

        removeDays(from, to);

        ArrayList<CalendarSelectedSection> selections = new ArrayList<>();

        int dateFrom = from;
        while (dateFrom <= to) {
            // Day in the last column of dateFrom's row: dateFrom plus the columns left after it.
            int dateTo = 6 - _getColumnIndex(dateFrom) + dateFrom;
            selections.add(new CalendarSelectedSection(dateFrom, dateTo < to ? dateTo : to, leaveStatusType, isApplied));
            dateFrom = (dateTo + 1);
        }

        _setMaskBackground(selections, leaveStatusType, isApplied);
    }

    /**
     * Finds only a range stored under exactly from.to; a sub-range or overlapping range returns
     * false and changes nothing. On success, the blocks are removed and the labels get their
     * unselected colours.
     */
    public boolean removeDays(int from, int to){
        String currentKey = String.valueOf(from) + "." + String.valueOf(to);

        if (!_mapSelections.containsKey(currentKey)) {
            return false;
        }
        List<FrameLayout> frameLayouts = _mapSelections.get(currentKey);

        for(FrameLayout frameLayout : frameLayouts){
            _viewMaskContainer.removeView(frameLayout);
        }

        _mapSelections.remove(currentKey);

        _setDaySelected(from, to, false, true);

        return true;
    }

    /**
     * Labels start with WRAP_CONTENT params; _drawDaysLayout later sets their size and margins.
     */
    private void _initDayCollection() {
        _dayTextCollections = new ArrayList<>();
        for (int i = 0; i < 31; i++) {
            TextView v = new TextView(_context);
            v.setText(String.valueOf(i + 1));
            _dayTextCollections.add(v);
            _viewDayContainer.addView(v);
            v.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            v.setGravity(Gravity.CENTER);
        }
    }

    private void _bindDayPosition() {
        if (_dayTextCollections == null) {
            _initDayCollection();
        }
        _drawDaysLayout();
    }

    /**
     * Clears every overlay and the key map first, because a recycled view may still show another
     * month's ranges, then redraws each section from the model.
     */
    private void _bindRangeSelection() {
        _viewMaskContainer.removeAllViews();
        _mapSelections = new HashMap<>();
        for (CalendarSelectedSection item : _model.sections) {
            selectDays(item.from, item.to, item.statusType, item.isApplied);
        }
    }

    private void _bindData() {
        _bindDayPosition();
        _bindRangeSelection();
    }

    /**
     * Uses Calendar's zero-based month. Offset example: with Monday (2) as the locale's first
     * weekday and a month starting on Sunday (1), 1 < 2 gives 7 - (2 - 1) = 6, so day 1 sits in
     * the last column.
     */
    private void _getMonthInformation() {
        Calendar calendar = Calendar.getInstance(_locale);
        calendar.set(_model.year, _model.month, 1);
        _maxDaysOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        _dateBeginFirstWeek = calendar.getFirstDayOfWeek();

        int currentFirstDayOfMonth = calendar.get(Calendar.DAY_OF_WEEK);

        _offsetFirstDay  = currentFirstDayOfMonth >= _dateBeginFirstWeek ? currentFirstDayOfMonth - _dateBeginFirstWeek : 7 - (_dateBeginFirstWeek - currentFirstDayOfMonth);
    }

    /**
     * The cell size needs the view's measured width, so the first bind posts the drawing to run
     * after layout; later binds, with _cellSize already set, draw at once. Month data is computed
     * before either path, so the posted run draws the current model.
     */
    public void bindData(CalendarMonthModel model) {
        this._model = model;
        _getMonthInformation();

        if (_cellSize > 0){
            _bindData();
        }else{
            _mainView.post(new Runnable() {
                @Override
                public void run() {
                    _width = _mainView.getWidth();
                    _margin = UIHelper.convertDpToPx(_mainView, 5);
                    // Example: a width of 700 px gives cells of 100 px; any remainder from the
                    // integer division is left unused at the right edge.
                    _cellSize = _width / 7;
                    _bindData();
                }
            });
        }
    }
}
