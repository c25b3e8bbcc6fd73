/*
 * Holds the home screen's kudos, posts, company events, announcements, home events, company event
 * settings and loading flags, publishing each change through RxJava BehaviorSubjects, which hand
 * new subscribers the latest value. Changes go through the nested State: refresh methods replace a
 * whole section, keep the combined allPosts set in step and mark the section synced, while
 * updatePost and setGoingEvent patch single items. onSave and onInitState pass the sections as one
 * array in a fixed order.
 */
package drataren.workmates.home.store;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import drataren.android.redux.actions.ReadyState;
import drataren.android.redux.rules.CancelDispatchingRule;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.stores.FileStoreBase;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.home.action.SyncAnnouncementHomeAction;
import drataren.workmates.home.action.SyncCompanyEventHomeAction;
import drataren.workmates.home.action.SyncCompanyEventUrlAction;
import drataren.workmates.home.action.SyncEventHomeAction;
import drataren.workmates.home.action.SyncKudosHomeAction;
import drataren.workmates.home.action.SyncPostHomeAction;
import drataren.workmates.home.model.CompanyEventModel;
import drataren.workmates.home.model.HomeEventModel;
import drataren.workmates.home.model.HomeLoadModel;
import drataren.workmates.home.model.HomeSyncModel;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.item.CompanyEventSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.store.actions.GoingEventAction;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;

public class HomeStore extends FileStoreBase<HomeStore.State> {

	private final BehaviorSubject<ImmutableSet<SocialItem>> kudosSource = BehaviorSubject.create();
	private final BehaviorSubject<ImmutableSet<SocialItem>> postsSource = BehaviorSubject.create();
	private final BehaviorSubject<ImmutableSet<SocialItem>> eventsSource = BehaviorSubject.create();
	private final BehaviorSubject<List<HomeEventModel>> homeEventSource = BehaviorSubject.create();
	public final Observable<List<HomeEventModel>> obsHomeEvents = this.homeEventSource.asObservable();
	private final BehaviorSubject<List<SocialItem>> announcementSource = BehaviorSubject.create();
	/**
	 * Union of kudos, posts, events and announcements; lookups by post id go through it.
	 */
	private final BehaviorSubject<ImmutableSet<SocialItem>> allPostsSource = BehaviorSubject.create();
	public final Observable<ImmutableSet<SocialItem>> obsAllPosts = this.allPostsSource.asObservable();

	private final BehaviorSubject<CompanyEventModel> eventModelSource = BehaviorSubject.create();
	public final Observable<CompanyEventModel> obsEventModel = this.eventModelSource.asObservable();

	private final BehaviorSubject<HomeLoadModel> loadingSource = BehaviorSubject.create();
	public final Observable<HomeLoadModel> obsLoading = this.loadingSource.asObservable();

	@Override
	protected void onInitState(Object options, Action0 finished) {
		Model model = new Model();
		state = new State(model);

		// A non-array option, such as no saved data, leaves every section at its Model default, as
		// does any slot that is missing or of another class; instanceof doesn't check element
		// types.
		Object[] params;
		if (options instanceof Object[])
			params = (Object[]) options;
		else
			params = new Object[0];

		// saved order: kudos, posts, events, announces, homeEvents, eventModel, syncModel
		model.kudos = (params.length > 0 && params[0] instanceof ImmutableSet) ? (ImmutableSet<SocialItem>) params[0]
				: model.kudos;
		model.posts = (params.length > 1 && params[1] instanceof ImmutableSet) ? (ImmutableSet<SocialItem>) params[1]
				: model.posts;
		model.events = (params.length > 2 && params[2] instanceof ImmutableSet) ? (ImmutableSet<SocialItem>) params[2]
				: model.events;
		model.announces = (params.length > 3 && params[3] instanceof List) ? (List<SocialItem>) params[3]
				: model.announces;
		model.homeEvents = (params.length > 4 && params[4] instanceof List) ? (List<HomeEventModel>) params[4]
				: model.homeEvents;
		model.eventModel = (params.length > 5 && params[5] instanceof CompanyEventModel) ? (CompanyEventModel) params[5]
				: model.eventModel;
		model.syncModel = (params.length > 6 && params[6] instanceof HomeSyncModel) ? (HomeSyncModel) params[6]
				: model.syncModel;

		// allPosts isn't saved, so it is rebuilt from the four restored social sections; home
		// events stay out of it.
		model.allPosts = model.allPosts.addOrUpdate(model.kudos);
		model.allPosts = model.allPosts.addOrUpdate(model.posts);
		model.allPosts = model.allPosts.addOrUpdate(model.events);
		model.allPosts = model.allPosts.addOrUpdate(model.announces);

		// allPosts and event settings always emit, but each section emits only if it had been
		// refreshed before saving, so never-loaded sections stay silent until their first refresh.
		allPostsSource.onNext(model.allPosts);
		eventModelSource.onNext(model.eventModel);

		if (model.syncModel.syncKudos)
			kudosSource.onNext(model.kudos);

		if (model.syncModel.syncPosts)
			postsSource.onNext(model.posts);

		if (model.syncModel.syncEvents)
			eventsSource.onNext(model.events);

		if (model.syncModel.syncAnnounces)
			announcementSource.onNext(model.announces);

		if (model.syncModel.syncHomeEvents)
			homeEventSource.onNext(model.homeEvents);

		finished.call();
	}

