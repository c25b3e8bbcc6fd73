/*
 * Fetches one page of social posts for the company feed or a channel and merges it into
 * SocialStore. backgroundExecutor reads paging and sync markers from the store model, builds the
 * search URL and, for every load type except MORE, a top-posts request, then combines both
 * responses into one MergeFeedModel. applyChangeOnBackground clears the loading indicator that
 * backgroundExecutor raised, hands the merged model to the store, and starts a fresh copy of the
 * action when the store's callback reports true. hasData is written while the normal-feed response
 * is mapped, so hasData() only means something after that response arrives.
 */
package drataren.workmates.social.timeline.store.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.shared.model.DetectLoadType;
import drataren.workmates.shared.model.DetectResult;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.actions.UpdateLoadingAction;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.FeedFilter;
import drataren.workmates.social.models.MergeFeedModel;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;

public class SyncFeedAction extends ReadyStateAsyncActionBase<SocialStore.State, SocialStore.Model, MergeFeedModel> {
    protected boolean loadNext;
    /**
     * Set by syncNormalFeed when the converted page holds at least one item; false until then.
     */
    protected boolean hasData;
    protected final DetectLoadType type;
    protected final String groupId;
    protected final FeedFilter feedFilter;
    protected final boolean isFilter;
    /**
     * True when GroupHelper treats groupId as the company feed.
     */
    protected boolean isCompany;
    /**
     * Items requested per page; _getPage also divides the stored item count by this value.
     */
    protected final int pageSize = 20;

    public SyncFeedAction(FeedFilter feedFilter, DetectLoadType type) {
        this(feedFilter, null, type);
    }

    public SyncFeedAction(FeedFilter feedFilter, String groupId, DetectLoadType type) {
        this.type = type;
        this.groupId = groupId;
        this.feedFilter = feedFilter;
        // feedFilter is dereferenced here, so it must not be null.
        isFilter = feedFilter.isFilter();
        isCompany = GroupHelper.isCompanyFeed(groupId);
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        state.updateGroupSocialState(groupId);
    }

    @Override
    protected Observable<MergeFeedModel> backgroundExecutor(final SocialStore.Model model) {
        // A CHANGE load asks only for changes since the group's last sync date; the other load
        // types send no date.
        final boolean isChangeLoad = (type == DetectLoadType.CHANGE);
        final Date lastSync = isChangeLoad ? model.getLastSyncDate(groupId) : null;

        Date birthday = null, anniversary = null;
        // birthday and anniversary markers are only needed when loading earlier data
        if (type == DetectLoadType.MORE) {
            birthday = model.getLastBirthday(groupId);
            anniversary = model.getLastAnniversary(groupId);
        }

        // The company feed is addressed by the isCompany flag rather than by its id, so the URL
        // builders get a null group id for it.
        String _groupId = isCompany ? null : groupId;
        String url = SocialItemHelper.buildSearchUrl(feedFilter, _groupId, isCompany, _getPage(model), pageSize, isChangeLoad, lastSync, birthday, anniversary);

        // Paging further back (MORE) runs without the loading indicator; applyChangeOnBackground
        // and onError switch it off again.
        if (type != DetectLoadType.MORE)
            new UpdateLoadingAction(groupId, true).start();

        // MORE loads don't re-fetch top posts; this single null emission still lets combineLatest
        // pair with the normal feed, so data.top arrives as null.
        Observable<DetectResult<SocialItem>> topFeedObservable = Observable.just(null);

        if (type != DetectLoadType.MORE) {
            String topUrl = SocialItemHelper.buildTopPostUrl(feedFilter, _groupId, isCompany);
            topFeedObservable = syncTopFeed(topUrl);
        }

        return Observable.combineLatest(topFeedObservable, syncNormalFeed(url), MergeFeedModel::new);

    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, final MergeFeedModel data) {

        new UpdateLoadingAction(groupId, false).start();

        if (StringHelper.isEmpty(groupId)) {
            // A null or empty group id means the main feed. The filter hash lets the store tell
            // result sets of different filters apart, and a true callback starts the same load
            // again with the same filter and type.
            state.updateState(data.top, data.normal, type, feedFilter.hashCode(), isFilter, (aBoolean) -> {
                if (aBoolean != null && aBoolean) {
                    new SyncFeedAction(feedFilter, type).start();
                }
            });
        } else {
            // Channel loads go to the per-group state; a true callback repeats the load for this
            // group.
            state.updateGroupState(data.top, data.normal, groupId, type, feedFilter.hashCode(), isFilter, (aBoolean) -> {
                if (aBoolean != null && aBoolean) {
                    new SyncFeedAction(feedFilter, groupId, type).start();
                }
            });
        }

    }

    @Override
    protected AsyncActionBase.ErrorDecision onError(Throwable throwable, int errorCount) {
        // Clears the loading indicator on failure as well, so it is not left on; the retry
        // decision stays with the base class.
        new UpdateLoadingAction(groupId, false).start();
        return super.onError(throwable, errorCount);
    }

    private int _getPage(SocialStore.Model model) {
        // Fresh and change loads always start at page 0.
        if (type == DetectLoadType.LATEST || type == DetectLoadType.CHANGE)
            return 0;

        int count = 0;
        // Counts the list that matches the current mode: search results when a filter is active,
        // the plain feed otherwise; a null set counts as 0.
        ImmutableSet<SocialItem> items = isFilter ? model.getSearchItems(groupId) : model.getSocialItems(groupId);
        if (items != null) {
            for (SocialItem socialItem : items) {
                // Local-only items and mandatory-read posts that are not yet acknowledged are left
                // out of the count.
                if (!socialItem.isLocalExist) {
                    if (socialItem.contentType != ContentType.MandatoryReadPost || socialItem.isAcknowledged)
                        count++;
                }

            }
        }

        // Example: 40 counted items with pageSize 20 give page 2, the third page counting from 0.
        return (int) Math.ceil((count / pageSize));

    }

    private Observable<DetectResult<SocialItem>> syncTopFeed(String url) {
        // The anonymous TypeToken subclass keeps the generic type DetectResult<ApiSocialItem> for
        // Gson, which a plain class literal would lose.
        Type tmpType = new TypeToken<DetectResult<ApiSocialItem>>() {
        }.getType();
        return NetworkHelper.rx_2.get(tmpType, url, new DetectResult(), NetworkHelper.getZipHeader()).map(SocialItemHelper::convertApiData);
    }

    private Observable<DetectResult<SocialItem>> syncNormalFeed(String url) {
        Type tmpType = new TypeToken<DetectResult<ApiSocialItem>>() {
        }.getType();
        return NetworkHelper.rx_2.get(tmpType, url, new DetectResult(), NetworkHelper.getZipHeader()).map(data -> {
            DetectResult<SocialItem> converted = SocialItemHelper.convertApiData(data);
            // Side effect read later through hasData().
            hasData = !CollectionHelper.isEmpty(converted.items);

            return converted;
        });
    }

    /**
     * Same hash the store receives as the filter key, so callers can match this action to stored
     * results.
     */
    public int getFilterKey() {
        return feedFilter.hashCode();
    }

    public boolean hasData() {
        return hasData;
    }

}
