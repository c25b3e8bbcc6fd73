/*
 * Syncs the current user's group list: the base class fetches a page of groups, and its items are
 * merged into GroupStore state stamped with lastSyncDate. The constructors choose the sync start
 * point, and forceLoad decides whether backgroundExecutor first checks GroupStore's last sync
 * time.
 */
package drataren.workmates.group.store;

import java.util.Date;

import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.group.model.Group;
import drataren.workmates.kotlin.channel.store.ChannelHelper;
import drataren.workmates.shared.model.PagingResult;

import rx.Observable;

public class SyncMyGroupAction extends SyncGroupListActionBase
{
    /**
     * Defaults to true, so only the two-argument constructor can make backgroundExecutor check the
     * store before loading.
     */
    private boolean forceLoad = true;

    public SyncMyGroupAction(boolean restoreLastSync)
    {
        super(true);
        // Unless restoring, the start point comes from the millisecond time stored by
        // ChannelHelper, or is null when none is stored.
        if(!restoreLastSync)
        {
            Long channelLastSyncTime = ChannelHelper.INSTANCE.getLastSyncGroup();

            if(channelLastSyncTime != null)
                lastSyncDate = new Date(channelLastSyncTime);
            else
                lastSyncDate = null;
        }
    }

    public SyncMyGroupAction()
    {
        this(false);
    }

    public SyncMyGroupAction(boolean restoreLastSync, boolean forceLoad)
    {
        this(restoreLastSync);
        this.forceLoad = forceLoad;
    }

    @Override
    protected Observable<PagingResult<Group>> backgroundExecutor()
    {
        // With forceLoad false, the base load runs only when the store's first last-sync value is
        // null; a missing store or any thrown error falls through to the plain load below.
        if(!forceLoad)
        {
            try
            {
                GroupStore store = StoreFactory.get(GroupStore.class);
                if(store != null)
                {
                    return store.obsLastSyncGroup.first().flatMap(time ->
                    {
                        if(time == null)
                            return super.backgroundExecutor();
                        else
                            return null;
                    });
                }
            }
            catch (Throwable ignore)
            {
            }
        }

        return super.backgroundExecutor();
    }

    @Override
    protected void applyChangeOnBackground(GroupStore.State state, PagingResult<Group> response)
    {
        super.applyChangeOnBackground(state, response);

        if(response != null)
            state.updateGroups(response.items, true, lastSyncDate);
    }
}
