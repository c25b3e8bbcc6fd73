/*
 * Recycler adapter for kudos the employee has given; it inflates kudos_item_view rows and orders
 * them by creation date.
 */
package drataren.workmates.kudos.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.kudos.models.GivenKudosUIModel;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;

public class KudosGivenAdapter extends HeaderAndFooterRecyclerAdapter<GivenKudosUIModel,GivenKudosViewHolder>{

    @Override
    protected GivenKudosViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return new GivenKudosViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.kudos_item_view,parent,false));
    }

    @Override
    protected void onBindDataViewHolder(GivenKudosViewHolder viewHolder, int position) {
        // The holder gets the whole displayed list along with the position and reads its own item
        // from it.
        viewHolder.bindData(position,displayedData);
    }

    @Override
    protected int onSort(GivenKudosUIModel kudosUIModel, GivenKudosUIModel t1) {
        // The dates are compared with the arguments swapped, which reverses
        // DateTimeHelper.compareDate's order. Equal dates fall back to a case-insensitive id
        // comparison so that ties still sort consistently.
        int result = DateTimeHelper.compareDate(t1.kudos.createdOn, kudosUIModel.kudos.createdOn);
        if (result == 0) {
            result = StringHelper.compareToIgnoreCase(kudosUIModel.kudos.id, t1.kudos.id);
        }
        return result;
    }
}
