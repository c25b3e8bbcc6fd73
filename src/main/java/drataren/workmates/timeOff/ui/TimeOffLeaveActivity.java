/*
 * Lets the user pick a leave date range on a scrolling month-by-month calendar, checks it with the
 * server, and then either returns it to the caller or continues to AddTimeOffActivity. The
 * generated week rows and the current selection flow as observables into TimeOffUISource. Its
 * output feeds the list and also refreshes _prevDates, the employee's existing time-off periods.
 * Each day tap mutates the single _selectModel, checks it against _prevDates, and re-emits it
 * through the BehaviorSubject so the list redraws. Request code 900 links the screens: an OK
 * result from the next screen closes this one with OK too.
 */
package drataren.workmates.timeOff.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.ui.dialog.ConfirmDialog;
import drataren.workmates.shared.ui.view.HeaderActionView;
import drataren.workmates.shared.ui.view.WeekTextView;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.timeOff.action.SyncAvailableDatesAction;
import drataren.workmates.timeOff.business.TimeOffHelper;
import drataren.workmates.timeOff.model.DateModel;
import drataren.workmates.timeOff.model.SelectTimeOffModel;
import drataren.workmates.timeOff.model.TimeOffLeaveUIModel;
import drataren.workmates.timeOff.model.WeekUIModel;
import drataren.workmates.timeOff.store.TimeOffUISource;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

public class TimeOffLeaveActivity extends SettingsObserverActivity {
    //region fields
    private final BehaviorSubject<SelectTimeOffModel> _source = BehaviorSubject.create();
    private final Observable<SelectTimeOffModel> _obsSource = _source.asObservable();
    /**
     * The one selection object for this screen: day taps mutate it in place and then re-emit the
     * same instance through _source.
     */
    private final SelectTimeOffModel _selectModel = new SelectTimeOffModel();

    private View _applyView;
    private TextView _txtApply;
    private WeekTextView _headerWeekView;
    private HeaderActionView _headerActionView;

    /**
     * Existing time-off periods taken from the last list emission; null until the first one
     * arrives, and while it is null or empty, day taps skip the overlap check.
     */
    private List<DateModel> _prevDates;
    private ListDataView<WeekUIModel> _dataView;
    private Observable<Collection<WeekUIModel>> _obsDate;

