/*
 * Adds or removes a single comment in SocialStore, synchronously, using the comment's postId to
 * find its post. The getters expose the comment and the direction, so listeners can tell what
 * changed.
 */
package drataren.workmates.social.timeline.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.social.models.SocialComment;
import drataren.workmates.social.timeline.store.SocialStore;

public class UpdateCommentDetailAction extends ActionBase<SocialStore.State> {
    private final boolean _isAdd;
    private final SocialComment _comment;

    public UpdateCommentDetailAction(SocialComment comment, boolean isAdd) {
        this._isAdd = isAdd;
        this._comment = comment;
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        // A null comment makes the action a no-op.
        if (_comment == null)
            return;

        // isAdd picks updateComment; otherwise the comment is removed from the post keyed by its
        // postId.
        if (_isAdd) state.updateComment(_comment.postId, _comment);
        else state.removeComment(_comment.postId, _comment);
    }

    public SocialComment getSocialComment(){
        return _comment;
    }

    public boolean isAdd(){
        return _isAdd;
    }
}
