/*
 * Shows the people a user can mention in a list, narrowed by an optional employee restriction.
 * filterRestriction(List...) builds an EmployeeRestriction from id collections, stores it in
 * _restrict and calls refresh(). The base adapter then asks isMatchedFilter about each
 * PeopleUIModel, and that check reads _restrict. Each view holder is created with the separator
 * flag, and its row click is forwarded to the Action1 callback as the bare People.
 */
package drataren.workmates.social.ui.widget.customEditText;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.android.framework.helper.CollectionHelper;
import drataren.workmates.R;
import drataren.workmates.kotlin.feed.model.EmployeeRestriction;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleUIModel;

import rx.functions.Action1;

public class PeopleMentionListAdapter extends DetectChangesRecyclerAdapter<PeopleUIModel, PeopleMentionListViewHolder>
{
    /**
     * Null until filterRestriction(List...) runs; while null, every person passes the filter.
     */
    private EmployeeRestriction _restrict;
    private final Action1<People> _onMentionVHClick;
    private final boolean _isDisplaySeparator;

    public PeopleMentionListAdapter(Action1<People> onMentionItemClick, boolean isDisplaySeparator)
    {
        _onMentionVHClick = onMentionItemClick;
        _isDisplaySeparator = isDisplaySeparator;
    }

    @Override
    public PeopleMentionListViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mention_list_item, parent, false);
        PeopleMentionListViewHolder holder = new PeopleMentionListViewHolder(view, _isDisplaySeparator);
        // The holder's delegate gets both the model and the person, but only the person is passed
        // on, and only when a callback was supplied.
        holder.setOnMentionItemClick((model, people) -> {
            if (_onMentionVHClick != null)
                _onMentionVHClick.call(people);
        });
        return holder;
    }


    @Override
    protected boolean enableDiff()
    {
        // Turns off the base class's change detection for this list.
        return false;
    }

    @Override
    protected int onSort(PeopleUIModel t1, PeopleUIModel t2)
    {
        // Returns 0 for every pair, so no item is ranked above another.
        return 0;
    }

    @Override
    protected boolean isMatchedFilter(PeopleUIModel model, String filterText)
    {
        return filterRestriction(model.people);
    }

    /**
     * Applies the include list first, then the location, division and department lists. The
     * include list is a hard gate: if it is non-empty, a person whose employeeId is not a key is
     * rejected. Among the other three lists, only the non-empty ones count, and a key match in any
     * one of them is enough. For example, with no include ids, locations {L1} and departments
     * {D2}, a person in L3 and D2 passes through the department match. A person in L3 and D5 is
     * rejected.
     */
    private boolean filterRestriction(People people)
    {

        if (_restrict == null) {
            return true;
        }

        boolean includeFilter = true;
        boolean locationFilter = false;
        boolean divisionFilter = false;
        boolean departmentFilter = false;

        // employee filter
        HashMap<String, Object> includeIdMap = _restrict.getIncludeIdMap();
        if (includeIdMap != null && !includeIdMap.isEmpty()) {
            includeFilter = includeIdMap.containsKey(people.employeeId);
        }

        if (!includeFilter) {
            return false;
        }

        // other filter: the person must match at least one of the active filters
        HashMap<String, Object> locationIdMap = _restrict.getLocationIdMap();
        HashMap<String, Object> divisionIdMap = _restrict.getDivisionIdMap();
        HashMap<String, Object> departmentIdMap = _restrict.getDepartmentIdMap();

        boolean hasLocationFilter = (locationIdMap != null && !locationIdMap.isEmpty());
        boolean hasDivisionFilter = (divisionIdMap != null && !divisionIdMap.isEmpty());
        boolean hasDepartmentFilter = (departmentIdMap != null && !departmentIdMap.isEmpty());

        // If all three lists are null or empty, the person is kept because of the include check
        // alone.
        if (hasLocationFilter || hasDivisionFilter || hasDepartmentFilter) {

            if (hasLocationFilter) {
                locationFilter = locationIdMap.containsKey(people.locationId);
            }

            if (hasDivisionFilter) {
                divisionFilter = divisionIdMap.containsKey(people.divisionId);
            }

            if (hasDepartmentFilter) {
                departmentFilter = departmentIdMap.containsKey(people.departmentId);
            }

            return locationFilter || divisionFilter || departmentFilter;

        }

        return includeFilter;
    }

    /**
     * Replaces any earlier restriction as a whole rather than merging with it. The include map is
     * stored as given, while the three lists go through CollectionHelper.toMap. The private check
     * only calls containsKey on these maps.
     */
    public void filterRestriction(HashMap<String, Object> includeIds, List<String> locationId, List<String> divisionIds, List<String> departmentIds)
    {
        EmployeeRestriction restrict = new EmployeeRestriction();
        restrict.setIncludeIdMap(includeIds);
        restrict.setLocationIdMap(CollectionHelper.INSTANCE.toMap(locationId));
        restrict.setDivisionIdMap(CollectionHelper.INSTANCE.toMap(divisionIds));
        restrict.setDepartmentIdMap(CollectionHelper.INSTANCE.toMap(departmentIds));
        _restrict = restrict;
        // Runs after _restrict is assigned so that re-filtering sees the new restriction.
        refresh();
    }
}
