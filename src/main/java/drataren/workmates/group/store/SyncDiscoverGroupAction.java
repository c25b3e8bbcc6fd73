/*
 * Requests the group search list with isIncludeEmpId false and merges the page into GroupStore
 * through the discover branch of updateGroups. Unless the load is forced, the request is limited
 * by the last discover sync timestamp.
 */
package drataren.workmates.group.store;

import java.util.Date;

import drataren.workmates.group.model.Group;
import drataren.workmates.kotlin.channel.store.ChannelHelper;
import drataren.workmates.shared.model.PagingResult;

public class SyncDiscoverGroupAction extends SyncGroupListActionBase {
    public SyncDiscoverGroupAction() {
        this(false);
    }

    public SyncDiscoverGroupAction(boolean forceLoad) {
        super(false);

        // When forced, lastSyncDate stays null; otherwise it comes from the timestamp held in
        // ChannelHelper.
        if (!forceLoad) {
            Long lastSync = ChannelHelper.INSTANCE.getLastSyncDiscoverGroup();
            lastSyncDate = lastSync != null ? new Date(lastSync) : null;
        }
    }

    @Override
    protected void applyChangeOnBackground(GroupStore.State state, PagingResult<Group> pagingResult) {
        super.applyChangeOnBackground(state, pagingResult);
        if (pagingResult != null) {
            // Passing false takes the discover branch, which also stores the newest updatedOn as
            // the discover timestamp.
            state.updateGroups(pagingResult.items, false, lastSyncDate);
        }
    }
}
