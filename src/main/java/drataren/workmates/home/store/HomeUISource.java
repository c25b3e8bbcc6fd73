/*
 * Builds the home screen's reactive view models by joining store streams: dated employee events
 * with people and online status, social posts with their people references, and a single post's
 * detail with network state. Each public method returns an rx Observable built with combineLatest,
 * so it re-emits whenever any input stream emits. The two stores come from StoreFactory in the
 * constructor, and the people map comes from PeopleHelper.obsOrgPeople. Event lists are ordered by
 * date, split into same-day groups, and _addHomeEvent sorts each group by name and stamps it with
 * its group size.
 */
package drataren.workmates.home.store;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.home.model.HomeEventModel;
import drataren.workmates.home.model.HomeEventType;
import drataren.workmates.notification.models.OnlineModel;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;

import rx.Observable;

public class HomeUISource {
    private final HomeStore homeStore;
    private final NotificationStore notificationStore;

    public HomeUISource() {
        homeStore = StoreFactory.get(HomeStore.class);
        notificationStore = StoreFactory.get(NotificationStore.class);
    }


    /**
     * maxNumberDate caps how many events are added, not how many days. A value below 1 never
     * equals the counter, so no cap applies. Returns null when any input stream is null.
     */
    public Observable<List<PeopleUIModel>> events(final int maxNumberDate, HomeEventType eventType, Observable<List<HomeEventModel>> eventSource) {
        Observable<Map<String, People>> obsPeoples = PeopleHelper.obsOrgPeople();
        Observable<HashMap<String, OnlineModel>> onlines = notificationStore.onlines;

        if (eventSource == null || obsPeoples == null || onlines == null)
            return null;

        return Observable.combineLatest(obsPeoples, eventSource, onlines, (peopleMap, events, onlineMap) -> {
            if (peopleMap == null || events == null) return null;
            // Sorts the emitted list in place, so the caller's list is reordered too.
            events.sort((model1, model2) -> DateTimeHelper.compareDate(model1.eventDate, model2.eventDate));

            Date fromDate = null, toDate;
            int numberDate = 1;
            List<PeopleUIModel> peoples = new ArrayList<>();
            List<PeopleUIModel> temp = new ArrayList<>();

            boolean isTimeOff = SettingStore.instance.isTimeOffEnabled();

            // Example with maxNumberDate 3 and events Mon A, Mon B, Tue C, Tue D: A and B go into
            // temp and the counter reaches 3. At C the day changes, so [A,B] is flushed with
            // numberEvent 2. C is added, then the loop breaks. The final flush adds [C] with
            // numberEvent 1.
            for (HomeEventModel event : events) {
                if (eventType != null && event.eventType != eventType) {
                    continue;
                }

                toDate = DateTimeHelper.getDateWithoutTime(event.eventDate);
                // The day-change flush runs before the person lookup, so an event whose person is
                // missing can still close the previous day's group. Such an event does not move
                // fromDate.
                if (fromDate != null) {
                    int compare = DateTimeHelper.compareDate(fromDate, toDate);
                    //Add for each different day
                    if (compare != 0) {
                        //add temp and clear list
                        _addHomeEvent(peoples, temp);
                        temp.clear();
                    }
                }

                People people = PeopleHelper.getPeople(peopleMap, event.employeeId);
                OnlineModel onlineModel = onlineMap.get(event.employeeId);

                if (people == null) {
                    continue;
                }

                PeopleUIModel model = new PeopleUIModel(people, onlineModel != null && onlineModel.isOnline, event.lastChanged, isTimeOff);
                model.eventDate = event.eventDate;
                model.eventType = event.eventType;
                model.postId = event.postId;

                temp.add(model);
                fromDate = toDate;

                //Stop once the maximum number of added events is reached
                if (numberDate == maxNumberDate) {
                    break;
                }
                numberDate++;
            }

            //add temp
            _addHomeEvent(peoples, temp);
            // Null signals that events existed but none mapped to a known person. An empty event
            // list yields an empty list instead.
            return !events.isEmpty() && peoples.isEmpty() ? null : peoples;
        });
    }

    public Observable<List<PeopleUIModel>> homeEvents(int maxNumberDate, HomeEventType eventType) {
        return events(maxNumberDate, eventType, homeStore.obsHomeEvents);
    }

    /**
     * Keeps only the posts whose updateReference accepts the current people map. Emits null when
     * posts exist but every one was rejected.
     */
    public Observable<List<SocialItem>> obsSocial(Observable<List<SocialItem>> posts) {
        return Observable.combineLatest(
                PeopleHelper.obsOrgPeople(), posts,
                (Map<String, People> peopleMap, List<SocialItem> items) -> {
                    List<SocialItem> result = new ArrayList<>();
                    for (SocialItem item : items) {
                        if (item.updateReference(peopleMap)) {
                            result.add(item);
                        }
                    }
                    return (items.size() > 0 && result.size() == 0) ? null : result;
                });
    }

    /**
     * Emits the first post with a matching postId whose people reference resolves, wrapped with
     * the latest network event. Otherwise it emits null, and it re-evaluates on each emission from
     * the three sources.
     */
    public Observable<SocialItemUIModel<SocialItem>> getPostDetail(final String postId) {
        return Observable.combineLatest(
                PeopleHelper.obsOrgPeople(),
                notificationStore.networkOnlineSource,
                homeStore.obsAllPosts,
                (obsPeople, networkEvent, socialItems) -> {
                    if (socialItems == null)
                        return null;

                    for (SocialItem socialItem : socialItems) {
                        if (StringHelper.equals(postId, socialItem.postId) && socialItem.updateReference(obsPeople)) {
                            return new SocialItemUIModel<>(socialItem, networkEvent);
                        }
                    }
                    return null;
                });

    }

    /**
     * Because temp is cleared after this call, the list's elements are copied into peoples first.
     * Every model in the group gets numberEvent equal to the group size.
     */
    private void _addHomeEvent(List<PeopleUIModel> peoples, List<PeopleUIModel> events) {
        int numberEvent = events.size();
        events.sort((model1, model2) -> PeopleHelper.sortByFullNameASC(model1.people, model2.people));

        for (PeopleUIModel model : events) {
            model.numberEvent = numberEvent;
        }
        peoples.addAll(events);
    }
}
