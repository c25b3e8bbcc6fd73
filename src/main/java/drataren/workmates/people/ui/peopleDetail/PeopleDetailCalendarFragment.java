/*
 * Shows one employee's calendar events in a header-grouped list, with a loading placeholder, an
 * empty message and a footer that scrolls back to the top. onCreateContentView reads the employee
 * id from the arguments and checks whether it is the signed-in user, then builds the views, the
 * adapter and the list data view. setupSubscribers returns _calendarDataView, so it relies on
 * onCreateContentView having already built it. A second subscription keeps _employee current from
 * the temporary people store for the leave detail dialog. Taps on events open a feed post or that
 * dialog, and delete results come back through onActionExecuted.
 */
package drataren.workmates.people.ui.peopleDetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.calendar.models.CalendarEventUIModel;
import drataren.workmates.calendar.models.constants.EventType;
import drataren.workmates.calendar.models.constants.LeaveStatusDeleteType;
import drataren.workmates.calendar.store.actions.DeleteLeaveStatusAction;
import drataren.workmates.calendar.store.actions.SyncCalendarAction;
import drataren.workmates.calendar.ui.CalendarEventAdapter;
import drataren.workmates.calendar.ui.viewHolder.CalendarEventHeaderViewHolder;
import drataren.workmates.calendar.ui.viewHolder.CalendarEventSubHeaderViewHolder;
import drataren.workmates.calendar.ui.viewHolder.CalendarEventViewHolder;
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.recyclerView.DoubleHeaderDecoration;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.functions.Func1;

public class PeopleDetailCalendarFragment extends FragmentBase {
    /**
     * Argument key written by buildBundle and read in onCreateContentView; both sides must use
     * this same key.
     */
    private static final String EMPLOYEE_ID = "$employeeId";

    private TextView _txtEmpty;
    private ViewGroup _footerView;
    private String _employeeId;
    private People _employee;
    private boolean _isLoginUser;
    private LoadingLayout _placeHolderView;
    private RecyclerView _recyclerCalendarView;
    private CalendarEventAdapter _adapter;
    private DoubleHeaderDecoration _decoration;
    private PeopleDetailCalendarListView _calendarDataView;
    private CalendarDetailDialog _detailDialog;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _employeeId = getArguments().getString(EMPLOYEE_ID);
        // True only when the viewed employee is the signed-in user. It is passed to the view
        // holders, the data view and the dialog, and it also decides whether group events react to
        // taps.
        _isLoginUser = StringHelper.equals(AuthenticationStore.getUserId(), _employeeId);
        View view = inflater.inflate(R.layout.people_detail_calendar_view, container, false);
        _initMainView(view);
        return view;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new SubscriptionInfo<People>() {
                    private TempPeopleStore _peopleStore = StoreFactory.get(TempPeopleStore.class);

                    @Override
                    protected Observable<People> createDataSource() {
                        return _peopleStore.obsTempPeople.map(new Func1<Map<String, People>, People>() {
                            @Override
                            public People call(Map<String, People> stringPeopleMap) {
                                // Yields null when the store has no entry for this id, so
                                // _employee can be null until the store holds that employee.
                                return stringPeopleMap.get(_employeeId);
                            }
                        });
                    }

                    @Override
                    protected void onDataChanging(People data) {
                        _employee = data;
                    }
                },

