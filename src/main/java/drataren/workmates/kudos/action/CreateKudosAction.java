/*
 * Creates or edits a kudos post and keeps the social store in step with the server. The
 * constructor builds a local KudosSocialItem and the request model from the API item, may queue a
 * pending feed entry, and logs an analytic event. applyChange first places the item in the store:
 * in the pending posts when approval is needed, otherwise in the feed. backgroundExecutor then
 * checks the content, uploads pictures, resolves article details and sends the model.
 * applyChangeOnBackground applies the server result; setKudosInfo and setIsSpendingLimitEnabled
 * should be called before that, since the messages it builds read their fields.
 */
package drataren.workmates.kudos.action;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.group.action.GetPendingCountAction;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.kotlin.feed.action.AddPendingAction;
import drataren.workmates.kotlin.feed.action.RemoveFeedAction;
import drataren.workmates.kotlin.feed.action.UpdateFeedAction;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.home.action.SyncKudosLeaderAction;
import drataren.workmates.kotlin.share.model.SyncType;
import drataren.workmates.kudos.models.KudosBadge;
import drataren.workmates.kudos.models.KudosPostCreateModel;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.model.ApiFileInfo;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UrlHelper;
import drataren.workmates.social.actions.DeletePendingPostAction;
import drataren.workmates.social.actions.SyncPendingPostsAction;
import drataren.workmates.social.actions.UpdatePendingPostAction;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.item.KudosSocialItem;
import drataren.workmates.social.models.item.ResourceModel;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemFactory;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class CreateKudosAction extends ReadyStateAsyncActionBase<SocialStore.State, SocialStore.Model, SocialItem> implements Serializable {
    /**
     * Local copy of the post shown in the store. Its tempId links the pending feed entry, the
     * request model's tag and the server result.
     */
    protected final KudosSocialItem item;
    protected final KudosPostCreateModel model;
    protected final List<ApiFileInfo> pictures;
    /**
     * Server resource ids gathered during picture upload, in picture order. The list lives on the
     * action, so a rerun of the upload loop resumes after the ids already collected.
     */
    protected final List<String> resourceIds;
    private String _groupId;
    /**
     * Id of the API item. Empty means a new post (POST to the create URL); otherwise the post is
     * edited with a PUT to its edit URL.
     */
    private String _postId;
    private String _sharePostId;
    /**
     * When true, the item goes into the group's pending posts instead of the live feed, and
     * failure deletes that pending post.
     */
    private boolean _mustApprovePost;

    /**
     * Points copied from the model. Zero points without approval creates the pending feed entry,
     * and any value below 1 selects the plain kudos-given message.
     */
    private int _points;
    private boolean _isSpendingLimitEnabled;
    private String _peopleName;
    private String _msgKudosGiven;
    private String _errorGiveKudos;
    private String _msgKudosPointGiven;


    /**
     * Stamps the current user as author and giver on both the API item and the local item, so the
     * serialized request and the optimistic copy agree.
     */
    public CreateKudosAction(String groupId, String sharePostId, ApiSocialItem apiItem, List<ApiFileInfo> pictures, boolean mustApprovePost, String content, KudosBadge badge,
                             String errorGiveKudos, String msgKudosPointGiven, Map<PostingType, ArrayList<String>> taggedEmployeeIds) {
        String userId = AuthenticationStore.getUserId();
        this._groupId = groupId;
        this.pictures = pictures;
        this._postId = apiItem.id;
        this._sharePostId = sharePostId;
        // Set before the model is built, so the request carries the current user.
        apiItem.authorId = AuthenticationStore.getUserId();
        apiItem.givenByEmployeeId = AuthenticationStore.getUserId();
        model = new KudosPostCreateModel(_groupId, apiItem, content, taggedEmployeeIds);
        _mustApprovePost = mustApprovePost;
        resourceIds = new ArrayList<>();
        _points = model.points;

        item = new KudosSocialItem(apiItem);
        item.badge = badge;
        item.tag = item.tempId;
        item.authorId = userId;
        item.givenByEmployeeId = userId;
        item.givenToEmployeeIds = model.givenToEmployeeIds;

        // Only a new post gets a local creation time, stored in UTC. An edit keeps the createdOn
        // it came with.
        if (StringHelper.isEmpty(_postId)) {
            item.createdOn = DateTimeHelper.localToUtc(new Date());
        }
        item.checkin = model.checkin;
        item.content = content;
        item.mentionIds = SocialItemHelper.extractMentionIds(content);
        item.feelingType = model.feelingType;
        item.articleDetails = model.articleDetails;
        item.taggedEmployeeIds = model.taggedEmployees;
        // The request model carries the same tempId as the local item through its tag.
        model.tag = item.tempId;
        _errorGiveKudos = errorGiveKudos;
        _msgKudosPointGiven = msgKudosPointGiven;

        // Add pending post
        if(!_mustApprovePost && model.points == 0) {
            FeedItem feedItem = FeedHelper.INSTANCE.createFeedItem(apiItem);

            // Dates on the created feed item are converted from UTC to local time, but only when
            // the item exists and has an id.
            if(feedItem != null && !StringHelper.isEmpty(feedItem.getId())) {
                feedItem.setCreatedOn(DateTimeHelper.utcToLocal(feedItem.getCreatedOn()));
                feedItem.setLeavingOn(DateTimeHelper.utcToLocal(feedItem.getLeavingOn()));
                feedItem.setReturningOn(DateTimeHelper.utcToLocal(feedItem.getReturningOn()));
                feedItem.setPublishedDate(DateTimeHelper.utcToLocal(feedItem.getPublishedDate()));
                feedItem.setAcknowledgedOn(DateTimeHelper.utcToLocal(feedItem.getAcknowledgedOn()));
            }

            new AddPendingAction(_groupId, feedItem, item.tempId).start();
        }

        //track kudos feature
        new AnalyticAction(StringHelper.isEmpty(_groupId) ? AnalyticType.Feed : AnalyticType.Channels,
                LocalizeUtil.localize.giveKudos()).start();
    }

    /**
     * People name and message used to build the success message once the server answers.
     */
    public void setKudosInfo(String people, String msgKudosGiven) {
        this._peopleName = people;
        this._msgKudosGiven = msgKudosGiven;
    }

    /**
     * When enabled, the success message is generated with the point count; otherwise
     * _msgKudosPointGiven is shown.
     */
    public void setIsSpendingLimitEnabled(boolean isEnabled) {
        this._isSpendingLimitEnabled = isEnabled;
    }

    /**
     * Optimistic update before any request. A non-empty group id also adds the item under the null
     * key, so it shows in both the group list and the company list.
     */
    @Override
    protected void applyChange(SocialStore.State state) {

        if (_mustApprovePost) {
            item.isPending = true;
            state.updatePendingPost(_groupId, item);
        } else {
            state.addSocialItem(_groupId, item);
            if (!StringHelper.isEmpty(_groupId)) {
                state.addSocialItem(null, item);
            }
        }
    }

    /**
     * Looks up the item placed by applyChange, by id or tempId, and falls back to the company's
     * pending posts. If it is found nowhere, null is returned instead of an observable and no
     * request is made.
     */
    @Override
    protected Observable<SocialItem> backgroundExecutor(SocialStore.Model model) {
        SocialItem tempItem = _mustApprovePost ? model.getPendingPost(_groupId, item.getIdOrTempId()) : model.getSocialItemById(_groupId, item.getIdOrTempId());

        //try to find item from pending posts of company, if it was not found yet
        if (tempItem == null) {
            tempItem = model.getPendingPost(GroupHelper.getCompanyId(), item.getIdOrTempId());
        }

        if (tempItem == null) {
            return null;
        } else {
            final SocialItem originItem = tempItem;

            // Unsafe content emits a single null and clears _errorGiveKudos. The later removal of
            // the local item therefore shows no error message.
            return UrlHelper.isSafeContent(item.content).flatMap(isValid -> {
                // not valid
                if (!isValid) {
                    return Observable.create(subscriber -> {
                        _errorGiveKudos = null;
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    });
                }

                // don't have any pictures
                if (CollectionHelper.isEmpty(pictures)) {
                    return _createKudosPost(null, originItem);
                }

                // upload pictures
                return Observable.create(subscriber -> {
                    // Starting at resourceIds.size() skips pictures handled on an earlier run. For
                    // example, with 3 pictures and 1 collected id, work resumes at
                    // pictures.get(1). A picture that already has a resourceId is reused without
                    // uploading.
                    for (int i = resourceIds.size(); i < pictures.size(); i++) {
                        ApiFileInfo file = pictures.get(i);

                        if (!StringHelper.isEmpty(file.resourceId)) {
                            resourceIds.add(file.resourceId);
                        } else {
                            HttpResult result = NetworkHelper.apiPostImage(WebApiUrl.getUploadResourceUrl(), null, file.path, file.extension, 2048, 2048);

                            if (result == null || !result.isSuccess()) {
                                // Any upload failure errors the stream with a non-null Throwable,
                                // which onError turns into PAUSE. The ids gathered so far stay in
                                // resourceIds.
                                subscriber.onError(new Throwable());
                                return;
                            }

                            ResourceModel resource = JsonHelper.deSerialize(ResourceModel.class, (String) result.data, new ResourceModel());
                            resourceIds.add(resource.resourceId);
                        }
                    }

                    subscriber.onNext(resourceIds);
                    subscriber.onCompleted();
                }).flatMap(objResourceIds -> objResourceIds == null ? Observable.just(null) : _createKudosPost((List<String>) objResourceIds, originItem));
            });
        }
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, SocialItem result) {
        // A null result comes from unsafe content or from a failed or unusable server response.
        // Either way the pending post is deleted, or the local item is removed when no approval is needed.
        if (result == null && _mustApprovePost) {
            new DeletePendingPostAction(_groupId, item).start();
        }
        else if (result != null && result.isPending) {
            new UpdatePendingPostAction(_groupId, result).start();
            new SyncPendingPostsAction(_groupId).start();
            new GetPendingCountAction(_groupId).start();
            String message = _isSpendingLimitEnabled ?
                    "You've given a kudos with " + String.valueOf(_points) +  (_points != 1 ? " points to " : " point to ") + _peopleName + "." :
                    _msgKudosPointGiven;
            state.setGiveKudosPointsMessage(_points < 1 ? _msgKudosGiven : message, false);
        }
        else if (result != null) {
            // Kudos leaders (both variants) and the user's given kudos are refreshed only when the
            // tenant settings have kudos.
            if (SettingHelper.hasKudos(SettingStore.instance.getSettingsModel().tenant)) {
                //kudos given successfully, refresh kudos info
                //1) Refresh kudos leaders
                new SyncKudosLeaderAction(true, SyncType.LATEST).start();
                new SyncKudosLeaderAction(false, SyncType.LATEST).start();

                //2) Refresh given kudos
                new SyncGivenKudosAction(AuthenticationStore.getUserId(), true).start();
            }

            // The server item, carrying the local tempId, is added to the group list and, for a
            // group post, to the company list as well.
            state.addSocialItem(_groupId, result);
            if (!StringHelper.isEmpty(_groupId)) {
                state.addSocialItem(null, result);
            }

            // The success message is only shown for a new post, never for an edit.
            if (StringHelper.isEmpty(_postId) && result != null && !result.isPending) {
                String message = _isSpendingLimitEnabled ?
                        "You've given a kudos with " + String.valueOf(_points) +  (_points != 1 ? " points to " : " point to ") + _peopleName + "." :
                        _msgKudosPointGiven;
                state.setGiveKudosPointsMessage(_points < 1 ? _msgKudosGiven : message, false);
            }
        }
        else {
            // Failure path: the optimistic item is removed from both lists. An error message shows
            // only if _errorGiveKudos was not cleared by the unsafe-content path.
            state.removeSocialItem(_groupId, item);
            if (!StringHelper.isEmpty(_groupId)) {
                state.removeSocialItem(null, item);
            }

            if (!StringHelper.isEmpty(_errorGiveKudos)) {
                state.setGiveKudosPointsMessage(_errorGiveKudos, true);
            }
        }
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    /**
     * A non-null throwable, such as a failed picture upload, pauses the action. A null one
     * completes it.
     */
    @Override
    protected AsyncActionBase.ErrorDecision onError(Throwable throwable, int retryCount) {
        return throwable != null ? AsyncActionBase.ErrorDecision.PAUSE : AsyncActionBase.ErrorDecision.COMPLETE;
    }

    /**
     * If article details were only partly parsed, they are reloaded from the article URL, or from
     * the image URL when the article URL is empty. Otherwise the current details are emitted as
     * they are. The result then fills the model, and the model is sent.
     */
    private Observable<SocialItem> _createKudosPost(List<String> resourceIds, SocialItem originItem) {
        String url = model.articleDetails != null && model.articleDetails.parseResult == ArticleDetails.ParseResult.NotComplete
                ? (StringHelper.isEmpty(model.articleDetails.articleUrl) ? model.articleDetails.imageUrl : model.articleDetails.articleUrl)
                : "";

        return (!StringHelper.isEmpty(url) ? UrlHelper.generateObsLoadArticleDetails(url) : Observable.create(new Observable.OnSubscribe<ArticleDetails>() {
            @Override
            public void call(Subscriber<? super ArticleDetails> subscriber) {
                subscriber.onNext(model.articleDetails);
                subscriber.onCompleted();
            }
        })).flatMap(new Func1<ArticleDetails, Observable<SocialItem>>() {
            @Override
            public Observable<SocialItem> call(ArticleDetails details) {
                // update post information
                model.media = resourceIds;
                model.articleDetails = details;

                if (model.articleDetails != null) {
                    model.articleDetails.normalize();
                    // Clearing parseResult means a rerun no longer matches NotComplete, so the
                    // article is not reloaded.
                    model.articleDetails.parseResult = null;
                }

                // The company feed is sent with a null group id.
                if (GroupHelper.isCompanyFeed(model.groupId)) {
                    model.groupId = null;
                }

                model.sharedPostId = _sharePostId;

                // upload post
                String urlPost = StringHelper.isEmpty(_postId) ? WebApiUrl.getCreatePostUrl() : WebApiUrl.getEditPostUrl(_postId);
                String postContent = JsonHelper.serialize(model);
                Observable<HttpResult<String>> postObservable = StringHelper.isEmpty(_postId) ? NetworkHelper.rx.post(urlPost, postContent) : NetworkHelper.rx.put(urlPost, postContent);

                return postObservable.map(new Func1<HttpResult<String>, SocialItem>() {
                    @Override
                    public SocialItem call(HttpResult<String> result) {
                        // Success also requires the body to deserialize into an ApiSocialItem with
                        // a contentType. Anything else falls through to the failure path.
                        if (result.isSuccess()) {
                            ApiSocialItem apiItem = JsonHelper.deSerialize(ApiSocialItem.class, result.data, null);

                            if (apiItem != null && apiItem.contentType != null) {

                                // Same condition as in the constructor, so only the feed entry
                                // created there is updated with the server copy.
                                if(!_mustApprovePost && _points == 0) {
                                    FeedItem feedItem = drataren.android.framework.helper.JsonHelper.INSTANCE.deSerialize(FeedItem.class, result.data);

                                    if(feedItem != null) {
                                        new UpdateFeedAction(feedItem, item.tempId, true).start();
                                    }
                                }

                                SocialItem postResult = SocialItemFactory.getSocialItem(apiItem);
                                // The server item keeps the local tempId. Its id is copied to both
                                // the local item and the stored item, so later lookups by
                                // getIdOrTempId find the server id.
                                postResult.tempId = item.tempId;

                                item.setId(postResult.getId());
                                originItem.setId(postResult.getId());

                                return postResult;
                            }
                        }

                        // On failure the pending feed entry is removed and null is returned, which
                        // drops the local item.
                        new RemoveFeedAction(_groupId, null, item.tempId).start();
                        return null;
                    }
                });
            }
        });
    }
}
