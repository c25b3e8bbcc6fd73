/*
 * Loads article details for one URL in the background and hands them to ArticleStore. The base
 * action is given the target store, the observable that does the load, and the step that applies
 * the result to the store's State. That step emits the result through the store's articles stream.
 */
package drataren.workmates.social.socialPost.store.actions;

import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.store.OnlineRetryAction;
import drataren.workmates.shared.utilities.UrlHelper;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.socialPost.store.ArticleStore;

import rx.Observable;

public class GenerateArticleAction extends OnlineRetryAction<ArticleStore.State, ArticleDetails>
{
    private final String _url;

    public GenerateArticleAction(String url)
    {
        _url = url;
    }

    @Override
    protected StoreBase<ArticleStore.State> getStore()
    {
        return StoreFactory.get(ArticleStore.class);
    }

    @Override
    protected Observable<ArticleDetails> backgroundExecutor()
    {
        return UrlHelper.generateObsLoadArticleDetails(_url);
    }

    @Override
    protected void applyChangeOnBackground(ArticleStore.State state, ArticleDetails result)
    {
        // A null result skips the ParseSuccess flag but is still passed on, so subscribers of
        // articles receive null.
        if (result != null)
            result.parseResult = ArticleDetails.ParseResult.ParseSuccess;
        state.setArticleDetails(result);
    }
}
