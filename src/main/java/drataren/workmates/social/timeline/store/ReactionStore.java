/*
 * Holds reactions and comment likes as immutable sets, replacing a set on each change and pushing
 * the new one to a subject. reactions() gives a stream that starts with the stored set and then
 * follows each later addReactions call, while obsCommentLike carries every like update and
 * removal.
 */
package drataren.workmates.social.timeline.store;

import java.util.Collection;

import drataren.android.redux.stores.MemoryStore;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.social.models.CommentLikeModel;
import drataren.workmates.social.models.Reaction;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class ReactionStore extends MemoryStore<ReactionStore.State>
{
    private BehaviorSubject<ImmutableSet<CommentLikeModel>> _commentLikeSource;
    private PublishSubject<ImmutableSet<Reaction>> _reactionSource;

    /**
     * No initial value is given, so listeners get nothing until the first updateCommentLike or
     * removeCommentLike.
     */
    public final Observable<ImmutableSet<CommentLikeModel>> obsCommentLike = (_commentLikeSource = BehaviorSubject.create()).asObservable();

    public ReactionStore()
    {
        state = new State();
        _reactionSource= PublishSubject.create();
    }

    public Observable<ImmutableSet<Reaction>> reactions(final boolean reset)
    {
        // A new inner stream is made for each emission of obsReady, and each subscription to it
        // first emits the stored set and then attaches the same subscriber to _reactionSource.
        return obsReady.flatMap(new Func1<Boolean, Observable<ImmutableSet<Reaction>>>()
        {
            @Override
            public Observable<ImmutableSet<Reaction>> call(Boolean ready)
            {
                return Observable.create(new Observable.OnSubscribe<ImmutableSet<Reaction>>()
                {
                    @Override
                    public void call(Subscriber<? super ImmutableSet<Reaction>> subscriber)
                    {
                        // With reset the stored set is replaced by an empty one before it is
                        // emitted, so later readers of state.reactions see the empty set too.
                        if(reset)
                            subscriber.onNext(state.reactions = new ImmutableSet<Reaction>());
                        else
                            subscriber.onNext(state.reactions);

                        _reactionSource.subscribe(subscriber);
                    }
                });
            }
        });
    }

    public class State
    {
        protected ImmutableSet<Reaction> reactions;
        protected ImmutableSet<CommentLikeModel> likes;


        public State()
        {
            reactions = new ImmutableSet<Reaction>();
            likes = new ImmutableSet<CommentLikeModel>();
        }

        public void addReactions(Collection<Reaction> members)
        {
            // A null or empty collection changes nothing; otherwise the whole set is replaced, not
            // merged.
            if(CollectionHelper.isEmpty(members)) return;
            reactions = new ImmutableSet<Reaction>(members);
            _reactionSource.onNext(reactions);
        }

        public void updateCommentLike(CommentLikeModel like)
        {
            if(like == null) return;
            likes = likes.addOrUpdate(like);
            _commentLikeSource.onNext(likes);
        }

        public void removeCommentLike(CommentLikeModel like)
        {
            if(like == null) return;
            likes = likes.remove(like);
            _commentLikeSource.onNext(likes);
        }
    }
}
