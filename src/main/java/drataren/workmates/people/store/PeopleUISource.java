/*
 * Builds reactive streams of people view models for list and profile screens by joining the
 * organisation people map from PeopleHelper with online states from the notification store,
 * favourites, settings and locally stored employee details. Each public method wires its sources
 * with combineLatest, so a result is recomputed whenever any source emits, and nothing is emitted
 * until every source has emitted at least once. The four store fields are fetched from
 * StoreFactory when the object is built. Methods return null instead of a stream when a store or
 * source they need is null. goingSource reuses peoples() and filters it by an event's attendance
 * ids.
 */
package drataren.workmates.people.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.StringHelper;
import drataren.workmates.favorite.models.Favorite;
import drataren.workmates.favorite.store.FavoriteStore;
import drataren.workmates.inbox.business.InboxHelper;
import drataren.workmates.kotlin.employee.model.EmployeeDetail;
import drataren.workmates.kotlin.employee.model.EmployeePermission;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.kotlin.share.helper.SQLiteHelper;
import drataren.workmates.notification.models.OnlineModel;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleDetailUIModel;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.social.timeline.store.CompanyEventStore;

import rx.Observable;

public class PeopleUISource
{
	/**
	 * Stores are looked up once, at construction; any of them may be null, which the public
	 * methods check before use.
	 */
	private final FavoriteStore _favoriteStore = StoreFactory.get(FavoriteStore.class);
	private final CompanyEventStore _eventStore = StoreFactory.get(CompanyEventStore.class);
	private final TempPeopleStore _tempPeopleStore = StoreFactory.get(TempPeopleStore.class);
	private final NotificationStore _notificationStore = StoreFactory.get(NotificationStore.class);

	/**
	 * Turns every person in the map into a list model, looking up online state by the person's id.
	 * Someone with no entry in states is shown offline with a null last-changed date. The time-off
	 * setting is read once per recomputation, so all models in one result share the same value.
	 */
	private Collection<PeopleUIModel> _getPeoples(Map<String, People> peoples, Map<String, OnlineModel> states)
	{
		boolean timeOff = SettingHelper.INSTANCE.isTimeOffEnabled();
		Collection<PeopleUIModel> results = new ArrayList<>();

		for(Map.Entry<String, People> item : peoples.entrySet())
		{
			People p = item.getValue();
			OnlineModel user = states.get(p.getId());
			boolean online = user != null && user.isOnline;
			Date lastChanged = user != null ? user.lastChanged : null;
			PeopleUIModel model = new PeopleUIModel(p, online, lastChanged, timeOff);
			results.add(model);
		}
		return results;
	}

	public Observable<Collection<PeopleUIModel>> peoples()
	{
		Observable<Map<String, People>> orgPeoples = PeopleHelper.obsOrgPeople();
		// A null return here means no stream at all, not an empty list, so callers must check for
		// it.
		if(_notificationStore == null || orgPeoples == null)
			return null;

		// Re-emits the whole list whenever the org people map or any online state changes.
		return Observable.combineLatest(orgPeoples, _notificationStore.onlines, this::_getPeoples);
	}

	public Observable<Collection<PeopleUIModel>> peoples(List<String> employeeIds)
	{
		if(_notificationStore == null)
			return null;

		// Keeps the order of employeeIds and makes one model per id, so a duplicated id gives
		// duplicated entries. A null id list yields an empty collection on every emission.
		return Observable.combineLatest(PeopleHelper.obsOrgPeople(), _notificationStore.onlines, (orgPeoples, states) -> {

			boolean timeOff = SettingHelper.INSTANCE.isTimeOffEnabled();
			Collection<PeopleUIModel> results = new ArrayList<>();

			if(employeeIds != null) {
				for(String employeeId : employeeIds)
				{
					People p = PeopleHelper.getPeople(orgPeoples, employeeId);
					OnlineModel user = states.get(p.getId());
					boolean online = user != null && user.isOnline;
					Date lastChanged = user != null ? user.lastChanged : null;
					PeopleUIModel model = new PeopleUIModel(p, online, lastChanged, timeOff);
					results.add(model);
				}
			}
			return results;
		});
	}

