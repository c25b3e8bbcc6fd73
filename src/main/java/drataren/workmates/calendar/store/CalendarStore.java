/*
 * Holds calendar events and leave-status details for two users at once, the logged-in user and
 * another viewed user. Each is kept as an immutable set that is replaced rather than edited. Only
 * the logged-in user's id and sets are saved, restored and checked by hasChanged. Readers
 * subscribe through calendarSource or statusDetailChanged. Once obsReady emits, these deliver the
 * current set and then every later set that the State mutators push through the matching
 * PublishSubject.
 */
package drataren.workmates.calendar.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import drataren.android.redux.stores.FileStoreBase;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.calendar.models.CalendarEvent;
import drataren.workmates.calendar.models.LeaveStatusDetail;
import drataren.workmates.shared.store.NetworkStore;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class CalendarStore extends FileStoreBase<CalendarStore.State> implements NetworkStore {
    /**
     * There is one subject per data kind and user side, and State methods push each new set here.
     * A PublishSubject replays nothing, so the sources below emit the current set themselves
     * before subscribing.
     */
    private PublishSubject<ImmutableSet<CalendarEvent>> _obsEventSource = PublishSubject.create();
    private PublishSubject<ImmutableSet<CalendarEvent>> _obsLoginEventSource = PublishSubject.create();

    private PublishSubject<ImmutableSet<LeaveStatusDetail>> _obsDetailSource = PublishSubject.create();
    private PublishSubject<ImmutableSet<LeaveStatusDetail>> _obsLoginDetailSource = PublishSubject.create();

    @Override
    protected void onInitState(Object data, Action0 callback) {
        state = new State();

        if (data instanceof Object[]) {
            final Object[] objects = (Object[]) data;

            // The indexes mirror onSave: 0 is the user id, 1 the events and 2 the details. A
            // missing or wrong-typed set falls back to an empty one. Data that is not an array
            // leaves the State defaults in place.
            state.loginUserId = objects.length > 0 ? objects[0].toString() : null;
            state.loginEvents =
                    objects.length > 1 && objects[1] instanceof ImmutableSet<?> ? (ImmutableSet<CalendarEvent>) objects[1] : new ImmutableSet<>(new CalendarEvent[0]);
            state.loginDetails =
                    objects.length > 2 && objects[2] instanceof ImmutableSet<?> ? (ImmutableSet<LeaveStatusDetail>) objects[2] : new ImmutableSet<>(new LeaveStatusDetail[0]);
        }
        callback.call();
    }

    @Override
    protected Object onSave() {
        // Only the logged-in side is persisted, so the viewed user's id, events and details start
        // empty after a reload.
        return new Object[]{state.loginUserId, state.loginEvents, state.loginDetails};
    }

    @Override
    protected boolean hasChanged(Date lastUpdated) {
        // Only the two persisted sets are asked whether they changed since lastUpdated; the viewed
        // user's sets are not considered.
        return state.loginEvents.hasChanged(lastUpdated) || state.loginDetails.hasChanged(lastUpdated);
    }

    /**
     * Each subscription first calls changeUsers. For example, asking for userId "b" while "a" is
     * cached clears that side's events and details, and the now empty set is emitted. isLogin
     * picks which side's set and subject are used.
     */
    public Observable<ImmutableSet<CalendarEvent>> calendarSource(String loginUserId, String userId, boolean isLogin) {
        return this.obsReady.flatMap(new Func1<Boolean, Observable<ImmutableSet<CalendarEvent>>>() {
            @Override
            public Observable<ImmutableSet<CalendarEvent>> call(final Boolean obsReady) {
                return Observable.create(new Observable.OnSubscribe<ImmutableSet<CalendarEvent>>() {
                    @Override
                    public void call(Subscriber<? super ImmutableSet<CalendarEvent>> subscriber) {
                        state.changeUsers(loginUserId, userId);
                        final ImmutableSet<CalendarEvent> events = isLogin ? state.loginEvents : state.events;
                        final PublishSubject<ImmutableSet<CalendarEvent>> obsEventSource = isLogin ? _obsLoginEventSource : _obsEventSource;

                        // The current snapshot is emitted first. The subscriber is then attached
                        // to the subject, so later sets from addEvents or removeEvent reach it.
                        subscriber.onNext(events);
                        obsEventSource.subscribe(subscriber);
                    }
                });
            }
        });
    }

    /**
     * Works like calendarSource but does not call changeUsers, so it serves whichever user ids the
     * state already holds.
     */
    public Observable<ImmutableSet<LeaveStatusDetail>> statusDetailChanged(boolean isLogin) {
        return this.obsReady.flatMap(new Func1<Boolean, Observable<ImmutableSet<LeaveStatusDetail>>>() {
            @Override
            public Observable<ImmutableSet<LeaveStatusDetail>> call(final Boolean obsReady) {
                return Observable.create(new Observable.OnSubscribe<ImmutableSet<LeaveStatusDetail>>() {
                    @Override
                    public void call(Subscriber<? super ImmutableSet<LeaveStatusDetail>> subscriber) {
                        final ImmutableSet<LeaveStatusDetail> details = isLogin ? state.loginDetails : state.details;
                        final PublishSubject<ImmutableSet<LeaveStatusDetail>> obsDetailSource = isLogin ? _obsLoginDetailSource : _obsDetailSource;

                        subscriber.onNext(details);
                        obsDetailSource.subscribe(subscriber);
                    }
                });
            }
        });
    }

    @Override
    public void onNetworkTurnOn() {
        this.dispatcher.resume();
    }

    @Override
    public void onNetworkTurnOff() {
    }

    /**
     * The class is inner rather than static, so its mutators can reach the outer store's subjects.
     * Each mutator replaces a set instead of changing it in place.
     */
    public class State {
        protected String loginUserId;
        protected ImmutableSet<CalendarEvent> loginEvents = new ImmutableSet<>(new CalendarEvent[0]);
        protected ImmutableSet<LeaveStatusDetail> loginDetails = new ImmutableSet<>(new LeaveStatusDetail[0]);

        protected String userId;
        protected ImmutableSet<CalendarEvent> events = new ImmutableSet<>(new CalendarEvent[0]);
        protected ImmutableSet<LeaveStatusDetail> details = new ImmutableSet<>(new LeaveStatusDetail[0]);

        /**
         * Searches the chosen side linearly by id and returns null when no event matches. getId
         * may assign ids to events that had none.
         */
        public CalendarEvent getCalendarEventById(boolean isLoginUser, String eventId) {
            final Iterable<CalendarEvent> calendarEvents = isLoginUser ? loginEvents : events;
            for (CalendarEvent event : calendarEvents) {
                if (StringHelper.equals(eventId, event.getId())) {
                    return event;
                }
            }

            return null;
        }

        /**
         * Replaces the whole event set with the given collection and resets that side's details to
         * empty. Only the event subject is notified, so detail subscribers keep the previous set
         * until the next addDetail.
         */
        public void addEvents(boolean isLogin, Collection<CalendarEvent> eventCollection) {
            if (isLogin) {
                loginDetails = new ImmutableSet<>(new LeaveStatusDetail[0]);
                loginEvents = new ImmutableSet<>(eventCollection);
                _obsLoginEventSource.onNext(loginEvents);
            } else {
                details = new ImmutableSet<>(new LeaveStatusDetail[0]);
                events = new ImmutableSet<>(eventCollection);
                _obsEventSource.onNext(events);
            }
        }

        /**
         * A null event is ignored. Otherwise the set without the event is stored and pushed to
         * that side's event subscribers.
         */
        public void removeEvent(boolean isLogin, CalendarEvent event) {
            if (event == null) {
                return;
            }

            List<CalendarEvent> eventCollection = new ArrayList<>();
            eventCollection.add(event);

            if (isLogin) {
                loginEvents = loginEvents.remove(event);
                _obsLoginEventSource.onNext(loginEvents);
            } else {
                events = events.remove(event);
                _obsEventSource.onNext(events);
            }
        }

        /**
         * Adds or replaces the detail in that side's set, then notifies that side's detail
         * subscribers; a null detail is ignored.
         */
        public void addDetail(boolean isLoginUser, LeaveStatusDetail detail) {
            if (detail == null) {
                return;
            }

            if (isLoginUser) {
                loginDetails = loginDetails.addOrUpdate(detail);
                _obsLoginDetailSource.onNext(loginDetails);
            } else {
                details = details.addOrUpdate(detail);
                _obsDetailSource.onNext(details);
            }
        }

        /**
         * Each side is reset independently. If only userId changes from "a" to "b", events and
         * details are cleared while the logged-in side keeps its data. No subject is notified.
         */
        public void changeUsers(String loginUserId, String userId) {
            if (!StringHelper.equals(this.loginUserId, loginUserId)) {
                this.loginUserId = loginUserId;

                loginEvents = new ImmutableSet<>(new CalendarEvent[0]);
                loginDetails = new ImmutableSet<>(new LeaveStatusDetail[0]);
            }

            if (!StringHelper.equals(this.userId, userId)) {
                this.userId = userId;

                events = new ImmutableSet<>(new CalendarEvent[0]);
                details = new ImmutableSet<>(new LeaveStatusDetail[0]);
            }
        }
    }
}
