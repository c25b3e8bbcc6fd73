/*
 * Lets the user pick a start and end date for a leave, shows the user's other scheduled leaves,
 * and sends the chosen range back to the caller. start() launches the activity with intent extras
 * and returns an Observable whose subscriber is kept in a static field; onCreateContentView loads
 * the extras into _model and mounts the Anvil renderables. Two subscriptions feed _model: calendar
 * data fills the schedule sets, and picker selections are checked for overlaps, with a confirm
 * dialog when needed. Every renderable reads _model, so each change is followed by an Anvil
 * render, and Save emits a CalendarEventWrapper before finishing.
 */
package drataren.workmates.social.leaveStatus.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.calendar.business.CalendarHelper;
import drataren.workmates.calendar.models.CalendarEvent;
import drataren.workmates.calendar.models.CalendarLeaveEvent;
import drataren.workmates.calendar.models.constants.EventType;
import drataren.workmates.calendar.store.CalendarStore;
import drataren.workmates.calendar.store.actions.SyncCalendarAction;
import drataren.workmates.kotlin.share.helper.DateHelper;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.dialog.ConfirmDialog;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.MyLog;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.helpers.AnvilHelper;
import drataren.workmates.social.helpers.ScheduleLeaveHelper;
import drataren.workmates.social.models.constants.LeaveStatusType;
import drataren.workmates.social.models.item.ScheduleEventUIModel;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func0;

import trikita.anvil.Anvil;
import trikita.anvil.DSL;

public class SelectLeaveDatesActivity extends ProcessActivity {
    /**
     * Intent extra key for the preselected CalendarLeaveEvent, read in onCreateContentView.
     */
    private final static String PRESELECTED_STATE = "$preselected_state";
    /**
     * Intent extra key for the LeaveStatusType that start() passes in.
     */
    private final static String SELECTED_STATUS = "$selected_color";
    private ConfirmDialog _warningRemoveDlg;
    private ConfirmDialog _warningChangeDlg;

    /**
     * Result emitted on Save: the chosen leave, plus whether the schedule loaded before any edits
     * here held an ongoing leave.
     */
    static public class CalendarEventWrapper {
        CalendarLeaveEvent calendarLeaveEvent;
        boolean hasOnogingLeave;

        public CalendarEventWrapper(CalendarLeaveEvent calendarLeaveEvent, boolean hasOnogingLeave) {
            this.calendarLeaveEvent = calendarLeaveEvent;
            this.hasOnogingLeave = hasOnogingLeave;
        }
    }

