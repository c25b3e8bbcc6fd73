/*
 * Tells the attachment store to check whether the attachment with the given id exists; the check
 * itself runs in AttachmentStore.State.checkAttachmentExist.
 */
package drataren.workmates.social.timeline.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.social.timeline.store.AttachmentStore;

public class CheckAttachmentExist extends ActionBase<AttachmentStore.State> {
    /**
     * Id captured at construction and passed unchanged to the state when the action is applied.
     */
    private String _attachmentId;

    public CheckAttachmentExist(String attachmentId){
        _attachmentId = attachmentId;
    }

    @Override
    protected StoreBase<AttachmentStore.State> getStore() {
        return StoreFactory.get(AttachmentStore.class);
    }

    @Override
    protected void applyChange(AttachmentStore.State state) {
        state.checkAttachmentExist(_attachmentId);
    }
}
