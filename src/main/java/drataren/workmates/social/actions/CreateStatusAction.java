/*
 * Publishes a status post, optionally tied to a leave event, and folds the server's answer into
 * the social store. backgroundExecutor first checks the content with UrlHelper.isSafeContent and
 * fails with an "Unsafe" ActionThrowable if it is rejected. Otherwise it uploads pictures and
 * attachments, and _createStatus resolves any unfinished article preview, serialises a
 * StatusPostCreateModel and sends it by PUT for an existing leave or by POST for anything else.
 * The parsed ScheduledLeaveResponseModel reaches applyChangeOnBackground, which sets the leave
 * message, may switch the user's status and adds the returned post to the store. _apiSocialItem is
 * shared state: its articleDetails is replaced during the request.
 */
package drataren.workmates.social.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.actions.Dispatcher;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.calendar.models.CalendarLeaveEvent;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.kotlin.feed.action.UpdateFeedAction;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.kotlin.upload.worker.WorkerHelper;
import drataren.workmates.people.store.actions.UpdateCurrentUserStatusAction;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.ActionThrowable;
import drataren.workmates.shared.model.ApiFileInfo;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UrlHelper;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.ScheduledLeaveResponseModel;
import drataren.workmates.social.models.StatusPostCreateModel;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemFactory;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class CreateStatusAction extends AsyncActionBase<SocialStore.State, ScheduledLeaveResponseModel> {

    private final String _groupId;
    /**
     * Lists of ids keyed by posting type, passed unchanged into the request model.
     */
    private final Map<PostingType, ArrayList<String>> _policies;
    private final ApiSocialItem _apiSocialItem;
    /**
     * Files to upload; when null the upload is skipped and the model carries null media, and
     * likewise for _attachments.
     */
    private final ArrayList<ApiFileInfo> _pictures;
    private final String _rawContent;
    private final CalendarLeaveEvent _leaveEvent;
    private final ArrayList<ApiFileInfo> _attachments;
    private final boolean _isCreatePost;
    /**
     * True when the leave event already has a server id; it switches the request from a POST to a
     * PUT against that id.
     */
    private final boolean _isUpdatingExistingLeave;

    public CreateStatusAction(String groupId, ApiSocialItem apiSocialItem, ArrayList<ApiFileInfo> pictures,
                              ArrayList<ApiFileInfo> attachments, String rawContent,
                              CalendarLeaveEvent event, Boolean isCreatePost,
                              Map<PostingType, ArrayList<String>> policies) {

        _groupId = groupId;
        _leaveEvent = event;
        _policies = policies;
        _apiSocialItem = apiSocialItem;
        _pictures = pictures;
        _rawContent = rawContent;
        _attachments = attachments;
        _isCreatePost = isCreatePost;
        _isUpdatingExistingLeave = event != null && !StringHelper.isEmpty(event.getId());

        // Overrides the inherited sleepForNextRetry value with 2000 for this action.
        sleepForNextRetry = 2000;
    }

    @Override
    protected Observable<ScheduledLeaveResponseModel> backgroundExecutor() {
        // The uploads and the request only run after the content check emits, and its Boolean
        // result picks the branch.
        return UrlHelper.isSafeContent(_apiSocialItem.content)
                .flatMap(new Func1<Boolean, Observable<? extends ScheduledLeaveResponseModel>>() {
                    @Override
                    public Observable<? extends ScheduledLeaveResponseModel> call(Boolean isSafe) {
                        if (!isSafe) {
                            return Observable.create(new Observable.OnSubscribe<ScheduledLeaveResponseModel>() {
                                @Override
                                public void call(Subscriber<? super ScheduledLeaveResponseModel> subscriber) {
                                    // The chain ends with this error, so no file is uploaded and
                                    // no request is sent for rejected content.
                                    subscriber.onError(new ActionThrowable("Unsafe"));
                                    subscriber.onCompleted();
                                }
                            });
                        }

                        // Credentials are read when the check emits, not when the action is built.
                        String userId = AuthStore.Companion.getInstance().getUserId();
                        String apiToken = AuthStore.Companion.getInstance().getApiToken();

                        // Uploads run synchronously inside the flatMap and return the URLs to
                        // send; pictures pass true and attachments pass false as the last flag.
                        List<String> mediaUrls = _pictures != null ? WorkerHelper.INSTANCE.uploadToAWS(userId, apiToken, _pictures, true) : null;
                        List<String> attachmentsUrls = _attachments != null ? WorkerHelper.INSTANCE.uploadToAWS(userId, apiToken, _attachments, false) : null;

                        return _createStatus(mediaUrls, attachmentsUrls);
                    }
                });
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, ScheduledLeaveResponseModel success) {

        // A null success leaves the store untouched.
        if (success != null) {

            // Future leave: a leavingOn of tomorrow is not today and compares after today's
            // midnight, so only the scheduled message is set and the current status is not changed
            // yet.
            if (_leaveEvent != null && !_leaveEvent.isEmpty() && !DateTimeHelper.isToday(_leaveEvent.leavingOn)
                    && DateTimeHelper.compareDate(_leaveEvent.leavingOn, DateTimeHelper.getTodayMidnight()) > 0) {
                state.setLeaveMessageResId(R.string.Your_leave_status_will_automatically_update_on_the_date_of_your_leave);
            } else {
                // Leave starting today or earlier, or no leave event: the returned status is applied right
                // away and earlier status posts are deactivated.
                new UpdateCurrentUserStatusAction(success.status).start();

                state.deactivateAllStatusPost();

                state.setLeaveMessageResId(R.string.You_are_now_on_a_leave);
            }

            if (success.post != null) {
                // The returned post is converted once, and the same item is added to both lists
                // below.
                SocialItem item = SocialItemFactory.getSocialItem(success.post);
                state.addSocialItem(_groupId, item);

                //Even if post is for group, need update to local post folder.
                if (!StringHelper.isEmpty(_groupId)) {
                    state.addSocialItem(null, item);
                }
            }
        }
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected ErrorDecision onError(Throwable throwable, int retryCount) {

        // A pause from the dispatcher is always retried; every other error gets the base class's
        // decision.
        if (throwable == Dispatcher.PAUSE_EXCEPTION)
            return ErrorDecision.RETRY;

        return super.onError(throwable, retryCount);
    }

    /**
     * media and attachments are the uploaded URL lists, and either may be null.
     */
    private Observable<ScheduledLeaveResponseModel> _createStatus(final List<String> media, final List<String> attachments) {

        // Holds the link to re-parse: the article URL, or the image URL when the article URL is
        // empty, and only when parsing was left NotComplete; otherwise it stays empty and no fetch
        // happens.
        String max_article_link_supported = "";
        if (_apiSocialItem.articleDetails != null && _apiSocialItem.articleDetails.parseResult == ArticleDetails.ParseResult.NotComplete) {
            if (StringHelper.isEmpty(_apiSocialItem.articleDetails.articleUrl))
                max_article_link_supported = _apiSocialItem.articleDetails.imageUrl;
            else
                max_article_link_supported = _apiSocialItem.articleDetails.articleUrl;
        }

        //Preparation for create request
        return (!StringHelper.isEmpty(max_article_link_supported) && _isCreatePost
                ? UrlHelper.generateObsLoadArticleDetails(max_article_link_supported)
                : Observable.create(new Observable.OnSubscribe<ArticleDetails>() {
            @Override
            public void call(Subscriber<? super ArticleDetails> subscriber) {
                // Fallback for edits and finished previews: emits the existing details unchanged,
                // null included, so the flatMap below always receives exactly one value.
                subscriber.onNext(_apiSocialItem.articleDetails);
                subscriber.onCompleted();
            }
        })).flatMap(new Func1<ArticleDetails, Observable<? extends ScheduledLeaveResponseModel>>() {
            @Override
            public Observable<? extends ScheduledLeaveResponseModel> call(ArticleDetails existArticle) {
                //Update article details
                _apiSocialItem.articleDetails = existArticle;
                // normalize runs on whichever details survived, fetched or existing; null is
                // skipped.
                if (_apiSocialItem.articleDetails != null)
                    _apiSocialItem.articleDetails.normalize();

                // The company feed is sent as a null group id, and the same value files the feed
                // update below.
                String requestGroupId = GroupHelper.isCompanyFeed(_groupId) ? null : _groupId;
                // Leave status and dates are null without an event; dates go out as strings in the
                // yyyy-MM-dd pattern.
                StatusPostCreateModel model = new StatusPostCreateModel(requestGroupId, _apiSocialItem, _rawContent,
                        _leaveEvent != null ? _leaveEvent.status.name() : null, _isCreatePost,
                        _leaveEvent != null ? DateTimeHelper.format(_leaveEvent.leavingOn, "yyyy-MM-dd") : null,
                        _leaveEvent != null ? DateTimeHelper.format(_leaveEvent.returningOn, "yyyy-MM-dd") : null,
                        _policies);

                model.media = media;
                model.attachments = attachments;
                String json = JsonHelper.serialize(model);

                // An existing leave is updated by PUT to the URL built from its id; anything else
                // is created by POST to the same URL builder with a null id.
                return (_isUpdatingExistingLeave ? NetworkHelper.rx_2.put(WebApiUrl.getUpdateStatusUrl(_leaveEvent.getId()), json, null)
                        : NetworkHelper.rx_2.post(WebApiUrl.getUpdateStatusUrl(null), json, null))
                        .flatMap(new Func1<HttpResult<String>, Observable<ScheduledLeaveResponseModel>>() {
                            @Override
                            public Observable<ScheduledLeaveResponseModel> call(final HttpResult<String> result) {
                                return Observable.create(new Observable.OnSubscribe<ScheduledLeaveResponseModel>() {
                                    @Override
                                    public void call(Subscriber<? super ScheduledLeaveResponseModel> subscriber) {
                                        if (result.isSuccess()) {
                                            // On success the body becomes the model that
                                            // applyChangeOnBackground receives as its success
                                            // value.
                                            ScheduledLeaveResponseModel slr = JsonHelper.deSerialize(ScheduledLeaveResponseModel.class, result.data, new ScheduledLeaveResponseModel());
                                            // The post goes to the feed too, as CreatePostAction and CreateKudosAction hand theirs on,
                                            // filed under the feed it was sent to (null for the company feed, which the answer names by its id).
                                            if (slr.post != null) {
                                                // The post member of the same body is parsed a
                                                // second time as a FeedItem, through the framework
                                                // JsonHelper rather than the shared one.
                                                FeedItem feedItem = drataren.android.framework.helper.JsonHelper.INSTANCE.deSerialize(FeedItem.class, JsonHelper.getJsonObject(result.data).get("post").toString());
                                                new UpdateFeedAction(feedItem, null, true, requestGroupId).start();
                                            }
                                            subscriber.onNext(slr);
                                        } else
                                            subscriber.onError(new ActionThrowable(String.valueOf(result.responseCode)));
                                        subscriber.onCompleted();
                                    }
                                });
                            }
                        });
            }
        });
    }
}
