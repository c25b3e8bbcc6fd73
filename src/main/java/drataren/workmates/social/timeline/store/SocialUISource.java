/*
 * Turns the social store's state into UI models for the timeline, for bundle posts and for single
 * posts, recomputed when the posts, the temp-people map or the network status change. Each public
 * method builds a combineLatest stream whose function resolves item references through
 * updateReference and leaves out items for which it returns false. Search items take precedence
 * over main timeline items, so a post matched among search items is not taken again from the main
 * list. findSocialItem and updateBundleItems are the shared helpers behind the id-based lookups.
 */
package drataren.workmates.social.timeline.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.notification.models.OnlineModel;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.SocialState;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.item.AnniversarySocialItem;
import drataren.workmates.social.models.item.BirthdaySocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;

import rx.Observable;
import rx.functions.Func2;
import rx.functions.Func3;
import rx.functions.Func4;

public class SocialUISource
{
    private final SocialStore _socialStore;
    private final TempPeopleStore _tempPeopleStore;
    private final NotificationStore _notificationStore;

    private final String _userId;

    public SocialUISource()
    {
        this._userId = AuthenticationStore.getUserId();
        _socialStore = StoreFactory.get(SocialStore.class);
        _tempPeopleStore = StoreFactory.get(TempPeopleStore.class);
        _notificationStore = StoreFactory.get(NotificationStore.class);
    }

    public Observable<Collection<SocialItemUIModel<SocialItem>>> dataSource()
    {
        return Observable.combineLatest(
                _socialStore.obsSocialState,
                _tempPeopleStore.obsTempPeople,
                _notificationStore.networkOnlineSource,
                new Func3<SocialState, Map<String, People>, OnlineModel, Collection<SocialItemUIModel<SocialItem>>>()
                {
                    @Override
                    public Collection<SocialItemUIModel<SocialItem>> call(SocialState state, Map<String, People> peopleItem, OnlineModel onlineModel)
                    {
                        Collection<SocialItemUIModel<SocialItem>> result;
                        List<String> availablePosts = new ArrayList<>();

                        result = new ArrayList<>();

                        //prioritize search result over timeline items
                        for (SocialItem item : state.searchItems)
                        {
                            // Only accepted items have their id recorded, so a search item that
                            // updateReference rejects does not hide a main item with the same id.
                            if(item.updateReference(peopleItem))
                            {
                                availablePosts.add(item.getId());
                                result.add(new SocialItemUIModel<>(item, onlineModel));
                            }
                        }

                        //skip timeline items already added from the search result
                        for (SocialItem item : state.mainItems)
                        {
                            // Example: search items {p1}, main items {p1, p2}, all resolving; the
                            // result is the search p1 followed by the main p2.
                            if(availablePosts.contains(item.getId()))
                                continue;

                            if(item.updateReference(peopleItem))
                            {
                                result.add(new SocialItemUIModel<>(item, onlineModel));
                            }
                        }
                        return result;
                    }
                });
    }

    public Observable<Collection<SocialItemUIModel<SocialItem>>> getBundlePosts(
            Observable<SocialItem> socialSource, Observable<String> searchTextSource)
    {
        // Returns null instead of a stream when the store lookup gave none, so callers must check.
        if(_tempPeopleStore == null) return null;

        return Observable.combineLatest(socialSource, _tempPeopleStore.obsTempPeople, searchTextSource,
                new Func3<SocialItem, Map<String, People>, String, Collection<SocialItemUIModel<SocialItem>>>()
                {
                    @Override
                    public Collection<SocialItemUIModel<SocialItem>> call(SocialItem socialItem, Map<String, People> peopleMap, String searchText)
                    {
                        Collection<SocialItemUIModel<SocialItem>> result = new ArrayList<>();

                        if (socialItem.relatedBundlePosts != null)
                        {
                            for (SocialItem item : socialItem.relatedBundlePosts)
                            {
                                // Only posts whose author passes PeopleHelper.filterPeople for the
                                // current search text are kept, and nothing is produced until the
                                // search text source has emitted once. Each model gets new
                                // OnlineModel(false) rather than a value from the network stream.
                                if (item.updateReference(peopleMap) && PeopleHelper.filterPeople(item.author, searchText))
                                {
                                    result.add(new SocialItemUIModel<>(item, new OnlineModel(false)));
                                }
                            }
                        }

                        return result;
                    }
                });
    }

    public Observable<Collection<SocialItemUIModel<SocialItem>>> getBundlePosts(final ArrayList<String> socialIds,
                                                                                Observable<String> searchTextSource, boolean isForGroupTimeline)
    {
        // Returns null when any store is missing, as the other overload does.
        if (_socialStore == null || _tempPeopleStore == null || _notificationStore == null)
            return null;

        // The group flag picks which social-state stream feeds the lookup.
        return Observable.combineLatest(
                isForGroupTimeline ? _socialStore.obsGroupSocialState : _socialStore.obsSocialState,
                _tempPeopleStore.obsTempPeople,
                _notificationStore.networkOnlineSource, searchTextSource,
                new Func4<SocialState, Map<String, People>, OnlineModel, String, Collection<SocialItemUIModel<SocialItem>>>()
                {
                    @Override
                    public Collection<SocialItemUIModel<SocialItem>>
                    call(SocialState state, Map<String, People> peopleMap, OnlineModel onlineModel, String textSearch)
                    {
                        // A fresh copy per emission is needed because updateBundleItems removes
                        // matched ids; working on socialIds itself would leave later emissions
                        // nothing to match and would change the caller's list.
                        ArrayList<String> socialIdsTemp = new ArrayList<>(socialIds);
                        ArrayList<SocialItemUIModel<SocialItem>> socialItems = new ArrayList<>();
                        // Search items go first, so an id they match is removed before the main
                        // items are checked.
                        updateBundleItems(state.searchItems, peopleMap, textSearch, onlineModel, socialIdsTemp, socialItems);
                        updateBundleItems(state.mainItems, peopleMap, textSearch, onlineModel, socialIdsTemp, socialItems);

                        return socialItems;
                    }
                }
        );
    }

