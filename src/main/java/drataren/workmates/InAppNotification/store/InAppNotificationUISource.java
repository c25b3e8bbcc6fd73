/*
 * Turns the notification store's list into UI models joined with the people store's temp people,
 * and rebuilds the result whenever either source emits. Each notification is wrapped, and it is
 * kept only when updateReference on the people collection returns true.
 */
package drataren.workmates.InAppNotification.store;

import java.util.ArrayList;
import java.util.Collection;

import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.social.models.Notification;
import drataren.workmates.social.models.NotificationUIModel;

import rx.Observable;

public class InAppNotificationUISource {
    private final TempPeopleStore _peopleStore;
    private final InAppNotificationStore _inAppNotificationStore;

    public InAppNotificationUISource() {
        _peopleStore = StoreFactory.get(TempPeopleStore.class);
        _inAppNotificationStore = StoreFactory.get(InAppNotificationStore.class);
    }

    public Observable<Collection<NotificationUIModel>> dataSource() {
        // combineLatest waits until both sources have emitted at least once. If either store is
        // missing from the factory, null is returned instead of an observable, so callers must
        // check for it.
        return _peopleStore != null && _inAppNotificationStore != null
                ? Observable.combineLatest(
                _inAppNotificationStore.notificationsChanged,
                _peopleStore.obsTempPeople,
                (notifications, tempPeople) -> {
                    // The capacity is sized for every notification, but the result can be smaller
                    // because of the filtering below.
                    Collection<NotificationUIModel> items = new ArrayList<>(notifications.size());
                    for (Notification notification : notifications) {
                        NotificationUIModel notificationUIModel = new NotificationUIModel(notification);
                        if (notificationUIModel.updateReference(tempPeople)) {
                            items.add(notificationUIModel);
                        }
                    }
                    return items;
                }
        ) : null;
    }
}
