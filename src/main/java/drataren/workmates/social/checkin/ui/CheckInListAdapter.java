/*
 * RecyclerView adapter for check-in places. It sorts places by rating, matches them against the
 * search filter by name, and gives every row the selection callback so a tap reports that row's
 * place.
 */
package drataren.workmates.social.checkin.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.SocialLocation;

import rx.functions.Action1;

public class CheckInListAdapter extends DetectChangesRecyclerAdapter<SocialLocation, LocationViewHolder> {

    private final Action1<SocialLocation> _onSelectedItem;

    public CheckInListAdapter(Action1<SocialLocation> onSelectedItem){
        _onSelectedItem = onSelectedItem;
    }

    @Override
    protected int onSort(SocialLocation o1, SocialLocation o2) {
        // Arguments are reversed for descending order, so a 4.5 rating appears before a 3.0.
        return Double.compare(o2.rating, o1.rating);
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkin_list_item, parent, false);
        LocationViewHolder vh = new LocationViewHolder(view);
        // Each holder receives the callback once, at creation, so rebinding a reused holder keeps
        // the same callback.
        vh.setOnItemClickListener(_onSelectedItem);

        return vh;
    }

    @Override
    protected boolean isMatchedFilter(SocialLocation item, String filter) {
        // Places with an empty name never match. Otherwise the name, with diacritical marks
        // removed and lowercased, must contain the filter, which the activity lowercases
        // beforehand. An empty filter matches every named place, because every string contains "".
        return !StringHelper.isEmpty(item.name) &&
                StringHelper.removeDiacriticalMarks(item.name)
                        .toLowerCase()
                        .contains(StringHelper.isEmpty(filter) ? "" : filter);
    }
}