    public Observable<SocialItemUIModel<SocialItem>> getSocialItemById(final String socialId)
    {
        return Observable.combineLatest(_socialStore.obsSocialState, _tempPeopleStore.obsTempPeople, _notificationStore.networkOnlineSource,
                new Func3<SocialState, Map<String, People>, OnlineModel, SocialItemUIModel<SocialItem>>()
                {
                    @Override
                    public SocialItemUIModel<SocialItem>
                    call(SocialState state, Map<String, People> peopleItem, OnlineModel onlineModel)
                    {
                       // May emit null when no item matches or the matched item is rejected by
                       // updateReference.
                       return findSocialItem(state, peopleItem, onlineModel, socialId);
                    }
                }
        );
    }

    public Observable<SocialItemUIModel<SocialItem>> getSocialItem(Observable<SocialItem> socialSource)
    {
        return Observable.combineLatest(socialSource, _tempPeopleStore.obsTempPeople,
                new Func2<SocialItem, Map<String, People>, SocialItemUIModel<SocialItem>>()
                {
                    @Override
                    public SocialItemUIModel<SocialItem> call(SocialItem state, Map<String, People> peopleItem)
                    {
                        // A rejected item is emitted as null, not skipped.
                        if (state.updateReference(peopleItem))
                        {
                            return new SocialItemUIModel<>(state, new OnlineModel(true));
                        }
                        return null;
                    }
                }
        );
    }

    protected SocialItemUIModel<SocialItem>
    findSocialItem(SocialState state, Map<String, People> peopleItem, OnlineModel onlineModel, String socialId)
    {
        SocialItemUIModel<SocialItem> result = null;

        for (SocialItem item : state.mainItems)
        {
            // An item matches on either its id or its temporary id.
            if (StringHelper.equals(socialId, item.getId()) || StringHelper.equals(socialId, item.tempId))
            {
                if (item.updateReference(peopleItem))
                {
                    result = new SocialItemUIModel<>(item, onlineModel);
                }
                // The first match ends the main loop even when updateReference rejects it.
                break;
            }
        }

        // Example: p1 matches a main item that updateReference rejects and a search item that
        // resolves; result is still null here, so the search item's model is returned.
        if (result == null)
        {
            for (SocialItem item : state.searchItems)
            {
                if (StringHelper.equals(socialId, item.getId()) || StringHelper.equals(socialId, item.tempId))
                {
                    if (item.updateReference(peopleItem))
                    {
                        return new SocialItemUIModel<>(item, onlineModel);
                    }
                    break;
                }
            }
        }
        return result;
    }

    protected void updateBundleItems(ImmutableSet<SocialItem> items, Map<String, People> peopleMap,
                                     String searchText, OnlineModel onlineModel,
                                     List<String> socialIdsTemp, List<SocialItemUIModel<SocialItem>> socialItems)
    {
        // Does nothing when either list is empty, so once every requested id has been matched
        // further calls return at once.
        if(CollectionHelper.isEmpty(items) || CollectionHelper.isEmpty(socialIdsTemp)) return;

        SocialItem temp;
        for (SocialItem item : items)
        {
            // Matching uses postId, not getId. List.remove takes out one occurrence, so an id
            // listed twice in the request can be matched twice.
            if(socialIdsTemp.contains(item.postId) && item.updateReference(peopleMap))
            {
                // For an item with bundled posts, a new object of the same kind, birthday,
                // anniversary or plain, is passed to copyValue and then has relatedBundlePosts
                // cleared, so the stored item's own list is left as it is.
                if (!CollectionHelper.isEmpty(item.relatedBundlePosts))
                {
                    //copy the item without its bundled posts
                    if (item.contentType == ContentType.BirthdayPost)
                        temp = new BirthdaySocialItem(new ApiSocialItem());
                    else if (item.contentType == ContentType.WorkAnniversaryPost)
                        temp = new AnniversarySocialItem(new ApiSocialItem());
                    else
                        temp = new SocialItem(new ApiSocialItem());

                    item.copyValue(temp);
                    temp.relatedBundlePosts = null;
                }
                else
                    temp = item;

                // The id is removed before the text filter, so a post the search text rejects
                // still counts as matched and is not looked for again. Example: request [p1, p2]
                // and search items hold p1 whose author fails the filter; p1 appears in neither
                // list's output and only p2 can still match among the main items.
                socialIdsTemp.remove(item.postId);
                if (PeopleHelper.filterPeople(temp.author, searchText))
                    socialItems.add(new SocialItemUIModel<>(temp, onlineModel));
            }
        }
    }
}
