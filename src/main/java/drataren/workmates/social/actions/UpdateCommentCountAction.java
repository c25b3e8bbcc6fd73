/*
 * Adjusts the comment count of one post by a signed delta, then writes the post back to its group
 * list and, for a group post, to the local list too.
 */
package drataren.workmates.social.actions;

import java.util.Date;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.store.SocialStore;

public class UpdateCommentCountAction extends ActionBase<SocialStore.State> {
    protected final String groupId;
    protected final String socialId;
    protected final int updateCount;

    public UpdateCommentCountAction(String groupId, String socialId, int updateCount) {
        this.groupId = groupId;
        this.socialId = socialId;
        this.updateCount = updateCount;
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        boolean isGroup = !StringHelper.isEmpty(groupId);

        SocialItem item = state.model().getSocialItemById(groupId, socialId);

        //Even if post is for group, need update to local post folder.
        if (isGroup && item == null)
            item = state.model().getSocialItemById(null, socialId);

        // A post found in neither list is ignored.
        if (item == null)
            return;

        item.commentCount += updateCount;

        // The count is clamped at zero: a count of 1 with updateCount -2 gives -1, which becomes
        // 0.
        if (item.commentCount < 0)
            item.commentCount = 0;

        // lastChanged is stamped on every change, including a clamped one.
        item.lastChanged = new Date();

        state.updateSocialItem(groupId, item);

        if (isGroup) {
            state.updateSocialItem(null, item);
        }
    }
}
