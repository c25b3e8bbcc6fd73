/*
 * A calendar dialog for picking a start and end date. Week rows come from
 * TimeOffHelper.generateLeaves and are combined with the latest selection from _source; each week
 * that overlaps the range gets sStart and sEnd set so the adapter can draw it. A day click goes
 * through TimeOffHelper.updateSelectDate, which updates the single shared _selectModel and decides
 * whether the next click sets the start. The model is then pushed into _source again, and the
 * clear and apply controls are re-enabled to match. On the first data the list scrolls to the row
 * that titles the current month. Back, cancel and apply are forwarded to callbacks set by the
 * owner.
 */
package drataren.workmates.recruit.ui;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.shared.ui.dialog.ListFilterDialog;
import drataren.workmates.shared.ui.view.WeekTextView;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.timeOff.business.TimeOffHelper;
import drataren.workmates.timeOff.model.SelectTimeOffModel;
import drataren.workmates.timeOff.model.WeekUIModel;
import drataren.workmates.timeOff.ui.TimeOffLeaveAdapter;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;

public class SelectDateDialog extends ListFilterDialog {

    private Action1<SelectTimeOffModel> _applyAction;
    private Action0 _backAction;
    private Action0 _cancelAction;
    /**
     * Captured once at construction; they choose the month the list first scrolls to.
     */
    private final int _year, _month, _firstDayOfWeek;
    private final ListDataView<WeekUIModel> _dataView;
    private final Observable<Collection<WeekUIModel>> _obsDate;
    private final Locale _currentLocale;
    /**
     * Always receives the same _selectModel instance, so each onNext re-runs the week marking with
     * the model's current, mutated values.
     */
    private final BehaviorSubject<SelectTimeOffModel> _source;
    /**
     * One mutable instance for the dialog's lifetime; setModel copies dates into it rather than
     * replacing it, so _source and the apply callback always see the same object.
     */
    private final SelectTimeOffModel _selectModel = new SelectTimeOffModel();
    /**
     * Fed into updateSelectDate and replaced by its return value; setModel resets it to false.
     */
    private boolean _isSelectStart;
    private int _selectedIndex;
    /**
     * When true, apply stays enabled even without a complete range; see isValid.
     */
    private final boolean _isApply;
    public SelectDateDialog(final Context context, boolean isApply)
    {
        super(context);

        this._isApply=isApply;
        Date today=new Date();
        _source=BehaviorSubject.create();
        this._year=DateTimeHelper.getNumberYear(today);
        this._month=DateTimeHelper.getNumberMonth(today);
        _currentLocale=context.getResources().getConfiguration().locale;
        // The first day of the week follows the device locale, for example Calendar.SUNDAY for
        // Locale.US, and drives both the week rows and the header.
        this._firstDayOfWeek= Calendar.getInstance(_currentLocale).getFirstDayOfWeek();

        // The map scans for the first title row of the current month and records its position,
        // counting title and week items alike; if none matches, _selectedIndex stays 0 and the
        // list starts at the top.
        _obsDate= TimeOffHelper.generateLeaves(_currentLocale, _firstDayOfWeek).map(new Func1<Collection<WeekUIModel>, Collection<WeekUIModel>>() {
            @Override
            public Collection<WeekUIModel> call(Collection<WeekUIModel> weekUIModels) {
                int index=0;
                for (WeekUIModel item:weekUIModels)
                {
                    if(item.isTitle && item.date!=null)
                    {
                        int month=DateTimeHelper.getNumberMonth(item.date);
                        int year=DateTimeHelper.getNumberYear(item.date);
                        if(month==_month && _year==year)
                        {
                            _selectedIndex=index;
                            break;
                        }
                    }
                    index++;
                }
                return weekUIModels;
            }
        });


        TimeOffLeaveAdapter adapter=new TimeOffLeaveAdapter(_onDayClickAction, _year, _firstDayOfWeek);

        _dataView=new ListDataView<WeekUIModel>(recyclerView, adapter) {
            @Override
            protected ActionBase onSyncData() {
                // Returns no sync action, since all rows come from the local observables.
                return null;
            }
            @Override
            protected Observable<Collection<WeekUIModel>> createDataSource() {
                // combineLatest re-emits the same week collection each time the selection changes,
                // with the marks updated in place.
                return Observable.combineLatest(_obsDate, _source.asObservable(), new Func2<Collection<WeekUIModel>, SelectTimeOffModel, Collection<WeekUIModel>>() {
                    @Override
                    public Collection<WeekUIModel> call(Collection<WeekUIModel> weekUIModels, SelectTimeOffModel model) {

                        if(weekUIModels!=null) {
                            for (WeekUIModel item : weekUIModels) {
                                // model is never null here, because _source only ever receives
                                // _selectModel.
                                if (TimeOffHelper.isInWeek(item, model.start, model.end)) {
                                    item.sEnd = model.end;
                                    item.sStart = model.start;
                                } else {
                                    // The items persist across emissions, so weeks that fall
                                    // outside the range must be cleared or they would keep old
                                    // marks.
                                    item.sEnd = null;
                                    item.sStart = null;
                                }
                            }
                        }
                        return weekUIModels;
                    }
                });
            }

            // Scrolls only on the first emission, so later selection updates do not move the list.
            private boolean isFirst=true;
            @Override
            protected void onDataChanged(Collection<WeekUIModel> data) {
                super.onDataChanged(data);
                if(isFirst){
                    isFirst=false;
                    _dataView.scrollToPosition(_selectedIndex);
                }
            }
        };
        _dataView.subscribe();

        _source.onNext(_selectModel);
        txtTitle.setText(context.getString(R.string.Custom_Date));

        WeekTextView titleView=new WeekTextView(context);
        titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView.setFirstDayOfWeek(_firstDayOfWeek);
        titleView.setText(DateTimeHelper.getDayTexts(_firstDayOfWeek));
        headerContentView.addView(titleView);
        // With an empty selection, apply starts enabled only when _isApply is true.
        UIHelper.enableUIView(txtApply, isValid());
    }
    public SelectDateDialog(Context context)
    {
        this(context, false);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return null;
    }

