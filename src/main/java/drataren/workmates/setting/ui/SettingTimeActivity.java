/*
 * Lets the user pick a daily reminder time (hour 01–12, minute in 15-minute steps, AM/PM) and a
 * set of weekdays, and PUTs both as JSON to the due-soon reminder settings endpoint. Callers open
 * it through startActivity, which passes a TaskSettingModel; onCreateContentView builds the three
 * wheels first, then presets them and the day bitmask from that model. Tapping a day letter
 * toggles one bit of sumDay and redraws the whole weekday strip, so adjacent selected days join
 * into one band. Save reads the wheels' selected items directly, sends the request off the main
 * thread and closes the screen only when the server reports success.
 */
package drataren.workmates.setting.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import drataren.android.network.HttpResult;
import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.DateHelper;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.models.TaskSettingModel;
import drataren.workmates.setting.ui.picker.LoopListener;
import drataren.workmates.setting.ui.picker.LoopView;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SettingTimeActivity extends SettingsObserverActivity implements View.OnClickListener {
    /**
     * Upper bounds for the wheel contents: hours 1..12 and minutes 0..45 stepped by 15.
     */
    private static final int DEFAULT_MAX_HOUR = 12;
    private static final int DEFAULT_MAX_MIN = 45;

    private Button btn_cancel;
    private Button btn_save;
    private TextView txtMon;
    private TextView txtTue;
    private TextView txtWed;
    private TextView txtThu;
    private TextView txtFri;
    private TextView txtSat;
    private TextView txtSun;

    LoopView hourLoopView;
    LoopView minLoopView;
    LoopView meridianLoopView;

    ArrayList<String> hourList = new ArrayList<>();
    ArrayList minList = new ArrayList();
    ArrayList<String> meridianList = new ArrayList<>();
    /**
     * Weekday bitmask, Monday = 1 through Sunday = 64, so all seven days give 127 and no day gives
     * 0.
     */
    private int sumDay = 0;
    /**
     * Wheel indexes recorded by the listeners in initialiseTimeWheel; still 0 when initPickerViews
     * uses them as starting positions.
     */
    private int minPos = 0;
    private int hourPos = 0;
    private int meridianPos = 0;
    private int viewTextSize = 30;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        setContentView(R.layout.set_time_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.Set_Time));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initialiseTimeWheel();

        btn_cancel = (Button) findViewById(R.id.btnCancel);
        btn_save = (Button) findViewById(R.id.btnTimeSave);
        btn_save.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        txtMon = (TextView) findViewById(R.id.txtMon);
        txtTue = (TextView) findViewById(R.id.txtTue);
        txtWed = (TextView) findViewById(R.id.txtWed);
        txtThu = (TextView) findViewById(R.id.txtThu);
        txtFri = (TextView) findViewById(R.id.txtFri);
        txtSat = (TextView) findViewById(R.id.txtSat);
        txtSun = (TextView) findViewById(R.id.txtSun);

        TaskSettingModel taskSettingModel = (TaskSettingModel) getIntent().getSerializableExtra("setting_time");
        // The model carries the day bitmask as a string, e.g. "31" for Monday to Friday. This
        // parse sits outside the try, so a non-numeric value is not caught here.
        sumDay = Integer.parseInt(taskSettingModel.dueSoonRepeatedReminderRepeatedDays);

        SimpleDateFormat parseTime = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

        try {
            Calendar timeRemindCalendar = Calendar.getInstance();
            // The stored time uses the 24-hour "HH:mm:ss" pattern, e.g. "14:30:00".
            timeRemindCalendar.setTime(parseTime.parse(taskSettingModel.dueSoonReminderNotificationTime));

            String meridian = SettingHelper.getMeridian(timeRemindCalendar.get(Calendar.HOUR_OF_DAY));
            Integer hourValue = DateTimeHelper.getHourByMeridian(Integer.toString(timeRemindCalendar.get(Calendar.HOUR_OF_DAY)), "AM");
            // A zero hour is shown as "12", since the hour wheel holds only "01".."12".
            String hour = String.format("%02d", hourValue.intValue() != 0 ? hourValue.intValue() : 12);
            String min = String.format("%02d", timeRemindCalendar.get(Calendar.MINUTE));

            hourLoopView.setInitPosition(hourList.indexOf(hour));
            // Only minutes 00, 15, 30 and 45 exist on the wheel, so a stored minute such as 10
            // gives index -1 here.
            minLoopView.setInitPosition(minList.indexOf(min));
            meridianLoopView.setInitPosition(meridianList.indexOf(meridian));
        } catch (Exception e) {
            // On a parse failure the wheels keep the positions set in initPickerViews.
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        // Moves to Monday of the current week; each add below steps one day forward, and the first
        // letter of the locale's short day name labels each button, e.g. "M" for Monday in
        // English.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        txtMon.setText(DateHelper.INSTANCE.format(calendar.getTime(),"EEE").substring(0,1));
        calendar.add(Calendar.DAY_OF_WEEK, 1);
        txtTue.setText(DateHelper.INSTANCE.format(calendar.getTime(),"EEE").substring(0,1));
        calendar.add(Calendar.DAY_OF_WEEK, 1);
        txtWed.setText(DateHelper.INSTANCE.format(calendar.getTime(),"EEE").substring(0,1));
        calendar.add(Calendar.DAY_OF_WEEK, 1);
        txtThu.setText(DateHelper.INSTANCE.format(calendar.getTime(),"EEE").substring(0,1));
        calendar.add(Calendar.DAY_OF_WEEK, 1);
        txtFri.setText(DateHelper.INSTANCE.format(calendar.getTime(),"EEE").substring(0,1));
        calendar.add(Calendar.DAY_OF_WEEK, 1);
        txtSat.setText(DateHelper.INSTANCE.format(calendar.getTime(),"EEE").substring(0,1));
        calendar.add(Calendar.DAY_OF_WEEK, 1);
        txtSun.setText(DateHelper.INSTANCE.format(calendar.getTime(),"EEE").substring(0,1));

        updateViews();
        // Each day passes its own bit to updateSumDay, matching the bit tests in updateViews.
        txtMon.setOnClickListener(view -> updateSumDay(1));
        txtTue.setOnClickListener(view -> updateSumDay(2));
        txtWed.setOnClickListener(view -> updateSumDay(4));
        txtThu.setOnClickListener(view -> updateSumDay(8));
        txtFri.setOnClickListener(view -> updateSumDay(16));
        txtSat.setOnClickListener(view -> updateSumDay(32));
        txtSun.setOnClickListener(view -> updateSumDay(64));
    }

    /**
     * The model goes in under the "setting_time" key that onCreateContentView reads back with
     * getSerializableExtra.
     */
    public static void startActivity(Context context, TaskSettingModel taskSettingModel) {
        Intent intent = new Intent(context, SettingTimeActivity.class);
        intent.putExtra("setting_time", taskSettingModel);
        context.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow closes the screen without saving, like Cancel.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void initialiseTimeWheel() {
        hourLoopView = (LoopView) findViewById(R.id.picker_hour);
        minLoopView = (LoopView) findViewById(R.id.picker_min);
        meridianLoopView = (LoopView) findViewById(R.id.picker_meridiem);

        meridianLoopView.setNotLoop();

        hourLoopView.setTextSize(viewTextSize);
        minLoopView.setTextSize(viewTextSize);
        meridianLoopView.setTextSize(viewTextSize);

        hourLoopView.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                hourPos = item;
            }
        });

        minLoopView.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                minPos = item;
            }
        });

        meridianLoopView.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                meridianPos = item;
            }
        });

        initPickerViews();
    }

    private void initPickerViews() {

        for (int i = 1; i <= DEFAULT_MAX_HOUR; i++) {
            hourList.add(format2LenStr(i));
        }
        hourLoopView.setArrayList(hourList);
        hourLoopView.setInitPosition(hourPos);

        // Steps by 15, giving four entries: "00", "15", "30", "45".
        for (int i = 0; i <= DEFAULT_MAX_MIN; i += 15) {
            minList.add(format2LenStr(i));
        }
        minLoopView.setArrayList(minList);
        minLoopView.setInitPosition(minPos);

        meridianList.add("AM");
        meridianList.add("PM");
        meridianLoopView.setArrayList(meridianList);
        meridianLoopView.setInitPosition(meridianPos);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCancel) {
            finish();
        } else if (id == R.id.btnTimeSave) {

            // With no weekday chosen, Save does nothing and shows no message.
            if (sumDay == 0) {
                return;
            }
            UIHelper.showProgress(this);

            // The 12-hour wheel text and the chosen meridian are combined through DateTimeHelper.
            // String.valueOf does not zero-pad, so an hour of 9 with minute "15" gives "9:15:00".
            String hour = String.valueOf(DateTimeHelper.getHourByMeridian(hourList.get(hourLoopView.getSelectedItem()), meridianList.get(meridianLoopView.getSelectedItem())));
            String min = minList.get(minLoopView.getSelectedItem()).toString();
            String time = hour + ":" + min + ":00";
            // Builds a JSON object with notificationTime and repeatedDays, sending the bitmask as
            // a string, e.g. "31".
            String notiTimeJsStr = JsonHelper.getJsonString("notificationTime", "repeatedDays", time, String.valueOf(sumDay));
            // The request runs on a new thread and its callbacks run on the main thread, so the
            // progress dialog and Snackbar are touched only from the UI thread.
            NetworkHelper.rx_2.put(WebApiUrl.getSetSettingsDueSoonReminders(), notiTimeJsStr).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<HttpResult<String>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            UIHelper.hideProgress();
                            SnackBarMessage.showGenericError();
                        }

                        @Override
                        public void onNext(HttpResult<String> result) {
                            UIHelper.hideProgress();
                            // A null result or a non-success result keeps the screen open with a
                            // generic error, so the user can retry.
                            if (result != null && result.isSuccess()) {
                                finish();
                            } else {
                                SnackBarMessage.showGenericError();
                            }
                        }

                    });
        }
    }

    private void updateViews() {
        // Each weekday is one bit of sumDay: Monday = 1 up to Sunday = 64
        boolean mon = (sumDay | 1) == sumDay;
        boolean tue = (sumDay | 2) == sumDay;
        boolean wed = (sumDay | 4) == sumDay;
        boolean thu = (sumDay | 8) == sumDay;
        boolean fri = (sumDay | 16) == sumDay;
        boolean sat = (sumDay | 32) == sumDay;
        boolean sun = (sumDay | 64) == sumDay;

        // Monday has no earlier neighbour and Sunday no later one, so they pass isMon or isSun
        // with false for the missing side. For example, sumDay = 7 (Mon, Tue, Wed) gives Monday a
        // start shape, Tuesday a plain fill and Wednesday an end shape.
        updateView(txtMon, mon, true, false, false, tue);
        updateView(txtSun, sun, false, true, sat, false);
        updateView(txtTue, tue, false, false, mon, wed);
        updateView(txtWed, wed, false, false, tue, thu);
        updateView(txtThu, thu, false, false, wed, fri);
        updateView(txtFri, fri, false, false, thu, sat);
        updateView(txtSat, sat, false, false, fri, sun);
    }

    private void updateSumDay(int count) {
        // Toggles the bit. For example, sumDay 5 plus Tuesday (2): 5|2 = 7, which differs from 5,
        // so it becomes 7; tapping Tuesday again subtracts it back to 5.
        if ((sumDay | count) == sumDay) {
            sumDay -= count;
        } else {
            sumDay += count;
        }
        updateViews();
    }

    /**
     * isBefore and isAfter tell whether the previous and next days are selected. They decide
     * whether the background is a rounded pill, a start or end cap, or a flat fill joining both
     * sides.
     */
    private void updateView(TextView txt, boolean isSelect, boolean isMon, boolean isSun, boolean isBefore, boolean isAfter) {
        txt.setTextColor(UIHelper.getColor(this, isSelect ? R.color.white : R.color.text_primary_color));
        if (isSelect) {
            if (isMon) {
                if (isAfter) {
                    txt.setBackgroundResource(R.drawable.bg_selected_start);
                } else {
                    txt.setBackgroundResource(R.drawable.bg_selected_round);
                }
            } else if (isSun) {
                if (isBefore) {
                    txt.setBackgroundResource(R.drawable.bg_selected_end);
                } else {
                    txt.setBackgroundResource(R.drawable.bg_selected_round);
                }
            } else {
                if (isBefore && isAfter) {
                    txt.setBackgroundColor(UIHelper.getColor(this, R.color.colorPrimary));
                } else if (!isBefore && !isAfter) {
                    txt.setBackgroundResource(R.drawable.bg_selected_round);
                } else {
                    if (isBefore) {
                        txt.setBackgroundResource(R.drawable.bg_selected_end);
                    } else {
                        txt.setBackgroundResource(R.drawable.bg_selected_start);
                    }
                }
            }
        } else {
            txt.setBackground(null);
        }
    }

    /**
     * Pads single digits to two characters, e.g. 5 → "05", while 12 stays "12", so wheel strings
     * match the "%02d" lookups above.
     */
    public static String format2LenStr(int num) {
        return (num < 10) ? "0" + num : String.valueOf(num);
    }
}
