/*
 * Adapts pinned messages to swipeable rows, sorting synchronized messages before unsynchronized
 * ones and, within each group, by pinnedAt in the reverse of DateTimeHelper.compareDate's order.
 * Every view holder it creates is recorded, so when one row's swipe opens, all the others are
 * closed and at most one stays open.
 */
package drataren.workmates.inbox.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.android.framework.function.IAction1;
import drataren.android.framework.function.IAction2;
import drataren.workmates.R;
import drataren.workmates.inbox.model.MessageItem;
import drataren.workmates.inbox.model.MessageUIModel;
import drataren.workmates.shared.utilities.DateTimeHelper;

public class PinMessageAdapter extends DetectChangesRecyclerAdapter<MessageUIModel, PinMessageViewHolder> {
    /**
     * Every holder this adapter has created; holders are only added here, never removed.
     */
    private final List<PinMessageViewHolder> holders = new ArrayList<>();
    private final boolean _showPin;
    private final IAction1<MessageUIModel> _messageAction;

    public PinMessageAdapter(boolean showPin, IAction1<MessageUIModel> messageAction) {
        _showPin = showPin;
        _messageAction = messageAction;
    }

    /**
     * A row closing (hasShow false) changes nothing; a row opening closes every other recorded
     * holder.
     */
    private final IAction2<PinMessageViewHolder, Boolean> _onItemSwipeAction = (holder, hasShow) -> {
        if (!hasShow) return;

        for (PinMessageViewHolder item : holders) {
            if (holder == item) continue;

            item.toggle(false);
        }
    };

    @Override
    protected int onSort(MessageUIModel data1, MessageUIModel data2) {
        MessageItem msg1 = data1.item;
        MessageItem msg2 = data2.item;

        if (!msg1.isSynchronized() && msg2.isSynchronized()) return 1;
        if (msg1.isSynchronized() && !msg2.isSynchronized()) return -1;

        // The arguments are swapped against the data order, so the date order is reversed within
        // each sync group.
        return DateTimeHelper.compareDate(msg2.pinnedAt, msg1.pinnedAt);
    }

    @Override
    public PinMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PinMessageViewHolder viewHolder = new PinMessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pin_message_detail, parent, false), _showPin, _messageAction, _onItemSwipeAction);
        holders.add( viewHolder );

        return viewHolder;
    }
}
