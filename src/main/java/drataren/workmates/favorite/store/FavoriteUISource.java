/*
 * Builds the favorites screen's rows by joining the favorite ids with the people map from
 * PeopleHelper and the online map from NotificationStore. A new row list is produced whenever any
 * of the three sources emits, once all three have emitted at least once.
 */
package drataren.workmates.favorite.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.favorite.models.Favorite;
import drataren.workmates.notification.models.OnlineModel;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.setting.store.SettingStore;

import rx.Observable;
import rx.functions.Func3;

public class FavoriteUISource
{
    protected FavoriteStore favoriteStore = StoreFactory.get(FavoriteStore.class);
    protected TempPeopleStore tempPeopleStore = StoreFactory.get(TempPeopleStore.class);
    protected NotificationStore notificationStore = StoreFactory.get(NotificationStore.class);

    public Observable<Collection<PeopleUIModel>> dataSource()
    {
        // combineLatest waits for a first value from every source, so no rows appear until the
        // favorites store has published and both other sources have emitted.
        return Observable.combineLatest(
                favoriteStore.favoriteChanged,
                PeopleHelper.obsOrgPeople(),
                notificationStore.onlines,
                new Func3<Collection<Favorite>, Map<String, People>, HashMap<String, OnlineModel>, Collection<PeopleUIModel>>() {
                    @Override
                    public Collection<PeopleUIModel> call(Collection<Favorite> favorites, Map<String, People> peopleMap, HashMap<String, OnlineModel> onlines) {
                        // Sized for the case where every favorite resolves to a person.
                        Collection<PeopleUIModel> peopleUIModels = new ArrayList<>(favorites.size());

                        for (Favorite favorite : favorites) {
                            // Favorites whose id matches no person are dropped, so 3 favorites
                            // with one unknown id give 2 rows.
                            People people = PeopleHelper.getPeople(peopleMap, favorite.getId());
                            if (people != null) {
                                OnlineModel onlineModel = onlines.get(people.getId());
                                // A person missing from the online map counts as offline, with a
                                // null last-change date.
                                boolean isOnline = onlineModel != null && onlineModel.isOnline;
                                Date lastChanged = onlineModel != null ? onlineModel.lastChanged : null;
                                // The time-off setting is read when the rows are combined and is
                                // not observed, so changing it alone does not rebuild the rows.
                                PeopleUIModel peopleUIModel = new PeopleUIModel(people, isOnline, lastChanged, SettingStore.instance.isTimeOffEnabled());
                                peopleUIModels.add(peopleUIModel);
                            }
                        }
                        return peopleUIModels;
                    }
                });
    }
}