	public Observable<Collection<PeopleUIModel>> peoples(String senderId){
		return null;
	}


	/**
	 * Emits the detail model for one employee from the org map, with an online flag, a favourite
	 * flag and the time-off flag taken from the latest settings model rather than SettingHelper.
	 * While the employee is missing from the org map, null is emitted.
	 */
	public Observable<PeopleDetailUIModel> profilePeople(String employeeId)
	{
		Observable<SettingsModel> maySettingsUpdate = SettingStore.instance.settingModel(false);

		if (_tempPeopleStore == null || _notificationStore == null || _favoriteStore == null || maySettingsUpdate == null)
			return null;

		return Observable.combineLatest(PeopleHelper.obsOrgPeople(), _notificationStore.onlines, _favoriteStore.favoriteChanged, maySettingsUpdate,((peoples, onlineStates, favourites, settingsModel) -> {
			OnlineModel onlineModel = null;
			People people = peoples.get(employeeId);

			boolean timeOff = settingsModel.isTimeOffEnabled();

			if(people != null){
				onlineModel = onlineStates.get(people.employeeId);
			}

			PeopleDetailUIModel peopleDetailModel = null;
			if( people != null ) {
				Boolean isFavorite = false;
				// Linear scan of the favourites, matched on employeeId; it stops at the first
				// match.
				for(Favorite item : favourites) {
					if(item.getId().equals(people.employeeId))
					{
						isFavorite = true;
						break;
					}
				}
				peopleDetailModel  = new PeopleDetailUIModel(people, ( onlineModel != null && onlineModel.isOnline), isFavorite, timeOff );
			}
			return peopleDetailModel;
		}));
	}

	/**
	 * Builds a fuller detail model from the employee detail row that SQLiteHelper loads, rather
	 * than from the org map alone. The row is re-read on every recomputation.
	 */
	public Observable<PeopleDetailUIModel> profileFullPeople(String employeeId)
	{
		Observable<People> observablePeopleDetail = PeopleHelper.obsOrgPeople(employeeId);

		Observable<SettingsModel> maySettingsUpdate = SettingStore.instance.settingModel(false);

		if (_tempPeopleStore == null || _notificationStore == null
			|| _favoriteStore == null || maySettingsUpdate == null || observablePeopleDetail == null)
			return null;

		// currentPeople is never read inside the combiner, but combineLatest still waits for
		// obsCurrentPeople and recomputes each time it emits, so a new current person in
		// TempPeopleStore refreshes this stream.
		return Observable.combineLatest(observablePeopleDetail, _tempPeopleStore.obsCurrentPeople, _notificationStore.onlines, _favoriteStore.favoriteChanged, maySettingsUpdate, (people, currentPeople, onlineStates, favourites, settingsModel) -> {
			PeopleDetailUIModel model = null;
			OnlineModel onlineModel = null;

			boolean timeOff = settingsModel.isTimeOffEnabled();

			EmployeeDetail andEmployeeDetail = SQLiteHelper.INSTANCE.loadEmployeeDetail(employeeId);

			// When no detail row is stored for the id, the stream emits null.
			if ( andEmployeeDetail != null ) {
				People dbPeople = PeopleHelper.createFullPeople(andEmployeeDetail);
				PeopleHelper.updateCurrentPeople(people, dbPeople, employeeId);

				if(dbPeople != null){
					onlineModel = onlineStates.get(dbPeople.employeeId);
				}

				PeopleDetailUIModel peopleDetailModel = null;
				if( dbPeople != null ) {
					Boolean isFavorite = false;
					for(Favorite item : favourites) {
						if(item.getId().equals(dbPeople.employeeId))
						{
							isFavorite = true;
							break;
						}
					}
					peopleDetailModel  = new PeopleDetailUIModel(dbPeople, ( onlineModel != null && onlineModel.isOnline), isFavorite, timeOff );

					EmployeePermission permissions = andEmployeeDetail.getPermissions();
					// When no permissions object is stored, canEdit keeps the model's default
					// value.
					if(permissions  != null)
						peopleDetailModel .canEdit = permissions.getCanEdit();

					peopleDetailModel.facebookUrl =andEmployeeDetail.getFacebookUrl();
					peopleDetailModel.instagramUrl =andEmployeeDetail.getInstagramUrl();
					peopleDetailModel.accountPhone = andEmployeeDetail.getAccountPhone();
					peopleDetailModel.securityRoleName = andEmployeeDetail.getSecurityRoleName();
					peopleDetailModel.hasPhoneLoginOnly = andEmployeeDetail.getHasPhoneLoginOnly();

					peopleDetailModel.isPendingEmailVerification = andEmployeeDetail.isPendingEmailVerification();
					peopleDetailModel.isPendingPhoneVerification = andEmployeeDetail.isPendingPhoneVerification();
				}

				return peopleDetailModel;
			}

			return model;
		});
	}

