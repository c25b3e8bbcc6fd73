/*
 * Builds observable view models for one group's social feed by joining streams from the group,
 * social, temporary-people and notification stores. checkInMyGroup turns the user's group list
 * into the matching Group, or null when the user is not in it. dataSource merges the feed filter,
 * that membership, the group social state, temp people and online state into a list: search
 * results first, then main posts not already listed, narrowed by filterItem.
 * getGroupSocialItemById finds a single post, checking the group's own items, then main items,
 * then search items. Each public method returns null instead of an observable when a store it
 * needs is missing.
 */
package drataren.workmates.group.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.DateHelper;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupSocialItem;
import drataren.workmates.notification.models.OnlineModel;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.FeedFilter;
import drataren.workmates.social.models.SocialState;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.constants.FilterPostType;
import drataren.workmates.social.models.constants.PeoplePostType;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.functions.Func5;

public class GroupSocialUISource {
	/**
	 * Read once at construction, so the "my posts" check compares against the user signed in at
	 * that time.
	 */
	private final String _userId = AuthenticationStore.getUserId();

	private final GroupStore _groupStore;
	private final SocialStore _socialStore;
	private final TempPeopleStore tempPeopleStore;
	private final NotificationStore _notificationStore;

	public GroupSocialUISource() {
		_groupStore = StoreFactory.get(GroupStore.class);
		_socialStore = StoreFactory.get(SocialStore.class);
		tempPeopleStore = StoreFactory.get(TempPeopleStore.class);
		_notificationStore = StoreFactory.get(NotificationStore.class);
	}

	public Observable<Group> checkInMyGroup(String groupId) {
		if (_groupStore == null) return null;

		// Emits again whenever the user's group list changes, giving null when groupId is empty or
		// matches none of the groups.
		return _groupStore.obsMyGroups.map(groups -> {
			if (!StringHelper.isEmpty(groupId)) {
				for (Group group : groups) {
					if (StringHelper.equals(group.getId(), groupId))
						return group;
				}
			}

			return null;
		});
	}

	public Observable<Collection<SocialItemUIModel<SocialItem>>> dataSource(String groupId, Observable<FeedFilter> obsFilter) {
		if (_socialStore == null || tempPeopleStore == null || _notificationStore == null) return null;

		// combineLatest emits only after all five sources have emitted at least once, then again
		// each time any one of them changes.
		return Observable.combineLatest(obsFilter,
				checkInMyGroup(groupId),
				_socialStore.obsGroupSocialState,
				tempPeopleStore.obsTempPeople,
				_notificationStore.networkOnlineSource,
				(filter, myGroup, socialState, tempPeoples, isOnline) -> {
					List<String> postsUnion = new ArrayList<>();
					List<SocialItemUIModel<SocialItem>> peopleItemUIModel = new ArrayList<>();

					// State that belongs to a different group yields an empty list, so posts from
					// a previously viewed group are never shown under this one.
					if (!StringHelper.equals(groupId, socialState.groupId))
						return peopleItemUIModel;

					// Search results are used only when the state's filterKey equals this filter's
					// hashCode, meaning they were fetched for exactly this filter.
					if (socialState.filterKey != null && socialState.filterKey == filter.hashCode()) {
						//Search posts
						for (SocialItem searchItem : socialState.searchItems) {
							// Items for which updateReference returns false against the temp
							// people map are left out of the list.
							if (searchItem.updateReference(tempPeoples)) {
								postsUnion.add(searchItem.getId());
								peopleItemUIModel.add(new SocialItemUIModel<>(searchItem, isOnline, filter.search));
							}
						}
					}

					// True only when scopes is non-null, non-empty and contains the MyPosts value.
					boolean isMyPost = (filter.scopes != null ? filter.scopes.size() : 0) > 0 && filter.scopes.contains(PeoplePostType.MyPosts.toString());
					// Main posts are added only when there is no search text; during a search the
					// list holds search results alone.
					if (StringHelper.isEmpty(filter.search)) {
						//Posts
						for (SocialItem socialItem : socialState.mainItems) {
							// postsUnion skips posts already added from the search results, so a
							// post listed there is not listed twice.
							if (!postsUnion.contains(socialItem.getId()) && socialItem.updateReference(tempPeoples) && filterItem(socialItem, isMyPost, filter.types))
								peopleItemUIModel.add(new SocialItemUIModel<>(socialItem, isOnline, filter.search));
						}
					}

					return peopleItemUIModel;
				});
	}

