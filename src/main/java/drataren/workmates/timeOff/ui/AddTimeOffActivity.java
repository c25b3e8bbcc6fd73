/*
 * Runs the screen for booking a time-off request, by default for the signed-in user and optionally
 * for another visible employee. onCreateContentView reads the type, unit and date range from the
 * launching Intent into one shared CreateLeaveModel, binds the views and starts sync actions;
 * their results come back through the store subscriptions built in setupSubscribers. Child screens
 * for leave type, calendar, per-day customizing, employee and posting audience return through the
 * activity-result handler, which updates fields and the model. Clearing _periodModel lets the next
 * matching period emission rebuild the day entries. _updateHourText totals the entries, drives the
 * before/after balance views and gates the header save action, which submits a stripped clone of
 * the model.
 */
package drataren.workmates.timeOff.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.eventStore.ActionEvent;
import drataren.android.redux.eventStore.OnErrorActionEvent;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.GroupPostRestriction;
import drataren.workmates.kotlin.channel.model.ChannelInfoModel;
import drataren.workmates.kotlin.channel.store.ChannelHelper;
import drataren.workmates.kotlin.employee.store.EmployeeHelper;
import drataren.workmates.kotlin.employee.ui.FilterEmployeeFragment;
import drataren.workmates.kotlin.feed.ui.activity.PostingToActivity;
import drataren.workmates.kotlin.share.activity.GeneralActivity;
import drataren.workmates.kotlin.share.helper.ActivityHelper;
import drataren.workmates.kotlin.share.helper.RatingHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.model.DataParamType;
import drataren.workmates.kotlin.share.model.DataParams;
import drataren.workmates.kotlin.share.params.FeedParams;
import drataren.workmates.kotlin.share.view.BalanceBookingView;
import drataren.workmates.people.models.PeopleDetailUIModel;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.ui.view.HeaderActionView;
import drataren.workmates.shared.ui.view.PostingToView;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.timeOff.action.SyncEmployeeBalanceAction;
import drataren.workmates.timeOff.action.SyncFieldPermissionAction;
import drataren.workmates.timeOff.action.SyncLeavePeriodAction;
import drataren.workmates.timeOff.action.SyncTimeOffVisibleEmployeeAction;
import drataren.workmates.timeOff.action.TimeOffException;
import drataren.workmates.timeOff.business.TimeOffHelper;
import drataren.workmates.timeOff.model.BalanceItem;
import drataren.workmates.timeOff.model.CreateEntryModel;
import drataren.workmates.timeOff.model.CreateLeaveModel;
import drataren.workmates.timeOff.model.LeaveEntryModel;
import drataren.workmates.timeOff.model.LeaveHolidayModel;
import drataren.workmates.timeOff.model.LeavePeriodModel;
import drataren.workmates.timeOff.model.TimeOffStatusType;
import drataren.workmates.timeOff.model.TimeOffTypeItem;
import drataren.workmates.timeOff.model.TimeOffTypeModel;
import drataren.workmates.timeOff.store.TimeOffStore;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class AddTimeOffActivity extends SettingsObserverActivity {

  /**
   * The single request that every handler writes into; the header action submits a clone of it,
   * never this instance.
   */
  private final CreateLeaveModel _createLeaveModel = new CreateLeaveModel();
  /**
   * Ids from the visible-employees store; the employee picker opens only when this holds at least
   * two ids.
   */
  private ArrayList<String> _visibleIds;
  private AlertDialog _discardDlg;
  private Date _startDate;
  private Date _endDate;
  private String _employeeId;
  /**
   * True when amounts are counted in days (selectedNumberOfDays, currentBalanceDays), false when
   * counted in hours (end minus start hour, currentBalanceHours).
   */
  private boolean _byDay;
  /**
   * hashCode of the last period model that hid the progress indicator; reset to 0 when no matching
   * period is available.
   */
  private int _leavePeriodKey;
  private String _typeId;
  /**
   * Total of the request being booked, in the current unit, as summed by _updateHourText; saving
   * needs it above zero.
   */
  private double _totalBalance;

  /**
   * Audience chosen in the posting-to screen, keyed by posting type; stays null until that screen
   * first returns.
   */
  private Map<PostingType, ArrayList<String>> _selectedItems;
  private String _channelName;
  private Disposable _channelDisposable;
  private Disposable _channelNameDisposable;
  private List<BalanceItem> _balanceItems;

  /**
   * Posting-to state: everyone when the chosen audience is empty, a policy when it is restricted;
   * neither on first open, which shows the required label.
   */
  private boolean _isEveryOne;
  private boolean _hasPolicy;
  private View _employeeView;
  private View _typeView;
  private View _feedView;
  private View _leaveTimeView;
  private View _postingFeedView;
  private View _holidayView;
  private EditText _edtMessage;
  private EditText _edtDesc;
  private View _calendarView;
  private TimeOffStatusDialog _statusDialog;
  private TextView _txtType;
  private TextView _txtStatus;
  private View _statusView;
  private TextView _txtCalendar;
  private TextView _txtHour;
  private View _balanceView;

  private HeaderActionView _headerView;
  private PostingToView _postingToView;
  private Switch _switchPostToFeed;

  /**
   * Current balance of the selected type in the current unit; while null, _updateBalance draws
   * nothing.
   */
  private Double _beforeBooking;
  private BalanceBookingView _balanceAfterView;
  private BalanceBookingView _balanceBeforeView;

  /**
   * Period accepted for the current employee and range; while null, the next matching period
   * emission is taken and rebuilds the day entries.
   */
  private LeavePeriodModel _periodModel;

  /**
   * A BehaviorSubject replays the latest id to new subscribers, so the profile subscription always
   * resolves the current employee's name.
   */
  private final BehaviorSubject<String> _employeeIdSource = BehaviorSubject.create();
  private final Observable<String> _obsEmployeeId = _employeeIdSource.asObservable();
  private TextView _txtName;

  /**
   * Copied from the selected type's enableTimeFrameEdit and passed on to the per-day customizing
   * screen.
   */
  private boolean _enableTimeFrame;

  @Override
  protected SubscriptionInfo[] setupSubscribers() {
    return new SubscriptionInfo[]{
      settingsSubscriber,
      new SubscriptionInfo<String>() {
        @Override
        protected Observable<String> createDataSource() {
          TimeOffStore store = StoreFactory.get(TimeOffStore.class);
          // Maps the type list to the display name of the item whose typeId equals _typeId, or
          // null when none matches or the list is missing.
          return store == null ? null : store.obsCurrentType.map(typeModel -> {
            if (typeModel != null && typeModel.items != null) {
              for (TimeOffTypeItem item : typeModel.items) {
                if (StringHelper.equals(_typeId, item.typeId)) {
                  return item.typeName;
                }
              }
            }

            return null;
          });
        }

        @Override
        protected void onDataChanging(String dataSource) {
          _txtType.setText(dataSource);
        }
      },
      new SubscriptionInfo<List<String>>() {
        @Override
        protected Observable<List<String>> createDataSource() {
          TimeOffStore store = StoreFactory.get(TimeOffStore.class);
          return store == null ? null : store.obsFieldPermission;
        }

        @Override
        protected void onDataChanging(List<String> dataSource) {
          // The permission list toggles the description input on the xDescription code and the
          // status picker on xApprovalStatus; a null list hides both.
          UIHelper.setVisibility(_edtDesc, dataSource != null && dataSource.contains("xDescription"));
          UIHelper.setVisibility(_statusView, dataSource != null && dataSource.contains("xApprovalStatus"));
        }
      },

      new SubscriptionInfo<List<String>>() {
        @Override
        protected Observable<List<String>> createDataSource() {
          TimeOffStore store = StoreFactory.get(TimeOffStore.class);
          return store == null ? null : store.obsVisibleEmployees;
        }

        @Override
        protected void onDataChanging(List<String> dataSource) {
          _visibleIds = dataSource == null ? null : new ArrayList<>(dataSource);
          // The employee row is enabled only when more than one id is visible.
          UIHelper.enableUIView(_employeeView, dataSource != null && (dataSource.size() > 1));
        }
      },

      new SubscriptionInfo<LeavePeriodModel>() {
        private final TimeOffStore _store = StoreFactory.get(TimeOffStore.class);

        @Override
        protected Observable<LeavePeriodModel> createDataSource() {
          // combineLatest re-emits the period whenever the extra settings change; the settings
          // value itself is discarded.
          return _store == null ? null :
            Observable.combineLatest(SettingStore.instance.obsExtraSetting,
              _store.obsPeriod,
              (extraSettingModel, leavePeriodModel) -> leavePeriodModel);
        }

        @Override
        protected void onDataChanging(LeavePeriodModel dataSource) {
          // Only the first period for the current employee after a reset is taken; later emissions
          // are ignored until _periodModel is cleared by a new range or employee.
          if (_periodModel == null && dataSource != null && StringHelper.equals(dataSource.employeeId, _employeeId)) {
            _periodModel = dataSource;
            if (dataSource.dateEntries != null) {
              // Rebuilds one entry per day of the period, keeping an existing entry with the same
              // date so per-day edits survive; e.g. old Mon and Tue plus a period of Mon to Wed
              // keeps Mon and Tue and adds a fresh Wed.
              List<CreateEntryModel> oldEntries = _createLeaveModel.dateEntries;
              _createLeaveModel.dateEntries = new ArrayList<>();
              for (LeaveEntryModel entryModel :
                dataSource.dateEntries) {
                if (oldEntries != null) {
                  boolean isExists = false;
                  for (CreateEntryModel temp : oldEntries) {
                    if (DateTimeHelper.compareDate(temp.date, entryModel.date) == 0) {
                      isExists = true;
                      _createLeaveModel.dateEntries.add(temp);
                      break;
                    }
                  }

                  if (isExists) {
                    continue;
                  }
                }

                CreateEntryModel item = new CreateEntryModel();
                _createLeaveModel.dateEntries.add(item);
                item.update(entryModel);
              }
            }

            _updateHourText(_createLeaveModel.dateEntries);
            // Progress is hidden only for a period whose hashCode differs from the last one
            // handled.
            if (_leavePeriodKey != dataSource.hashCode()) {
              UIHelper.hideProgress();
              _leavePeriodKey = dataSource.hashCode();
            }
          } else if (_periodModel == null) {
            _updateHourText(new ArrayList<>());
            UIHelper.hideProgress();
            _leavePeriodKey = 0;
          }

        }
      },

      new SubscriptionInfo<PeopleDetailUIModel>() {
        private final PeopleUISource _uiSource = new PeopleUISource();

        @Override
        protected Observable<PeopleDetailUIModel> createDataSource() {
          // Each emitted employee id is turned into that person's profile stream.
          return _obsEmployeeId.flatMap(_uiSource::profilePeople);
        }

        @Override
        protected void onDataChanging(PeopleDetailUIModel dataSource) {
          _txtName.setText(dataSource != null && dataSource.people != null ?
            dataSource.people.fullName : null);
        }
      },
      new SubscriptionInfo<ActionEvent>() {
        @Override
        protected Observable<ActionEvent> createDataSource() {
          return ActionEvent.actionLifecycle;
        }

        @Override
        protected void onDataChanging(ActionEvent dataSource) {
          // Only lifecycle events of the leave-period sync matter here; they hide the progress
          // shown when the employee changes.
          if (dataSource == null || !(dataSource.action instanceof SyncLeavePeriodAction)) {
            return;
          }

          UIHelper.hideProgress();
          if (dataSource instanceof OnErrorActionEvent) {
            Throwable error = ((OnErrorActionEvent) dataSource).error;
            if (error instanceof TimeOffException) {
              // A message is shown only for a TimeOffException that carries non-empty text; other
              // errors just end the progress.
              String msg = ((TimeOffException) error).timeOffErrorMessage;
              if (!StringHelper.isEmpty(msg))
                SnackBarMessage.showError(msg);
            }
          }
        }
      },

      new SubscriptionInfo<TimeOffTypeModel>() {
        @Override
        protected Observable<TimeOffTypeModel> createDataSource() {
          TimeOffStore store = StoreFactory.get(TimeOffStore.class);
          return store == null ? null : store.obsCurrentType;
        }

        @Override
        protected void onDataChanging(TimeOffTypeModel dataSource) {
          // Type lists for another employee are ignored, so a stale list cannot set the time-frame
          // flag.
          if (dataSource == null || !StringHelper.equals(dataSource.employeeId, _employeeId))
            return;

          for (TimeOffTypeItem item: dataSource.items) {
            if(StringHelper.equals(_typeId, item.typeId)){
              _enableTimeFrame = item.enableTimeFrameEdit;
              break;
            }
          }
        }
      },
      new SubscriptionInfo<BalanceItem>() {

        private final TimeOffStore _store = StoreFactory.get(TimeOffStore.class);

        @Override
        protected Observable<BalanceItem> createDataSource() {
          if(_store == null)
            return null;

          String userId = AuthenticationStore.getUserId();
          // Uses the per-employee balances when they belong to _employeeId, falls back to the
          // business-wide balances only when booking for the signed-in user, and otherwise yields
          // an empty list.
          return Observable.combineLatest(_store.balances, _store.obsBalance, (bizBalances, employeeBalance) -> {
            if(employeeBalance != null && employeeBalance.items != null && StringHelper.equals(_employeeId, employeeBalance.employeeId)){
              return employeeBalance.items.toList();
            }

            if(bizBalances!= null && bizBalances.data != null && StringHelper.equals(_employeeId, userId)){
              return bizBalances.data.toList();
            }

            return new ArrayList<BalanceItem>();
          }).map(balanceItems -> {
            // Caches the list so _refreshBeforeBooking can pick again after a unit change without
            // waiting for a new emission.
            _balanceItems = balanceItems;
            return _balanceOfType(balanceItems);
          });
        }


        @Override
        protected void onDataChanging(BalanceItem dataSource) {
          if(dataSource == null)
            return;

          // The unit follows _byDay, so the balance matches how the total is counted.
          _beforeBooking = _byDay ? dataSource.currentBalanceDays : dataSource.currentBalanceHours;
          _updateBalance();
        }
      },
    };
  }

  @Override
  public void onBackPressedCallback() {
    // Back asks for discard confirmation instead of leaving, and does not reopen the dialog while
    // it is already showing.
    if (!_discardDlg.isShowing()) {
      _discardDlg.show();
    }
  }

  @Override
  protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
    super.attachedLifeCycle(lifeCycle);

    // Channel subscriptions live only between resume and pause; pausing disposes and nulls them so
    // resume can create fresh ones.
    lifeCycle.addOnPause(() -> {
      if (_channelDisposable != null) {
        _channelDisposable.dispose();
      }
      _channelDisposable = null;
      if (_channelNameDisposable != null) {
        _channelNameDisposable.dispose();
      }
      _channelNameDisposable = null;
    });

    lifeCycle.addOnResume(() -> {
      // The company channel's name becomes the posting-to description; a null channel gives an
      // empty string.
      _channelNameDisposable = ShareHelper.INSTANCE.obsStore(ChannelHelper.INSTANCE.obsChannel(ChannelHelper.INSTANCE.getCompanyChannelId()),
        channel -> {
          _channelName = channel == null ? "" : channel.getName();
          _updatePostingTo(_isEveryOne, _hasPolicy);
        });

      // The post-to-feed row shows only when the channel's posting restriction allows time-off
      // posts.
      _channelDisposable = ShareHelper.INSTANCE.obsStore(ChannelHelper.INSTANCE.obsChannelUIModel(ChannelHelper.INSTANCE.getCompanyChannelId()),
        channelUIModel -> {
          ChannelInfoModel channelInfoModel = ChannelHelper.INSTANCE.updateChannelInfoModel(channelUIModel.getChannel(), null);
          GroupPostRestriction postingRestriction = channelInfoModel == null ? null : channelInfoModel.getPostRestriction();
          _checkShowPostingToFeed(postingRestriction != null && postingRestriction.canPostTimeOff);
        });
    });

    lifeCycle.addOnActivityResult((requestCode, resultCode, data) -> {
      // A cancelled result or missing data is ignored for every request code.
      if (resultCode != RESULT_OK || data == null) {
        return;
      }

      switch (requestCode) {
        // Leave type screen: a unit change re-picks the before-balance and recounts the total in
        // the new unit, and the type id is always stored in the model.
        case 900:
          boolean byDay = data.getBooleanExtra("$byDay", false);
          _typeId = data.getStringExtra("$typeId");
          if (_byDay != byDay) {
            _byDay = byDay;
            _refreshBeforeBooking();
            _updateHourText(_createLeaveModel.dateEntries);
          }

          _createLeaveModel.timeOffTypeId = _typeId;
          break;
        // Calendar screen: clearing _periodModel lets the next period emission rebuild entries for
        // the new range, and dates are stored as yyyy-MM-dd strings.
        case 901:
          Object endDate = data.getSerializableExtra("$endDate");
          Object startDate = data.getSerializableExtra("$startDate");
          if (endDate instanceof Date && startDate instanceof Date) {
            _periodModel = null;
            _endDate = (Date) endDate;
            _startDate = (Date) startDate;
            _createLeaveModel.endDate = DateTimeHelper.format(_endDate, "yyyy-MM-dd");
            _createLeaveModel.startDate = DateTimeHelper.format(_startDate, "yyyy-MM-dd");
            _txtCalendar.setText(TimeOffHelper.getDateString(_startDate, _endDate));
          }
          break;
        // Customizing screen: its per-day entries replace the model's and the totals are
        // recounted.
        case 902:
          Object createLeaveModel = data.getSerializableExtra("$leaveModel");
          if (createLeaveModel instanceof CreateLeaveModel) {
            CreateLeaveModel customModel = (CreateLeaveModel) createLeaveModel;
            _createLeaveModel.dateEntries = customModel.dateEntries;
            _updateHourText(_createLeaveModel.dateEntries);
          }
          break;
        // Employee picker: a null or unchanged id is ignored; otherwise the state is reset and
        // balances and the period are synced again for the new employee.
        case 9001:
          String employeeId = data.getStringExtra(ActivityHelper.INSTANCE.employeeId());
          if (employeeId == null || StringHelper.equals(employeeId, _employeeId)) {
            return;
          }

          _employeeId = employeeId;
          _periodModel = null;
          _employeeIdSource.onNext(employeeId);

          // Entries are cleared so the merge cannot reuse the previous employee's days, and the
          // leave-time row stays inert until the new period arrives.
          _createLeaveModel.dateEntries = null;
          _createLeaveModel.employeeId = _employeeId;

          new SyncEmployeeBalanceAction(_employeeId).start();
          new SyncLeavePeriodAction(_employeeId, _startDate, _endDate, _typeId).start();
          UIHelper.showWorkingProgress(this);
          break;

        // Posting audience screen: an empty selection means everyone, a non-empty one a restricted
        // policy; e.g. LOCATION mapped to one id gives everyone false and policy true.
        case 906:
          Object tmp = data.getSerializableExtra(ActivityHelper.INSTANCE.postingTo());
          if (tmp instanceof HashMap) {
            //noinspection unchecked
            HashMap<PostingType, ArrayList<String>> hashmap = (HashMap<PostingType, ArrayList<String>>) tmp;
            if (hashmap != null) {
              if (_selectedItems == null) {
                _selectedItems = new HashMap<>();
              }

              _selectedItems.clear();
              _selectedItems.putAll(hashmap);
            }
          }

          boolean isEveryone = _selectedItems.isEmpty();
          // Privacy type and visibility ids are written before the flags so the save gate sees the
          // new privacy type.
          _updatePolicy(true, _selectedItems);
          _isEveryOne = isEveryone;
          _hasPolicy = !isEveryone;
          _updatePostingTo(_isEveryOne, _hasPolicy);
          break;
      }
    });

  }

  @Override
  protected void onCreateContentView(Bundle savedInstanceState) {
    super.onCreateContentView(savedInstanceState);
    setContentView(R.layout.add_time_off_activity);

    // Model fields are filled from the Intent before any view or subscription reads them.
    _employeeId = AuthenticationStore.getUserId();
    _typeId = getIntent().getStringExtra("$typeId");
    _byDay = getIntent().getBooleanExtra("$byDay", false);
    // Either date may be missing; the period sync below starts only when both dates and a type id
    // are present.
    _endDate = (Date) getIntent().getSerializableExtra("$endDate");
    _startDate = (Date) getIntent().getSerializableExtra("$startDate");
    _createLeaveModel.timeOffTypeId = _typeId;
    _createLeaveModel.employeeId = _employeeId;
    _createLeaveModel.endDate = DateTimeHelper.format(_endDate, "yyyy-MM-dd");
    _createLeaveModel.startDate = DateTimeHelper.format(_startDate, "yyyy-MM-dd");
    // New requests default to Pending, matching the status label set further down.
    _createLeaveModel.approvalStatus = TimeOffStatusType.Pending.name();

    _txtName = findViewById(R.id.txtName);
    _txtType = findViewById(R.id.txtType);
    _txtHour = findViewById(R.id.txtHour);
    _edtDesc = findViewById(R.id.edtDesc);
    _typeView = findViewById(R.id.typeView);
    _feedView = findViewById(R.id.feedView);
    _txtStatus = findViewById(R.id.txtStatus);
    _edtMessage = findViewById(R.id.edtMessage);
    _statusView = findViewById(R.id.statusView);
    _balanceView = findViewById(R.id.balanceView);
    _txtCalendar = findViewById(R.id.txtCalendar);
    _holidayView = findViewById(R.id.holidayView);
    _calendarView = findViewById(R.id.calendarView);
    _employeeView = findViewById(R.id.employeeView);
    _headerView = findViewById(R.id.headerActionView);
    _postingToView = findViewById(R.id.postingToView);
    _leaveTimeView = findViewById(R.id.leaveTimeView);
    _postingFeedView = findViewById(R.id.postingFeedView);
    _switchPostToFeed = findViewById(R.id.switchPostToFeed);
    _balanceAfterView = findViewById(R.id.balanceAfterView);
    _balanceBeforeView = findViewById(R.id.balanceBeforeView);

    _txtCalendar.setText(TimeOffHelper.getDateString(_startDate, _endDate));
    _statusDialog = new TimeOffStatusDialog(this);
    // Confirming the discard dialog closes the screen with RESULT_OK.
    _discardDlg = UIHelper.getFormDirtyDlg1(this, R.style.AlertDialogTheme, null,
      (dialogInterface, i) -> {
        setResult(Activity.RESULT_OK);
        finish();
      });

    _postingToView.showSetting(false);
    _headerView.setTitle(getString(R.string.Add_Time_Off));
    _headerView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
    _setStatus(TimeOffHelper.getTimeOffStatus(this, TimeOffStatusType.Pending), R.drawable.bg_time_off_pending_round_4);

    // The balance section shows only when balance tracking is enabled in settings.
    ShareHelper.INSTANCE.visibleView(_balanceView, SettingHelper.isTimeOffBalanceTrackingEnabled());

    initEvent();
    _updatePostingTo(_isEveryOne, _hasPolicy);

    // Emits the initial id so the profile subscription shows the user's name.
    _employeeIdSource.onNext(_employeeId);
    new SyncFieldPermissionAction().start();
    new SyncTimeOffVisibleEmployeeAction().start();
    new SyncEmployeeBalanceAction(_employeeId).start();
    if (_startDate != null && _endDate != null && _typeId != null) {
      new SyncLeavePeriodAction(_employeeId, _startDate, _endDate, _typeId).start();
    }
  }

  private void initEvent() {
    // Customizing needs day entries, so the row does nothing until a period has built them.
    _leaveTimeView.setOnClickListener(view -> {
      if (_createLeaveModel.dateEntries == null)
        return;

      TimeOffCustomizeActivity.startActivityResult(this,
        _createLeaveModel,
        _byDay,
        _enableTimeFrame,
        902);
    });

    _headerView.setActionListener(() -> {
      // Same rule as _enableHeaderAction: posting to the feed requires a privacy type, so the tap
      // is ignored when none is set or the total is not positive.
      boolean invalidPost = _postingFeedView.getVisibility() == View.VISIBLE
        && _createLeaveModel.isPostedToWorkmates
        && StringHelper.isEmpty(_createLeaveModel.privacyType);

      if (_totalBalance <= 0 || invalidPost) {
        return;
      }

      // A hidden feed row forces no post, even if the switch was turned on earlier.
      if (_postingFeedView.getVisibility() != View.VISIBLE) {
        _createLeaveModel.isPostedToWorkmates = false;
      }

      _createLeaveModel.description = _edtDesc.getText().toString();
      if (_createLeaveModel.isPostedToWorkmates) {
        _createLeaveModel.message = _edtMessage.getText().toString();
      }

      // Works on a clone so clearing the local-only fields leaves the on-screen entries, such as
      // holiday names, intact for a retry.
      CreateLeaveModel createLeaveModel = _createLeaveModel.clone();
      if(createLeaveModel != null && createLeaveModel.dateEntries != null){
        for (CreateEntryModel createEntryModel: createLeaveModel.dateEntries) {
          createEntryModel.localTmpName = null;
          createEntryModel.localTmpEndHour = null;
          createEntryModel.localTmpStartHour = null;
          createEntryModel.localTmpNumberOfDays = null;
        }
      }

      // An exception shows a generic error, a returned payload shows its errorMessage, and neither
      // means success, which updates the rating and closes with RESULT_OK.
      TimeOffHelper.createTimeOffLeave(this, createLeaveModel, (p, e) -> {
        if (e != null) {
          SnackBarMessage.showGenericError();
        } else if (p != null) {
          SnackBarMessage.showError(p.errorMessage);
        } else {
          RatingHelper.INSTANCE.updateRating();
          setResult(RESULT_OK);
          finish();
        }
      });
    }, () -> _discardDlg.show());

    _typeView.setOnClickListener(view -> {
      TimeOffLeaveTypeActivity.startActivityResult(this, _employeeId, _typeId, 900);
    });

    _statusDialog.setSelectAction(timeOffStatusType -> {
      if (timeOffStatusType == null)
        return;

      String status = TimeOffHelper.getTimeOffStatus(this, timeOffStatusType);
      // A status not listed below keeps 0 as its background resource.
      int colorId = 0;
      switch (timeOffStatusType) {
        case Pending:
          colorId = R.drawable.bg_time_off_pending_round_4;
          break;
        case Applied:
          colorId = R.drawable.bg_time_off_apply_round_4;
          break;
        case Approved:
          colorId = R.drawable.bg_time_off_approve_round_4;
          break;
        case Canceled:
          colorId = R.drawable.bg_time_off_cancel_round_4;
          break;
        case Denied:
          colorId = R.drawable.bg_time_off_deny_round_4;
          break;
      }

      _setStatus(status, colorId);
      _createLeaveModel.approvalStatus = timeOffStatusType.name();
    });

    // Opens the single-select employee picker limited to the visible ids; it does nothing with
    // fewer than two.
    _employeeView.setOnClickListener(view -> {
      if (_visibleIds == null || _visibleIds.size() < 2) {
        return;
      }

      FilterEmployeeFragment.Companion.setIds(null, new ArrayList<>(_visibleIds), null);
      DataParams params = new DataParams(DataParamType.EMPLOYEE);
      params.setTitle(EmployeeHelper.INSTANCE.selectEmployeeText(this, null));
      params.setSingleSelect(true);
      params.setSelection(true);
      GeneralActivity.Companion.startActivityForResult(this, params);
    });
    _statusView.setOnClickListener(view -> {
      _statusDialog.show();
    });
    _calendarView.setOnClickListener(view -> TimeOffLeaveActivity.startActivityResult(this,
      _employeeId,
      _typeId,
      _byDay,
      _startDate,
      _endDate,
      true,
      901));

    // The switch sets the posting flag, shows the message field and re-checks whether saving is
    // allowed.
    _switchPostToFeed.setOnCheckedChangeListener((buttonView, isChecked) -> {
      _createLeaveModel.isPostedToWorkmates = isChecked;
      UIHelper.setVisibility(_feedView, isChecked);
      _enableHeaderAction();
    });

    // Preselects the current audience; the result returns under request code 906.
    _postingToView.findViewById(R.id.postingToView).setOnClickListener(view -> {
      FeedParams params = new FeedParams();
      params.setContentType(ContentType.TextPost);
      params.setChannelId(GroupHelper.getCompanyId());
      if (_selectedItems != null) {
        params.setPosting(new HashMap<>(_selectedItems));
      }

      PostingToActivity.Companion.startActivityForResult(this, params, true, true, 906);
    });
  }

  /**
   * Saving is enabled when the total is above zero and, if the feed row is visible and posting is
   * on, a privacy type is set; e.g. 1.5 days with posting on and no audience stays disabled.
   */
  private void _enableHeaderAction() {
    boolean invalidPost = _postingFeedView.getVisibility() == View.VISIBLE
      && _createLeaveModel.isPostedToWorkmates
      && StringHelper.isEmpty(_createLeaveModel.privacyType);
    _headerView.enableAction(_totalBalance > 0 && !invalidPost);
  }

  /**
   * The parameter is unboxed, and the row also requires the feature flag from settings.
   */
  private void _checkShowPostingToFeed(Boolean canPostingTimeOff) {
    UIHelper.setVisibility(_postingFeedView, (canPostingTimeOff && SettingStore.instance.isWorkmatesEnabled()));
  }

  private void _setStatus(String status, int resourceId) {
    _txtStatus.setText(status);
    _txtStatus.setBackgroundResource(resourceId);
  }

  /**
   * Sums each entry's days, or end minus start hours, and tags it with the first local holiday
   * covering its date; e.g. 9 to 17 plus 9 to 13 gives 12 hours. A null list changes nothing.
   */
  private void _updateHourText(List<CreateEntryModel> dateEntries) {
    if (dateEntries == null)
      return;

    List<LeaveHolidayModel> localHolidays = _periodModel == null ? null : _periodModel.localHolidays;
    double total = 0;
    boolean showHoliday = false;
    for (CreateEntryModel entryModel : dateEntries) {
      total += (_byDay ? entryModel.selectedNumberOfDays : entryModel.selectedEndHour - entryModel.selectedStartHour);
      if (localHolidays != null) {
        for (LeaveHolidayModel holiday : localHolidays) {
          if (DateTimeHelper.compareDate(entryModel.date, holiday.startDate) >= 0
            && DateTimeHelper.compareDate(entryModel.date, holiday.endDate) <= 0) {
            entryModel.localTmpName = holiday.name;
            showHoliday = true;
            break;
          }
        }
      }
    }

    // A one-dp padding frames the leave-time row only when some day falls on a holiday.
    int padding = UIHelper.convertDpToPx(getResources(), showHoliday ? 1 : 0);
    _leaveTimeView.setPadding(padding, padding, padding, padding);

    UIHelper.setVisibility(_holidayView, showHoliday);

    if (_byDay) {
      _txtHour.setText(ShareHelper.INSTANCE.getDayStr(this, total));
    } else {
      _txtHour.setText(ShareHelper.INSTANCE.getHourStr(this, total));
    }

    // The new total feeds the after-balance and the save gate, so both are refreshed after it.
    this._totalBalance = total;
    _updateBalance();
    _enableHeaderAction();
  }

  /**
   * The privacy type comes from the selection only when the flag is set; each visibility list is
   * the selection's ids for that type, or null when the type was not chosen.
   */
  private void _updatePolicy(boolean isPostedToPolicyHolders, Map<PostingType, ArrayList<String>> postingTo) {
    _createLeaveModel.privacyType = isPostedToPolicyHolders ?
      SocialItemHelper.getPolicyType(postingTo) : null;

    _createLeaveModel.visibleForLocationIds = postingTo.containsKey(PostingType.LOCATION) ?
      postingTo.get(PostingType.LOCATION) : null;
    _createLeaveModel.visibleForDivisionIds = postingTo.containsKey(PostingType.DIVISION) ?
      postingTo.get(PostingType.DIVISION) : null;
    _createLeaveModel.visibleForDepartmentIds = postingTo.containsKey(PostingType.DEPARTMENT) ?
      postingTo.get(PostingType.DEPARTMENT) : null;

    _enableHeaderAction();
  }

  private void _updatePostingTo(boolean isEveryOne, boolean hasPolicy) {
    // The description is the channel name, or the company feed text while no name is known; with
    // neither everyone nor a policy it shows the required label.
    String desc = _channelName == null ? getString(R.string.company_feed) : _channelName;
    if (isEveryOne || hasPolicy) {
      _postingToView.setDescription(desc);
    } else {
      _postingToView.setDescription(getString(R.string.required));
    }

    _postingToView.setPostingIcon(isEveryOne, hasPolicy, false, getResources().getColor(R.color.darkText));
  }

  /**
   * Returns the first balance whose typeId equals _typeId, or null for a null list or no match.
   */
  private BalanceItem _balanceOfType(List<BalanceItem> balanceItems) {
    if(balanceItems != null){
      for (BalanceItem item: balanceItems) {
        if(StringHelper.equals(item.typeId, _typeId)){
          return item;
        }
      }
    }

    return null;
  }

  /**
   * Re-picks the before-balance from the cached list in the current unit; nothing changes when no
   * balance matches.
   */
  private void _refreshBeforeBooking() {
    BalanceItem item = _balanceOfType(_balanceItems);
    if (item != null) {
      _beforeBooking = _byDay ? item.currentBalanceDays : item.currentBalanceHours;
      _updateBalance();
    }
  }

  /**
   * The after-balance is the before-balance minus the booked total; e.g. 10 days before and 2.5
   * booked shows 7.5 after.
   */
  private void _updateBalance() {
    if (_beforeBooking == null)
      return;

    _balanceBeforeView.setTime(_beforeBooking, _byDay);
    _balanceAfterView.setTime(_beforeBooking - _totalBalance, _byDay);
  }

  /**
   * Launches this screen with the extras that onCreateContentView reads; the result reaches the
   * caller under requestCode.
   */
  public static void startActivityResult(Activity activity,
                                         String typeId,
                                         boolean byDay,
                                         Date startDate,
                                         Date endDate,
                                         int requestCode) {
    Intent intent = new Intent(activity, AddTimeOffActivity.class);
    intent.putExtra("$startDate", startDate);
    intent.putExtra("$typeId", typeId);
    intent.putExtra("$endDate", endDate);
    intent.putExtra("$byDay", byDay);

    activity.startActivityForResult(intent, requestCode);
  }
}
