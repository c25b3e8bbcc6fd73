/*
 * Creates or edits a comment on a post: applyChange adds the comment to the store state,
 * backgroundExecutor builds the server request, and applyChangeOnBackground either swaps in the
 * server's copy or undoes the local change. An empty commentId means a new comment, which is sent
 * with POST and raises the post's comment count by one up front; otherwise the comment is edited
 * with PUT. Attached pictures are uploaded one at a time before the request, and their resource
 * IDs are sent with it. Content that UrlHelper rejects yields a result with no comment, which
 * undoes a new comment.
 */
package drataren.workmates.social.comment.store.actions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.kotlin.feed.action.UpdateCommentCountAction;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UrlHelper;
import drataren.workmates.social.models.CreateCommentModel;
import drataren.workmates.social.models.PictureModel;
import drataren.workmates.social.models.SocialComment;
import drataren.workmates.social.models.item.ResourceModel;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class CreateCommentAction extends ReadyStateAsyncActionBase<SocialStore.State, SocialStore.Model, CreateCommentAction.CreateComment> implements Serializable
{
    /**
     * Kept between runs of backgroundExecutor; the upload loop starts at its size, so a retry
     * resumes at the first picture that has no ID yet instead of uploading earlier ones again.
     */
    private final List<String> _resourceIds = new ArrayList<>();
    protected final String socialId;
    protected final String commentId;
    protected final String groupId;
    protected final SocialComment socialComment;
    protected final List<PictureModel> pictures;

    public CreateCommentAction(String groupId, String socialId, SocialComment socialComment, List<PictureModel> pictures)
    {
        this.groupId = groupId;
        this.socialId = socialId;
        this.pictures = pictures;
        this.socialComment = socialComment;
        this.commentId = socialComment.getId();

        // Only new comments change the count here; edits leave it as it is.
        if (StringHelper.isEmpty(commentId))
        {
            new UpdateCommentCountAction(groupId, socialId, 1).start();
        }

        // Logged under Feed when there is no group, otherwise under Channels.
        new AnalyticAction(StringHelper.isEmpty(groupId) ? AnalyticType.Feed : AnalyticType.Channels,LocalizeUtil.localize.commentToPost()).start();
    }

    @Override
    protected void applyChange(SocialStore.State state)
    {
        // With no post ID, nothing is added to the state.
        if(!StringHelper.isEmpty(socialId))
            state.addComment(socialId, socialComment);
    }

    @Override
    protected Observable<CreateComment> backgroundExecutor(SocialStore.Model model)
    {
        SocialItem socialItem = model.getSocialItemById(groupId, socialId);
        // Returns null while the post is missing or not yet synchronized, so no request is built
        // for a comment on a post the server does not have.
        if (socialItem == null || !socialItem.isSynchronized()) {
            return null;
        }

        // The comment may be filed under the post's temp ID or under its server ID, so both are
        // tried, temp ID first; if neither holds it, null is returned.
        SocialComment comment = model.getSocialCommentById(socialItem.tempId, socialComment.getIdOrTempId());
        if (comment == null) {
            comment = model.getSocialCommentById(socialItem.getId(), socialComment.getIdOrTempId());
        }
        if (comment == null) {
            return null;
        }

        final SocialComment existingComment = comment;

        final String socialItemId = socialItem.getId();
        return UrlHelper.isSafeContent(socialComment.content).flatMap(new Func1<Boolean, Observable<CreateComment>>() {
            @Override
            public Observable<CreateComment> call(Boolean isSafe)
            {
                // Rejected content skips the network and emits a result with a null comment, which
                // applyChangeOnBackground handles as a failure.
                if(! isSafe){
                    return Observable.create(new Observable.OnSubscribe<CreateComment>() {
                        @Override
                        public void call(Subscriber<? super CreateComment> subscriber) {
                            subscriber.onNext(new CreateComment(socialItemId, null));
                            subscriber.onCompleted();
                        }
                    });
                }
                else if(CollectionHelper.isEmpty(pictures))
                {
                    return _createComment(socialItemId, existingComment, null);
                }
                else return Observable.create(new Observable.OnSubscribe<List<String>>() {
                    @Override
                    public void call(Subscriber<? super List<String>> subscriber)
                    {
                        // Example: with three pictures, where the first already has a resourceId
                        // and the second fails to upload, the list holds one ID when the error is
                        // signalled, and the next run restarts at index 1.
                        for (int i = _resourceIds.size(); i < pictures.size(); i++)
                        {
                            PictureModel image = pictures.get(i);
                            if (!StringHelper.isEmpty(image.resourceId))
                            {
                                _resourceIds.add(image.resourceId);
                            } else
                            {
                                HttpResult result = NetworkHelper.apiPostImage(WebApiUrl.getUploadResourceUrl(), null, image.path, 2048, 2048);
                                if (result != null && result.isSuccess())
                                {
                                    ResourceModel resourceModel = JsonHelper.deSerialize(ResourceModel.class, (String) result.data, new ResourceModel());
                                    _resourceIds.add(resourceModel.resourceId);
                                }

                                else {
                                    // Stops at the first failed upload; IDs gathered so far stay
                                    // in the list, and onError returns PAUSE for this non-null
                                    // Throwable.
                                    subscriber.onError(new Throwable());
                                    return;
                                }
                            }
                        }
                        // The shared list itself is emitted, holding one ID per picture in picture
                        // order.
                        subscriber.onNext(_resourceIds);
                        subscriber.onCompleted();
                    }
                }).flatMap(new Func1<List<String>, Observable<CreateComment>>() {
                    @Override
                    public Observable<CreateComment> call(List<String> resourceIds)
                    {
                        return _createComment(socialItemId, existingComment, resourceIds);
                    }
                });
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, CreateComment result)
    {
        if(result == null)
            return;

        SocialComment comment = result.comment;

        // On success the server copy takes the local temp ID and the local comment takes the
        // server ID, so both refer to the same comment before the store is updated.
        if (comment != null && comment.isSynchronized()) {
            comment.tempId = socialComment.tempId;
            socialComment.setId(comment.getId());
            state.updateComments(result.socialId, socialId);
            state.addComment(result.socialId, comment);
        }
        else
        {
            // When a new comment fails, both comment-count actions are decremented, and the
            // optimistic comment is removed.
            if (StringHelper.isEmpty(commentId))
            {
                // Undoes the increment made in the constructor.
                new UpdateCommentCountAction(groupId, socialId, -1).start();

                new drataren.workmates.social.actions.UpdateCommentCountAction(groupId, result.socialId, -1).start();

                // Only new comments are removed; a failed edit leaves the local copy in place.
                state.removeComment(result.socialId, socialComment);
            }
        }
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected AsyncActionBase.ErrorDecision onError(Throwable exception, int attemptCount)
    {
        // Any non-null error pauses the action, including a failed picture upload; only a null
        // error completes it.
        return exception != null ? ErrorDecision.PAUSE : ErrorDecision.COMPLETE;
    }

    private Observable<CreateComment> _createComment(String socialId, SocialComment comment, List<String> resourceIds)
    {
        final CreateCommentModel model = new CreateCommentModel(socialComment.content, resourceIds, socialComment.articleDetails);
       // New comments are sent with POST to the post's comment URL; edits are sent with PUT to the
       // edit URL built from the found comment's ID.
       return (StringHelper.isEmpty(commentId) ?
                NetworkHelper.rx_2.post(SocialComment.class, WebApiUrl.getSocialPostCommentUrl(socialId), JsonHelper.serialize(model), new SocialComment()) :
                NetworkHelper.rx_2.put(SocialComment.class, WebApiUrl.getEditCommentUrl(socialId, comment.getId()), JsonHelper.serialize(model), new SocialComment()))
                .map(new Func1<SocialComment, CreateComment>() {
                    @Override
                    public CreateComment call(SocialComment createdComment)
                    {
                        // Copies the server ID onto the local comment and carries the local temp
                        // ID and like state over to the reply, so these fields survive the swap.
                        if(comment != null && createdComment != null)
                        {
                            comment.setId(createdComment.getId());
                            createdComment.tempId = comment.tempId;
                            createdComment.likeCount = comment.likeCount;
                            createdComment.isLikedByLoggedInUser = comment.isLikedByLoggedInUser;
                        }

                        return new CreateComment(socialId, createdComment);
                    }
                });
    }

    /**
     * Pairs the server post ID with the returned comment, which is null for rejected content.
     */
    public class CreateComment
    {
        public final SocialComment comment;
        public final String socialId;

        public CreateComment(String socialId, SocialComment comment)
        {
            this.socialId = socialId;
            this.comment = comment;
        }
    }

}
