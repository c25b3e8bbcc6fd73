/*
 * Lists people with time off, ordered by date and then by name, with a sticky header for each date
 * and placeholder rows for empty items. Empty models get a sentinel view type that builds a
 * loading holder. All other rows reuse the people list holder, with the status image hidden and
 * the leave type shown.
 */
package drataren.workmates.timeOff.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.ui.peopleList.PeopleListAdapter;
import drataren.workmates.people.ui.peopleList.PeopleListViewHolder;
import drataren.workmates.people.ui.peopleList.PeopleLoadingViewHolder;
import drataren.workmates.shared.ui.recyclerView.StickyHeaderAdapter;
import drataren.workmates.shared.utilities.DateTimeHelper;

public class UpcomingAdapter extends PeopleListAdapter implements StickyHeaderAdapter<TimeOffUpcomingHeaderViewHolder> {
    protected String loginUserId;

    public UpcomingAdapter(String loginUserId) {
        super(null, false);
        this.loginUserId = loginUserId;
    }

    @Override
    protected int onGetItemViewType(PeopleUIModel value) {
        // Integer.MIN_VALUE marks placeholder rows, and onCreateDataViewHolder checks the same
        // value, so the two must stay in sync.
        return value.isEmpty ? Integer.MIN_VALUE : super.onGetItemViewType(value);
    }

    @Override
    protected PeopleListViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        if (viewType == Integer.MIN_VALUE) {
            return new PeopleLoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_loading_employee_item, parent, false));
        }
        return new PeopleListViewHolder(LayoutInflater.from(parent.getContext()).inflate(drataren.android.common.R.layout.group_recycler_item, parent, false), loginUserId, false);
    }

    @Override
    public void onBindDataViewHolder(PeopleListViewHolder holder, int position) {
        if (holder instanceof PeopleLoadingViewHolder) {
            // Placeholders receive null data and skip the people-specific status and leave setup.
            holder.bindData(position, null);
        } else {
            super.onBindDataViewHolder(holder, position);
            holder.showImageStatusType(false);
            holder.showLeaveType();
        }
    }

    @Override
    protected boolean enableDiff() {
        return false;
    }

    @Override
    public long getHeaderId(int position) {
        PeopleUIModel item = getItem(position);
        // Rows on the same date share one header id, the UTC milliseconds of their local date; all
        // rows without a date share -1.
        return item.timeOffDate == null ? -1 : DateTimeHelper.localToUtc(item.timeOffDate).getTime();

    }

    @Override
    public TimeOffUpcomingHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new TimeOffUpcomingHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.upcoming_tilte_view, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(TimeOffUpcomingHeaderViewHolder viewholder, int position) {
        // The header holder gets the position and the whole displayed list rather than a single
        // item.
        viewholder.bindData(position, displayedData);
    }

    @Override
    protected int onSort(PeopleUIModel value1, PeopleUIModel value2) {
        int result = DateTimeHelper.compareDate(value1.timeOffDate, value2.timeOffDate);
        // Equal dates fall back to ascending full name, so rows under one header stay in name
        // order.
        return result == 0 ? PeopleHelper.sortByFullNameASC(value1.people, value2.people) : result;
    }
}
