/*
 * Fetches the detail of one leave-status event and merges it into the calendar store.
 * backgroundExecutor sends a GET for the detail and emits either the parsed LeaveStatusDetail or
 * null for a 404. applyChangeOnBackground then adds the detail, or on null removes the event from
 * the chosen user's list.
 */
package drataren.workmates.calendar.store.actions;

import java.net.UnknownHostException;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.calendar.models.LeaveStatusDetail;
import drataren.workmates.calendar.store.CalendarStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;

public class LoadLeaveStatusAction extends AsyncActionBase<CalendarStore.State, LeaveStatusDetail> {

    private final boolean _isLoginUser;
    private final String _calendarEventId;

    public LoadLeaveStatusAction(boolean isLoginUser, String calendarEventId) {
        _isLoginUser = isLoginUser;
        _calendarEventId = calendarEventId;
    }

    @Override
    protected StoreBase<CalendarStore.State> getStore() {
        return StoreFactory.get(CalendarStore.class);
    }

    @Override
    protected void applyChangeOnBackground(CalendarStore.State state, LeaveStatusDetail response) {
        if (response == null) {
            state.removeEvent(_isLoginUser, state.getCalendarEventById(_isLoginUser, _calendarEventId));
        } else {
            state.addDetail(_isLoginUser, response);
        }
    }

    @Override
    protected Observable<LeaveStatusDetail> backgroundExecutor() {
        // An empty event id makes no request and returns null in place of an Observable.
        if (StringHelper.isEmpty(_calendarEventId)) {
            return null;
        }

        return NetworkHelper.rx_2.get(WebApiUrl.getLeaveStatusDetailUrl(_calendarEventId))
                .flatMap(httpResult -> Observable.create(subscriber -> {
                    if (httpResult.isSuccess()) {
                        // Dates in the JSON body are read with the "yyyy-MM-dd" pattern into a new
                        // LeaveStatusDetail.
                        subscriber.onNext(JsonHelper.deSerialize("yyyy-MM-dd", LeaveStatusDetail.class, httpResult.data, new LeaveStatusDetail()));
                        subscriber.onCompleted();
                    } else if (httpResult.isNotFound()) {
                        // A null value is how a 404 reaches applyChangeOnBackground, where it
                        // removes the event from the store.
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    } else {
                        // Other failed responses complete without emitting anything, so no value
                        // is passed on for them.
                        subscriber.onCompleted();
                    }
                }));
    }

    @Override
    protected ErrorDecision onError(Throwable throwable, int retryCount) {
        // UnknownHostException gives PAUSE; every other error gives COMPLETE, whatever the retry
        // count.
        return throwable instanceof UnknownHostException ? ErrorDecision.PAUSE : ErrorDecision.COMPLETE;
    }
}
