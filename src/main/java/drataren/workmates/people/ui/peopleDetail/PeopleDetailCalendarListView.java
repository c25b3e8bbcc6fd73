/*
 * Binds one employee's calendar events to a RecyclerView. createDataSource supplies the event
 * stream from a CalendarUISource keyed by the signed-in user, the employee and the login flag.
 * onSyncData returns the SyncCalendarAction that refreshes that data. Subclasses must implement
 * startCalendarAction to dispatch actions on the view's behalf.
 */
package drataren.workmates.people.ui.peopleDetail;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.calendar.models.CalendarEventUIModel;
import drataren.workmates.calendar.store.CalendarUISource;
import drataren.workmates.calendar.store.actions.SyncCalendarAction;

import rx.Observable;

public abstract class PeopleDetailCalendarListView extends ListDataView<CalendarEventUIModel> {
    private final String _employeeId;
    private final boolean _isLoginUser;
    private final CalendarUISource _calendarUISource;

    public PeopleDetailCalendarListView(@NonNull String employeeId,
                                        boolean isLoginUser,
                                        @NonNull RecyclerView listView,
                                        @NonNull DetectChangesRecyclerAdapter<CalendarEventUIModel, ?> adapter) {

        super(listView, adapter);
        _employeeId = employeeId;
        _isLoginUser = isLoginUser;
        // Each list view owns its own CalendarUISource instance.
        _calendarUISource = new CalendarUISource();

    }

    @Override
    protected ActionBase onSyncData() {
        return new SyncCalendarAction(_isLoginUser, _employeeId);
    }

    @Override
    protected Observable<Collection<CalendarEventUIModel>> createDataSource() {
        // The signed-in user id is read on every call, not fixed when the view is constructed.
        return _calendarUISource.dataSource(AuthenticationStore.getUserId(), _employeeId, _isLoginUser);
    }

    /**
     * Kept abstract so this view can hand actions to its host without a direct reference to a
     * fragment.
     */
    public abstract void startCalendarAction(@NonNull ActionBase action);
}
