/*
 * Creates or edits a social post optimistically. The constructor builds a temporary SocialItem
 * with a temp id, logs an analytics event and, when no approval is needed, adds a pending feed
 * entry. applyChange inserts the temp item into the store, either as a pending post or into the
 * group and main feed. backgroundExecutor then checks content safety, uploads pictures not yet
 * uploaded, resolves article details and sends a POST for a new post or a PUT for an edit.
 * applyChangeOnBackground swaps the temp item for the server result, or removes it when the result
 * is null. Any non-null error yields PAUSE, and _resourceIds keeps upload progress between runs.
 */
package drataren.workmates.social.actions;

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
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.group.action.GetPendingCountAction;
import drataren.workmates.group.action.UpdateLastPostedAction;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.kotlin.feed.action.AddPendingAction;
import drataren.workmates.kotlin.feed.action.RemoveFeedAction;
import drataren.workmates.kotlin.feed.action.UpdateFeedAction;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.model.ApiFileInfo;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UrlHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.models.PollAnswerItem;
import drataren.workmates.social.models.PollAnswerModel;
import drataren.workmates.social.models.PollDetails;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.SocialPostCreateModel;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.item.ResourceModel;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemFactory;
import drataren.workmates.social.models.item.UserPostItem;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class CreatePostAction extends ReadyStateAsyncActionBase<SocialStore.State, SocialStore.Model, SocialItem> implements Serializable {
    private List<ApiFileInfo> _pictures;
    private SocialItem _tmpSocialItem;
    private ApiSocialItem _apiSocialItem;
    /**
     * Resource ids of pictures handled so far, in picture order; it persists across runs so
     * uploads resume at index _resourceIds.size().
     */
    private List<String> _resourceIds;
    private String _groupId;
    private boolean _mustApprovePost;
    private String _rawContent;
    /**
     * An empty id means a new post (POST); a non-empty id means an edit of that post (PUT).
     */
    private String _postId;
    private String _sharePostId;
    private Map<PostingType, ArrayList<String>> _policies;
    private List<PollAnswerModel> _answers;

    public CreatePostAction(String groupId, String sharePostId, ApiSocialItem apiSocialItem, List<ApiFileInfo> pictures, boolean mustApprovePost, String rawContent, Map<PostingType, ArrayList<String>> policies, List<PollAnswerModel> answers) {
        _postId = apiSocialItem.id;
        _groupId = groupId;
        _answers = answers;
        _pictures = pictures;
        _policies = policies;
        _apiSocialItem = apiSocialItem;
        _sharePostId = sharePostId;
        _resourceIds = new ArrayList<>();
        _mustApprovePost = mustApprovePost;
        if (StringHelper.isEmpty(_postId)) {
            // A new post is stamped with the current time converted to UTC; an edit keeps the
            // createdOn it already has.
            _apiSocialItem.createdOn = DateTimeHelper.localToUtc(new Date());
        } else {
            _apiSocialItem.id = _postId;
            _apiSocialItem.createdOn = apiSocialItem.createdOn;
        }
        // New-hire detection applies only to posts with no media and no article. get(0) requires
        // isNewHirePost to accept only content that has at least one mention.
        if (CollectionHelper.isEmpty(apiSocialItem.media) && apiSocialItem.articleDetails == null) {
            if (SocialItemHelper.isNewHirePost(rawContent)) {
                _apiSocialItem.contentType = ContentType.AnnounceHirePost;
                _apiSocialItem.newHireId = SocialItemHelper.extractMentionIds(rawContent).get(0);
            }
        }
        // The same temp id is written as the tag of both the local item and the request item, so
        // the two can be matched.
        _tmpSocialItem = SocialItemFactory.getSocialItem(_apiSocialItem);
        _tmpSocialItem.tag = _tmpSocialItem.tempId;
        _apiSocialItem.tag = _tmpSocialItem.tempId;

        if (_apiSocialItem.sharedPost != null) {
            _tmpSocialItem.sharedPost = SocialItemFactory.getSocialItem(_apiSocialItem.sharedPost);
        }

        // The casts below require the factory to have produced a UserPostItem. The local copy
        // shows the raw content and the mention ids extracted from it.
        _rawContent = rawContent;
        ((UserPostItem) _tmpSocialItem).content = rawContent;
        ((UserPostItem) _tmpSocialItem).mentionIds = SocialItemHelper.extractMentionIds(rawContent);

        // A single PollDetails object, with answers copied in order together with their sortIndex,
        // is shared by the local item and the request item.
        if (_answers != null) {
            PollDetails pollDetails = new PollDetails();
            if (pollDetails.answers == null) {
                pollDetails.answers = new ArrayList<>();
            }

            for (PollAnswerModel feedAnswerModel : _answers) {
                PollAnswerItem pollAnswerItem = new PollAnswerItem();
                pollAnswerItem.sortIndex = feedAnswerModel.sortIndex;
                pollAnswerItem.content = feedAnswerModel.content;
                pollDetails.answers.add(pollAnswerItem);
            }

            _tmpSocialItem.pollDetails = pollDetails;
            _apiSocialItem.pollDetails = pollDetails;
        }

        // 5 * 1000 = 5000 ms before the next retry.
        sleepForNextRetry = 5 * 1000;

        // The analytics category is Feed when there is no group id and Channels otherwise.
        new AnalyticAction(StringHelper.isEmpty(_groupId) ? AnalyticType.Feed : AnalyticType.Channels, LocalizeUtil.localize.createPost()).start();
        // Posts that need approval get no feed entry here. For a new post the api item's id is
        // still empty, so the UTC-to-local date conversion is skipped and only edited posts have
        // their dates converted.
        if (!_mustApprovePost) {
            FeedItem feedItem = FeedHelper.INSTANCE.createFeedItem(apiSocialItem);
            if (!StringHelper.isEmpty(feedItem.getId())) {
                feedItem.setCreatedOn(DateTimeHelper.utcToLocal(feedItem.getCreatedOn()));
                feedItem.setLeavingOn(DateTimeHelper.utcToLocal(feedItem.getLeavingOn()));
                feedItem.setReturningOn(DateTimeHelper.utcToLocal(feedItem.getReturningOn()));
                feedItem.setPublishedDate(DateTimeHelper.utcToLocal(feedItem.getPublishedDate()));
                feedItem.setAcknowledgedOn(DateTimeHelper.utcToLocal(feedItem.getAcknowledgedOn()));
            }
            new AddPendingAction(_groupId, feedItem, _tmpSocialItem.tempId).start();
        }
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        // Posts awaiting approval are marked pending and stored as the group's pending post. Other
        // posts go into the group's list and, when a group id is set, also into the list stored
        // under null.
        if (_mustApprovePost) {
            _tmpSocialItem.isPending = true;
            state.updatePendingPost(_groupId, _tmpSocialItem);

        } else {
            state.addSocialItem(_groupId, _tmpSocialItem);
            if (!StringHelper.isEmpty(_groupId)) {
                state.addSocialItem(null, _tmpSocialItem);
            }
        }
    }

    @Override
    protected Observable<SocialItem> backgroundExecutor(SocialStore.Model stateModel) {
        SocialItem pendingItem;
        if (_mustApprovePost) {
            // Looks for the temp item that applyChange stored; the lookup must match the branch
            // applyChange used.
            pendingItem = stateModel.getPendingPost(_groupId, _tmpSocialItem.getIdOrTempId());
        } else {
            pendingItem = stateModel.getSocialItemById(_groupId, _tmpSocialItem.getIdOrTempId());
        }

        // Posts to the company feed may be stored as pending under the company id
        if (pendingItem == null && _groupId == null) {
            pendingItem = stateModel.getPendingPost(GroupHelper.getCompanyId(), _tmpSocialItem.getIdOrTempId());
        }

        // If the temp item is no longer in the store, no request is sent and null is returned
        // instead of an Observable.
        if (pendingItem == null) {
            return null;
        }

        final SocialItem socialItem = pendingItem;
        return UrlHelper.isSafeContent(_apiSocialItem.content).flatMap(new Func1<Boolean, Observable<SocialItem>>() {
            @Override
            public Observable<SocialItem> call(Boolean isSafeContent) {
                // Unsafe content emits null, which applyChangeOnBackground treats as a failure and
                // uses to delete the pending or temp item.
                if (!isSafeContent) {
                    return Observable.create(new Observable.OnSubscribe<SocialItem>() {
                        @Override
                        public void call(Subscriber<? super SocialItem> subscriber) {
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                        }
                    });
                }
                if (CollectionHelper.isEmpty(_pictures)) {
                    return _createPost(null, socialItem);
                }
                Observable<List<String>> uploadImageObs = Observable.create(new Observable.OnSubscribe<List<String>>() {
                    @Override
                    public void call(Subscriber<? super List<String>> sub) {
                        // Starting at _resourceIds.size() resumes uploads. For example, with 3
                        // pictures where the third upload failed after 2 succeeded, the next run
                        // starts at index 2. Pictures that already carry a resourceId are reused
                        // without uploading.
                        for (int i = _resourceIds.size(); i < _pictures.size(); i++) {
                            ApiFileInfo file = _pictures.get(i);
                            if (!StringHelper.isEmpty(file.resourceId)) {
                                _resourceIds.add(file.resourceId);
                            } else {
                                HttpResult response = NetworkHelper.apiPostImage(WebApiUrl.getUploadResourceUrl(), null, file.path, file.extension, 2048, 2048);
                                if (response == null || !response.isSuccess()) {
                                    // A failed upload ends the sequence with a non-null Throwable,
                                    // so onError returns PAUSE, and the ids already collected stay
                                    // in _resourceIds.
                                    sub.onError(new Throwable());
                                    return;
                                }
                                // If deserialization fails, an empty ResourceModel is used, so its
                                // resourceId, possibly null, is still added.
                                ResourceModel resourceModel = JsonHelper.deSerialize(ResourceModel.class, (String) response.data, new ResourceModel());
                                _resourceIds.add(resourceModel.resourceId);

                            }
                        }

                        sub.onNext(_resourceIds);
                        sub.onCompleted();
                    }
                });

                return uploadImageObs.flatMap(new Func1<List<String>, Observable<SocialItem>>() {
                    @Override
                    public Observable<SocialItem> call(List<String> resourceIds) {
                        if (resourceIds == null) {
                            return Observable.just(null);
                        }

                        return _createPost(resourceIds, socialItem);
                    }
                });
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, SocialItem newValue) {
        // For posts that need approval, a null result deletes the pending post. A result still
        // marked pending updates it, resyncs pending posts and refreshes the pending count. A
        // non-pending result falls through to the normal handling below.
        if (_mustApprovePost) {
            if (newValue == null) {
                new DeletePendingPostAction(_groupId, _tmpSocialItem).start();
                return;
            } else if (newValue.isPending) {
                new UpdatePendingPostAction(_groupId, newValue).start();
                new SyncPendingPostsAction(_groupId).start();
                new GetPendingCountAction(_groupId).start();
                return;
            }
        }
        if (newValue != null) {
            new UpdateLastPostedAction(_groupId).start();
            // Before the server item replaces the temp item, updateSocialItemByOld is called with
            // the old and new items, once for the group list and once for the list under null.
            SocialItem oldItem = state.model().getSocialItemById(_groupId, _tmpSocialItem.getIdOrTempId());
            SocialItemHelper.updateSocialItemByOld(oldItem, newValue);
            state.addSocialItem(_groupId, newValue);
            if (!StringHelper.isEmpty(_groupId)) {
                oldItem = state.model().getSocialItemById(null, _tmpSocialItem.getIdOrTempId());
                SocialItemHelper.updateSocialItemByOld(oldItem, newValue);
                state.addSocialItem(null, newValue);
            }
        } else {
            // A null result removes the temp item from both lists that applyChange added it to.
            state.removeSocialItem(_groupId, _tmpSocialItem);
            if (!StringHelper.isEmpty(_groupId)) {
                state.removeSocialItem(null, _tmpSocialItem);
            }
        }
    }

    @Override
    protected AsyncActionBase.ErrorDecision onError(Throwable throwable, int i) {
        // A non-null error pauses the action; a null one completes it.
        return (throwable != null ? AsyncActionBase.ErrorDecision.PAUSE : AsyncActionBase.ErrorDecision.COMPLETE);
    }

    private Observable<SocialItem> _createPost(final List<String> resourceIds, final SocialItem socialItem) {
        String tempUrl = "";
        // Article details that were not fully parsed are fetched again from articleUrl, or from
        // imageUrl when articleUrl is empty.
        if (_apiSocialItem.articleDetails != null && _apiSocialItem.articleDetails.parseResult == ArticleDetails.ParseResult.NotComplete) {
            if (StringHelper.isEmpty(_apiSocialItem.articleDetails.articleUrl)) {
                tempUrl = _apiSocialItem.articleDetails.imageUrl;
            } else {
                tempUrl = _apiSocialItem.articleDetails.articleUrl;
            }
        }

        Observable<ArticleDetails> articleObs;
        if (!StringHelper.isEmpty(tempUrl)) {
            articleObs = UrlHelper.generateObsLoadArticleDetails(tempUrl);
        } else {
            // Otherwise the existing details, possibly null, are passed through unchanged.
            articleObs = Observable.create(new Observable.OnSubscribe<ArticleDetails>() {
                @Override
                public void call(Subscriber<? super ArticleDetails> subscriber) {
                    subscriber.onNext(_apiSocialItem.articleDetails);
                    subscriber.onCompleted();
                }
            });
        }

        return articleObs.flatMap(new Func1<ArticleDetails, Observable<SocialItem>>() {
            @Override
            public Observable<SocialItem> call(ArticleDetails articleDetails) {
                _apiSocialItem.articleDetails = articleDetails;
                if (_apiSocialItem.articleDetails != null)
                    _apiSocialItem.articleDetails.normalize();

                // Posts to the company feed are sent with a null group id.
                String groupId = GroupHelper.isCompanyFeed(_groupId) ? null : _groupId;
                SocialPostCreateModel socialPostCreateModel = new SocialPostCreateModel(groupId, _apiSocialItem, _rawContent, _policies);
                socialPostCreateModel.sharedPostId = _sharePostId;
                socialPostCreateModel.media = resourceIds;
                socialPostCreateModel.answers = _answers;

                String postBody = JsonHelper.serialize(socialPostCreateModel);
                return (StringHelper.isEmpty(_postId)
                        ? NetworkHelper.rx_2.post(WebApiUrl.getCreatePostUrl(), postBody)
                        : NetworkHelper.rx_2.put(WebApiUrl.getEditPostUrl(_postId), postBody)).map(post -> {
                    ApiSocialItem updatedSocialItem = null;
                    if (post.isSuccess()) {
                        updatedSocialItem = JsonHelper.deSerialize(ApiSocialItem.class, post.data, null);
                        if (updatedSocialItem != null) {
                            // Posts that need no approval also update the pending feed entry,
                            // matched by temp id, with the server's copy.
                            if (!_mustApprovePost) {
                                FeedItem feedItem = (FeedItem) drataren.android.framework.helper.JsonHelper.INSTANCE.deSerialize(FeedItem.class, post.data);
                                if (feedItem != null) {
                                    new UpdateFeedAction(feedItem, _tmpSocialItem.tempId, true).start();
                                }
                            }
                            SocialItem temp = SocialItemFactory.getSocialItem(updatedSocialItem);
                            // The result keeps the temp id, while the server id is copied onto
                            // both the temp item and the store item.
                            temp.tempId = _tmpSocialItem.tempId;
                            _tmpSocialItem.setId(temp.getId());
                            temp.lastChanged = new Date();
                            socialItem.setId(temp.getId());
                            return temp;
                        }
                    } else {
                        // A failed response removes the feed entry added for this temp id and
                        // returns null, so applyChangeOnBackground then removes the local item. A
                        // successful response that cannot be parsed also returns null, but without
                        // removing the feed entry.
                        new RemoveFeedAction(_groupId, null, _tmpSocialItem.tempId).start();
                    }
                    return null;
                });
            }
        });
    }
}
