/*
 * Lets the user adjust each date of a leave request, either as a whole or half day or as an hour
 * span, and shows the resulting total. onCreateContentView reads the extras written by getIntent
 * and builds one row holder per date entry. It wires each row's taps to a single shared
 * CustomizeHourDialog. Before showing the dialog, the tap handlers record the target model and
 * holder in _currentModel and _currentHolder; the dialog's apply callback edits that model in
 * place, rebinds the row and calls _updateTotal, whose result enables or blocks the Apply header
 * action that returns the edited model. In read-only mode a holiday sync is started and the
 * subscription labels matching rows with holiday names.
 */
package drataren.workmates.timeOff.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.DateHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.ui.dialog.BottomOptionDialog;
import drataren.workmates.shared.ui.view.HeaderActionView;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.timeOff.action.SyncLeaveHolidayAction;
import drataren.workmates.timeOff.business.TimeOffHelper;
import drataren.workmates.timeOff.model.CreateEntryModel;
import drataren.workmates.timeOff.model.CreateLeaveModel;
import drataren.workmates.timeOff.model.LeaveHolidayModel;
import drataren.workmates.timeOff.store.TimeOffStore;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action2;

public class TimeOffCustomizeActivity extends SettingsObserverActivity {
    private ViewGroup _contentView;
    private TextView _txtTotal;
    private HeaderActionView _headerView;
    /**
     * These flags are fixed from the intent extras, except _isEditStart. That one records whether
     * the pending dialog edit targets the start hour (true) or the end hour, and is only read when
     * _enableTimeFrame is set.
     */
    private boolean _byDay, _enableTimeFrame, _allowEdit, _isEditStart;
    /**
     * _currentHolder and _currentModel form the pending edit target. They must be set before
     * _dialog.show(), and the apply callback clears them so a later apply cannot write to a stale
     * row.
     */
    private CustomizeHolder _currentHolder;
    private CreateEntryModel _currentModel;
    private CreateLeaveModel _createLeaveModel;
    private CustomizeHourDialog _dialog;
    /**
     * Cached by _updateTotal and checked again by the Apply listener, so Apply does nothing while
     * any span is out of range or the total is not positive.
     */
    private boolean _isValid = true;
    private double _totalBalance;
    /**
     * Filled in the same order as dateEntries; _updateHolidays walks it to label rows with holiday
     * names.
     */
    private final List<CustomizeHolder> holders = new ArrayList<>();

    /**
     * Called by day rows after a 1D or 0.5D choice so the total and the Apply state follow the
     * edited model.
     */
    private final Action0 _dayAction = () -> _updateTotal();

    /**
     * End-hour and start-hour taps from time-frame rows; taps are ignored when the screen is
     * read-only.
     */
    private final Action2<CustomizeHolder, CreateEntryModel> _toAction = new Action2<CustomizeHolder, CreateEntryModel>() {
        @Override
        public void call(CustomizeHolder holder, CreateEntryModel entryModel) {
            if (_allowEdit) {
                _showCustomizeDialog(holder, entryModel, false);
            }
        }
    };
    private final Action2<CustomizeHolder, CreateEntryModel> _fromAction = new Action2<CustomizeHolder, CreateEntryModel>() {
        @Override
        public void call(CustomizeHolder holder, CreateEntryModel entryModel) {
            if (_allowEdit) {
                _showCustomizeDialog(holder, entryModel, true);
            }
        }
    };

