/*
 * Shows one employee's balance for a single time-off type as four labelled values: used, approved
 * for future use, pending and available. startActivity packs the employee id, type id and a
 * days-or-hours flag into the intent, and onCreateContentView reads them back and builds the four
 * holders. The balance subscription then streams a BalanceItem, and onDataChanging writes either
 * day or hour strings into the holders, or clears them when the item is null.
 */
package drataren.workmates.timeOff.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.timeOff.model.BalanceItem;
import drataren.workmates.timeOff.store.TimeOffUISource;

import rx.Observable;
import rx.functions.Action0;

public class BalanceHourActivity extends SettingsObserverActivity {
    private String _loginEmployeeId;
    private String _typeId;
    private BalanceHolder _used;
    private BalanceHolder _pending;
    private BalanceHolder _available;
    private BalanceHolder _approve;
    private BackHeaderView _headerView;
    private boolean _byDay;
    private String _employeeId;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.balance_hour_activity);

        // These extra keys must match the ones written in startActivity; a missing $byDay defaults
        // to false, so the hour view is shown.
        this._typeId = getIntent().getStringExtra("$typeId");
        // The signed-in user's id is kept apart from the viewed employee's id, and both are passed
        // to getBalanceById.
        this._loginEmployeeId = AuthenticationStore.getUserId();
        this._byDay = getIntent().getBooleanExtra("$byDay", false);
        this._employeeId = getIntent().getStringExtra("$employeeId");
        _headerView = (BackHeaderView) findViewById(R.id.headerView);

        // Each holder wraps an included row that has its own txtTitle and txtHour views, so one
        // lookup per row is enough.
        _used = new BalanceHolder(findViewById(R.id.usedView));
        _approve = new BalanceHolder(findViewById(R.id.approveView));
        _pending = new BalanceHolder(findViewById(R.id.pendingView));
        _available = new BalanceHolder(findViewById(R.id.availableView));

        _pending.setTitle(getResources().getString(R.string.pending));
        _used.setTitle(getResources().getString(R.string.used_of_today));
        _approve.setTitle(getResources().getString(R.string.approve_future));
        _available.setTitle(getResources().getString(R.string.available_of_today));

        _headerView.setBackAction(new Action0() {
            @Override
            public void call() {
                finish();
            }
        });
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                settingsSubscriber,
                new SubscriptionInfo<BalanceItem>() {
                    private final TimeOffUISource _uiSource = new TimeOffUISource();

                    @Override
                    protected Observable<BalanceItem> createDataSource() {
                        // combineLatest emits again whenever the extra setting changes, so the
                        // balance text is rebuilt even when the balance itself is unchanged; the
                        // combiner drops the setting and passes only the balance on. Nothing is
                        // emitted until both sources have produced a value.
                        return Observable.combineLatest(SettingStore.instance.obsExtraSetting, _uiSource.getBalanceById(_loginEmployeeId, _employeeId,_typeId), (extraSettingModel, balanceItem) -> {
                            return balanceItem;
                        });
                    }

                    @Override
                    protected void onDataChanging(BalanceItem item) {
                        // A null item blanks all four values but leaves the header title as it
                        // was.
                        if (item == null) {
                            _used.setValue(null);
                            _pending.setValue(null);
                            _approve.setValue(null);
                            _available.setValue(null);
                        } else if (_byDay) {
                            // The title is set together with the values, so it matches the unit
                            // being shown.
                            _headerView.setTitle(getString(R.string.Balance_in_Days));
                            _used.setValue(getDayString(item.usedDays));
                            _pending.setValue(getDayString(item.pendingDays));
                            _available.setValue(getDayString(item.availableDays));
                            _approve.setValue(getDayString(item.approvedForFutureUseDays));
                        } else {
                            Activity ac = BalanceHourActivity.this;
                            _headerView.setTitle(getString(R.string.Balance_in_Hours));
                            _used.setValue(ShareHelper.INSTANCE.getHourStr(ac, item.usedHours));
                            _pending.setValue(ShareHelper.INSTANCE.getHourStr(ac, item.pendingHours));
                            _available.setValue(ShareHelper.INSTANCE.getHourStr(ac, item.availableHours));
                            _approve.setValue(ShareHelper.INSTANCE.getHourStr(ac, item.approvedForFutureUseHours));
                        }
                    }
                }
        };
    }

    /**
     * Formats a day count with the singular or plural template chosen by ShareHelper.isPlural and
     * fills it with StringHelper's decimal string; null gives an empty string, so a missing field
     * shows blank.
     */
    public String getDayString(Double day) {
        if (day == null) return "";

        int format;
        if (ShareHelper.INSTANCE.isPlural(day)) format = R.string.number_days;
        else format = R.string.number_day;

        return String.format(getString(format), StringHelper.getDecimalString(day));
    }

    /**
     * The extras written here are the ones read in onCreateContentView, so both sides must change
     * together.
     */
    public static void startActivity(Context context, String employeeId, String typeId, boolean byDay) {
        Intent intent = new Intent(context, BalanceHourActivity.class);
        intent.putExtra("$employeeId", employeeId);
        intent.putExtra("$typeId", typeId);
        intent.putExtra("$byDay", byDay);
        context.startActivity(intent);
    }

    /**
     * Holds the title and value text views of one balance row; titles are set once at creation and
     * values on every update.
     */
    private static class BalanceHolder {
        private final TextView _txtTitle;
        private final TextView _txtHour;

        public BalanceHolder(View view) {
            this._txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            this._txtHour = (TextView) view.findViewById(R.id.txtHour);
        }

        public void setTitle(String text) {
            _txtTitle.setText(text);
        }

        public void setValue(String text) {
            _txtHour.setText(text);
        }
    }

}