	public Observable<Collection<PeopleUIModel>> peoples(Observable<Pair<String, List<String>>> senderReceiverId)
	{
		if(_notificationStore == null)
			return null;

		// Resolves each id in the pair's list, using the system bot record for bot ids and the org
		// map for all other ids. The entry whose id equals the pair's sender id is flagged as
		// owner. A new list is emitted whenever the org map, the pair or online states change, and
		// a null or empty id list gives an empty collection.
		return Observable.combineLatest(PeopleHelper.obsOrgPeople(), senderReceiverId, _notificationStore.onlines, (orgPeoples, pair, states) -> {
			String senderId = pair.getFirst();
			List<String> employeeIds = pair.getSecond();
			Collection<PeopleUIModel> results = new ArrayList<>();
			boolean timeOff = SettingHelper.INSTANCE.isTimeOffEnabled();

			if(employeeIds != null && !employeeIds.isEmpty()) {
				for(String employeeId : employeeIds)
				{
					// Online state is looked up by the requested id, not by the resolved person's
					// id.
					OnlineModel user = states.get(employeeId);
					boolean online = user != null && user.isOnline;
					Date lastChanged = user != null ? user.lastChanged : null;

					People people = null;
					if(InboxHelper.isBotUser(employeeId)) {
						people = PeopleHelper.getSystemBot(employeeId);
					}
					else {
						people = PeopleHelper.getPeople(orgPeoples, employeeId);
					}
					PeopleUIModel model = new PeopleUIModel(people, online, lastChanged, timeOff);
					model.isOwner = StringHelper.equals(senderId, employeeId);
					results.add(model);
				}
			}
			return results;
		});
	}

	public Observable<Collection<PeopleUIModel>> goingSource(String choiceType){
		// Only the exact string "Attending" selects the going ids; any other choice value selects
		// the not-going ids.
		Observable<? extends Collection<String>> peopleGoing = StringHelper.equals(choiceType, "Attending")?
			_eventStore.obsGoing:
			_eventStore.obsNotGoing;

		Observable<Collection<PeopleUIModel>> allPeoples = peoples();
		if(allPeoples == null)
			return null;

		// Keeps the people whose id is in the chosen collection. The order follows peoples(), not
		// the attendance collection, and a null on either side gives an empty list.
		return Observable.combineLatest(allPeoples, peopleGoing, (peoples, goings) -> {
			List<PeopleUIModel> newResult = new ArrayList<>();
			if(peoples == null || goings == null)
				return newResult;

			for(PeopleUIModel people : peoples){
				if(goings.contains(people.people.getId()))
				{
					newResult.add(people);
				}
			}
			return newResult;
		});
	}
}