    /**
     * Duration editing for hour rows without a time frame. For example, selected 9 to 13.5 gives
     * numberOfHours 4.5, which is split into 4 h and 30 min, and the dialog offers 0 up to the
     * allowed span.
     */
    private final Action2<CustomizeHolder, CreateEntryModel> _timeAction = new Action2<CustomizeHolder, CreateEntryModel>() {
        @Override
        public void call(CustomizeHolder holder, CreateEntryModel entryModel) {
            if (!_allowEdit || entryModel == null) {
                return;
            }
            double numberOfHours = entryModel.selectedEndHour - entryModel.selectedStartHour;
            double allowNumberOfHours = entryModel.getLocalTmpEndHour() - entryModel.getLocalTmpStartHour();

            // With a zero allowed span there is nothing to pick, so no dialog opens.
            if (allowNumberOfHours == 0) {
                return;
            }
            int rHours = (int) numberOfHours;
            int rMinute = (int) ((numberOfHours - rHours) * 60);
            // The target must be stored before showing the dialog, because the apply callback only
            // reads these fields; _isEditStart stays false here and is ignored since no time frame
            // applies.
            _currentModel = entryModel;
            _currentHolder = holder;
            _dialog.setDuration(0, allowNumberOfHours, rHours, rMinute);
            _dialog.show();
        }
    };

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.time_off_customize_activity);
        // Keys must match the ones written in getIntent; each missing flag defaults to false,
        // which gives a read-only, by-hours, no-time-frame screen.
        _byDay = getIntent().getBooleanExtra("$byDay", false);
        _allowEdit = getIntent().getBooleanExtra("$allowEdit", false);
        _enableTimeFrame = getIntent().getBooleanExtra("$enableTimeFrame", false);
        _createLeaveModel = (CreateLeaveModel) getIntent().getSerializableExtra("$leaveModel");
        boolean optionFormat = DateFormat.is24HourFormat(this);

        _txtTotal = findViewById(R.id.txtTotal);
        _contentView = findViewById(R.id.contentView);
        _headerView = findViewById(R.id.headerActionView);

        // A read-only screen has no Apply action.
        if (!_allowEdit) {
            _headerView.hideAction();
        }

        Activity activity = this;
        // The first lambda is Apply: it returns the same CreateLeaveModel whose entries were
        // edited in place, but only when the cached total is valid and positive. The second lambda
        // closes without setting a result.
        _headerView.setActionListener(() -> {
            if (!_isValid || _totalBalance <= 0) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("$leaveModel", _createLeaveModel);
            setResult(RESULT_OK, intent);
            finish();
        }, () -> activity.finish());
        _headerView.setActionText(getString(R.string.Apply));
        _headerView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        if (_allowEdit) {
            _headerView.setTitle(getString(_byDay ? R.string.Customize_Days : R.string.Customize_Hours));
        } else {
            _headerView.setTitle(getString(_byDay ? R.string.Days : R.string.Hours));
        }

        _dialog = new CustomizeHourDialog(this, optionFormat);
        // numberHours is a duration when the time frame is off and an absolute hour when it is on.
        // For example, start 9 plus 3.5 gives end 12.5. Setting start to 14 while end is 13 raises
        // end to 14, leaving a zero-length span rather than an inverted one. A null value or a
        // missing target leaves everything unchanged.
        _dialog.setApplyHourAction(numberHours -> {
            if (numberHours == null || _currentModel == null || _currentHolder == null) {
                return;
            }
            if (!_enableTimeFrame) {
                _currentModel.selectedEndHour = (_currentModel.selectedStartHour + numberHours);
            } else {
                if (_isEditStart) {
                    _currentModel.selectedStartHour = numberHours;
                    if (_currentModel.selectedStartHour > _currentModel.selectedEndHour) {
                        _currentModel.selectedEndHour = (_currentModel.selectedStartHour);
                    }
                } else {
                    _currentModel.selectedEndHour = (numberHours);
                    if (_currentModel.selectedEndHour < _currentModel.selectedStartHour) {
                        _currentModel.selectedStartHour = (_currentModel.selectedEndHour);
                    }
                }
            }
            _currentHolder.bindModel(_currentModel);
            _updateTotal();
            // Clearing the target, including _isEditStart, means the next dialog use must come
            // through a tap handler again.
            _currentModel = null;
            _isEditStart = false;
            _currentHolder = null;
        });

        // Without a model or entries no rows are built, and _updateTotal returns early, leaving
        // the total text and Apply state untouched.
        if (_createLeaveModel != null && _createLeaveModel.dateEntries != null) {
            if (!_allowEdit) {
                // Read-only mode fetches holidays for the leave's date range; the names arrive
                // through the subscription in setupSubscribers.
                NetworkMessageHelper.isShowOffline();
                SyncLeaveHolidayAction action = new SyncLeaveHolidayAction(_createLeaveModel.employeeId,
                        _createLeaveModel.startDate, _createLeaveModel.endDate);
                action.start();
            }
            for (CreateEntryModel entry : _createLeaveModel.dateEntries) {
                int layoutId = R.layout.time_off_customize_item_view;
                // The hour layout and holder are used only for hours with a time frame. The day
                // holder serves both by-day rows and duration-only hour rows.
                if (!_byDay && _enableTimeFrame) {
                    layoutId = R.layout.time_off_customize_hour_item_view;
                }
                View contentView = LayoutInflater.from(this).inflate(layoutId, _contentView, false);
                _contentView.addView(contentView);

                if (!_byDay && _enableTimeFrame) {
                    CustomizeHourHolder holder = new CustomizeHourHolder(contentView, optionFormat);
                    holder.setFromAction(_fromAction);
                    holder.setToAction(_toAction);
                    holder.bindData(entry);
                    holders.add(holder);
                } else {
                    // The per-row edit flag needs both _allowEdit and at least one allowed day, so
                    // the row is read-only when getLocalTmpNumberOfDays is below 1. The flag only
                    // matters for by-day rows.
                    CustomizeDayHolder holder = new CustomizeDayHolder(contentView, _byDay, entry.getLocalTmpNumberOfDays() >= 1 && _allowEdit);
                    holder.setTimeAction(_timeAction);
                    holder.setDayAction(_dayAction);
                    holder.bindData(entry);
                    holders.add(holder);
                }
            }
        }
        // Computes the initial total so the header reflects the loaded values before any edit.
        _updateTotal();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{new SubscriptionInfo<List<LeaveHolidayModel>>() {
            @Override
            protected Observable<List<LeaveHolidayModel>> createDataSource() {
                TimeOffStore store = StoreFactory.get(TimeOffStore.class);
                // The holiday stream is only supplied in read-only mode with an available store;
                // otherwise null is returned.
                return !_allowEdit && store != null ? store.obsHolidays : null;
            }

            @Override
            protected void onDataChanging(List<LeaveHolidayModel> models) {
                _updateHolidays(models);
            }
        }};
    }

    /**
     * Only working days count toward the total and the validity check. By-day mode sums
     * selectedNumberOfDays with no range check. Hour mode requires each span to lie between 0 and
     * the allowed span. For example, a span of 9 to 13 (4 h) within an 8 h allowance plus an entry
     * of 10 to 9 (-1 h) gives a total of 3 and marks the result invalid, disabling Apply.
     */
    private void _updateTotal() {
        if (_createLeaveModel == null || _createLeaveModel.dateEntries == null) {
            return;
        }
        double total = 0;
        boolean isValid = true;
        for (CreateEntryModel entry : _createLeaveModel.dateEntries) {
            if (!entry.isWorkingDay) {
                continue;
            }
            if (_byDay) {
                total += entry.selectedNumberOfDays;
                continue;
            }

            double numberHours = entry.getLocalTmpEndHour() - entry.getLocalTmpStartHour();
            double currentHours = entry.selectedEndHour - entry.selectedStartHour;
            isValid &= currentHours >= 0 && currentHours <= numberHours;
            total += currentHours;
        }

        if (_byDay) {
            _txtTotal.setText(String.format("%s %s", getString(R.string.Total), ShareHelper.INSTANCE.getDayStr(TimeOffCustomizeActivity.this, total)));
        } else {
            _txtTotal.setText(String.format("%s %s", getString(R.string.Total), ShareHelper.INSTANCE.getHourStr(TimeOffCustomizeActivity.this, total)));
        }

        _isValid = isValid;
        _totalBalance = total;
        // Same condition the Apply listener re-checks before returning a result.
        _headerView.enableAction(isValid && total > 0);
    }

    /**
     * For each row, the first holiday whose inclusive start–end range contains the row's date
     * supplies the name. Rows with no match keep their current label, and a null list changes
     * nothing.
     */
    private void _updateHolidays(List<LeaveHolidayModel> models) {
        if (models == null) {
            return;
        }
        for (CustomizeHolder holder : holders) {
            Date date = holder.getDate();
            for (LeaveHolidayModel holiday : models) {
                if (DateTimeHelper.compareDate(date, holiday.startDate) >= 0 && DateTimeHelper.compareDate(date, holiday.endDate) <= 0) {
                    holder.updateHolidayName(holiday.name);
                    break;
                }
            }
        }
    }

    /**
     * When editing the start, the dialog range runs from the allowed start to the selected end;
     * when editing the end, it runs from the selected start to the allowed end, so a pick cannot
     * cross the other bound. For example, a current value of 9.75 opens the dialog at 9 h 45 min.
     */
    private void _showCustomizeDialog(CustomizeHolder holder, CreateEntryModel entry, boolean editStart) {
        if (entry == null) {
            return;
        }
        double selectedHour = editStart ? entry.selectedStartHour : entry.selectedEndHour;
        double maxHour = editStart ? entry.selectedEndHour : entry.getLocalTmpEndHour();
        double minHour = editStart ? entry.getLocalTmpStartHour() : entry.selectedStartHour;

        int currentRHours = (int) selectedHour;
        int currentRMinute = (int) ((selectedHour - currentRHours) * 60);

        _currentModel = entry;
        _isEditStart = editStart;
        _currentHolder = holder;

        _dialog.setTime(minHour, maxHour, currentRHours, currentRMinute);
        _dialog.show();
    }

    /**
     * Common shape for both row kinds, letting _updateHolidays and the apply callback treat rows
     * alike.
     */
    private abstract static class CustomizeHolder {
        public abstract Date getDate();

        public abstract void updateHolidayName(String holidayTxt);

        public abstract void bindModel(CreateEntryModel entryModel);
    }

    private static class CustomizeDayHolder extends CustomizeHolder {
        private final TextView _txtHolidayName, _txtDay, _txtTime, _txtTimeFrame, _txtNumberDay;
        private final View _holidayView, _imgCustomDay;
        private final View _contentView;
        private CreateEntryModel _entryModel;
        private Action2<CustomizeHolder, CreateEntryModel> _timeAction;
        private Action0 _dayAction;

        public CustomizeDayHolder(View contentView, boolean byDay, boolean allowEdit) {
            _contentView = contentView;
            _txtDay = contentView.findViewById(R.id.txtDay);
            _txtTime = contentView.findViewById(R.id.txtTime);
            _holidayView = contentView.findViewById(R.id.holidayView);
            _imgCustomDay = contentView.findViewById(R.id.imgCustomDay);
            _txtNumberDay = contentView.findViewById(R.id.txtNumberDay);
            _txtTimeFrame = contentView.findViewById(R.id.txtTimeFrame);
            _txtHolidayName = _holidayView.findViewById(R.id.txtHolidayName);

            // By-day rows show the day count; hour rows show the duration text instead.
            UIHelper.setVisibility(_txtNumberDay, byDay);
            UIHelper.setVisibility(_txtTimeFrame, !byDay);
            ShareHelper.INSTANCE.invisibleView(_imgCustomDay, byDay && allowEdit);

            // Editable by-day rows open a 1D/0.5D bottom sheet, ignoring taps on non-working days.
            // Each option writes the model, rebinds, dismisses the sheet, then notifies the
            // activity to recompute the total. Hour rows forward time-frame taps to _timeAction,
            // which applies its own _allowEdit check. Read-only by-day rows get no listener.
            if (byDay && allowEdit) {
                contentView.setOnClickListener(view -> {
                    if (view == null || _entryModel == null || !_entryModel.isWorkingDay) {
                        return;
                    }
                    BottomOptionDialog bottomDialog = new BottomOptionDialog(view.getContext(), R.layout.bottom_select_option_dialog);
                    bottomDialog.setOption(0, "1D", view1 -> {
                        _entryModel.selectedNumberOfDays = 1;
                        bindModel(_entryModel);
                        bottomDialog.dismiss();
                        if (_dayAction != null) {
                            _dayAction.call();
                        }
                    });
                    bottomDialog.setOption(1, "0.5D", view1 -> {
                        _entryModel.selectedNumberOfDays = 0.5;
                        bindModel(_entryModel);
                        bottomDialog.dismiss();
                        if (_dayAction != null) {
                            _dayAction.call();
                        }
                    });
                    bottomDialog.show();
                });
            } else if (!byDay) {
                _txtTimeFrame.setOnClickListener(view -> {
                    if (_timeAction != null) {
                        _timeAction.call(this, _entryModel);
                    }
                });
            }
        }

        @Override
        public Date getDate() {
            return _entryModel != null ? _entryModel.date : null;
        }

        @Override
        public void updateHolidayName(String holidayTxt) {
            _txtHolidayName.setText(holidayTxt);
            ShareHelper.INSTANCE.visibleView(_holidayView, !StringHelper.isEmpty(holidayTxt));
        }

        /**
         * Refreshes every text from the model. The holiday label is reset from localTmpName, so a
         * rebind after an edit replaces any name set by updateHolidayName.
         */
        @Override
        public void bindModel(CreateEntryModel entryModel) {
            _entryModel = entryModel;
            _txtHolidayName.setText(entryModel.localTmpName);
            _txtDay.setText(DateHelper.INSTANCE.format(entryModel.date, "EEEE"));
            ShareHelper.INSTANCE.visibleView(_holidayView, !StringHelper.isEmpty(entryModel.localTmpName));

            _txtTime.setText(DateTimeHelper.format(entryModel.date, "MMM dd, yyyy"));
            _txtNumberDay.setText(String.format("%sD", StringHelper.getDecimalString(entryModel.selectedNumberOfDays)));
            // Shows the duration as selected end minus selected start.
            _txtTimeFrame.setText(TimeOffHelper.getHourText(entryModel.selectedEndHour - entryModel.selectedStartHour, true));
        }

        /**
         * Used only for the first bind: it also enables the row for working days and disables it
         * otherwise, which bindModel alone does not do.
         */
        public void bindData(CreateEntryModel entryModel) {
            bindModel(entryModel);
            ShareHelper.INSTANCE.enableView(_contentView, entryModel.isWorkingDay);
        }

        public void setTimeAction(Action2<CustomizeHolder, CreateEntryModel> timeAction) {
            _timeAction = timeAction;
        }

        public void setDayAction(Action0 dayAction) {
            _dayAction = dayAction;
        }
    }

    /**
     * Time-frame row with separate start and end fields. Taps are forwarded only for working days
     * that have a listener attached.
     */
    private static class CustomizeHourHolder extends CustomizeHolder {
        private final TextView _txtHolidayName, _txtDetail, _txtFrom, _txtDay, _txtTo;
        private final View _holidayView;
        private final boolean _is24Format;
        private final View _contentView;
        private final int _errorColor, _normalColor;
        private CreateEntryModel _entryModel;
        private Action2<CustomizeHolder, CreateEntryModel> _toAction, _fromAction;

        public CustomizeHourHolder(View contentView, boolean is24Format) {
            _contentView = contentView;
            _is24Format = is24Format;
            _txtDay = contentView.findViewById(R.id.txtDay);
            _txtTo = contentView.findViewById(R.id.txtTo);
            _txtFrom = contentView.findViewById(R.id.txtFrom);
            _txtDetail = contentView.findViewById(R.id.txtDetail);
            _holidayView = contentView.findViewById(R.id.holidayView);
            _txtHolidayName = _holidayView.findViewById(R.id.txtHolidayName);

            // Colors are resolved once so each bindModel call only picks one of them.
            _errorColor = contentView.getResources().getColor(R.color.errorBackground);
            _normalColor = contentView.getResources().getColor(R.color.text_primary_color);

            _txtTo.setOnClickListener(view -> {
                if (_entryModel == null || !_entryModel.isWorkingDay || _toAction == null) {
                    return;
                }
                _toAction.call(this, _entryModel);
            });
            _txtFrom.setOnClickListener(view -> {
                if (_entryModel == null || !_entryModel.isWorkingDay || _fromAction == null) {
                    return;
                }
                _fromAction.call(this, _entryModel);
            });
        }

        @Override
        public Date getDate() {
            return _entryModel != null ? _entryModel.date : null;
        }

        @Override
        public void updateHolidayName(String holidayTxt) {
            _txtHolidayName.setText(holidayTxt);
            ShareHelper.INSTANCE.visibleView(_holidayView, !StringHelper.isEmpty(holidayTxt));
        }

        @Override
        public void bindModel(CreateEntryModel entryModel) {
            _entryModel = entryModel;
            double numberOfHour = entryModel.selectedEndHour - entryModel.selectedStartHour;
            double allowNumberOfHour = entryModel.getLocalTmpEndHour() - entryModel.getLocalTmpStartHour();

            _txtHolidayName.setText(entryModel.localTmpName);
            _txtTo.setText(TimeOffHelper.getHourText(entryModel.selectedEndHour, _is24Format));
            _txtFrom.setText(TimeOffHelper.getHourText(entryModel.selectedStartHour, _is24Format));
            // Uses the same out-of-range rule as _updateTotal, so a red detail line matches a
            // disabled Apply.
            _txtDetail.setTextColor(numberOfHour < 0 || numberOfHour > allowNumberOfHour ? _errorColor : _normalColor);
            ShareHelper.INSTANCE.visibleView(_holidayView, !StringHelper.isEmpty(entryModel.localTmpName));

            _txtDetail.setText(ShareHelper.INSTANCE.getHourStr(_contentView.getContext(), (entryModel.selectedEndHour - entryModel.selectedStartHour)));
        }

        /**
         * Sets the bold weekday and date header once; later bindModel calls leave _txtDay
         * untouched.
         */
        public void bindData(CreateEntryModel entryModel) {
            _entryModel = entryModel;
            bindModel(entryModel);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(StringHelper.getBoldText(DateHelper.INSTANCE.format(entryModel.date, "EEEE")))
                    .append(" - ")
                    .append(DateTimeHelper.format(entryModel.date, "MMM dd, yyyy"));
            _txtDay.setText(builder);
            ShareHelper.INSTANCE.enableView(_contentView, entryModel.isWorkingDay);
        }

        public void setToAction(Action2<CustomizeHolder, CreateEntryModel> toAction) {
            _toAction = toAction;
        }

        public void setFromAction(Action2<CustomizeHolder, CreateEntryModel> fromAction) {
            _fromAction = fromAction;
        }
    }

    /**
     * Extra keys written here are the ones onCreateContentView reads back.
     */
    private static Intent getIntent(Context context, CreateLeaveModel createLeaveModel, boolean byDay, boolean enableTimeFrame, boolean allowEdit) {
        Intent intent = new Intent(context, TimeOffCustomizeActivity.class);
        intent.putExtra("$enableTimeFrame", enableTimeFrame);
        intent.putExtra("$allowEdit", allowEdit);
        intent.putExtra("$leaveModel", createLeaveModel);
        intent.putExtra("$byDay", byDay);
        return intent;
    }

    /**
     * Opens the screen without expecting a result; the caller chooses whether editing is allowed.
     */
    public static void startActivity(Context context, CreateLeaveModel createLeaveModel, boolean byDay, boolean enableTimeFrame, boolean allowEdit) {
        context.startActivity(getIntent(context, createLeaveModel, byDay, enableTimeFrame, allowEdit));
    }

    /**
     * Always opens in edit mode. On Apply, the caller receives RESULT_OK with the edited model
     * under "$leaveModel".
     */
    public static void startActivityResult(Activity activity, CreateLeaveModel createLeaveModel, boolean byDay, boolean enableTimeFrame, int requestCode) {
        activity.startActivityForResult(getIntent(activity, createLeaveModel, byDay, enableTimeFrame, true), requestCode);
    }
}