    private int _month, _year, _selectedIndex;
    private String _employeeId, _typeId;
    /**
     * _isUpdated is true only when both a start and an end date were passed in, meaning an
     * existing range is being edited.
     */
    private boolean _isUpdated, _byDay, _showBack, _isSelect, _isSelectStart;
    private Locale _currentLocale;
    //endregion

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);
        lifeCycle.addOnResume(() -> {
            // On every resume, unless the offline message is showing, available dates are synced
            // for the current calendar year; the list itself never syncs, because its onSyncData
            // returns null.
            if (!NetworkMessageHelper.isShowOffline()) {
                new SyncAvailableDatesAction(_employeeId, DateTimeHelper.getNumberYear(new Date())).start();
            }
        });

        lifeCycle.addOnActivityResult((integer, resultCode, data) -> {
            // 900 is the request code used to open AddTimeOffActivity; its OK result closes this
            // screen with OK as well, so a caller waiting on the same code can close in turn.
            if (resultCode == Activity.RESULT_OK && integer == 900) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.time_off_leave_activity);

        Date currentDate = new Date();
        // Dates arrive as Serializable extras and are used only when they really are Date
        // instances, so missing or mistyped extras leave that end of the selection null.
        Serializable endDate = getIntent().getSerializableExtra("$endDate");
        Serializable startDate = getIntent().getSerializableExtra("$startDate");

        if (endDate instanceof Date) {
            _selectModel.end = (Date) endDate;
        }
        if (startDate instanceof Date) {
            _selectModel.start = (Date) startDate;
        }

        _year = DateTimeHelper.getNumberYear(currentDate);
        _month = DateTimeHelper.getNumberMonth(currentDate);
        _isUpdated = _selectModel.start != null && _selectModel.end != null;
        _typeId = getIntent().getStringExtra("$typeId");
        _byDay = getIntent().getBooleanExtra("$byDay", false);
        _employeeId = getIntent().getStringExtra("$employeeId");
        _showBack = getIntent().getBooleanExtra("$showBack", true);
        _isSelect = getIntent().getBooleanExtra("$isSelect", false);

        _currentLocale = getResources().getConfiguration().locale;
        int firstDayOfWeek = Calendar.getInstance(_currentLocale).getFirstDayOfWeek();
        _obsDate = TimeOffHelper.generateLeaves(_currentLocale, firstDayOfWeek)
                .map(list -> {
                    // Remember the position of the current month's title row
                    int selectedIndex = 0;
                    // selectedIndex counts every row, titles and weeks alike, so it ends as the
                    // adapter position of the matching title; if no title matches, _selectedIndex
                    // keeps its previous value, which is 0 at first.
                    for (WeekUIModel item : list) {
                        if (item.isTitle && item.date != null) {
                            int year = DateTimeHelper.getNumberYear(item.date);
                            if (DateTimeHelper.getNumberMonth(item.date) == _month && _year == year) {
                                _selectedIndex = selectedIndex;
                                break;
                            }
                        }
                        selectedIndex++;
                    }
                    return list;
                });

        _txtApply = findViewById(R.id.txtApply);
        _applyView = findViewById(R.id.applyView);
        _headerWeekView = findViewById(R.id.headerWeekView);
        _headerWeekView.setFirstDayOfWeek(firstDayOfWeek);
        _headerWeekView.setText(DateTimeHelper.getDayTexts(firstDayOfWeek));

        _headerActionView = findViewById(R.id.headerActionView);
        _headerActionView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        _headerActionView.enableAction(true);
        _headerActionView.showCancel(_showBack);
        _headerActionView.setCancelText(getString(R.string.back));
        _headerActionView.setActionText(getString(R.string.cancel));
        _headerActionView.setTitle(getString(R.string.specify_leave_date));
        // The first callback reports OK only for a fresh pick, so a caller waiting on request code
        // 900, such as the type picker, also closes; when an existing range is being edited, it
        // just finishes with no result.
        _headerActionView.setActionListener(() -> {
            if (!_isUpdated) {
                setResult(Activity.RESULT_OK);
            }
            finish();
        }, this::finish);

        _applyView.setOnClickListener((v) -> {
            // Tapping apply does nothing while offline or before both ends are chosen.
            if (NetworkMessageHelper.isOffline()) return;
            SelectTimeOffModel model = _source.getValue();
            boolean canContinue = model != null && model.start != null && model.end != null;
            if (canContinue) {
                UIHelper.showWorkingProgress(this);
                // The server checks the period; an error or a non-empty reply is shown and stops
                // the flow here, and only an empty reply with no error lets it go on.
                TimeOffHelper.getLeavePeriod(_employeeId, model.start, model.end, _typeId, (child, error) -> {
                    UIHelper.hideProgress();
                    if (error != null) {
                        SnackBarMessage.showGenericError();
                    } else if (!StringHelper.isEmpty(child)) {
                        // Carriage returns and line feeds are stripped so the message shows as a
                        // single line in the snackbar.
                        SnackBarMessage.showError(child.replace("\r", "").replace("\n", ""));
                    } else {
                        // In select mode, the chosen dates go back to the caller under the same
                        // keys this screen reads; otherwise the next step opens for request code
                        // 900, which attachedLifeCycle handles.
                        if(_isSelect) {
                            Intent intent = new Intent();
                            intent.putExtra("$endDate", model.end);
                            intent.putExtra("$startDate", model.start);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }else {
                            AddTimeOffActivity.startActivityResult(this,
                                    _typeId,
                                    _byDay,
                                    model.start,
                                    model.end,
                                    900);
                        }
                    }
                });
            }
        });

        if (_isUpdated) {
            _headerActionView.hideBackAction();
        }

        // With a type id present, the apply button is relabelled Continue; without one, it keeps
        // the layout's text.
        if (!StringHelper.isEmpty(_typeId)) {
            _txtApply.setText(getString(R.string.Continue));
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // The adapter gets the current year so that header rows can leave the year out for months
        // of this year.
        TimeOffLeaveAdapter adapter = new TimeOffLeaveAdapter(_onDayClickAction, _year, firstDayOfWeek);
        _dataView = new ListDataView<WeekUIModel>(recyclerView, adapter) {
            private final TimeOffUISource _uiSource = new TimeOffUISource();
            private boolean _isFirst = true;

            @Override
            protected ActionBase onSyncData() {
                return null;
            }

            @Override
            protected Observable<Collection<WeekUIModel>> createDataSource() {
                // The UI source builds each list from the employee id, the generated weeks and the
                // selection stream; each result also refreshes _prevDates for the overlap check.
                return _uiSource.getTimeOffDates(_employeeId, _obsDate, _obsSource)
                        .map(new Func1<TimeOffLeaveUIModel, Collection<WeekUIModel>>() {
                            @Override
                            public Collection<WeekUIModel> call(TimeOffLeaveUIModel model) {
                                TimeOffLeaveActivity.this._prevDates = model.dates;
                                return model.items;
                            }
                        });
            }

            @Override
            protected void onDataChanged(Collection<WeekUIModel> items) {
                super.onDataChanged(items);
                // Only the first data arrival hides the progress shown at the end of setup and
                // scrolls to the current month; later selection changes leave the scroll position
                // alone.
                if (_isFirst) {
                    _isFirst = false;
                    UIHelper.hideProgress();
                    _dataView.scrollToPosition(_selectedIndex);
                }
            }
        };
        // Seeds the selection stream, with any passed-in dates, before the subscriptions start.
        _source.onNext(_selectModel);

        UIHelper.showWorkingProgress(this);
        UIHelper.enableUIView(_applyView, _isUpdated);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{settingsSubscriber, _dataView};
    }

    /**
     * Handles a tap on a day: updates one end of the selection, warns if the range now overlaps an
     * existing period, then republishes the selection.
     */
    private final Action1<Date> _onDayClickAction = new Action1<Date>() {
        @Override
        public void call(Date date) {
            if (date == null) return;
            // The returned flag tells the check below which end this tap set: when it is true the
            // start is tested, otherwise the end.
            _isSelectStart = TimeOffHelper.updateSelectDate(date, _selectModel, _isSelectStart);

            boolean hasOverrideRange = false;
            List<DateModel> items = _prevDates;
            if (!CollectionHelper.isEmpty(items)) {
                for (DateModel timeOff : items) {
                    // A period counts as overlapped in three cases: the end just set lies inside
                    // it with both bounds inclusive, the selection starts before it and ends after
                    // it, or the selection starts before its end and ends after its end. For
                    // example, an existing period from the 10th to the 12th and a selection from
                    // the 8th to the 15th match the second case. The loop stops at the first
                    // match.
                    hasOverrideRange = (_isSelectStart && DateTimeHelper.compareDate(_selectModel.start, timeOff.start) >= 0 && DateTimeHelper.compareDate(_selectModel.start, timeOff.end) <= 0 ||
                            !_isSelectStart && DateTimeHelper.compareDate(_selectModel.end, timeOff.start) >= 0 && DateTimeHelper.compareDate(_selectModel.end, timeOff.end) <= 0) |
                            (DateTimeHelper.compareDate(_selectModel.start, timeOff.start) < 0 && DateTimeHelper.compareDate(_selectModel.end, timeOff.end) > 0) |
                            (DateTimeHelper.compareDate(_selectModel.start, timeOff.end) < 0 && DateTimeHelper.compareDate(_selectModel.end, timeOff.end) > 0);

                    if (hasOverrideRange) break;
                }

                // The dialog only warns; the selection is kept and published below either way.
                if (hasOverrideRange) {
                    ConfirmDialog dialog = new ConfirmDialog(TimeOffLeaveActivity.this, R.drawable.attention,
                            "The selected dates are overlapping with the existing requests. The overlapped period is highlighted in red.",
                            "Okay");
                    dialog.hideSubBtn();
                    dialog.show();
                }
            }
            _source.onNext(_selectModel);
            UIHelper.enableUIView(_applyView, _selectModel.start != null && _selectModel.end != null);
        }
    };

    //region static methods
    private static Intent getIntent(Activity activity, String employeeId, String typeId,
                                    boolean byDay, Date startDate, Date endDate, boolean isSelect, boolean showBack) {
        Intent intent = new Intent(activity, TimeOffLeaveActivity.class);
        intent.putExtra("$employeeId", employeeId);
        intent.putExtra("$showBack", showBack);
        intent.putExtra("$isSelect", isSelect);
        intent.putExtra("$startDate", startDate);
        intent.putExtra("$typeId", typeId);
        intent.putExtra("$endDate", endDate);
        intent.putExtra("$byDay", byDay);
        return intent;
    }

    public static void startActivity(Activity activity, String employeeId, String typeId,
                                     boolean byDay) {
        // A plain start passes no dates, is not in select mode and hides the back action.
        activity.startActivity(getIntent(activity, employeeId, typeId, byDay, null, null, false, false));
    }

    public static void startActivityResult(Activity activity, String employeeId, String typeId,
                                           boolean byDay, Date startDate, Date endDate, boolean isSelect, int requestCode) {
        // Starting for a result always shows the back action and may pass an existing range to
        // edit.
        activity.startActivityForResult(getIntent(activity, employeeId, typeId, byDay, startDate, endDate, isSelect, true), requestCode);
    }
//endregion
}
