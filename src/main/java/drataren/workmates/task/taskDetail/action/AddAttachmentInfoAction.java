/*
 * Synchronous store action that adds one attachment info to the AttachmentStore state. The store
 * is looked up through StoreFactory each time, and applyChange hands the object to the state.
 */
package drataren.workmates.task.taskDetail.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.social.models.AttachmentInfo;
import drataren.workmates.social.timeline.store.AttachmentStore;

public class AddAttachmentInfoAction extends ActionBase<AttachmentStore.State>
{
    protected AttachmentInfo attachmentInfo;

    public AddAttachmentInfoAction(AttachmentInfo attachmentInfo) {
        this.attachmentInfo = attachmentInfo;
    }

    @Override
    protected StoreBase<AttachmentStore.State> getStore()
    {
        return StoreFactory.get(AttachmentStore.class);
    }

    @Override
    protected void applyChange(AttachmentStore.State state)
    {
        // Passes the object on unchanged, even if it is null.
        state.addAttachmentInfo(attachmentInfo);
    }
}
