/*
 * Downloads one employee's calendar events for the next five years and adds them to the calendar
 * store. The date window is fixed when the action is built. backgroundExecutor fetches the list
 * for that window, and applyChangeOnBackground passes it to the store under the login-user flag.
 */
package drataren.workmates.calendar.store.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.calendar.models.CalendarEvent;
import drataren.workmates.calendar.store.CalendarStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class SyncCalendarAction extends AsyncActionBase<CalendarStore.State, Collection<CalendarEvent>> {

    private final boolean _isLoginUser;
    private final String _employeeId;
    private final String _fromDate;
    private final String _toDate;

    public SyncCalendarAction(boolean isLoginUser, String employeeId) {
        _isLoginUser = isLoginUser;
        _employeeId = employeeId;
        // Both bounds come from one captured Date, so the window runs five years from when the
        // action was built, not from when the request is sent.
        Date now = new Date();
        _fromDate = DateTimeHelper.formatDateForCalendar(now);
        _toDate = DateTimeHelper.formatDateForCalendar(DateTimeHelper.addDateByYear(now, 5));
    }

    @Override
    protected StoreBase<CalendarStore.State> getStore() {
        return StoreFactory.get(CalendarStore.class);
    }

    @Override
    protected Observable<Collection<CalendarEvent>> backgroundExecutor() {
        String url = WebApiUrl.getCalendarEventsUrl(_employeeId, _fromDate, _toDate);
        // The anonymous TypeToken subclass keeps the generic List<CalendarEvent> type, which Gson
        // needs to turn a JSON array into CalendarEvent items.
        Type listType = new TypeToken<List<CalendarEvent>>() {
        }.getType();

        // The identity map only widens the emitted list to the Collection type the base class
        // expects.
        return NetworkHelper.rx_2.get(listType, url, new ArrayList<CalendarEvent>()).map(items -> items);
    }

    @Override
    protected void applyChangeOnBackground(CalendarStore.State state, Collection<CalendarEvent> calendarEvents) {
        state.addEvents(_isLoginUser, calendarEvents);
    }

    @Override
    protected ErrorDecision onError(Throwable throwable, int retryCount) {
        // Same rule as the other calendar actions: an unknown host pauses, and any other error
        // completes.
        return throwable instanceof UnknownHostException ? ErrorDecision.PAUSE : ErrorDecision.COMPLETE;
    }
}