                _calendarDataView
        };
    }

    private void _initMainView(View view) {
        _placeHolderView = (LoadingLayout) view.findViewById(R.id.placeHolderView);
        _txtEmpty = (TextView) view.findViewById(R.id.txtEmpty);
        _recyclerCalendarView = (RecyclerView) view.findViewById(R.id.recyclerCalendarView);
        // Toggles the scroll-to-top footer each time scrolling settles.
        _recyclerCalendarView.addOnScrollListener(_onScrollListener);
        _recyclerCalendarView.setHasFixedSize(true);

        // Builds holders for the three row kinds. Only event rows get the click delegate.
        _adapter = new CalendarEventAdapter() {
            @Override
            public CalendarEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                CalendarEventViewHolder viewHolder = new CalendarEventViewHolder(
                        LayoutInflater.from(getContext()).inflate(R.layout.calendar_event_view, parent, false),
                        _isLoginUser);
                viewHolder.setOnCardViewClickListener(_onCalendarClickListener);
                return viewHolder;
            }

            @Override
            public CalendarEventHeaderViewHolder onCreateHeaderHolder(ViewGroup parent) {
                return new CalendarEventHeaderViewHolder(
                        LayoutInflater.from(getContext())
                                .inflate(R.layout.header_calendar_view, parent, false));
            }

            @Override
            public CalendarEventSubHeaderViewHolder onCreateSubHeaderHolder(ViewGroup parent) {
                return new CalendarEventSubHeaderViewHolder(
                        LayoutInflater.from(getContext())
                                .inflate(R.layout.sub_header_calendar_view, parent, false));
            }

            @Override
            public void onBindViewHolder(CalendarEventViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                // Only the last row gets the bottom padding; with 10 items, only position 9 passes
                // true.
                holder.setPaddingBottom(position == getItemCount() - 1);
            }
        };

        // The placeholder stays visible until the first sync finishes or a non-empty data set
        // arrives.
        startPlaceHolderView();
        _calendarDataView = new PeopleDetailCalendarListView(_employeeId, _isLoginUser, _recyclerCalendarView, _adapter) {
            // _isEmpty tracks the latest data set. _isSynced is set once and never cleared, so
            // after the first sync every later update also refreshes the empty and list views.
            private boolean _isEmpty, _isSynced;

            @Override
            protected void onDataChanging(Collection<CalendarEventUIModel> dataSet) {
                super.onDataChanging(dataSet);
            }

            @Override
            protected void onDataChanged(Collection<CalendarEventUIModel> dataSet) {
                super.onDataChanged(dataSet);
                _isEmpty = CollectionHelper.isEmpty(dataSet);
                _updateUI();
            }

            @Override
            protected void onActionExecuted(ActionBase action, Throwable error) {
                // Any completed SyncCalendarAction counts as synced; the error argument is not
                // looked at.
                if (action instanceof SyncCalendarAction) {
                    _isSynced = true;
                    _updateUI();
                }

                if (action instanceof DeleteLeaveStatusAction) {
                    LeaveStatusDeleteType deleteType = ((DeleteLeaveStatusAction) action).getDeleteType();
                    // Only Success shows a snackbar; every other delete result goes to
                    // _showToastMessage.
                    if (deleteType == LeaveStatusDeleteType.Success)
                        SnackBarMessage.show("Your Future Leave has been deleted.", SnackBarMessage.MessageType.Notification);
                    else
                        _showToastMessage(deleteType);
                }
            }

            @Override
            public void startCalendarAction(@NonNull ActionBase action) {
                // Routes a calendar action through the fragment's startAction.
                startAction(action);
            }

            private void _updateUI() {
                // Cached non-empty data hides the loader before sync ends, but an empty cache
                // keeps it visible until sync completes.
                if (_isSynced || !_isEmpty)
                    finishPlaceHolderView();

                // The empty message and the list visibility are set only after sync, so an empty
                // cache alone never shows the empty text.
                if (_isSynced) {
                    _txtEmpty.setVisibility(_isEmpty ? View.VISIBLE : View.GONE);
                    _recyclerCalendarView.setVisibility(_isEmpty ? View.GONE : View.VISIBLE);

                    // _footerView is assigned later in _initMainView, so this relies on data
                    // callbacks arriving after that method has finished.
                    LinearLayoutManager linearLayoutManager = getLinearLayoutManager();
                    // findFirstVisibleItemPosition returns -1 with no items or 0 at the top, and
                    // both hide the footer; this is the same rule the scroll listener uses.
                    if (linearLayoutManager != null)
                        _footerView.setVisibility(linearLayoutManager.findFirstVisibleItemPosition() <= 0 ? View.GONE : View.VISIBLE);
                }
            }
        };

        _decoration = new DoubleHeaderDecoration(_adapter, true);
        _recyclerCalendarView.addItemDecoration(_decoration);

        _footerView = (ViewGroup) view.findViewById(R.id.footerView);
        _footerView.setOnClickListener(_onFooterViewClicked);

        // The dialog receives the data view, whose startCalendarAction forwards actions to this
        // fragment.
        _detailDialog = new CalendarDetailDialog(getContext(), _calendarDataView, R.layout.profile_calendar_action_dlg_layout, _isLoginUser);
    }

    private void _showToastMessage(LeaveStatusDeleteType deleteType) {
        // Types with no case here, including Success, leave the message null, and the method
        // returns without a toast.
        String toastMessage = null;
        switch (deleteType) {
            case NotExist:
                toastMessage = "It appears that the leave you are trying to delete does not exist anymore.";
                break;
            case CanNotDelete:
                toastMessage = "It appears that the leave you are trying to delete is already posted and cannot be deleted.";
                break;
            case NotOwner:
                toastMessage = "It appears you do not have the rights to delete this leave.";
                break;
        }

        if (StringHelper.isEmpty(toastMessage)) return;

        Toast.makeText(getContext(), toastMessage, Toast.LENGTH_LONG).show();
    }

    private RecyclerView.OnScrollListener _onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Checking only when scrolling goes idle avoids flipping the footer on every scroll
            // frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // _calendarDataView is created in _initMainView before any scrolling can happen.
                LinearLayoutManager linearLayoutManager = _calendarDataView.getLinearLayoutManager();
                if (linearLayoutManager != null)
                    _footerView.setVisibility(linearLayoutManager.findFirstVisibleItemPosition() > 0 ? View.VISIBLE : View.GONE);
            }
        }
    };

    private Delegate<CalendarEventUIModel> _onCalendarClickListener = new Delegate<CalendarEventUIModel>() {
        @Override
        public void execute(Object sender, CalendarEventUIModel item) {
            // Taps pass through filters in order. Null items are ignored, birthdays and
            // anniversaries never open, and group events open only for the signed-in user. After
            // that, a post id opens the feed detail, an inactive leave status opens the dialog,
            // and anything else does nothing.
            if (item == null || item.event == null) return;

            if (item.event.eventType == EventType.Birthday
                    || item.event.eventType == EventType.Anniversary) return;

            if (!StringHelper.isEmpty(item.event.groupId) && !_isLoginUser)
                return;

            if (!StringHelper.isEmpty(item.event.postId)) {
                // groupId is passed as it stands and may be empty for events that are not group
                // events.
                FeedDetailActivity.Companion.startActivity(getContext(), item.event.groupId, item.event.postId, false);
            } else if (item.event.eventType == EventType.LeaveStatusEvent && !item.event.isActivated) {
                // _employee may still be null here if the people store has not emitted this
                // employee yet.
                _detailDialog.showLeaveStatusDetail(_employee, item);
            }
        }
    };

    private View.OnClickListener _onFooterViewClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the footer at once instead of waiting for the scroll listener to reach idle.
            _recyclerCalendarView.smoothScrollToPosition(0);
            _footerView.setVisibility(View.GONE);
        }
    };

    /**
     * Result is meant for setArguments; onCreateContentView reads the id back with getArguments(),
     * which is null without it.
     */
    public static Bundle buildBundle(String employeeId) {
        Bundle bundle = new Bundle();
        bundle.putString(EMPLOYEE_ID, employeeId);

        return bundle;
    }

    /**
     * Paired with finishPlaceHolderView, which stops the same animation and hides the view.
     */
    private void startPlaceHolderView() {
        _placeHolderView.startAnimation();
        _placeHolderView.setVisibility(View.VISIBLE);
    }

    private void finishPlaceHolderView() {
        _placeHolderView.finishAnimation();
        _placeHolderView.setVisibility(View.GONE);
    }
}
