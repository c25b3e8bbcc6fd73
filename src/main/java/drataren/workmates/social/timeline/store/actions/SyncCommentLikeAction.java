/*
 * Fetches the list of people who liked a comment and stores it in the reaction store. The request
 * maps its result to a list of strings, or to null on not-found or any other failure.
 * applyChangeOnBackground wraps the list and comment id in a CommentLikeModel, removing the entry
 * on null and updating it otherwise. isNotFound tells callers whether the null came from a
 * not-found response.
 */
package drataren.workmates.social.timeline.store.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.CommentLikeModel;
import drataren.workmates.social.timeline.store.ReactionStore;

import rx.Observable;
import rx.functions.Func1;

public class SyncCommentLikeAction extends AsyncActionBase<ReactionStore.State, List<String>> {
    private String _commentId;
    /**
     * Written inside the response mapping, so it is only meaningful after the request has
     * finished.
     */
    private boolean _isNotFound;

    public SyncCommentLikeAction(String commentId) {
        _commentId = commentId;
    }

    @Override
    protected Observable<List<String>> backgroundExecutor() {
        return NetworkHelper.rx_2.get(WebApiUrl.getCommentLikeUrl(_commentId))
                .map(new Func1<HttpResult<String>, List<String>>() {
                    @Override
                    public List<String> call(HttpResult<String> result) {

                        if (result.isNotFound()) {
                            _isNotFound = true;
                            return null;
                        }
                        // A TypeToken is needed because the generic list type would otherwise be
                        // lost at runtime.
                        Type listType = new TypeToken<List<String>>() {
                        }.getType();
                        // A non-success, non-not-found response also yields null, but leaves
                        // _isNotFound false.
                        return result.isSuccess() ? JsonHelper.deSerialize(listType, result.data, null) : null;
                    }
                });
    }

    @Override
    protected void applyChangeOnBackground(ReactionStore.State state, List<String> people) {
        CommentLikeModel model = new CommentLikeModel();
        model.list = people;
        model.id = _commentId;

        // A null list, whether from not-found, failure or an unparsable body, removes the
        // comment's stored likes.
        if (people == null) {
            state.removeCommentLike(model);
        } else {
            state.updateCommentLike(model);
        }
    }

    @Override
    protected StoreBase<ReactionStore.State> getStore() {
        return StoreFactory.get(ReactionStore.class);
    }

    public String getCommentId() {
        return _commentId;
    }


    public boolean isNotFound() {
        return _isNotFound;
    }
}
