/*
 * Caches the social timeline for the main feed and for group feeds, along with post comments and
 * pending posts, saves it through FileStoreBase and publishes each change on Rx subjects. Network
 * results come in through State methods such as updateState and updateGroupState. These merge each
 * page into ImmutableSets, rebuild the links between bundle head posts and their related posts,
 * and then emit a fresh SocialState. The nested Model holds all mutable data and is reached
 * through State, so writes should go through State methods that end in nextSocialItems or an
 * onNext call; otherwise observers never see the change. onInitState restores the Object[] written
 * by onSave slot by slot, and the comment and group observables read state only once obsReady
 * emits.
 */
package drataren.workmates.social.timeline.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import drataren.android.redux.actions.ReadyState;
import drataren.android.redux.rules.CancelDispatchingRule;
import drataren.android.redux.rules.CancelExecutingRule;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.rules.SequenceRule;
import drataren.android.redux.stores.FileStoreBase;
import drataren.android.utils.helper.CollectionHelper;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.GroupSocialItem;
import drataren.workmates.group.model.MoreGroupSocialItem;
import drataren.workmates.kudos.action.CreateKudosAction;
import drataren.workmates.shared.model.DetectLoadType;
import drataren.workmates.shared.model.DetectResult;
import drataren.workmates.shared.store.NetworkStore;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.actions.CreatePostAction;
import drataren.workmates.social.actions.CreateStatusAction;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.comment.store.actions.CreateCommentAction;
import drataren.workmates.social.comment.store.actions.DeleteCommentAction;
import drataren.workmates.social.comment.store.actions.LikeCommentAction;
import drataren.workmates.social.comment.store.actions.SyncCommentListAction;
import drataren.workmates.social.comment.store.actions.SyncNextCommentAction;
import drataren.workmates.social.models.KudosGivePointsMessageWrapper;
import drataren.workmates.social.models.LoadingModel;
import drataren.workmates.social.models.MoreSocialCommentModel;
import drataren.workmates.social.models.NextModel;
import drataren.workmates.social.models.OrgMemberModel;
import drataren.workmates.social.models.Organization;
import drataren.workmates.social.models.PollAnswerItem;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.RestrictPostModel;
import drataren.workmates.social.models.SocialComment;
import drataren.workmates.social.models.SocialCommentModel;
import drataren.workmates.social.models.SocialState;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.item.AnniversarySocialItem;
import drataren.workmates.social.models.item.BirthdaySocialItem;
import drataren.workmates.social.models.item.CompanyEventSocialItem;
import drataren.workmates.social.models.item.LeaveMsgWrapper;
import drataren.workmates.social.models.item.LeaveSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.store.actions.DeleteReactAction;
import drataren.workmates.social.timeline.store.actions.DeleteSocialAction;
import drataren.workmates.social.timeline.store.actions.GoingEventAction;
import drataren.workmates.social.timeline.store.actions.SyncFeedAction;
import drataren.workmates.social.timeline.store.actions.SyncSocialItemAction;
import drataren.workmates.social.timeline.store.actions.UpdateReactAction;
import drataren.workmates.social.timeline.store.actions.VotePollAction;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class SocialStore extends FileStoreBase<SocialStore.State> implements NetworkStore {
    /**
     * Replays the latest main-feed SocialState to each new subscriber. It is written by
     * onInitState, updateState, nextSocialItems and updateSharePostVote.
     */
    private BehaviorSubject<SocialState> _socialStateSource = BehaviorSubject.create();
    public final Observable<SocialState> obsSocialState = _socialStateSource.asObservable();

    /**
     * Carries only the state of the single group held in model.groupSocialState, which changes
     * whenever updateGroupSocialState switches groups.
     */
    private BehaviorSubject<SocialState> _groupSocialStateSource = BehaviorSubject.create();
    public final Observable<SocialState> obsGroupSocialState = _groupSocialStateSource.asObservable();

    /**
     * A PublishSubject, so a late subscriber gets no old flag, only the value emitted after the
     * next main-feed page is merged in updateState.
     */
    private PublishSubject<Boolean> _hasMoreItemsSource = PublishSubject.create();
    public final Observable<Boolean> obsMoreItems = _hasMoreItemsSource.asObservable();

    private PublishSubject<Boolean> _hasMoreGroupItemsSource = PublishSubject.create();
    public final Observable<Boolean> obsMoreGroupItems = _hasMoreGroupItemsSource.asObservable();

    /**
     * Shared by all groups: each GroupSocialItem carries its groupId, and groupSocialItemsChanged
     * filters on it, so one subject serves every group screen.
     */
    private BehaviorSubject<GroupSocialItem> _groupSocialItemsSource = BehaviorSubject.create();
    private BehaviorSubject<MoreGroupSocialItem> _moreGroupSocialItemSource = BehaviorSubject.create();

    /**
     * Emits full comment sets for every post; receivers must check the postId inside each
     * SocialCommentModel.
     */
    private PublishSubject<SocialCommentModel> _commentsSource = PublishSubject.create();
    private PublishSubject<MoreSocialCommentModel> _moreCommentSource = PublishSubject.create();
    /**
     * Fed only by State.notifyNewItem, with the id of the new item.
     */
    private PublishSubject<String> _newItemChangedSource = PublishSubject.create();

    /**
     * BehaviorSubjects, so a screen that subscribes after the message was set still receives the
     * latest one.
     */
    private BehaviorSubject<LeaveMsgWrapper> _obsLeaveMsgChange = BehaviorSubject.create();
    private BehaviorSubject<KudosGivePointsMessageWrapper> _obsKudosGivePointsChange = BehaviorSubject.create();

    private BehaviorSubject<RestrictPostModel> _restrictSource = BehaviorSubject.create();
    public final Observable<RestrictPostModel> obsRestrict = _restrictSource.asObservable();

    private BehaviorSubject<OrgMemberModel> _orgMemberSource = BehaviorSubject.create();
    public final Observable<OrgMemberModel> obsOrgMember = _orgMemberSource.asObservable();

    private BehaviorSubject<Boolean> _loadingSource = BehaviorSubject.create();
    public final Observable<Boolean> obsLoading = _loadingSource.asObservable();

    private BehaviorSubject<LoadingModel> _groupLoadingSource = BehaviorSubject.create();
    public final Observable<LoadingModel> obsGroupLoading = _groupLoadingSource.asObservable();

    /**
     * Each emission passes the same mutable pendingSocialItems map instance, not a copy, so
     * receivers see later edits to it as well.
     */
    private BehaviorSubject<Map<String, ImmutableSet<SocialItem>>> _pendingPostsSource = BehaviorSubject.create();
    public final Observable<Map<String, ImmutableSet<SocialItem>>> obsPendingPosts = _pendingPostsSource.asObservable();

    @Override
    protected void onInitState(Object fileData, Action0 action0) {
        Model model = new Model();
        // Anything that is not an Object[] becomes an empty array, so every slot below falls back
        // to its default.
        Object[] datas = fileData instanceof Object[] ? (Object[]) fileData : new Object[]{};

        model.socialItems = datas.length > 0 && datas[0] instanceof ImmutableSet ? (ImmutableSet<SocialItem>) datas[0] : model.socialItems;
        model.commentMap = datas.length > 1 && datas[1] instanceof Map ? (Map<String, ImmutableSet<SocialComment>>) datas[1] : model.commentMap;
        model.groupSocialMap = datas.length > 2 && datas[2] instanceof Map ? (Map<String, ImmutableSet<SocialItem>>) datas[2] : model.groupSocialMap;
        // Slot 3 holds the dispatcher's serializable actions. Resuming them here restarts queued
        // network work saved in the previous session before the store reports ready.
        if (datas.length > 3 && datas[3] instanceof List) {
            dispatcher.resume((Collection) datas[3]);
        }
        model.locations = datas.length > 4 && datas[4] instanceof ImmutableSet ? (ImmutableSet<Organization>) datas[4] : model.locations;
        model.divisions = datas.length > 5 && datas[5] instanceof ImmutableSet ? (ImmutableSet<Organization>) datas[5] : model.locations;
        model.departments = datas.length > 6 && datas[6] instanceof ImmutableSet ? (ImmutableSet<Organization>) datas[6] : model.departments;
        model.pendingSocialItems = datas.length > 7 && datas[7] instanceof Map ? (Map<String, ImmutableSet<SocialItem>>) datas[7] : model.pendingSocialItems;

        // Only mainItems is seeded from the restored list; search items, sync dates and itemsLeft
        // start at SocialState defaults.
        model.socialState.mainItems = model.socialItems;
        // The state is assigned before action0 runs and before the first emissions, so anything
        // triggered by them reads the restored model.
        state = new SocialStore.State(model);

        action0.call();

        _socialStateSource.onNext(model.socialState);

        _pendingPostsSource.onNext(model.pendingSocialItems);
    }

    @Override
    protected Object onSave() {
        return new Object[]{state.model().socialItems, state.model().commentMap,
                state.model().groupSocialMap, dispatcher.getSerializableActions(),
                new ImmutableSet<>(new Organization[0]), new ImmutableSet<>(new Organization[0]), new ImmutableSet<>(new Organization[0]),
                state.model().pendingSocialItems};
    }

    @Override
    protected boolean hasChanged(Date lastChanged) {
        return state.model().socialItems.hasChanged(lastChanged) || dispatcher.hasChanged(lastChanged);
    }

    @Override
    protected Rule[] createDispatchingRules() {
        return new Rule[]{
                new SequenceRule(GoingEventAction.class),
                new SequenceRule(CreatePostAction.class),
                new SequenceRule(CreateKudosAction.class),
                new SequenceRule(CreateCommentAction.class),

                //Sync priority
                new CancelExecutingRule(SyncFeedAction.class),
                new CancelDispatchingRule(SyncSocialItemAction.class),
                new CancelDispatchingRule(SyncCommentListAction.class),
                new CancelDispatchingRule(SyncNextCommentAction.class),

                new SequenceRule(SyncFeedAction.class, VotePollAction.class),
                new SequenceRule(CreatePostAction.class, VotePollAction.class),

                new SequenceRule(SyncFeedAction.class, CreatePostAction.class),
                new SequenceRule(CreatePostAction.class, SyncFeedAction.class),

                new SequenceRule(SyncFeedAction.class, CreateKudosAction.class),
                new SequenceRule(CreateKudosAction.class, SyncFeedAction.class),

                new SequenceRule(SyncFeedAction.class, CreateStatusAction.class),
                new SequenceRule(CreateStatusAction.class, SyncFeedAction.class),

                new SequenceRule(DeleteSocialAction.class, SyncFeedAction.class),

                //Post 1 -> Post sub-items
                new SequenceRule(CreatePostAction.class, CreateKudosAction.class),
                new SequenceRule(CreatePostAction.class, UpdateReactAction.class),
                new SequenceRule(CreatePostAction.class, DeleteReactAction.class),
                new SequenceRule(CreatePostAction.class, CreateCommentAction.class),

                new SequenceRule(CreateCommentAction.class, LikeCommentAction.class),
                new SequenceRule(CreateCommentAction.class, DeleteCommentAction.class),

                //Sub items -> Post Item
                new SequenceRule(DeleteSocialAction.class, SyncSocialItemAction.class),
                new SequenceRule(DeleteSocialAction.class, SyncCommentListAction.class),
                new SequenceRule(CreateCommentAction.class, SyncSocialItemAction.class),

                new SequenceRule(DeleteCommentAction.class, SyncSocialItemAction.class),

                new SequenceRule(SyncCommentListAction.class, SyncSocialItemAction.class),

                //Sync priority
                new CancelExecutingRule(VotePollAction.class, SyncSocialItemAction.class, null),
                new CancelExecutingRule(UpdateReactAction.class, SyncSocialItemAction.class, null),
                new CancelExecutingRule(DeleteReactAction.class, SyncSocialItemAction.class, null)
        };
    }

    /**
     * Each time obsReady emits, the subscriber first gets the cached comments of postId and is
     * then attached to the shared comment subject, whose later emissions cover all posts.
     */
    public Observable<SocialCommentModel> commentsChanged(final String postId) {
        return obsReady.flatMap(new Func1<Boolean, Observable<SocialCommentModel>>() {
            @Override
            public Observable<SocialCommentModel> call(Boolean ready) {
                return Observable.create(new Observable.OnSubscribe<SocialCommentModel>() {
                    @Override
                    public void call(Subscriber<? super SocialCommentModel> subscriber) {

                        // getComments inserts an empty set for an unknown postId, so subscribing
                        // alone creates a cache entry that onSave then persists.
                        ImmutableSet<SocialComment> comments = state.getComments(postId);
                        subscriber.onNext(new SocialCommentModel(postId, comments));

                        // Unfiltered: the subscriber receives SocialCommentModel values for other
                        // posts too and must compare their postId.
                        _commentsSource.subscribe(subscriber);
                    }
                });
            }
        });
    }

    /**
     * Works like commentsChanged. The first value is the cached more-comments flag, which
     * getMoreItems sets to true for a post seen for the first time.
     */
    public Observable<MoreSocialCommentModel> moreCommentChanged(final String postId) {
        return obsReady.flatMap(new Func1<Boolean, Observable<MoreSocialCommentModel>>() {
            @Override
            public Observable<MoreSocialCommentModel> call(Boolean ready) {
                return Observable.create(new Observable.OnSubscribe<MoreSocialCommentModel>() {
                    @Override
                    public void call(Subscriber<? super MoreSocialCommentModel> subscriber) {

                        Boolean hasMoreItems = state.getMoreItems(postId);
                        subscriber.onNext(new MoreSocialCommentModel(postId, hasMoreItems));

                        _moreCommentSource.subscribe(subscriber);
                    }
                });
            }
        });
    }

    /**
     * Forwards new-item ids only after obsReady emits; ids pushed earlier are lost because the
     * source is a PublishSubject.
     */
    public Observable<String> newItemChanged() {
        return obsReady.flatMap(new Func1<Boolean, Observable<String>>() {
            @Override
            public Observable<String> call(Boolean ready) {
                return _newItemChangedSource;
            }
        });
    }

    public Observable<LeaveMsgWrapper> messageChange() {
        return _obsLeaveMsgChange.asObservable();
    }

    public Observable<KudosGivePointsMessageWrapper> kudosGivePointsMessageChange() {
        return _obsKudosGivePointsChange.asObservable();
    }

    /**
     * Returns the given group's item list, starting with its current snapshot, followed by later
     * updates for that group only.
     */
    public Observable<GroupSocialItem> groupSocialItemsChanged(final String groupId) {
        return obsReady.flatMap(new Func1<Boolean, Observable<GroupSocialItem>>() {
            @Override
            public Observable<GroupSocialItem> call(Boolean ready) {
                // The snapshot is pushed into the shared BehaviorSubject just before the filtered
                // view is returned, so the replayed latest value is this group's list.
                // getSocialItems also creates an empty entry for a group not yet cached.
                _groupSocialItemsSource.onNext(new GroupSocialItem(groupId, state.model().getSocialItems(groupId)));
                return _groupSocialItemsSource.filter(new Func1<GroupSocialItem, Boolean>() {
                    @Override
                    public Boolean call(GroupSocialItem item) {
                        return item != null && StringHelper.equals(item.groupId, groupId);
                    }
                });
            }
        });
    }

    @Override
    public void onNetworkTurnOn() {
        dispatcher.resume();
    }

    @Override
    public void onNetworkTurnOff() {

    }

    /**
     * Plain data holder for all cached timeline data; State is the only writer that also notifies
     * observers.
     */
    public class Model {
        /**
         * Updated only by updateState from the server's itemsLeft flag; it starts true so the
         * first load may page.
         */
        protected boolean hasMoreItems = true;

        //Main content
        protected SocialState socialState = new SocialState();
        protected ImmutableSet<SocialItem> socialItems = new ImmutableSet<>(new SocialItem[0]);

        //Group content
        protected Map<String, Boolean> groupMoreItemMap = new HashMap<>();
        protected Map<String, ImmutableSet<SocialItem>> groupSocialMap = new HashMap<>();

        //Comment
        protected Map<String, Boolean> moreItemMap = new HashMap<>();
        protected Map<String, ImmutableSet<SocialComment>> commentMap = new HashMap<>();

        protected Map<String, ImmutableSet<SocialItem>> pendingSocialItems = new HashMap<>();

        /**
         * An empty or null groupId means the main feed. An unknown group gets an empty set stored
         * under its id, so the result is never null.
         */
        public ImmutableSet<SocialItem> getSocialItems(String groupId) {
            if (StringHelper.isEmpty(groupId))
                return socialItems;

            if (groupSocialMap.containsKey(groupId))
                return groupSocialMap.get(groupId);

            groupSocialMap.put(groupId, new ImmutableSet<>(new SocialItem[0]));
            return groupSocialMap.get(groupId);
        }

        /**
         * A null groupId means main-feed search results. Any other id returns search results only
         * when it is the group currently held in groupSocialState; otherwise the result is null.
         */
        public ImmutableSet<SocialItem> getSearchItems (String groupId) {
            if (groupId == null) {
                return socialState.searchItems;
            } else if (StringHelper.equals(groupId, groupSocialState.groupId)) {
                return groupSocialState.searchItems;
            }
            return null;
        }

        /**
         * Looks in the chosen list by server id or tempId, so posts not yet synchronized are found
         * too. The main feed then also checks its search results, and a group falls back to the
         * main feed.
         */
        public SocialItem getSocialItemById(String groupId, String postId) {
            for (SocialItem item : getSocialItems(groupId)) {
                if (StringHelper.equals(item.getId(), postId) || StringHelper.equals(item.tempId, postId)) {
                    return item;
                }
            }

            // Search results are matched by server id only, since they come from the server and
            // carry no local tempId.
            if (StringHelper.isEmpty(groupId)) {
                for (SocialItem item : socialState.searchItems) {
                    if (StringHelper.equals(item.getId(), postId)) {
                        return item;
                    }
                }
            }

            if (!StringHelper.isEmpty(groupId)) {
                for (SocialItem item : getSocialItems(null)) {
                    if (StringHelper.equals(item.getId(), postId) || StringHelper.equals(item.tempId, postId)) {
                        return item;
                    }
                }
            }
            return null;
        }

        /**
         * Searches the company group's cached list, then that group's search results if the
         * company group is the one in groupSocialState.
         */
        public SocialItem getCompanySocialItemById(String postId) {
            String companyId = GroupHelper.getCompanyId();
            ImmutableSet<SocialItem> socialItems = groupSocialMap.get(GroupHelper.getCompanyId());
            // When the company list has never been cached, the search results are not checked
            // either.
            if (socialItems == null)
                return null;

            for (SocialItem item : socialItems) {
                if (StringHelper.equals(item.getId(), postId) || StringHelper.equals(item.tempId, postId)) {
                    return item;
                }
            }
            if (StringHelper.equals(companyId, groupSocialState.groupId)) {
                for (SocialItem item : groupSocialState.searchItems) {
                    if (StringHelper.equals(item.getId(), postId)) {
                        return item;
                    }
                }
            }
            return null;
        }

        /**
         * Same lookup order as getSocialItemById, but it matches items whose sharedPost points at
         * postId, so it finds the posts that reshare a given post.
         */
        public SocialItem getSocialItemByShareId(String groupId, String postId) {
            for (SocialItem item : getSocialItems(groupId)) {
                if (item.sharedPost != null && StringHelper.equals(item.sharedPost.postId, postId)) {
                    return item;
                }
            }

            if (StringHelper.isEmpty(groupId)) {
                for (SocialItem item : socialState.searchItems) {
                    if (item.sharedPost != null && StringHelper.equals(item.sharedPost.postId, postId)) {
                        return item;
                    }
                }
            }

            if (!StringHelper.isEmpty(groupId)) {
                for (SocialItem item : getSocialItems(null)) {
                    if (item.sharedPost != null && StringHelper.equals(item.sharedPost.postId, postId)) {
                        return item;
                    }
                }
            }
            return null;
        }

        public boolean hasMoreItems() {
            return hasMoreItems;
        }

        /**
         * Falls back to the last search date when no feed sync has been recorded. A group other
         * than the current groupSocialState gets null.
         */
        public Date getLastSyncDate(String groupId) {
            if (StringHelper.isEmpty(groupId)) {
                return socialState.lastSyncDate != null ? socialState.lastSyncDate : socialState.lastSearchDate;
            } else if (groupSocialState != null && StringHelper.equals(groupId, groupSocialState.groupId)) {
                return groupSocialState.lastSyncDate != null ? groupSocialState.lastSyncDate : groupSocialState.lastSearchDate;
            }
            return null;
        }

        public void updateVotePollAction(String groupId) {

        }

        /**
         * Null group or post ids return null. Matching uses the server id or tempId inside that
         * group's pending set.
         */
        public SocialItem getPendingPost(String groupId, String postId) {
            if (groupId == null || postId == null) {
                return null;
            }

            ImmutableSet<SocialItem> items = pendingSocialItems.get(groupId);
            if (items != null) {
                for (SocialItem item : items) {
                    if (StringHelper.equals(item.getId(), postId) || StringHelper.equals(item.tempId, postId)) {
                        return item;
                    }
                }
            }

            return null;
        }

        /**
         * Finds a cached comment by server id or tempId; an unknown postId returns null without
         * creating an entry.
         */
        public SocialComment getSocialCommentById(String postId, String commentId) {
            if (commentMap.containsKey(postId)) {
                for (SocialComment comment : commentMap.get(postId)) {
                    if (StringHelper.equals(commentId, comment.getId()) || StringHelper.equals(commentId, comment.tempId)) {
                        return comment;
                    }
                }
            }
            return null;
        }

        /**
         * Returns the newest synchronized comment of a post, or null when there are no comments or
         * none is synchronized.
         */
        public SocialComment getLatestSocialComment(String postId) {
            // Starting at the epoch means any synchronized comment with a later createdOn replaces
            // it. Example: comments at 10:00 (synced), 10:05 (not synced) and 10:02 (synced) yield
            // the 10:02 one.
            Date lastCommentDate = new Date(0);
            SocialComment result = null;

            ImmutableSet<SocialComment> comments = commentMap.containsKey(postId) ? commentMap.get(postId) : null;
            if (CollectionHelper.isEmpty(comments)) {
                return null;
            }

            for (SocialComment comment : comments) {
                if (comment.isSynchronized() && lastCommentDate.before(comment.createdOn)) {
                    lastCommentDate = comment.createdOn;
                    result = comment;
                }
            }

            return result;
        }

        /**
         * Date of the selected BirthdayPost across the search list and the stored list of the
         * feed.
         */
        public Date getLastBirthday(String groupId) {
            return findLastDate(getSearchItems(groupId), getSocialItems(groupId), ContentType.BirthdayPost);
        }

        public Date getLastAnniversary(String groupId) {
            ImmutableSet<SocialItem> socialItems = getSocialItems(groupId);
            if (CollectionHelper.isEmpty(socialItems)) {
                return null;
            }

            Date date = null;

            for (SocialItem item : socialItems) {
                if (item.contentType == ContentType.WorkAnniversaryPost) {
                    if (date == null) {
                        date = item.createdOn;
                    } else if (DateTimeHelper.compareDate(date, item.createdOn) > 0) {
                        date = item.createdOn;
                    }
                }
            }

            // The value returned comes from findLastDate, which scans search items and then stored
            // items for WorkAnniversaryPost.
            return findLastDate(getSearchItems(groupId), getSocialItems(groupId), ContentType.WorkAnniversaryPost);
        }

        /**
         * Walks the search list and then the stored list, keeping the first matching createdOn. It
         * replaces the kept date whenever DateTimeHelper.compareDate(kept, candidate) is positive.
         * A null or empty list is skipped, and no match gives null.
         */
        private Date findLastDate(ImmutableSet<SocialItem> searchItems, ImmutableSet<SocialItem> socialItems, ContentType type) {
            Date date = null;

            if (!CollectionHelper.isEmpty(searchItems)) {
                for (SocialItem item : searchItems) {
                    if (item.contentType == type) {
                        if (date == null) {
                            date = item.createdOn;
                        } else if (DateTimeHelper.compareDate(date, item.createdOn) > 0) {
                            date = item.createdOn;
                        }
                    }
                }
            }

            if (!CollectionHelper.isEmpty(socialItems)) {
                for (SocialItem item : socialItems) {
                    if (item.contentType == type) {
                        if (date == null) {
                            date = item.createdOn;
                        } else if (DateTimeHelper.compareDate(date, item.createdOn) > 0) {
                            date = item.createdOn;
                        }
                    }
                }
            }

            return date;
        }

        /**
         * These organization lists start empty; onInitState may fill locations, divisions and
         * departments from saved slots.
         */
        protected ImmutableSet<Organization> positions = new ImmutableSet<>(new Organization[0]);
        protected ImmutableSet<Organization> locations = new ImmutableSet<>(new Organization[0]);
        protected ImmutableSet<Organization> divisions = new ImmutableSet<>(new Organization[0]);
        protected ImmutableSet<Organization> departments = new ImmutableSet<>(new Organization[0]);

        /**
         * Holds paging and search state for one group at a time; switching groups replaces it
         * through updateGroupSocialState.
         */
        protected SocialState groupSocialState = new SocialState();
        /**
         * Keyed by postId, these record each bundle head and each related post seen while merging
         * main-feed or group pages, so later pages can tell which plain items are already shown
         * inside a bundle.
         */
        protected Map<String, SocialItem> bundleMap = new HashMap<>();
        protected Map<String, SocialItem> groupBundleMap = new HashMap<>();
    }

    /**
     * Wraps Model with the mutating operations. Each public method changes the model and then
     * emits on the matching subject, so callers do not publish by hand.
     */
    public class State extends ReadyState<Model> {
        public State(Model model) {
            super(model);
        }

        /**
         * Splits a page into plain items and bundle heads, which have relatedBundlePosts. Plain
         * items keep their order and come first, then each bundle head follows. Each related post
         * is flagged isLocalBundle, reusing the copy already in the results or appending it with
         * isLocalExist set. Items are changed in place, and bundleMap gains every head and related
         * post by postId.
         */
        private List<SocialItem> _updateSocialList (List<SocialItem> items, NextModel nextModel, Map<String, SocialItem> bundleMap) {
            if (CollectionHelper.isEmpty(items)) {
                return items;
            }

            List<SocialItem> results = new ArrayList<>();
            List<SocialItem> bundleItems = new ArrayList<>();

            int localCount = 0;

            for (SocialItem item : items) {
                if (CollectionHelper.isEmpty(item.relatedBundlePosts)) {
                    results.add(item);

                    // The lookup happens before this page's bundles are added to bundleMap, so
                    // only bundles from earlier pages mark a plain item as a local bundle here.
                    SocialItem bundleItem = bundleMap.get(item.postId);
                    if (bundleItem != null && bundleItem.isLocalBundle) {
                        ++ localCount;
                        item.isLocalBundle = true;
                    }
                } else {
                    bundleItems.add(item);
                }
            }

            // Load the next page when every plain item is already shown inside a bundle
            if (nextModel != null) {
                // Example: a page of 4 items, all plain and all already inside bundles from
                // earlier pages, gives localCount 4 and loadNext true. One bundle head in the page
                // makes localCount smaller than the size, so loadNext is false.
                nextModel.loadNext = localCount == items.size();
            }

            // Bundle heads are handled after the plain items so the search below can reuse plain
            // copies already in results instead of adding duplicates.
            for (SocialItem item : bundleItems) {
                results.add(item);
                bundleMap.put(item.postId, item);

                for (SocialItem related : item.relatedBundlePosts) {
                    related.isLocalBundle = true;
                    boolean hasInList = false;

                    for (int j = 0, jCount = results.size(); j < jCount; ++ j) {
                        SocialItem localItem = results.get(j);
                        if (StringHelper.equals(related.getId(), localItem.getId())) {
                            localItem.isLocalBundle = true;
                            hasInList = true;
                            break;
                        }
                    }

                    // A related post not present in the page is appended as its own entry and
                    // marked isLocalExist.
                    if (!hasInList) {
                        results.add(related);
                        related.isLocalExist = true;
                    }

                    bundleMap.put(related.postId, related);
                }

                SocialItem showMoreItem = null;

                // Birthday and work-anniversary bundles get an extra item of the same kind, filled
                // through item.copyValue and added to the related list before that list is passed
                // to SocialItemHelper.getBundleList with 3.
                if (item.contentType == ContentType.BirthdayPost) {
                    showMoreItem = new BirthdaySocialItem(new ApiSocialItem());
                } else if (item.contentType == ContentType.WorkAnniversaryPost) {
                    showMoreItem = new AnniversarySocialItem(new ApiSocialItem());
                }

                if (showMoreItem != null) {
                    item.copyValue(showMoreItem);
                    item.relatedBundlePosts.add(showMoreItem);
                }

                item.relatedBundlePosts = SocialItemHelper.getBundleList(item.relatedBundlePosts, 3);
            }

            return results;
        }

        /**
         * Linear search by server id or tempId; a null list returns null.
         */
        private SocialItem _findSocialItem(String postId, ImmutableSet<SocialItem> socialItems) {
            if (socialItems == null) {
                return null;
            }

            for (SocialItem item : socialItems) {
                if (StringHelper.equals(item.getId(), postId) || StringHelper.equals(item.tempId, postId)) {
                    return item;
                }
            }

            return null;
        }

        /**
         * When a bundle head is removed, the first related post (other than the head itself) that
         * is still in socialItems becomes the new head, and the remaining found posts go under it.
         * Example: head A with related [A, B, C], with B and C in the list: B loses its
         * local-bundle flag and ends with related [B, C]. If only B remained, its list [B] would
         * collapse to null.
         */
        private void _removeRelatedPost (SocialItem item, ImmutableSet<SocialItem> socialItems) {
            if (item == null || CollectionHelper.isEmpty(item.relatedBundlePosts)) {
                return;
            }

            SocialItem postItem = null;

            for (SocialItem related : item.relatedBundlePosts) {
                if (StringHelper.equals(related.postId, item.postId)) {
                    continue;
                }

                SocialItem localRelatedItem = _findSocialItem(related.getId(), socialItems);
                if (localRelatedItem == null) {
                    continue;
                }

                // The new head is reset, including a fresh lastChanged, so list observers treat it
                // as changed.
                if (postItem == null) {
                    localRelatedItem.isLocalBundle = false;
                    localRelatedItem.lastChanged = new Date();
                    localRelatedItem.relatedBundlePosts = new ArrayList<>();

                    postItem = localRelatedItem;
                }

                postItem.relatedBundlePosts.add(localRelatedItem);
            }

            if (postItem != null) {
                // A bundle holding only the head itself is no bundle, so the related list is
                // cleared.
                if (postItem.relatedBundlePosts.size() == 1 && StringHelper.equals(postItem.postId, postItem.relatedBundlePosts.get(0).postId)) {
                    postItem.relatedBundlePosts = null;
                }
            }

            // The removed head loses its related list in every case, even when no replacement head
            // was found.
            item.relatedBundlePosts = null;
        }

        /**
         * Removes a post that appears inside another item's bundle. Only the first bundle
         * containing it is changed, and a bundle left holding only its own head is cleared, as in
         * _removeRelatedPost.
         */
        private void _removeLocalBundlePost (SocialItem removedItem, ImmutableSet<SocialItem> socialItems) {
            if (removedItem == null || CollectionHelper.isEmpty(socialItems)) {
                return;
            }

            for (SocialItem item : socialItems) {
                if (CollectionHelper.isEmpty(item.relatedBundlePosts)) {
                    continue;
                }

                SocialItem removedRelated = null;

                for (SocialItem related : item.relatedBundlePosts) {
                    if (StringHelper.equals(removedItem.getId(), related.getId())) {
                        removedRelated = related;
                        break;
                    }
                }

                if (removedRelated != null) {
                    item.lastChanged = new Date();
                    item.relatedBundlePosts.remove(removedRelated);

                    if (item.relatedBundlePosts.size() == 1 && StringHelper.equals(item.postId, item.relatedBundlePosts.get(0).postId)) {
                        item.relatedBundlePosts = null;
                    }

                    return;
                }
            }
        }

        /**
         * Detaches a removed post from bundle bookkeeping before the caller takes it out of the
         * list. The main-feed or group bundle map is chosen by groupId. A bundle head goes through
         * _removeRelatedPost and a bundled post through _removeLocalBundlePost, with the search
         * list handled before the stored list.
         */
        private void _removeBundlePost (String groupId, SocialItem removedItem) {
            if (removedItem == null) {
                return;
            }

            if (StringHelper.isEmpty(groupId)) {
                model.bundleMap.remove(removedItem.postId);
            } else {
                model.groupBundleMap.remove(removedItem.postId);
            }

            if (!CollectionHelper.isEmpty(removedItem.relatedBundlePosts)) {
                _removeRelatedPost(removedItem, _getSearchList(groupId));
                _removeRelatedPost(removedItem, model.getSocialItems(groupId));
            } else if (removedItem.isLocalBundle) {
                _removeLocalBundlePost(removedItem, _getSearchList(groupId));
                _removeLocalBundlePost(removedItem, model.getSocialItems(groupId));
            }
        }

        /**
         * Same choice as Model.getSearchItems, but an empty groupId counts as the main feed; a
         * non-current group gives null, which the bundle helpers treat as nothing to do.
         */
        private ImmutableSet<SocialItem> _getSearchList (String groupId) {
            if (StringHelper.isEmpty(groupId)) {
                return model.socialState.searchItems;
            } else if (StringHelper.equals(groupId, model.groupSocialState.groupId)) {
                return model.groupSocialState.searchItems;
            }
            return null;
        }

        /**
         * An incoming server copy has no local bundle flags, so they are copied from the stored
         * item with the same postId. The stored-list copy is applied after the search copy, so it
         * wins when both exist.
         */
        private void _updateBundleInfo (SocialItem item, String groupId) {
            if (item == null) {
                return;
            }

            SocialItem socialItem = _findSocialItem(item.postId, _getSearchList(groupId));
            if (socialItem != null) {
                item.isLocalExist = socialItem.isLocalExist;
                item.isLocalBundle = socialItem.isLocalBundle;
                item.relatedBundlePosts = socialItem.relatedBundlePosts;
            }

            SocialItem localItem = _findSocialItem(item.postId, model.getSocialItems(groupId));
            if (localItem != null) {
                item.isLocalExist = localItem.isLocalExist;
                item.isLocalBundle = localItem.isLocalBundle;
                item.relatedBundlePosts = localItem.relatedBundlePosts;
            }
        }

        /**
         * Collects the items of realList that are not yet synchronized and are not matched in
         * newList, where a match is a new item whose tag equals the local tempId. Example: local
         * drafts t1 and t2, and a page with an item tagged t1, give [t2], so only t2 is re-added
         * to the merged list.
         */
        private Collection<SocialItem> _getUnSyncItems (Iterable<SocialItem> newList, ImmutableSet<SocialItem> realList) {
            Collection<SocialItem> unsynced = new ArrayList<>();

            if (realList == null) {
                return unsynced;
            }

            for (SocialItem item : realList) {
                if (item.isSynchronized()) {
                    continue;
                }

                boolean hasInList = false;
                if (newList != null) {
                    for (SocialItem newItem : newList) {
                        if (StringHelper.equals(newItem.tag, item.tempId)) {
                            hasInList = true;
                            break;
                        }
                    }
                }

                if (!hasInList) {
                    unsynced.add(item);
                }
            }

            return unsynced;
        }

        /**
         * Group version of updateState. It merges a page into groupSocialState and publishes
         * through nextSocialItems and the group more-items subject. Results for a group other than
         * the current one are dropped, so a slow response cannot overwrite a group the user has
         * left.
         */
        public void updateGroupState(DetectResult<SocialItem> requestInfo, DetectResult<SocialItem> result, String groupId, DetectLoadType loadType, int filterKey, boolean isSearch, Action1<Boolean> loadedCallback) {

            if (!StringHelper.equals(groupId, model.groupSocialState.groupId)) {
                return;
            }

            // Only a non-search LATEST load of the company feed clears groupBundleMap; other
            // groups keep their bundle records across reloads.
            if (!isSearch && loadType == DetectLoadType.LATEST && GroupHelper.isCompanyFeed(groupId)) {
                model.groupBundleMap.clear();
            }

            NextModel nextModel = new NextModel();
            ImmutableSet<SocialItem> emptyList = new ImmutableSet<>(new SocialItem[0]);
            List<SocialItem> listItems = _updateSocialList(result.items, nextModel, model.groupBundleMap);

            ImmutableSet<SocialItem> items;
            // A LATEST load starts from an empty set, so earlier pages are discarded and only this
            // page plus requestInfo items remain.
            if (loadType == DetectLoadType.LATEST) {
                items = emptyList.addOrUpdate(listItems);

                if (requestInfo != null) {
                    items = items.addOrUpdate(requestInfo.items);
                }
            } else {
                SocialState socialState = model.groupSocialState;
                // Other load types extend the current search or main list unless the server asks
                // for a reset.
                items = isSearch ? socialState.searchItems : socialState.mainItems;

                if (result.shouldReset) {
                    items = emptyList;
                }

                if (requestInfo != null) {
                    items = items.addOrUpdate(requestInfo.items);
                }

                // Incremental changes are bundled like a page, but without a NextModel, so they
                // never affect the load-next decision.
                if (result.changes != null) {
                    result.changes.added = _updateSocialList(result.changes.added, null, model.groupBundleMap);
                    result.changes.updated = _updateSocialList(result.changes.updated, null, model.groupBundleMap);

                    items = items.addOrUpdate(result.changes.added)
                            .addOrUpdate(result.changes.updated);

                    // Deleted ids are matched on server id; matched items are dropped from the set
                    // and then unbundled, so remaining bundle heads and related posts are
                    // repaired.
                    if (!CollectionHelper.isEmpty(result.changes.deleted)) {
                        Collection<SocialItem> temps = new ArrayList<>();
                        for (SocialItem item : items) {
                            if (result.changes.deleted.contains(item.getId())) {
                                temps.add(item);
                            }
                        }

                        items = items.removeAll(temps);

                        for (SocialItem temp : temps) {
                            _removeBundlePost(groupId, temp);
                        }
                    }
                }

                // The page items are merged last, so their copies replace any older copy of the
                // same item.
                items = items.addOrUpdate(listItems);
            }

            // A fresh SocialState replaces the old one, so fields not set below take SocialState
            // defaults. Example: a search load resets mainItems in the new state.
            model.groupSocialState = new SocialState();
            model.groupSocialState.groupId = groupId;
            model.groupSocialState.filterKey = filterKey;

            if (isSearch) {
                model.groupSocialState.searchItems = items;
                model.groupSocialState.searchItemsLeft = result.itemsLeft;
                model.groupSocialState.lastSearchDate = result.lastUpdatedOn;
            } else {
                // Local unsynced posts are taken from the main-feed list model.socialItems and
                // kept in the group list until the server returns them.
                items = items.addOrUpdate(_getUnSyncItems(items, model.socialItems));
                model.groupSocialState.mainItems = items;
                model.groupSocialState.itemsLeft = result.itemsLeft;
                model.groupSocialState.lastSyncDate = result.lastUpdatedOn;
            }

            nextSocialItems(groupId, items);

            _hasMoreGroupItemsSource.onNext(result.itemsLeft);

            if (loadedCallback != null) {
                // The callback gets true only for a MORE load whose page was wholly hidden inside
                // earlier bundles while the server still reports items left, which tells the
                // caller to fetch the next page at once.
                nextModel.loadNext = (nextModel.loadNext ? result.itemsLeft : false);
                loadedCallback.call(loadType == DetectLoadType.MORE ? nextModel.loadNext : false);
            }
        }

        /**
         * Merges a main-feed page or search page, following the same steps as updateGroupState but
         * with bundleMap and socialState. For a non-search load it also replaces model.socialItems
         * and records hasMoreItems. It runs for any call, with no group check.
         */
        public void updateState(DetectResult<SocialItem> requestInfo, DetectResult<SocialItem> result, DetectLoadType loadType, int filterKey, boolean isSearch, Action1<Boolean> loadedCallback) {

            // A non-search LATEST load rebuilds all bundles, so the old bundle records are cleared
            // before the page is processed.
            if (!isSearch && loadType == DetectLoadType.LATEST) {
                model.bundleMap.clear();
            }

            NextModel nextModel = new NextModel();
            ImmutableSet<SocialItem> emptyList = new ImmutableSet<>(new SocialItem[0]);
            List<SocialItem> listItems = _updateSocialList(result.items, nextModel, model.bundleMap);

            ImmutableSet<SocialItem> items;
            if (loadType == DetectLoadType.LATEST) {
                items = emptyList.addOrUpdate(listItems);

                if (requestInfo != null) {
                    items = items.addOrUpdate(requestInfo.items);
                }
            } else {
                SocialState socialState = model.socialState;
                items = isSearch ? socialState.searchItems : socialState.mainItems;

                if (result.shouldReset) {
                    items = emptyList;
                }

                if (requestInfo != null) {
                    items = items.addOrUpdate(requestInfo.items);
                }

                if (result.changes != null) {
                    result.changes.added = _updateSocialList(result.changes.added, null, model.bundleMap);
                    result.changes.updated = _updateSocialList(result.changes.updated, null, model.bundleMap);

                    items = items.addOrUpdate(result.changes.added)
                            .addOrUpdate(result.changes.updated);

                    if (!CollectionHelper.isEmpty(result.changes.deleted)) {
                        Collection<SocialItem> temps = new ArrayList<>();
                        for (SocialItem item : items) {
                            if (result.changes.deleted.contains(item.getId())) {
                                temps.add(item);
                            }
                        }

                        items = items.removeAll(temps);

                        for (SocialItem temp : temps) {
                            _removeBundlePost(null, temp);
                        }
                    }
                }

                items = items.addOrUpdate(listItems);
            }

            model.socialState = new SocialState();
            model.socialState.filterKey = filterKey;

            if (isSearch) {
                model.socialState.searchItems = items;
                model.socialState.searchItemsLeft = result.itemsLeft;
                model.socialState.lastSearchDate = result.lastUpdatedOn;
            } else {
                // Keeps locally created posts that the server has not echoed back yet, matched
                // through _getUnSyncItems.
                items = items.addOrUpdate(_getUnSyncItems(items, model.socialItems));
                model.socialItems = items;
                model.socialState.mainItems = items;
                model.socialState.itemsLeft = result.itemsLeft;
                model.socialState.lastSyncDate = result.lastUpdatedOn;
            }

            _socialStateSource.onNext(model.socialState);
            // Stores and emits the server's itemsLeft flag in one step, so hasMoreItems() matches
            // the last emission.
            _hasMoreItemsSource.onNext(model.hasMoreItems = result.itemsLeft);

            if (loadedCallback != null) {
                nextModel.loadNext = (nextModel.loadNext ? result.itemsLeft : false);
                loadedCallback.call(loadType == DetectLoadType.MORE ? nextModel.loadNext : false);
            }
        }

        /**
         * Switches the current group. Null or the already current group does nothing. Otherwise a
         * new state is seeded from the cached group list, and itemsLeft defaults to true for a
         * group without a stored flag, so the first screen can still page.
         */
        public void updateGroupSocialState(String groupId) {
            if (groupId == null || StringHelper.equals(model.groupSocialState.groupId, groupId)) {
                return;
            }

            model.groupSocialState = new SocialState();
            model.groupSocialState.groupId = groupId;

            Boolean hasMore = model.groupMoreItemMap.get(groupId);
            ImmutableSet<SocialItem> items = model.groupSocialMap.get(groupId);

            // The sync date starts null, so the next load of this group is treated as a fresh one
            // by whatever reads getLastSyncDate.
            model.groupSocialState.lastSyncDate = null;
            model.groupSocialState.itemsLeft = hasMore != null ? hasMore : true;

            if (items != null) {
                model.groupSocialState.mainItems = items;
            }

            _groupSocialStateSource.onNext(model.groupSocialState);
            _hasMoreGroupItemsSource.onNext(model.groupSocialState.itemsLeft);
        }

        /**
         * Matches server ids only, so an unsynchronized item found only by tempId returns false.
         * An uncached group gives false without creating an entry.
         */
        public boolean findSocialItem(String groupId, String id) {
            ImmutableSet<SocialItem> items = StringHelper.isEmpty(groupId) ? model.socialItems : model.groupSocialMap.get(groupId);
            if (items == null) {
                return false;
            }
            Iterator<SocialItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                SocialItem item = iterator.next();
                if (StringHelper.equals(item.getId(), id)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Adds or replaces the item in the main or group list and republishes; a null item is
         * ignored.
         */
        public void addSocialItem(String groupId, SocialItem socialItem) {
            if (socialItem != null) {
                ImmutableSet<SocialItem> set = model.getSocialItems(groupId);
                set = set.addOrUpdate(socialItem);

                nextSocialItems(groupId, set);
            }
        }

        public void notifyNewItem(String itemId) {
            _newItemChangedSource.onNext(itemId);
        }

        /**
         * Applies a server copy of an item. Its bundle flags are carried over first so the update
         * does not break a bundle. For the main feed the search results are updated too; the item
         * is added when it is not found, otherwise replaced.
         */
        public void updateSocialItem(String groupId, SocialItem item) {
            if (item != null) {
                _updateBundleInfo(item, groupId);

                if (StringHelper.isEmpty(groupId)) {
                    model.socialState.searchItems = model.socialState.searchItems.update(item);
                }
                ImmutableSet<SocialItem> set = model.getSocialItems(groupId);
                set = model.getSocialItemById(groupId, item.postId) == null ? set.addOrUpdate(item) : set.update(item);

                nextSocialItems(groupId, set);
            }
        }

        public void removeSocialItem(String groupId, SocialItem item) {
            if (item != null) {
                // Unbundling must happen while the item is still in the lists, because
                // _removeBundlePost looks up related posts there.
                _removeBundlePost(groupId, item);

                if (StringHelper.isEmpty(groupId)) {
                    model.socialState.searchItems = model.socialState.searchItems.remove(item);
                }

                ImmutableSet<SocialItem> set = model.getSocialItems(groupId);
                set = set.remove(item);

                nextSocialItems(groupId, set);

                // Comment caches are keyed by server id here, so only synchronized items have
                // theirs dropped.
                if (item.isSynchronized()) {
                    model.moreItemMap.remove(item.getId());
                    model.commentMap.remove(item.getId());
                }
            }
        }

        /**
         * Single publish point for list changes. The main feed updates socialItems and
         * socialState. A group updates its map entry and the per-group subject, and also
         * groupSocialState when it is the current group.
         */
        private void nextSocialItems(String groupId, ImmutableSet<SocialItem> socialItems) {
            if (StringHelper.isEmpty(groupId)) {
                model.socialItems = socialItems;
                model.socialState.mainItems = socialItems;
                _socialStateSource.onNext(model.socialState);
            } else {
                model.groupSocialMap.put(groupId, socialItems);
                _groupSocialItemsSource.onNext(new GroupSocialItem(groupId, socialItems));

                if (StringHelper.equals(groupId, model.groupSocialState.groupId)) {
                    model.groupSocialState.mainItems = socialItems;
                    _groupSocialStateSource.onNext(model.groupSocialState);
                }
            }
        }

        /**
         * Switches off the current user's active availability status post. The main feed is
         * searched first, and group lists are searched only when it holds none; the first match
         * stops the search and the owning list is republished.
         */
        public void deactivateAllStatusPost() {
            List<SocialItem> changes = new ArrayList<>();
            String groupId = null;
            for (SocialItem item : model().socialItems) {
                if (item.contentType == ContentType.AvailabilityStatusPost) {
                    LeaveSocialItem post = (LeaveSocialItem) item;
                    if (post.isStatusNowActive && StringHelper.equals(item.authorId, AuthenticationStore.getUserId())) {
                        post.isStatusNowActive = false;
                        post.lastChanged = new Date();
                        changes.add(item);
                        break;
                    }
                }
            }
            // A group match sets groupId so the republish targets that group's list; a main-feed
            // match leaves it null, which getSocialItems maps to the main feed.
            if (CollectionHelper.isEmpty(changes)) {
                for (ImmutableSet<SocialItem> items : model().groupSocialMap.values()) {
                    for (SocialItem item : items) {
                        if (item.contentType == ContentType.AvailabilityStatusPost) {
                            LeaveSocialItem post = (LeaveSocialItem) item;
                            if (post.isStatusNowActive && StringHelper.equals(item.authorId, AuthenticationStore.getUserId())) {
                                post.isStatusNowActive = false;
                                post.lastChanged = new Date();
                                changes.add(item);
                                groupId = item.groupId;
                                break;
                            }
                        }
                    }
                    if (!StringHelper.isEmpty(groupId)) {
                        break;
                    }
                }
            }
            if (!CollectionHelper.isEmpty(changes)) {
                ImmutableSet<SocialItem> items = model().getSocialItems(groupId).addOrUpdate(changes);
                nextSocialItems(groupId, items);
            }
        }

        /**
         * Applies a going/not-going reply to a company event in place and republishes the list.
         * Example: 10 attendees with the user attending, then a NotAttending result gives 9, state
         * NotAttending. A None result gives null.
         */
        public void setGoingEvent(String groupId, GoingEventAction.GoingEventResult result) {
            SocialItem item = model().getSocialItemById(groupId, result.postId);
            if (item != null && item.contentType == ContentType.CompanyEventPost) {
                CompanyEventSocialItem event = ((CompanyEventSocialItem) item);
                if (result.type == GoingEventAction.GoingType.Attending) {
                    event.eventDetails.attendeesCount ++;
                    event.eventDetails.isLoggedInUserAttending = "Attending";
                } else {
                    // The count drops only when the user was counted as attending, so switching
                    // between NotAttending and None leaves it unchanged.
                    if (StringHelper.equals(event.eventDetails.isLoggedInUserAttending, "Attending")) {
                        event.eventDetails.attendeesCount --;
                    }
                    event.eventDetails.isLoggedInUserAttending = result.type == GoingEventAction.GoingType.None ? null : "NotAttending";
                }
                item.lastChanged = new Date();
                nextSocialItems(groupId, model().getSocialItems(groupId));
            }
        }

        /**
         * Replaces a group's pending list with the server's source but keeps local items not yet
         * synchronized. A null groupId is ignored here, while the single-item methods below map
         * null to the company id.
         */
        public void updatePendingPosts(String groupId, List<SocialItem> source) {
            if (groupId == null) {
                return;
            }

            Collection<SocialItem> unSyncedItems = new ArrayList<>();

            ImmutableSet<SocialItem> items = model.pendingSocialItems.get(groupId);
            if (items != null) {
                for (SocialItem item : items) {
                    if (!item.isSynchronized()) {
                        unSyncedItems.add(item);
                    }
                }
            }

            // The local unsynced items are merged after the server list, so their local copies win
            // on a match.
            ImmutableSet<SocialItem> newList = new ImmutableSet<>(source);
            newList = newList.addOrUpdate(unSyncedItems);

            model.pendingSocialItems.put(groupId, newList);
            _pendingPostsSource.onNext(model.pendingSocialItems);
        }

        /**
         * A null groupId is stored under the company group id; the first item for a group creates
         * its set.
         */
        public void updatePendingPost(String groupId, SocialItem item) {
            if (item == null) {
                return;
            }

            groupId = groupId == null ? GroupHelper.getCompanyId() : groupId;
            ImmutableSet<SocialItem> newList;

            ImmutableSet<SocialItem> items = model.pendingSocialItems.get(groupId);
            if (items == null) {
                newList = new ImmutableSet<>(new SocialItem[]{item});
            } else {
                newList = items.addOrUpdate(item);
            }

            model.pendingSocialItems.put(groupId, newList);
            _pendingPostsSource.onNext(model.pendingSocialItems);
        }

        /**
         * Removes a pending post; nothing is emitted when the group has no pending set.
         */
        public void removePendingPost(String groupId, SocialItem item) {
            if (item == null) {
                return;
            }

            groupId = groupId == null ? GroupHelper.getCompanyId() : groupId;
            ImmutableSet<SocialItem> items = model.pendingSocialItems.get(groupId);
            if (items != null) {
                ImmutableSet<SocialItem> newList = items.remove(item);
                model.pendingSocialItems.put(groupId, newList);
                _pendingPostsSource.onNext(model.pendingSocialItems);
            }
        }

        public SocialItem getPendingPost (String groupId, String postId) {
            return model.getPendingPost(groupId, postId);
        }

        private Collection<SocialComment> _getCollectionComment(SocialComment comment) {
            Collection<SocialComment> comments = new ArrayList<>();
            comments.add(comment);
            return comments;
        }

        /**
         * Never returns null for a post: an empty set is stored on first access and persisted with
         * the rest.
         */
        protected ImmutableSet<SocialComment> getComments(String postId) {
            if (model.commentMap.containsKey(postId)) {
                return model.commentMap.get(postId);
            }

            model.commentMap.put(postId, new ImmutableSet<>(new SocialComment[0]));
            return model.commentMap.get(postId);
        }

        /**
         * Posts default to having more comments (true) until setHasMoreCommentItems says
         * otherwise.
         */
        protected Boolean getMoreItems(String postId) {
            if (model.moreItemMap.containsKey(postId)) {
                return model.moreItemMap.get(postId);
            }
            model.moreItemMap.put(postId, true);
            return model.moreItemMap.get(postId);
        }

        /**
         * Merges comments by identity, replacing older copies, and emits the full set for the
         * post; an empty or null source emits nothing.
         */
        public void addComments(String postId, Collection<SocialComment> source) {
            if (CollectionHelper.isEmpty(source)) {
                return;
            }

            ImmutableSet<SocialComment> comments = getComments(postId).addOrUpdate(source);
            model.commentMap.put(postId, comments);

            _commentsSource.onNext(new SocialCommentModel(postId, comments));
        }

        public void removeComments(String postId, Collection<SocialComment> removedcomments) {
            if (CollectionHelper.isEmpty(removedcomments)) {
                return;
            }

            ImmutableSet<SocialComment> comments = getComments(postId).removeAll(removedcomments);
            model.commentMap.put(postId, comments);

            _commentsSource.onNext(new SocialCommentModel(postId, comments));
        }

        public void addComment(String postId, SocialComment comment) {
            if (comment == null) {
                return;
            }

            addComments(postId, _getCollectionComment(comment));
        }

        /**
         * Replaces a comment already in the post's set and emits the whole set.
         */
        public void updateComment(String postId, SocialComment comment) {
            if (comment == null) {
                return;
            }

            ImmutableSet<SocialComment> comments = getComments(postId).update(comment);
            model.commentMap.put(postId, comments);

            _commentsSource.onNext(new SocialCommentModel(postId, comments));
        }

        /**
         * Replaces the post's comments with source, dropping cached ones, and emits even when
         * source is empty.
         */
        public void refreshComment(String postId, Collection<SocialComment> source) {
            ImmutableSet<SocialComment> comments = new ImmutableSet<>(source);
            model.commentMap.put(postId, comments);

            _commentsSource.onNext(new SocialCommentModel(postId, comments));
        }

        public void removeComment(String postId, SocialComment comment) {
            if (comment == null) {
                return;
            }

            removeComments(postId, _getCollectionComment(comment));
        }

        /**
         * Finds a comment by server id only and removes it; returns false when the post has no
         * cached comments or the id is not there.
         */
        public boolean removeComment(String postId, String commentId) {
            ImmutableSet<SocialComment> comments = model().commentMap.get(postId);
            if (!CollectionHelper.isEmpty(comments)) {
                for (SocialComment comment : comments) {
                    if (comment != null && StringHelper.equals(commentId, comment.getId())) {
                        removeComment(postId, comment);
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Emits only when the flag is first set or changes. Example: true then true again emits
         * once; a later false emits again.
         */
        public void setHasMoreCommentItems(String postId, boolean hasMore) {
            Boolean oldValue = model.moreItemMap.put(postId, hasMore);
            if (oldValue == null || oldValue.booleanValue() != hasMore) {
                _moreCommentSource.onNext(new MoreSocialCommentModel(postId, hasMore));
            }
        }

        /**
         * Moves a post's cached comments from its temporary id to its server id once the post is
         * synchronized. An empty postId or one that already has comments is left alone. Otherwise
         * an empty set is stored, then replaced by the tempId entry if there is one.
         */
        public void updateComments(String postId, String tempPostId) {
            if (StringHelper.isEmpty(postId) || model.commentMap.containsKey(postId))
                return;

            model.commentMap.put(postId, new ImmutableSet<>(new SocialComment[0]));
            if (model.commentMap.containsKey(tempPostId)) {
                model.commentMap.put(postId, model.commentMap.get(tempPostId));
                model.commentMap.remove(tempPostId);
            }
        }

        /**
         * Checks by server id only whether a comment is already cached for the post.
         */
        public boolean isCommentInCached(String postId, String commentId) {
            ImmutableSet<SocialComment> comments = model().commentMap.get(postId);
            if (!CollectionHelper.isEmpty(comments)) {
                for (SocialComment comment : comments) {
                    if (StringHelper.equals(comment.getId(), commentId)) {
                        return true;
                    }
                }
            }
            return false;
        }

        public void setLeaveMessageResId(int resId) {
            _obsLeaveMsgChange.onNext(new LeaveMsgWrapper(resId));
        }

        /**
         * Empty messages are dropped so subscribers never get a blank kudos notice.
         */
        public void setGiveKudosPointsMessage(String message, boolean isNext) {
            if (drataren.android.utils.helper.StringHelper.isEmpty(message)) {
                return;
            }
            _obsKudosGivePointsChange.onNext(new KudosGivePointsMessageWrapper(message, isNext));
        }

        /**
         * Updates an item in the company group's cached list, and in groupSocialState when the
         * company group is current. Nothing happens when the company list has never been loaded or
         * the item is null.
         */
        public void updateCompanySocialItem(SocialItem item) {
            String companyId = GroupHelper.getCompanyId();
            ImmutableSet<SocialItem> items = model.groupSocialMap.get(companyId);
            if (items != null && item != null) {
                items = items.update(item);
                model.groupSocialMap.put(companyId, items);
                _groupSocialItemsSource.onNext(new GroupSocialItem(companyId, SocialStore.this.state.model().getSocialItems(companyId)));

                if (model.groupSocialState != null && StringHelper.equals(companyId, model.groupSocialState.groupId)) {
                    model.groupSocialState.mainItems = items;
                    model.groupSocialState.searchItems = model.groupSocialState.searchItems.update(item);
                    _groupSocialStateSource.onNext(model.groupSocialState);
                }
            }
        }

        /**
         * Company-group version of removeSocialItem: unbundles first, then removes the item from
         * the cached list and, if current, from the group state, and drops comment caches of
         * synchronized items.
         */
        public void removeCompanySocialItem(SocialItem item) {
            String companyId = GroupHelper.getCompanyId();
            ImmutableSet<SocialItem> items = model.groupSocialMap.get(companyId);
            if (items != null && item != null) {
                _removeBundlePost(companyId, item);

                items = items.remove(item);
                model.groupSocialMap.put(companyId, items);

                if (model.groupSocialState != null && StringHelper.equals(companyId, model.groupSocialState.groupId)) {
                    model.groupSocialState.mainItems = items;
                    model.groupSocialState.searchItems = model.groupSocialState.searchItems.remove(item);
                    _groupSocialStateSource.onNext(model.groupSocialState);
                }

                if (item.isSynchronized()) {
                    model.moreItemMap.remove(item.getId());
                    model.commentMap.remove(item.getId());
                }
            }
        }

        /**
         * An empty groupId reports main-feed loading as a plain Boolean; a group reports a
         * LoadingModel tagged with its id.
         */
        public void updateLoading(String groupId, boolean value) {
            if (StringHelper.isEmpty(groupId)) {
                _loadingSource.onNext(value);
            } else {
                _groupLoadingSource.onNext(new LoadingModel(groupId, value));
            }
        }

        public void updateOrganizationMembers(PostingType type, String groupId, String[] organizationIds) {
            _orgMemberSource.onNext(new OrgMemberModel(groupId, type, organizationIds));
        }

        /**
         * Moves the user's vote on a post in the given feed, found with the same fallback order as
         * getSocialItemById, and returns the changed item or null.
         */
        public SocialItem updatePostVote(String groupId, String postId, String optionId) {
            SocialItem socialItem = model().getSocialItemById(groupId, postId);
            updateAnswers(socialItem, optionId);
            return socialItem;
        }

        /**
         * Moves the user's single vote to optionId. Example: A has 5 votes including the user's
         * and B has 2; choosing B gives A 4 and B 3. An optionId matching no answer only removes
         * the user's vote.
         */
        public void updateAnswers(SocialItem socialItem, String optionId) {
            if (socialItem != null && socialItem.pollDetails != null && socialItem.pollDetails.answers != null) {
                for (PollAnswerItem answerItem : socialItem.pollDetails.answers) {
                    boolean isChoosen = StringHelper.equals(answerItem.id, optionId);
                    if (!isChoosen && answerItem.isLoggedInUserVoted) {
                        answerItem.numberOfVotes --;
                        answerItem.isLoggedInUserVoted = false;
                    } else if (isChoosen && !answerItem.isLoggedInUserVoted) {
                        answerItem.numberOfVotes ++;
                        answerItem.isLoggedInUserVoted = true;
                    }
                }
                socialItem.lastChanged = new Date();
            }
        }

        /**
         * Applies a vote to every post that shares the voted post, in the main feed, its search
         * results and each cached group, then republishes only the states where a match was found.
         */
        public void updateSharePostVote(String postId, String optionId) {
            boolean find = updateSharePostAnswer(model.socialState.searchItems, postId, optionId);
            // The call sits before the || so it always runs; otherwise a match in the search list
            // would skip updating the main list.
            find = updateSharePostAnswer(model.socialState.mainItems, postId, optionId) || find;

            if (find) {
                _socialStateSource.onNext(model.socialState);
            }

            boolean groupFind = false;
            for (Map.Entry<String, ImmutableSet<SocialItem>> entry : model.groupSocialMap.entrySet()) {
                boolean isFind = updateSharePostAnswer(entry.getValue(), postId, optionId);
                // Only the current group's state is refreshed and emitted; other groups are
                // updated in place with no emission here.
                if (!groupFind && isFind && StringHelper.equals(model.groupSocialState.groupId, entry.getKey())) {
                    groupFind = true;
                    updateSharePostAnswer(model.groupSocialState.mainItems, postId, optionId);
                }
            }

            if (groupFind) {
                _groupSocialStateSource.onNext(model.groupSocialState);
            }
        }

        /**
         * Updates every item in the set that shares postId, not just the first, and stamps each
         * with a new lastChanged so list observers redraw it.
         */
        public boolean updateSharePostAnswer(ImmutableSet<SocialItem> socialItems, String postId, String optionId) {
            if (CollectionHelper.isEmpty(socialItems)) {
                return false;
            }

            boolean find = false;
            for (SocialItem item : socialItems) {
                if (item != null && item.sharedPost != null && StringHelper.equals(postId, item.sharedPost.postId)) {
                    find = true;
                    updateAnswers(item.sharedPost, optionId);
                    item.lastChanged = new Date();
                }
            }
            return find;
        }
    }
}
