/*
 * Lists people tied to home events with sticky headers grouping rows by calendar day. Rows are
 * PeopleListViewHolders given the login user id; headers are HomeEventHeaderViewHolders.
 */
package drataren.workmates.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.ui.peopleList.PeopleListAdapter;
import drataren.workmates.people.ui.peopleList.PeopleListViewHolder;
import drataren.workmates.shared.ui.recyclerView.StickyHeaderAdapter;
import drataren.workmates.shared.utilities.DateTimeHelper;

public class HomeEventAdapter extends PeopleListAdapter implements StickyHeaderAdapter<HomeEventHeaderViewHolder> {

	public HomeEventAdapter(String loginUserId) {
		super();
		this.loginUserId = loginUserId;
	}

	protected String loginUserId;

	@Override
	protected PeopleListViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(drataren.android.common.R.layout.group_recycler_item, parent, false);
		return new PeopleListViewHolder(view, loginUserId, false);
	}

	/**
	 * Reports every pair as equal, so this adapter adds no ordering of its own.
	 */
	@Override
	protected int onSort(PeopleUIModel peopleItem1, PeopleUIModel peopleItem2) {return 0;}

	@Override
	public long getHeaderId(int position) {
		// The header id is the date's midnight in milliseconds, so events at 9:00 and 17:00 on one
		// day share a header; every item without an eventDate falls into the single group -1.
		PeopleUIModel data = getItem(position);
		return data.eventDate == null ? -1 : DateTimeHelper.getDateWithoutTime(data.eventDate).getTime();
	}

	@Override
	public HomeEventHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(drataren.workmates.R.layout.view_event_title_item, parent, false);
		return new HomeEventHeaderViewHolder(view);
	}

	@Override
	public void onBindHeaderViewHolder(HomeEventHeaderViewHolder holder, int position) {
		holder.bindData(position, displayedData);
	}
}
