/*
 * Binds a sticky day header showing the event date as a title string and the item's numberEvent
 * count, looking up both text views once in onInitialize.
 */
package drataren.workmates.home.adapter;

import android.view.View;
import android.widget.TextView;

import java.util.Date;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.shared.utilities.DateTimeHelper;

public class HomeEventHeaderViewHolder extends RecyclerViewHolder<PeopleUIModel> {
	protected TextView       txtTitle;
	protected TextView       txtNumber;
	/**
	 * Taken once when the holder is built and passed to the date formatter on every bind, so it
	 * doesn't change between binds.
	 */
	protected int            currentYear =  DateTimeHelper.getNumberYear(new Date());

	public HomeEventHeaderViewHolder(View itemView) {
		super(itemView);
	}

	@Override
	protected void onInitialize() {
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtNumber = (TextView) findViewById(R.id.txtNumber);
	}

	@Override
	public void onBindData(PeopleUIModel itemData) {
		txtTitle.setText(DateTimeHelper.getHeaderDateString(itemView.getResources(), itemData.eventDate,currentYear));
		txtNumber.setText(String.valueOf(itemData.numberEvent));
	}
}
