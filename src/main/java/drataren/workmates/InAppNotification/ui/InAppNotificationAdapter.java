/*
 * RecyclerView adapter for notification rows, with header and footer support from its base class.
 * It inflates the item layout for each holder, sorts rows newest first, and allows only one row to
 * be swiped open at a time. Every holder it creates is tracked, so that the swipe callback can
 * close the others when one opens.
 */
package drataren.workmates.InAppNotification.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.social.models.Notification;
import drataren.workmates.social.models.NotificationUIModel;

import rx.functions.Action1;
import rx.functions.Action2;

public class InAppNotificationAdapter extends HeaderAndFooterRecyclerAdapter<NotificationUIModel, InAppNotificationViewHolder> {
    /**
     * Each holder created in onCreateDataViewHolder is appended here; the swipe callback walks
     * this list.
     */
    private final List<InAppNotificationViewHolder> holders = new ArrayList<>();
    /**
     * Only open events matter: when one holder opens, every other tracked holder is toggled
     * closed, found by identity comparison, and close events are ignored.
     */
    private final Action2<InAppNotificationViewHolder, Boolean> _onSwipeAction = (holder2, isOpen) -> {
        if (!isOpen)
            return;
        for (InAppNotificationViewHolder holder : holders) {
            if (holder2 == holder)
                continue;

            holder.toggle(false);
        }
    };
    private final Action1<Notification> _onItemClick;

    public InAppNotificationAdapter(Action1<Notification> onItemClick) {
        _onItemClick = onItemClick;
    }

    @Override
    protected InAppNotificationViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        InAppNotificationViewHolder holder = new InAppNotificationViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_view, parent, false),
                _onItemClick,
                _onSwipeAction);
        holders.add(holder);
        return holder;
    }

    @Override
    protected void onBindDataViewHolder(InAppNotificationViewHolder holder, int position) {
        // The holder gets the position together with the whole displayed list and picks its own
        // item.
        holder.bindData(position, displayedData);
    }

    @Override
    protected int onSort(NotificationUIModel item1, NotificationUIModel item2) {
        // Newest first; notifications without a creation time go last.
        return Comparator.nullsLast(Comparator.<Date>reverseOrder()).compare(item1.notification.createdOn, item2.notification.createdOn);
    }
}
