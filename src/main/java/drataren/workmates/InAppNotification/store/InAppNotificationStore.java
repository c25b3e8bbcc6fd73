/*
 * Keeps the in-app notification list, the unseen count and the has-more-items flag, saves the list
 * and the count, and publishes every change through Rx subjects. Each State method first changes
 * the Model and then pushes the new value to its subject, so subscribers see every update.
 * onInitState rebuilds the model from the two-element array that onSave writes, runs the callback,
 * and then emits the restored list. The static isPrepend flag is shared with the data view, which
 * reads it to scroll to the top and then clears it. unSeenChanged and hashMoreItemChanged start
 * emitting only after obsReady emits.
 */
package drataren.workmates.InAppNotification.store;

import java.util.Collection;
import java.util.Date;

import drataren.android.redux.actions.ReadyState;
import drataren.android.redux.stores.FileStoreBase;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.Notification;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class InAppNotificationStore extends FileStoreBase<InAppNotificationStore.State> {
    /**
     * All changes to the Model go through these methods, and each change is followed by an
     * emission so that observers stay in step with the model.
     */
    public class State extends ReadyState<Model> {
        public State(Model model) {
            super(model);
        }

        public void addNotifications(Collection<Notification> items, boolean prepend) {
            // An empty batch leaves isPrepend as it was, so a page that adds nothing does not
            // decide the scroll behaviour.
            if (items.size() > 0) {
                InAppNotificationStore.isPrepend = prepend;
            }
            // The batch is merged into the current set through addOrUpdate, and both the whole
            // list and its emptiness are re-emitted afterwards.
            this.model.notifications = this.model.notifications.addOrUpdate(items);
            _notificationChangedSource.onNext(this.model.notifications.toList());
            _isEmptySource.onNext(this.model.notifications.size() == 0);
        }

        public void setNotifications(Collection<Notification> items) {
            // Replacing the whole set always marks the change as a prepend, so the view scrolls to
            // the top after a full reload.
            InAppNotificationStore.isPrepend = true;
            this.model.notifications = new ImmutableSet<>(items);
            _notificationChangedSource.onNext(this.model.notifications.toList());
            _isEmptySource.onNext(this.model.notifications.size() == 0);
        }

        public void setHasMoreItems(boolean hasMoreItems) {
            // Repeated calls with the same value emit nothing, so subscribers to the
            // PublishSubject see only real changes.
            if (this.model.hasMoreItems == hasMoreItems) {
                return;
            }
            this.model.hasMoreItems = hasMoreItems;
            _hashMoreItemsSource.onNext(hasMoreItems);
        }

        public void updateUnseenCount(int unseen) {
            // No equality guard here: every call emits, even when the count has not changed.
            this.model.unSeen = unseen;
            _unSeenChangesSource.onNext(this.model.unSeen);
        }

        public void updateLoading(boolean isLoading) {
            // Loading is not kept in the model; it lives only in the BehaviorSubject, which
            // replays the last value to new subscribers.
            _loadingSource.onNext(isLoading);
        }

        public void markRead(String notificationId) {
            // This is a linear scan that stops at the first item whose id matches; the list is
            // re-emitted even when no item matches.
            for (Notification item : model.notifications) {
                if (StringHelper.equals(item.id, notificationId)) {
                    // The item is changed in place, so the emitted list holds the same objects as
                    // the set.
                    item.isRead = true;
                    break;
                }
            }
            _notificationChangedSource.onNext(model.notifications.toList());
        }

        public void markAllRead() {
            for (Notification item : model.notifications) {
                item.isRead = true;
            }
            _notificationChangedSource.onNext(model.notifications.toList());
        }
    }

    public class Model {
        protected ImmutableSet<Notification> notifications = new ImmutableSet<>(new Notification[0]);
        protected Integer unSeen = 0;
        protected boolean hasMoreItems = true;

        /**
         * Returns the id of the item with the latest createdOn, or null for an empty set. The
         * first item always sets id; later items replace it only if they have a date that is after
         * the one held. Example: A(no date), B(10:00), C(09:00) gives A, then B (the held date is
         * null), and then B stays because 09:00 is not after 10:00.
         */
        public String getFirstId() {
            String id = null;
            Date createdOn = null;
            for (Notification item : notifications) {
                if (id == null || item.createdOn != null && (createdOn == null || item.createdOn.after(createdOn))) {
                    id = item.id;
                    createdOn = item.createdOn;
                }
            }
            return id;
        }
    }

    /**
     * This is static, so it is shared by every store instance and read and reset by
     * InAppNotificationDataView.
     */
    public static boolean isPrepend = false;
    private BehaviorSubject<Collection<Notification>> _notificationChangedSource = BehaviorSubject.create();
    /**
     * Unlike the BehaviorSubjects, this subject does not replay, which is why hashMoreItemChanged
     * pushes the current value itself before it subscribes.
     */
    private PublishSubject<Boolean> _hashMoreItemsSource = PublishSubject.create();
    private BehaviorSubject<Integer> _unSeenChangesSource = BehaviorSubject.create();
    private BehaviorSubject<Boolean> _isEmptySource = BehaviorSubject.create();
    private BehaviorSubject<Boolean> _loadingSource = BehaviorSubject.create();
    public Observable<Collection<Notification>> notificationsChanged = _notificationChangedSource.asObservable();
    public Observable<Boolean> isEmptyChanged = _isEmptySource.asObservable();
    public Observable<Boolean> obsLoading = _loadingSource.asObservable();
    /**
     * Nothing is emitted until obsReady emits; each ready signal subscribes again to the unseen
     * subject, which replays the latest count.
     */
    public Observable<Integer> unSeenChanged = obsReady.flatMap(new Func1<Boolean, Observable<Integer>>() {
        @Override
        public Observable<Integer> call(Boolean aBoolean) {
            return _unSeenChangesSource.asObservable();
        }
    });

    @Override
    protected void onInitState(Object saveObject, Action0 callback) {
        // A fresh State and Model replace any earlier state before the saved data is applied.
        state = new State(new Model());
        Object[] initData = new Object[0];
        // Anything that is not an Object[], including null, leaves the array empty, so the
        // defaults are kept.
        if (saveObject instanceof Object[]) {
            initData = (Object[]) saveObject;
        }
        // Each slot is checked for both its presence and its type, and a slot that fails either
        // check keeps the default. Slot 0 is the notifications and slot 1 the unseen count, the
        // same order that onSave uses.
        state.model().notifications = initData.length > 0 && initData[0] instanceof ImmutableSet ?
                (ImmutableSet<Notification>) initData[0] :
                state.model().notifications;
        state.model().unSeen = initData.length > 1 && initData[1] instanceof Integer ?
                (Integer) initData[1] :
                state.model().unSeen;
        // The callback runs before the restored list is emitted; the restored unseen count is not
        // emitted here.
        callback.call();
        _notificationChangedSource.onNext(state.model()
                .notifications.toList());
    }

    @Override
    protected Object onSave() {
        // The order must match the indices that onInitState reads.
        return new Object[]{
                state.model().notifications,
                state.model().unSeen
        };
    }

    @Override
    protected boolean hasChanged(Date startCheckPoint) {
        return state.model().notifications.hasChanged(startCheckPoint);
    }

    public Observable<Boolean> hashMoreItemChanged() {
        return obsReady.flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean aBoolean) {
                        // Each subscriber first gets the current hasMoreItems value and is then
                        // attached to the PublishSubject for later changes. If state is null,
                        // nothing is emitted and the stream never completes.
                        Observable<Boolean> subscriber = Observable.create(new Observable.OnSubscribe<Boolean>() {
                            @Override
                            public void call(Subscriber<? super Boolean> subscriber) {
                                State readyState = state;
                                if (readyState != null) {
                                    subscriber.onNext(readyState.model().hasMoreItems);
                                    _hashMoreItemsSource.subscribe(subscriber);
                                }
                            }
                        });
                        return subscriber;
                    }
                }
        );
    }
}
