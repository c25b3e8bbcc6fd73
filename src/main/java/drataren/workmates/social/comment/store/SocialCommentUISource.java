/*
 * Turns the comments stored for a post into UI models by joining them with the organisation's
 * people map, and pairs a single comment with its post for a detail view. Every stream is built
 * with combineLatest, so it emits only after each source has emitted and then rebuilds the whole
 * result whenever any source changes. Comments whose author is not in the people map are dropped,
 * and mention IDs that resolve to nobody are skipped. The group variant of dataSource adds a group
 * stream that marks whether the user has joined and moves each comment's lastChanged forward.
 */
package drataren.workmates.social.comment.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.CollectionHelper;
import drataren.android.utils.helper.DateHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.store.GroupSocialUISource;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.SocialComment;
import drataren.workmates.social.models.SocialCommentDetailUIModel;
import drataren.workmates.social.models.SocialCommentModel;
import drataren.workmates.social.models.SocialCommentUIModel;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.timeline.store.SocialStore;
import drataren.workmates.social.timeline.store.SocialUISource;

import rx.Observable;
import rx.functions.Func2;

public class SocialCommentUISource
{
    private SocialUISource _socialUISource = new SocialUISource();
    /**
     * Obtained from StoreFactory by class, the same lookup the comment actions use in getStore.
     */
    private SocialStore _socialStore = StoreFactory.get(SocialStore.class);
    private GroupSocialUISource _groupSocialUISource = new GroupSocialUISource();

    public Observable<Collection<SocialCommentUIModel>> dataSource(String socialId)
    {
        Observable<SocialCommentModel> socialCommentModelObservable = _socialStore.commentsChanged(socialId);

        return Observable.combineLatest(socialCommentModelObservable, PeopleHelper.obsOrgPeople(), new Func2<SocialCommentModel, Map<String, People>, Collection<SocialCommentUIModel>>()
        {
                    @Override
                    public Collection<SocialCommentUIModel> call(SocialCommentModel socialCommentModel, Map<String, People> dictPeople)
                    {
                        Collection<SocialCommentUIModel> commentModelsTmp = new ArrayList<>();
                        // The result keeps the store's comment order, and a fresh list is built on
                        // each emission rather than updating the previous one.
                        for (SocialComment comment : socialCommentModel.comments)
                        {
                            People people = PeopleHelper.getPeople(dictPeople, comment.authorId);
                            // A comment whose author is not found in the map is left out of the
                            // result entirely, rather than shown without an author.
                            if (people != null)
                            {
                                // A set, so a person mentioned more than once in one comment is
                                // kept once, as far as People's equals and hashCode decide.
                                HashSet<People> mentions = new HashSet<>();

                                for (String peopleId: SocialItemHelper.getMentionFromText(comment.content))
                                {
                                    People mention = PeopleHelper.getPeople(dictPeople, peopleId);

                                    if (mention != null)
                                    {
                                        mentions.add(mention);
                                    }
                                }

                                SocialCommentUIModel commentModel = new SocialCommentUIModel(comment, people, mentions);
                                commentModelsTmp.add(commentModel);
                            }
                        }

                        return commentModelsTmp;
                    }
                }
        );
    }

    public Observable<Collection<SocialCommentUIModel>> dataSource(String groupId, String socialId)
    {
        // A null value from this stream is read below as the user not having joined the group.
        Observable<Group> _userObs = _groupSocialUISource.checkInMyGroup(groupId);
        Observable<SocialCommentModel> socialCommentModelObservable = _socialStore.commentsChanged(socialId);

        Observable<Collection<SocialCommentUIModel>> observable = Observable.combineLatest(_userObs, socialCommentModelObservable, PeopleHelper.obsOrgPeople(), (user, socialCommentModel, dictPeople) -> {
            boolean isJoined = user != null;
            Collection<SocialCommentUIModel> commentModelsTmp = new ArrayList<>();
            // When the user has not joined, the current time stands in, so each recompute moves
            // every comment's lastChanged up to now.
            Date lastChanged = (user != null) ? user.lastChanged : new Date();

            for (SocialComment comment : socialCommentModel.comments)
            {
                People people = PeopleHelper.getPeople(dictPeople, comment.authorId);
                if (people != null)
                {
                    HashSet<People> mentions = new HashSet<>();

                    for (String peopleId: SocialItemHelper.getMentionFromText(comment.content))
                    {
                        People mention = PeopleHelper.getPeople(dictPeople, peopleId);

                        if (mention != null)
                        {
                            mentions.add(mention);
                        }
                    }
                    // Writes into the stored comment object itself and keeps the later of the two
                    // dates: a group time of 10:00 and a comment time of 09:30 give 10:00, while a
                    // comment time of 11:00 stays 11:00.
                    comment.lastChanged = DateHelper.max(lastChanged, comment.lastChanged);
                    SocialCommentUIModel commentModel = new SocialCommentUIModel(comment, people, mentions, isJoined);
                    commentModelsTmp.add(commentModel);
                }
            }

            return commentModelsTmp;
        });

        return observable;
    }

    public Observable<SocialCommentDetailUIModel> commentDetail(String socialId, String commentId)
    {
        // Pairs this post's comment list with the whole timeline list and searches both again each
        // time either one changes.
        return Observable.combineLatest(dataSource(socialId), _socialUISource.dataSource(), (commentModels, items) -> {

            // Null is emitted while either list is empty, and also when the post or the comment ID
            // is not found below.
            if(CollectionHelper.isEmpty(items) || CollectionHelper.isEmpty(commentModels))
                return null;

            SocialItemUIModel postModel = null;
            for(SocialItemUIModel m : items)
            {
                // Items without a socialItem are skipped, and the first item whose ID matches is
                // used.
                if(m.socialItem != null && StringHelper.equals(m.socialItem.getId(), socialId))
                {
                    postModel = m;
                    break;
                }
            }

            if(postModel != null)
            {
                for(SocialCommentUIModel m: commentModels)
                {
                    if(m.comment != null && StringHelper.equals(m.comment.getId(), commentId))
                    {
                        return new SocialCommentDetailUIModel(m, postModel);
                    }
                }
            }

            return null;
        });
    }

    public Observable<SocialCommentDetailUIModel> commentDetail(String groupId, String socialId, String commentId)
    {
        // Same comment search as above, but the post comes straight from the group source by ID,
        // so only the comment list is scanned; a null post or an unmatched comment ID yields null.
        return Observable.combineLatest(dataSource(socialId), _groupSocialUISource.getGroupSocialItemById(groupId, socialId), (commentModels, postModel) -> {

            if(postModel != null)
            {
                for(SocialCommentUIModel m : commentModels)
                {
                    if (m.comment != null && StringHelper.equals(m.comment.getId(), commentId))
                    {
                        return new SocialCommentDetailUIModel(m, postModel);
                    }
                }
            }

            return null;
        });
    }
}
