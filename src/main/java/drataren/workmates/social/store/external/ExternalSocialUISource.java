/*
 * Turns the store's item stream into UI models by combining it with the organisation's people map
 * and the network-online state. combineLatest emits nothing until each of the three sources has
 * emitted once, then rebuilds the result whenever any one of them changes. The list methods keep
 * only the items whose references resolve against the people map. The lookup by id wraps a
 * matching item without that check.
 */
package drataren.workmates.social.store.external;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.notification.models.OnlineModel;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;

import rx.Observable;
import rx.functions.Func3;

public class ExternalSocialUISource {
    private TempPeopleStore _peopleStore;
    private ExternalSocialStore _externalSocialStore;
    private NotificationStore _notificationStore;

    public ExternalSocialUISource(){
        _peopleStore = StoreFactory.get(TempPeopleStore.class);
        _externalSocialStore = StoreFactory.get(ExternalSocialStore.class);
        _notificationStore = StoreFactory.get(NotificationStore.class);
    }

    /**
     * Subscribing through this variant calls socialItems(employeeId, twitterHandle), which clears
     * the store when the pair differs from the one stored, so this switches the store to another
     * employee.
     */
    public Observable<Collection<SocialItemUIModel<SocialItem>>> dataSource(final String employeeId, final String twitterHandle){
        return Observable.combineLatest(
                _externalSocialStore.socialItems(employeeId, twitterHandle),
                PeopleHelper.obsOrgPeople(),
                _notificationStore.networkOnlineSource,
                new Func3<ImmutableSet<SocialItem>, Map<String, People>, OnlineModel, Collection<SocialItemUIModel<SocialItem>>>() {
                    @Override
                    public Collection<SocialItemUIModel<SocialItem>> call(ImmutableSet<SocialItem> socialItems, Map<String, People> peopleMap, OnlineModel onlineModel) {
                        return _buildList(socialItems, peopleMap, onlineModel);
                    }
                });
    }

    /**
     * Uses the store's current list as it is, without changing which employee the store holds.
     */
    public Observable<Collection<SocialItemUIModel<SocialItem>>> dataSource(){
        return Observable.combineLatest(
                _externalSocialStore.socialItems(),
                PeopleHelper.obsOrgPeople(),
                _notificationStore.networkOnlineSource,
                new Func3<ImmutableSet<SocialItem>, Map<String, People>, OnlineModel, Collection<SocialItemUIModel<SocialItem>>>() {
                    @Override
                    public Collection<SocialItemUIModel<SocialItem>> call(ImmutableSet<SocialItem> socialItems, Map<String, People> peopleMap, OnlineModel onlineModel) {
                        return _buildList(socialItems, peopleMap, onlineModel);
                    }
                });
    }

    /**
     * Builds a new list on each call, in the set's iteration order. Only items for which
     * updateReference(peopleMap) returns true are wrapped, and every wrapper gets the same
     * onlineModel.
     */
    private Collection<SocialItemUIModel<SocialItem>> _buildList(ImmutableSet<SocialItem> socialItems,
                                                                 Map<String, People> peopleMap,
                                                                 OnlineModel onlineModel){
        Collection<SocialItemUIModel<SocialItem>> items = new ArrayList<>();

        for(SocialItem socialItem : socialItems){
            if(socialItem.updateReference(peopleMap))
                items.add(new SocialItemUIModel<>(socialItem, onlineModel));
        }

        return items;
    }

    /**
     * Emits null whenever no item's id or temp id equals socialId, for example after the item has
     * been removed from the store. Unlike dataSource, it does not call updateReference.
     */
    public Observable<SocialItemUIModel<SocialItem>> getSocialItemById(final String socialId){
        return Observable.combineLatest(
                _externalSocialStore.socialItems(),
                PeopleHelper.obsOrgPeople(),
                _notificationStore.networkOnlineSource,
                new Func3<ImmutableSet<SocialItem>, Map<String, People>, OnlineModel, SocialItemUIModel<SocialItem>>() {
                    @Override
                    public SocialItemUIModel<SocialItem> call(ImmutableSet<SocialItem> socialItems, Map<String, People> peopleMap, OnlineModel onlineModel) {
                        for(SocialItem socialItem : socialItems){
                            if(StringHelper.equals(socialId, socialItem.getIdOrTempId()))
                               return new SocialItemUIModel<>(socialItem, onlineModel);
                        }
                        return null;
                    }
                });
    }
}
