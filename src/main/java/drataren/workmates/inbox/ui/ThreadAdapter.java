/*
 * Lists inbox threads in a RecyclerView, mixing thread rows with text rows for Message and Member
 * section entries. onGetItemViewType marks section entries as view type 1, which
 * onCreateDataViewHolder turns into a ThreadTextViewHolder, while every other type gets a
 * ThreadViewHolder. onSort orders threads by pin, then by last activity, unless the adapter is in
 * filter mode. Swiping one thread row open closes the others, and see-more clicks on text rows
 * forward to the action set through setMoreAction.
 */
package drataren.workmates.inbox.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.android.framework.function.IAction1;
import drataren.workmates.R;
import drataren.workmates.inbox.model.EntityType;
import drataren.workmates.inbox.model.ThreadUIModel;
import drataren.workmates.shared.utilities.DateTimeHelper;

import rx.functions.Action2;

public class ThreadAdapter extends HeaderAndFooterRecyclerAdapter<ThreadUIModel, RecyclerViewHolder<ThreadUIModel>> {
    private final boolean _isFilter;
    private IAction1<ThreadUIModel> _moreAction;

    // use for animation swipe cell
    private final List<ThreadViewHolder> holders = new ArrayList<>();
    /**
     * When a row's swipe actions become visible, every other created thread holder is toggled
     * closed.
     */
    private final Action2<ThreadViewHolder, Boolean> _onItemSwipeAction = (holder, visible) -> {
        if (!visible) return;

        for (ThreadViewHolder otherHolder : holders) {
            if (holder == otherHolder)
                continue;

            otherHolder.toggle(false);
        }
    };

    public ThreadAdapter(boolean isFilter) {
        super();
        _isFilter = isFilter;
    }

    @Override
    protected int onGetItemViewType(ThreadUIModel data) {
        if (data.entityType == EntityType.Message ||
                data.entityType == EntityType.Member) {
            // Type 1 is the only type onCreateDataViewHolder maps to the text holder.
            return 1;
        }

        return super.onGetItemViewType(data);
    }

    @Override
    protected int onSort(ThreadUIModel data1, ThreadUIModel data2) {
        // In filter mode every pair compares as equal.
        if (_isFilter)
            return 0;

        // Pin order applies only when neither thread is favorited or archived: pinned threads come
        // before unpinned ones, and two pinned threads compare with their dates passed in reverse
        // order.
        if (!data1.item.isFavorited && !data2.item.isFavorited &&
                !data1.item.archived && !data2.item.archived) {
            // pinnedAt sorting
            Date pin1 = data1.item.pinnedAt;
            Date pin2 = data2.item.pinnedAt;

            if (pin1 != null && pin2 != null)
                return DateTimeHelper.compareDate(pin2, pin1);

            if (pin1 != null)
                return -1;
            if (pin2 != null)
                return 1;
        }

        Date sent1;
        Date sent2;

        // The time key is the last message's favoritedAt for favorited threads and its sentAt
        // otherwise, falling back to updatedAt when there is no last message.
        if (data1.item.lastMessage != null) {
            if (!data1.item.isFavorited)
                sent1 = data1.item.lastMessage.sentAt;
            else
                sent1 = data1.item.lastMessage.favoritedAt;
        } else {
            sent1 = data1.item.updatedAt;
        }

        if (data2.item.lastMessage != null) {
            if (!data2.item.isFavorited)
                sent2 = data2.item.lastMessage.sentAt;
            else
                sent2 = data2.item.lastMessage.favoritedAt;
        } else {
            sent2 = data2.item.updatedAt;
        }

        // Threads without a time key go last: a null sent1 against a set sent2 returns 1.
        if (sent1 == null) return sent2 == null ? 0 : 1;
        if (sent2 == null) return sent1 != null ? -1 : 1;

        // Dates are passed in reverse order, so rows come out in the reverse of compareDate's
        // order.
        return DateTimeHelper.compareDate(sent2, sent1);
    }

    @Override
    protected void onBindDataViewHolder(RecyclerViewHolder<ThreadUIModel> threadUIModelRecyclerViewHolder, int position) {
        // The holder gets the whole displayed list plus its position, not a single item.
        threadUIModelRecyclerViewHolder.bindData(position, displayedData);
    }

    @Override
    protected RecyclerViewHolder<ThreadUIModel> onCreateDataViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 1) {
            ThreadViewHolder itemVh = new ThreadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.thread_item_view, parent, false),
                    _isFilter ? null : _onItemSwipeAction);
            holders.add(itemVh);
            return itemVh;
        }

        ThreadTextViewHolder vh = new ThreadTextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.thread_text_item_view, parent, false));
        vh.setMoreAction(data -> {
            // The field is read at click time, so an action set after the holders were created
            // still applies.
            IAction1<ThreadUIModel> _action = _moreAction;
            if (_action != null)
                _action.call(data);
        });
        return vh;
    }

    public void setMoreAction(IAction1<ThreadUIModel> action) {
        _moreAction = action;
    }
}