	public Observable<SocialItemUIModel<SocialItem>> getGroupSocialItemById(final String groupId, final String socialId) {
		if (_socialStore == null || tempPeopleStore == null || _notificationStore == null) return null;

		return Observable.combineLatest(
				checkInMyGroup(groupId),
				_socialStore.obsSocialState,
				_socialStore.groupSocialItemsChanged(groupId),
				tempPeopleStore.obsTempPeople,
				_notificationStore.networkOnlineSource,
				new Func5<Group, SocialState, GroupSocialItem, Map<String, People>, OnlineModel, SocialItemUIModel<SocialItem>>() {
					@Override
					public SocialItemUIModel<SocialItem> call(Group group, SocialState socialState, GroupSocialItem groupSocialItems, Map<String, People> tempPeoples, OnlineModel onlineModel) {
						boolean isMyGroup = group != null;
						// When the user is not a member, the current time stands in as the group's
						// last change.
						Date myGroupLastChange = group != null ? group.lastChanged : new Date();
						SocialItemUIModel<SocialItem> socialItemUIModel = null;

						if (groupSocialItems != null && groupSocialItems.socialItems != null) {
							for (SocialItem groupSocialItem : groupSocialItems.socialItems) {
								if (StringHelper.equals(socialId, groupSocialItem.getIdOrTempId())) {
									// The model's date is the later of the group's and the item's
									// change times, e.g. group 10:00 and item 10:05 give 10:05.
									socialItemUIModel = new SocialItemUIModel<>(isMyGroup, groupSocialItem, DateHelper.max(myGroupLastChange, groupSocialItem.lastChanged), onlineModel);
									break;
								}
							}
						}

						if (socialItemUIModel == null) {
							for (SocialItem socialItem : socialState.mainItems) {
								// Matching on id or tempId also finds a post that has a tempId but
								// no server id yet.
								if (StringHelper.equals(socialId, socialItem.getId()) || StringHelper.equals(socialId, socialItem.tempId)) {
									socialItemUIModel = new SocialItemUIModel<>(socialItem, onlineModel);
									break;
								}
							}
						}

						if (socialItemUIModel == null) {
							for (SocialItem socialItem : socialState.searchItems) {
								if (StringHelper.equals(socialId, socialItem.getId()) || StringHelper.equals(socialId, socialItem.tempId))
									return new SocialItemUIModel<>(socialItem, onlineModel);
							}
						}

						return socialItemUIModel;
					}
				});
	}

	/**
	 * Keeps an item when it passes the author check (applied only for my posts) and matches at
	 * least one requested type; a null or empty type list matches every type.
	 */
	protected boolean filterItem(SocialItem item, boolean isMyPostsOnly, List<String> types) {
		boolean matchesAuthor = true, matchesType = true;
		if (isMyPostsOnly) {
			matchesAuthor = StringHelper.equals(item.authorId, _userId);
		}

		if (matchesAuthor && !CollectionHelper.isEmpty(types)) {
			for (String type : types) {
				boolean value = false;
				if (StringHelper.equals(type, FilterPostType.Kudos.toString())) {
					value = item.contentType == ContentType.KudosPost;
				} else if (StringHelper.equals(type, FilterPostType.Status.toString())) {
					value = item.contentType == ContentType.AvailabilityStatusPost;
				} else if (StringHelper.equals(type, FilterPostType.Photos.toString())) {
					value = SocialItemUIHelper.hasPicture(item);
				} else if (StringHelper.equals(type, FilterPostType.Birthdays.toString())) {
					value = item.contentType == ContentType.BirthdayPost;
				} else if (StringHelper.equals(type, FilterPostType.Events.toString())) {
					value = item.contentType == ContentType.CompanyEventPost;
				} else if (StringHelper.equals(type, FilterPostType.Spotlights.toString())) {
					value = item.contentType == ContentType.SpotlightPost;
				} else if (StringHelper.equals(type, FilterPostType.RecentHires.toString())) {
					value = item.contentType == ContentType.AnnounceHirePost;
				} else if (StringHelper.equals(type, FilterPostType.Anniversaries.toString())) {
					value = item.contentType == ContentType.WorkAnniversaryPost;
				} else if (StringHelper.equals(type, FilterPostType.Announcements.toString())) {
					value = item.isCompanyAnnouncement;
				}

				if (value) {
					matchesType = true;
					break;
				}

				// Reached only when this type did not match, so the result stays false unless a
				// later type matches; unknown type strings never match. For example, types Kudos
				// and Photos reject a birthday post with no picture.
				matchesType = false;
			}
		} else {
			matchesType = true;
		}

		return (matchesAuthor && matchesType);
	}
}
