/*
 * Adapter for timeline rows that leaves binding and view types to social item view holders and
 * their factory. It redefines the first item as the earliest entry that is neither pinned nor
 * unsynchronized.
 */
package drataren.workmates.social.timeline.ui.list;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.timeline.ui.list.viewHolder.SocialItemViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.ViewHolderFactory;

public abstract class TimelineAdapter extends HeaderAndFooterRecyclerAdapter<SocialItemUIModel<SocialItem>, SocialItemViewHolder<SocialItem>> {

    @Override
    protected void onBindDataViewHolder(SocialItemViewHolder<SocialItem> holder, int position) {
        // Each holder receives the whole displayed list along with its position, not just one
        // item.
        holder.bindData(position, displayedData);
    }

    @Override
    protected int onGetItemViewType(SocialItemUIModel<SocialItem> item) {
        return ViewHolderFactory.viewType(item.socialItem);
    }

    /**
     * Pinned and unsynchronized items are skipped; if every item is one of these, the base class
     * decides.
     */
    @Override
    public SocialItemUIModel<SocialItem> getFirstItem() {
        if(CollectionHelper.isEmpty(displayedData)){
            return null;
        }
        for (SocialItemUIModel<SocialItem> item : displayedData){
            if(!item.socialItem.isPinned && item.socialItem.isSynchronized()){
                return item;
            }
        }
        return super.getFirstItem();
    }
}