    @Override
    protected void onBack() {
        if(_backAction!=null)
            _backAction.call();
    }
    @Override
    protected void onClear() {
        // Clearing empties both dates through setModel, which also resets the start and end
        // toggle.
        setModel(null);
    }
    @Override
    protected void onApply() {
        if(_applyAction!=null)
        {
            // Hands over the live _selectModel, not a copy; a receiver that keeps it must copy the
            // dates, because later clicks will change them.
            _applyAction.call(_selectModel);
        }
    }
    @Override
    protected void onCancel() {
        if(_cancelAction!=null)
            _cancelAction.call();
    }
    @Override
    protected boolean isValid()
    {
        return this._isApply || (_selectModel.start!=null && _selectModel.end!=null);
    }
    /**
     * A null model clears the selection. Otherwise only the Date references are copied into
     * _selectModel; the Date objects themselves are shared with the caller.
     */
    public void setModel(SelectTimeOffModel model)
    {
        _isSelectStart=false;
        _selectModel.end=model!=null?model.end:null;
        _selectModel.start=model!=null?model.start:null;
        _source.onNext(_selectModel);
        // Clear is enabled as soon as a start date exists, even before an end date is picked.
        enableClear(_selectModel.start!=null);
        UIHelper.enableUIView(txtApply, isValid());
    }
    public void setBackAction(Action0 backAction)
    {
        this._backAction = backAction;
    }
    public void setCancelAction(Action0 cancelAction)
    {
        this._cancelAction = cancelAction;
    }
    public void setApplyAction(Action1<SelectTimeOffModel> applyAction) {
        this._applyAction = applyAction;
    }
    private final Action1<Date> _onDayClickAction =new Action1<Date>() {
        @Override
        public void call(Date date) {
            // Clicks that carry no date are ignored, so the selection and the controls stay
            // unchanged.
            if(date==null)
                return;
            _isSelectStart=TimeOffHelper.updateSelectDate(date, _selectModel, _isSelectStart);
            _source.onNext(_selectModel);
            enableClear(_selectModel.start!=null);
            UIHelper.enableUIView(txtApply, isValid());
        }

    };

}