	@Override
	protected Rule[] createDispatchingRules() {
		// One CancelDispatchingRule per home sync action class.
		return new Rule[]{
				new CancelDispatchingRule(SyncAnnouncementHomeAction.class),
				new CancelDispatchingRule(SyncCompanyEventHomeAction.class),
				new CancelDispatchingRule(SyncCompanyEventUrlAction.class),
				new CancelDispatchingRule(SyncEventHomeAction.class),
				new CancelDispatchingRule(SyncKudosHomeAction.class),
				new CancelDispatchingRule(SyncPostHomeAction.class)
		};
	}

	@Override
	protected Object onSave() {
		// Order must match the slots onInitState reads; loadingModel and allPosts are left out, so
		// loading flags restart false.
		return new Object[]{
				state.model().kudos,
				state.model().posts,
				state.model().events,
				state.model().announces,
				state.model().homeEvents,
				state.model().eventModel,
				state.model().syncModel};
	}

	@Override
	protected boolean hasChanged(Date savedTime) {
		return true;
	}

	public class State extends ReadyState<Model> {

		public State(Model model) {
			super(model);
		}

		/**
		 * Callers pass the section's old items before replacing the field: they leave allPosts
		 * first and the new ones are then added, so items in both lists stay while dropped ones
		 * go.
		 */
		private void updateAllPosts(Iterable<SocialItem> old, List<SocialItem> news) {
			model.allPosts = model.allPosts.removeAll(old);
			model.allPosts = model.allPosts.addOrUpdate(news);
			allPostsSource.onNext(model.allPosts);
		}

		public void refreshHomeEvent(List<HomeEventModel> events) {
			if (events == null) return;

			// Copied so later changes to the caller's list don't reach the store; null is ignored
			// but an empty list clears the section.
			model.homeEvents = new ArrayList<>(events);
			homeEventSource.onNext(model.homeEvents);
			model.syncModel.syncHomeEvents = true;
		}

		public void refreshAnnouncement(List<SocialItem> sources) {
			if (sources == null) return;

			updateAllPosts(model.announces, sources);
			model.announces = new ArrayList<>(sources);
			announcementSource.onNext(model.announces);
			// The flag is saved by onSave and makes onInitState re-emit this section after a
			// restore.
			model.syncModel.syncAnnounces = true;
		}

		public void refreshEvents(List<SocialItem> sources) {
			if (sources == null) return;

			updateAllPosts(model.events, sources);
			model.events = new ImmutableSet<>(sources);
			eventsSource.onNext(model.events);
			model.syncModel.syncEvents = true;
		}

		public void refreshKudos(List<SocialItem> sources) {
			if (sources == null) return;

			updateAllPosts(model.kudos, sources);
			model.kudos = new ImmutableSet<>(sources);
			kudosSource.onNext(model.kudos);
			model.syncModel.syncKudos = true;
		}

		public void refreshPosts(List<SocialItem> sources) {
			if (sources == null) return;

			updateAllPosts(model.posts, sources);
			model.posts = new ImmutableSet<>(sources);
			postsSource.onNext(model.posts);
			model.syncModel.syncPosts = true;
		}

