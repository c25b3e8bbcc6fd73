/*
 * Recycler adapter for applicant rows: it inflates the applicant item layout for each data row,
 * hands the whole displayed list plus the position to the view holder to bind, and defines the
 * order of rows.
 */
package drataren.workmates.recruit.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.recruit.model.ApplicantUIModel;
import drataren.workmates.shared.utilities.DateTimeHelper;

public class ApplicantAdapter extends HeaderAndFooterRecyclerAdapter<ApplicantUIModel, ApplicantViewHolder> {

    @Override
    protected int onSort(ApplicantUIModel applicantUIModel, ApplicantUIModel t1) {
        // The operands are passed second-then-first, which reverses the order compareDate gives on
        // createdOn; when the dates tie, sortIndex decides in the same reversed way, e.g.
        // sortIndex 3 against 5 returns 5 - 3 = 2.
        int result = DateTimeHelper.compareDate(t1.applicant.createdOn, applicantUIModel.applicant.createdOn);
        return result == 0 ? t1.applicant.sortIndex - applicantUIModel.applicant.sortIndex : result;
    }

    @Override
    protected ApplicantViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return new ApplicantViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recruit_applicant_item_view, parent, false));
    }

    @Override
    protected void onBindDataViewHolder(ApplicantViewHolder holder, int position) {
        holder.bindData(position, displayedData);
    }
}
