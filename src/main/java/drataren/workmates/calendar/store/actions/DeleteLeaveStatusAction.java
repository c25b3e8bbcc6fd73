/*
 * Deletes one leave-status calendar event on the server and brings the calendar store in line with
 * the result. backgroundExecutor sends a DELETE for the event id and turns the HTTP status code
 * into a LeaveStatusDeleteType. The base class then hands that value, with the CalendarStore
 * state, to applyChangeOnBackground. That method records the outcome for getDeleteType and may
 * drop the event from the login user's list or the other user's list.
 */
package drataren.workmates.calendar.store.actions;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.calendar.models.constants.LeaveStatusDeleteType;
import drataren.workmates.calendar.store.CalendarStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;

public class DeleteLeaveStatusAction extends AsyncActionBase<CalendarStore.State, LeaveStatusDeleteType> {
    /**
     * This field is not final because its value is known only after the response; it stays null
     * until applyChangeOnBackground runs.
     */
    private LeaveStatusDeleteType _deleteType;
    private final boolean _isLoginUser;
    private final String _calendarEventId;

    public DeleteLeaveStatusAction(boolean isLoginUser, String calendarEventId) {
        _isLoginUser = isLoginUser;
        _calendarEventId = calendarEventId;
    }

    @Override
    protected StoreBase<CalendarStore.State> getStore() {
        return StoreFactory.get(CalendarStore.class);
    }

    @Override
    protected Observable<LeaveStatusDeleteType> backgroundExecutor() {
        // With no event id, no request is made and null is returned in place of an Observable.
        if (StringHelper.isEmpty(_calendarEventId)) {
            return null;
        }

        return NetworkHelper.rx_2.delete(WebApiUrl.getLeaveStatusDetailUrl(_calendarEventId))
                .flatMap(httpResult -> Observable.create(subscriber -> {
                    // Any status code not listed below, such as 500, leaves the result as None.
                    LeaveStatusDeleteType state = LeaveStatusDeleteType.None;
                    switch (httpResult.responseCode) {
                        case 204:
                            state = LeaveStatusDeleteType.Success;
                            break;
                        case 403:
                            state = LeaveStatusDeleteType.NotOwner;
                            break;
                        case 404:
                            state = LeaveStatusDeleteType.NotExist;
                            break;
                        case 400:
                            state = LeaveStatusDeleteType.CanNotDelete;
                            break;
                    }
                    subscriber.onNext(state);
                    subscriber.onCompleted();
                }));
    }

    @Override
    protected void applyChangeOnBackground(CalendarStore.State state, LeaveStatusDeleteType deleteType) {
        _deleteType = deleteType;
        // Success, NotExist and NotOwner all remove the local copy, so a 404 for an event already
        // deleted still clears it from the list; CanNotDelete and None keep it.
        if (deleteType == LeaveStatusDeleteType.Success ||
                _deleteType == LeaveStatusDeleteType.NotExist ||
                _deleteType == LeaveStatusDeleteType.NotOwner) {
            state.removeEvent(_isLoginUser, state.getCalendarEventById(_isLoginUser, _calendarEventId));
        }
    }

    /**
     * Callers read this after the action has applied its change; it returns null before then.
     */
    public LeaveStatusDeleteType getDeleteType() {
        return _deleteType;
    }

}
