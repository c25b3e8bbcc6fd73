/*
 * Recycler adapter for received kudos that orders items newest first by createdOn, with equal
 * dates ordered by id ignoring case. It inflates kudos_item_view for each row and hands each
 * holder its position together with the full displayed list.
 */
package drataren.workmates.kudos.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.kudos.models.ReceivedKudosUIModel;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;

public class KudosReceivedAdapter extends HeaderAndFooterRecyclerAdapter<ReceivedKudosUIModel, ReceivedKudosViewHolder> {
    @Override
    protected int onSort(ReceivedKudosUIModel left, ReceivedKudosUIModel right) {
        // Passing right before left reverses the date order so later kudos come first. Equal dates
        // fall back to ascending id, so "a1" sorts before "B2".
        int result = DateTimeHelper.compareDate(right.kudos.createdOn, left.kudos.createdOn);
        return result == 0 ? StringHelper.compareToIgnoreCase(left.kudos.id, right.kudos.id) : result;
    }

    @Override
    protected ReceivedKudosViewHolder onCreateDataViewHolder(ViewGroup parentView, int viewType) {
        return new ReceivedKudosViewHolder(LayoutInflater.from(parentView.getContext()).inflate(R.layout.kudos_item_view, parentView, false));
    }

    @Override
    protected void onBindDataViewHolder(ReceivedKudosViewHolder viewHolder, int position) {
        // The holder receives the whole displayed list and its position, not a single item.
        viewHolder.bindData(position, displayedData);
    }
}
