/*
 * Holds the latest loaded article preview for the post composer. State.setArticleDetails pushes
 * values into a behavior subject, and articles exposes that subject read-only, so a subscriber
 * that arrives later still gets the most recent value.
 */
package drataren.workmates.social.socialPost.store;

import drataren.android.redux.stores.MemoryStore;
import drataren.workmates.shared.store.NetworkStore;
import drataren.workmates.social.models.ArticleDetails;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;

public class ArticleStore extends MemoryStore<ArticleStore.State> implements NetworkStore
{
    public final Observable<ArticleDetails> articles;
    /**
     * Shared by State and the articles stream. Null values are emitted like any other value.
     */
    private BehaviorSubject<ArticleDetails> _articleChangedSource = BehaviorSubject.create();

    public ArticleStore()
    {
        articles = _articleChangedSource.asObservable();
    }

    @Override
    public void onNetworkTurnOn()
    {
        dispatcher.resume();
    }

    @Override
    public void onNetworkTurnOff()
    {
    }

    @Override
    protected void initState(Action0 changeListener)
    {
        // State is assigned before super.initState runs, so it is already set when the base class
        // runs.
        state = new State();
        super.initState(changeListener);
    }

    public class State
    {
        public void setArticleDetails(ArticleDetails articleDetails)
        {
            _articleChangedSource.onNext(articleDetails);
        }
    }
}