    /**
     * Single mutable state for the screen: the edited entity, the starting event, the original and
     * edited schedule sets, and the sync flag.
     */
    private ScheduleEventUIModel _model = new ScheduleEventUIModel(new CalendarLeaveEvent());
    private AlertDialog _discardChangeDlg;
    private DateRangePicker _dateRangePicker;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.select_leave_dates_activity);

        _model.leaveStatusType = (LeaveStatusType) getIntent().getSerializableExtra(SELECTED_STATUS);
        CalendarLeaveEvent preselectedEvent = (CalendarLeaveEvent) getIntent().getSerializableExtra(PRESELECTED_STATE);
        // When a preselected event is given, entity and originalEvent start as the same instance;
        // picker edits and Reset replace _model.entity instead of changing it. With no event, they
        // are two separate empty events with the chosen status.
        _model.entity = preselectedEvent == null ? new CalendarLeaveEvent(_model.leaveStatusType) : preselectedEvent;
        _model.originalEvent = preselectedEvent == null ? new CalendarLeaveEvent(_model.leaveStatusType) : preselectedEvent;

        _warningRemoveDlg = new ConfirmDialog(this, R.drawable.attention, "Remove Leave", getString(R.string.Remove));

        _warningChangeDlg = new ConfirmDialog(this, R.drawable.attention, "Change end date for leave", getString(R.string.Change));

        // Kept so the dialog callbacks and the Reset button can push state back into the picker.
        _dateRangePicker = (DateRangePicker) findViewById(R.id.dateRangePicker);
        _discardChangeDlg = UIHelper.getFormDirtyDlg1(this, R.style.AlertDialogTheme);
        // Runs last, because the renderables read _model and _dateRangePicker, which must already
        // be set.
        _initAnvil();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // The first subscription keeps the schedule in sync with the calendar store; the second
        // reacts to each range picked in the picker.
        return new SubscriptionInfo[]{
                new DataView<ImmutableSet<CalendarEvent>>() {
                    @Override
                    protected ActionBase onSyncData() {
                        return new SyncCalendarAction(true, AuthenticationStore.getUserId());
                    }

                    @Override
                    protected Observable<ImmutableSet<CalendarEvent>> createDataSource() {
                        String myId = AuthenticationStore.getUserId();
                        // Stream of calendar events for the signed-in user; each emission rebuilds
                        // both schedule sets.
                        return StoreFactory.get(CalendarStore.class).calendarSource(myId, myId, true);
                    }

                    @Override
                    protected void onDataChanging(ImmutableSet<CalendarEvent> data) {
                        // An empty or missing emission leaves both schedule sets as they were.
                        if (CollectionHelper.isEmpty(data)) return;

                        List<CalendarLeaveEvent> scheduledLeaves = new ArrayList<>();
                        for (CalendarEvent event : data) {
                            // Only leave events with both a leaving and a returning date become
                            // ranges in the picker.
                            if (event.eventType == EventType.LeaveStatusEvent && event.leavingOn != null && event.returningOn != null) {
                                scheduledLeaves.add(CalendarHelper.createLeaveEvent(event));
                            }
                        }

                        // When an existing leave is being edited, the helper reconciles it against
                        // the list before the sets are built, so both sets see the same result.
                        if (!_model.entity.isEmpty())
                            ScheduleLeaveHelper.resolveConflictScheduledLeave(_model.entity, scheduledLeaves);

                        // Two separate sets are built from one list: the original set feeds Reset
                        // and the Save result, while the editing set is changed by overlap
                        // confirmations.
                        _model.originalScheduleEvents = new ImmutableSet<>(scheduledLeaves);
                        _model.editingScheduleEvents = new ImmutableSet<>(scheduledLeaves);
                    }

                    @Override
                    protected void onActionExecuted(ActionBase action, Throwable throwable) {
                        // Only a successful sync marks loading as complete, which enables Save and
                        // hides the overlay. Any action still triggers a render.
                        if (action instanceof SyncCalendarAction && throwable == null) {
                            _model.syncEventComplete = true;
                        }
                        Anvil.render();
                    }
                },
                new SubscriptionInfo<CalendarLeaveEvent>() {

                    @Override
                    protected Observable<CalendarLeaveEvent> createDataSource() {
                        return ((DateRangePicker) findViewById(R.id.dateRangePicker)).obsEventChanges.asObservable();
                    }

                    @Override
                    protected void onDataChanging(CalendarLeaveEvent data) {
                        // Overlaps are checked against the editing set, so leaves already removed
                        // by an earlier confirmation do not raise a warning again.
                        List<CalendarLeaveEvent> overlappingLeaves = ScheduleLeaveHelper.getOverlappingLeaves(data, _model.editingScheduleEvents);
                        if (!CollectionHelper.isEmpty(overlappingLeaves)) {
                            // Only the first overlapping leave is tested for being ongoing; in
                            // that branch only that leave is shortened and removed.
                            CalendarLeaveEvent existingLeaveEvent = overlappingLeaves.get(0);
                            if (ScheduleLeaveHelper.isOngoingLeave(existingLeaveEvent)) {
                                // The ongoing leave is cloned before its end date is set from the
                                // new start, so the stored leave stays unchanged until the user
                                // confirms.
                                CalendarLeaveEvent cloneChangedLeave = ScheduleLeaveHelper.updateEndDate(existingLeaveEvent.cloneEvent(), data.leavingOn);
                                _warningChangeDlg.msg(ScheduleLeaveHelper.getOverlapOngoingLeaveMsg(
                                        SelectLeaveDatesActivity.this,
                                        existingLeaveEvent.status,
                                        data.leavingOn,
                                        cloneChangedLeave.returningOn));
                                _warningChangeDlg.showForResult()
                                        .subscribe(new Action1<Boolean>() {
                                            @Override
                                            public void call(Boolean isOk) {
                                                if (isOk) {
                                                    _model.entity = data;
                                                    _model.editingScheduleEvents = _model.editingScheduleEvents.remove(existingLeaveEvent);

                                                    // The shortened clone is kept if it still spans time
                                                    // or starts on a different day than the new leave.
                                                    // Example: clone Mar 1 to Mar 10 with the new leave
                                                    // on Mar 10 is kept because Mar 1 < Mar 10. A clone
                                                    // from Mar 10 to Mar 10 against a new leave on Mar
                                                    // 10 fails both tests and is dropped.
                                                    if (cloneChangedLeave.leavingOn.compareTo(cloneChangedLeave.returningOn) < 0
                                                            || cloneChangedLeave.leavingOn.compareTo(_model.entity.leavingOn) != 0) {
                                                        _model.editingScheduleEvents = _model.editingScheduleEvents.addOrUpdate(cloneChangedLeave);
                                                    }
                                                    Anvil.render();
                                                } else {
                                                    // On cancel, the current entity is pushed back into
                                                    // the picker so its selection reverts.
                                                    _dateRangePicker.resetCallBackModel(_model.entity);
                                                }
                                                _warningChangeDlg.dismiss();
                                            }
                                        });
                            } else {
                                // When the first overlap is not ongoing, every overlapping leave
                                // is removed on confirm; the flag picks the plural message when
                                // there is more than one.
                                _warningRemoveDlg.msg(ScheduleLeaveHelper.getOverlapFutureLeaveMsg(SelectLeaveDatesActivity.this, overlappingLeaves.size() > 1, overlappingLeaves.get(0).status));
                                _warningRemoveDlg.showForResult()
                                        .subscribe(new Action1<Boolean>() {
                                            @Override
                                            public void call(Boolean isOk) {
                                                if (isOk) {
                                                    _model.entity = data;
                                                    _model.editingScheduleEvents = _model.editingScheduleEvents.removeAll(overlappingLeaves);
                                                    Anvil.render();
                                                } else {
                                                    _dateRangePicker.resetCallBackModel(_model.entity);
                                                }
                                                _warningRemoveDlg.dismiss();
                                            }
                                        });
                            }
                        } else {
                            // With no overlap, the picked range is accepted without asking.
                            _model.entity = data;
                            Anvil.render();
                        }

                    }
                }
        };
    }

    /**
     * Set when a caller subscribes to the Observable from start(); Save delivers its result here.
     * A later subscription replaces the earlier one.
     */
    private static Subscriber<? super CalendarEventWrapper> singletonSubscriber;

    /**
     * The activity is started at once, before anyone subscribes. The Observable only records its
     * subscriber, so a caller must subscribe to receive the Save result.
     */
    public static Observable<CalendarEventWrapper> start(Context context, CalendarLeaveEvent event, LeaveStatusType leaveStatusType) {
        Intent startIntent = new Intent(context, SelectLeaveDatesActivity.class);
        startIntent.putExtra(PRESELECTED_STATE, event);
        startIntent.putExtra(SELECTED_STATUS, leaveStatusType);
        context.startActivity(startIntent);

        return Observable.create(new Observable.OnSubscribe<CalendarEventWrapper>() {
            @Override
            public void call(Subscriber<? super CalendarEventWrapper> subscriber) {
                singletonSubscriber = subscriber;
            }
        });
    }

    private void _initAnvil() {
        AnvilHelper.mount(findViewById(R.id.btnCancel), new Anvil.Renderable() {
            @Override
            public void view() {
                // Cancel takes the colour of the selected status. Listeners set through
                // DSL.onClick trigger an Anvil render after they run.
                DSL.textColor(SocialItemUIHelper.getLeaveDisplayConfig(_model.leaveStatusType).iconPrimaryColor);
                DSL.onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A dirty form asks for confirmation before closing; a clean one closes at
                        // once.
                        if (_model.isDirty())
                            _discardChangeDlg.show();
                        else
                            finish();
                    }
                });
            }
        });

        AnvilHelper.mount(findViewById(R.id.btnSave), new Anvil.Renderable() {
            @Override
            public void view() {
                // Save is enabled only after the calendar sync succeeds and both dates are chosen.
                boolean enableBtnSave = _model.syncEventComplete && _model.entity != null && _model.entity.leavingOn != null && _model.entity.returningOn != null;
                DSL.textColor(enableBtnSave ? SocialItemUIHelper.getLeaveDisplayConfig(_model.leaveStatusType).iconPrimaryColor : getResources().getColor(R.color.text_second_color));
                DSL.enabled(enableBtnSave);
                DSL.onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The starting event's id is copied so the result refers to the same leave
                        // being edited; for a new leave this is the id of the fresh event.
                        _model.entity.setId(_model.originalEvent.getId());

                        // The ongoing-leave flag is computed from originalScheduleEvents, so it
                        // describes the schedule as loaded, not after edits made on this screen.
                        SelectLeaveDatesActivity.singletonSubscriber.onNext(new CalendarEventWrapper(_model.entity, ScheduleLeaveHelper.hasOnGoingLeave(_model.originalScheduleEvents)));
                        finish();
                    }
                });
            }
        });


        // Each date panel gets a supplier instead of a date, so every render reads the current
        // entity. The colour is computed once, at mount time.
        _mountDateView(R.id.txtStartDateLabel, R.id.viewStartDate, R.id.txtStartDateMonth, R.id.txtStartDateDay, R.id.txtStartDateWeekDay, new Func0<Date>() {
            @Override
            public Date call() {
                return _model.entity.leavingOn;
            }
        }, SocialItemUIHelper.getLeaveDisplayConfig(_model.leaveStatusType).iconPrimaryColor);

        _mountDateView(R.id.txtEndDateLabel, R.id.viewEndDate, R.id.txtEndDateMonth, R.id.txtEndDateDay, R.id.txtEndDateWeekDay, new Func0<Date>() {
            @Override
            public Date call() {
                return _model.entity.returningOn;
            }
        }, SocialItemUIHelper.getLeaveDisplayConfig(_model.leaveStatusType).iconPrimaryColor);

        AnvilHelper.mount(findViewById(R.id.overlayView), new Anvil.Renderable() {
            @Override
            public void view() {
                // The overlay covers the screen until the calendar sync succeeds.
                DSL.visibility(!_model.syncEventComplete);
            }
        });

        AnvilHelper.mount(findViewById(R.id.indLoadScheduleLeave), new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.attr(new Anvil.AttrFunc<Boolean>() {
                    @Override
                    public void apply(View v, Boolean val, Boolean ov) {
                        // A true value means the sync finished, so the indicator is hidden; false
                        // shows it.
                        if (val) {
                            ((LoadingIndicator) v).hideIndicator();
                        } else {
                            ((LoadingIndicator) v).showIndicator();
                        }
                    }
                }, _model.syncEventComplete);
            }
        });


        AnvilHelper.mount(findViewById(R.id.dateRangePicker), new Anvil.Renderable() {
            @Override
            public void view() {
                // The picker is initialised with the leave status whenever one is set.
                DSL.attr(new Anvil.AttrFunc<LeaveStatusType>() {
                    @Override
                    public void apply(View v, LeaveStatusType val, LeaveStatusType ov) {
                        if (val != null) {
                            ((DateRangePicker) v).init(val);
                        }
                    }
                }, _model.leaveStatusType);

                // Anvil passes the previous set as the old value; its leaves are removed before
                // the new set's leaves are added, so removed leaves leave no marks.
                DSL.attr(new Anvil.AttrFunc<Iterable<CalendarLeaveEvent>>() {
                    @Override
                    public void apply(View v, Iterable<CalendarLeaveEvent> newScheduledLeaves, Iterable<CalendarLeaveEvent> oldScheduledLeaves) {
                        DateRangePicker dateRangePicker = ((DateRangePicker) v);
                        if (!CollectionHelper.isEmpty(oldScheduledLeaves)) {
                            dateRangePicker.removeScheduledLeave(oldScheduledLeaves);
                        }
                        if (!CollectionHelper.isEmpty(newScheduledLeaves)) {
                            dateRangePicker.setScheduledLeave(newScheduledLeaves);
                        }
                    }
                }, _model.editingScheduleEvents);
                // The current leave is pushed into the picker only once it has a start date.
                DSL.attr(new Anvil.AttrFunc<CalendarLeaveEvent>() {
                    @Override
                    public void apply(View v, CalendarLeaveEvent val, CalendarLeaveEvent ov) {
                        if (val != null && val.leavingOn != null) {
                            ((DateRangePicker) v).setCurrentLeave(val);
                        }
                    }
                }, _model.entity);
            }
        });

        AnvilHelper.mount(findViewById(R.id.btnReset), new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.enabled(_model.isDirty());
                // The active colour comes from the entity's own status, not from
                // _model.leaveStatusType.
                DSL.textColor(_model.isDirty() ? SocialItemUIHelper.getLeaveDisplayConfig(_model.entity.status).iconPrimaryColor : getResources().getColor(R.color.gray500));
                DSL.onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A clone of the starting event is used, so later edits cannot reach
                        // originalEvent; the schedule set is copied back from the original set.
                        _model.entity = _model.originalEvent.cloneEvent();
                        _model.editingScheduleEvents = new ImmutableSet<>(_model.originalScheduleEvents);
                        // Logs whether the restored schedule set equals the original set.
                        MyLog.info(this, "Button reset click", drataren.android.utils.helper.CollectionHelper.isListEquals(_model.originalScheduleEvents.toList(), _model.editingScheduleEvents.toList(), null));
                        // The picker is cleared, initialised again with the status, and given the
                        // restored entity, in that order.
                        _dateRangePicker.reset();
                        _dateRangePicker.init(_model.leaveStatusType);
                        _dateRangePicker.resetCallBackModel(_model.entity);
                    }
                });
            }
        });
    }

    /**
     * Binds one date panel: the label shows while the supplied date is null, and the date
     * container shows once it is set. Month, day and weekday text come from the supplier on each
     * render.
     */
    private void _mountDateView(int txtLabel, int viewDateContainer, int txtMonth, int txtDay, int txtWeekDay, final Func0<Date> getBindDate, final int leaveStatusColor) {

        AnvilHelper.mount(findViewById(txtLabel), new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.visibility(getBindDate.call() == null);
                DSL.textColor(leaveStatusColor);
            }
        });

        AnvilHelper.mount(findViewById(viewDateContainer), new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.visibility(getBindDate.call() != null);
            }
        });

        // The month text colour is also set directly, before its renderable is mounted.
        TextView txtView = (TextView) findViewById(txtMonth);
        txtView.setTextColor(leaveStatusColor);

        AnvilHelper.mount(findViewById(txtMonth), new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.text(DateTimeHelper.getMonthName(getBindDate.call()));
                DSL.textColor(leaveStatusColor);
            }
        });

        AnvilHelper.mount(findViewById(txtDay), new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.text(DateTimeHelper.getDayOfMonth(getBindDate.call()));
                DSL.textColor(leaveStatusColor);
            }
        });

        AnvilHelper.mount(findViewById(txtWeekDay), new Anvil.Renderable() {
            @Override
            public void view() {
                // The pattern gives the full weekday name; this field does not take the status
                // colour.
                DSL.text(DateHelper.INSTANCE.format(getBindDate.call(), "EEEE"));
            }
        });
    }
}