		public void updatePost(SocialItem source) {
			if (source == null) return;

			// allPosts gets the item via addOrUpdate and the three set sections via update; these
			// streams emit even when nothing in them matched.
			model.allPosts = model.allPosts.addOrUpdate(source);
			allPostsSource.onNext(model.allPosts);

			model.kudos = model.kudos.update(source);
			kudosSource.onNext(model.kudos);

			model.posts = model.posts.update(source);
			postsSource.onNext(model.posts);

			if (model.announces != null) {
				// Announcements are a plain list, so the first item with the same postId is found
				// by scan and replaced at its index in place, e.g. a match at index 2 becomes
				// source; the list emits only on a match.
				SocialItem announce = null;
				for (SocialItem social : model.announces)
					if (StringHelper.equals(social.postId, source.postId)) {
						announce = social;
						break;
					}
				if (announce != null) {
					int index = model.announces.indexOf(announce);
					if (index > -1) {
						model.announces.set(index, source);
						announcementSource.onNext(model.announces);
					}
				}
			}

			model.events = model.events.update(source);
			eventsSource.onNext(model.events);
		}

		public void updateCompanyEventModel(CompanyEventModel data) {
			// Only model is checked; a null data is stored and emitted as is.
			if (model == null) return;
			model.eventModel = data;
			eventModelSource.onNext(model.eventModel);
		}

		public void setGoingEvent(GoingEventAction.GoingEventResult result) {
			// Looked up in allPosts; anything absent or not a CompanyEventPost is ignored, and the
			// found item object itself is changed before events and allPosts are updated with it,
			// leaving kudos and posts untouched.
			SocialItem social = model.getSocialItemById(result.postId);
			if (social == null || social.contentType != ContentType.CompanyEventPost)
				return;
			CompanyEventSocialItem companyEvent = (CompanyEventSocialItem) social;
			// Attending adds one; any other result subtracts one only if the user was Attending.
			// E.g. count 5 while Attending, then NotAttending gives 4; None from an unset state
			// keeps the count and stores null.
			if (result.type == GoingEventAction.GoingType.Attending) {
				companyEvent.eventDetails.attendeesCount++;
				companyEvent.eventDetails.isLoggedInUserAttending = "Attending";
			} else {
				if (StringHelper.equals(companyEvent.eventDetails.isLoggedInUserAttending, "Attending"))
					companyEvent.eventDetails.attendeesCount--;
				companyEvent.eventDetails.isLoggedInUserAttending = result.type == GoingEventAction.GoingType.None ? null : "NotAttending";
			}
			companyEvent.lastChanged = new Date();
			model.events = model.events.update(social);
			model.allPosts = model.allPosts.update(social);

			eventsSource.onNext(model.events);
			allPostsSource.onNext(model.allPosts);
		}

		public void updateLoading(Boolean announce, Boolean kudos, Boolean post, Boolean event, Boolean homeEvent) {
			// A null argument keeps that flag, so updateLoading(null, true, null, null, null)
			// changes only kudos; the same loadingModel instance is emitted each time. Argument
			// order differs from field order.
			if (post != null)
				model.loadingModel.post = post;
			if (kudos != null)
				model.loadingModel.kudos = kudos;
			if (event != null)
				model.loadingModel.event = event;
			if (announce != null)
				model.loadingModel.announce = announce;
			if (homeEvent != null)
				model.loadingModel.homeEvent = homeEvent;
			loadingSource.onNext(model.loadingModel);
		}
	}

	public class Model {
		/**
		 * Defaults hold before any refresh or restore: empty lists and sets, all flags false.
		 */
		protected List<SocialItem> announces = new ArrayList<>();
		protected List<HomeEventModel> homeEvents = new ArrayList<>();

		protected ImmutableSet<SocialItem> kudos = new ImmutableSet<>(new SocialItem[0]);
		protected ImmutableSet<SocialItem> posts = new ImmutableSet<>(new SocialItem[0]);
		protected ImmutableSet<SocialItem> events = new ImmutableSet<>(new SocialItem[0]);

		protected HomeSyncModel syncModel = new HomeSyncModel();
		protected HomeLoadModel loadingModel = new HomeLoadModel();
		protected CompanyEventModel eventModel = new CompanyEventModel();
		protected ImmutableSet<SocialItem> allPosts = new ImmutableSet<>(new SocialItem[0]);

		public SocialItem getSocialItemById(String postId) {
			// Scans all of allPosts without breaking, so among items sharing a postId the last one
			// iterated wins; null when none matches.
			SocialItem wanted = null;
			for (SocialItem social : allPosts)
				if (StringHelper.equals(social.postId, postId))
					wanted = social;
			return wanted;
		}
	}
}
