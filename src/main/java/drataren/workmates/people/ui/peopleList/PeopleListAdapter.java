/*
 * Adapter for people rows that sorts by full name ascending and matches search text through
 * PeopleHelper. When built with the index flag, each rebuild of the displayed data also records
 * the position of the first row for each leading character, so an alphabet index can jump to it.
 * getIndexChars exposes those entries and getDisplaySource the rows currently displayed.
 */
package drataren.workmates.people.ui.peopleList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import drataren.android.common.ui.recyclerView.viewHolder.GeneralRecyclerAdapter;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.shared.model.IndexModel;
import drataren.workmates.shared.utilities.StringHelper;

import rx.functions.Action3;

public abstract class PeopleListAdapter extends GeneralRecyclerAdapter<PeopleUIModel, PeopleListViewHolder> {

    private final List<IndexModel> _lstChars = new ArrayList<>();
    private boolean _enableIndex;

    public PeopleListAdapter() {
        // Defaults: no selection-change callback, not selectable, index off.
        this(null, false);
    }

    public PeopleListAdapter(Action3<Object, PeopleUIModel, HashSet<PeopleUIModel>> onSelectedItemsChangeAction, boolean selectable) {
        super(onSelectedItemsChangeAction, selectable);
    }

    public PeopleListAdapter(boolean enableIndex){
        this(null, false);
        // Assigned after delegating, so only this constructor can turn the index on.
        _enableIndex = enableIndex;
    }

    @Override
    protected int onSort(PeopleUIModel model, PeopleUIModel t1) {
        return PeopleHelper.sortByFullNameASC(model.people, t1.people);
    }

    @Override
    protected boolean isMatchedFilter(PeopleUIModel model, String constraint) {
        return PeopleHelper.filterPeople(model, constraint);
    }

    @Override
    protected List<PeopleUIModel> onBuildDisplayedData(Collection<PeopleUIModel> source) {
        // The base class returns the filtered, sorted rows, and index positions are computed on
        // that same list so they line up with what is shown.
        List<PeopleUIModel> displaySource = super.onBuildDisplayedData(source);

        if (!_enableIndex){
            return displaySource;
        }

        List<String> chars = new ArrayList<>();
        // Cleared on every rebuild so positions from an earlier filter do not linger.
        _lstChars.clear();
        int index = 0;
        for (PeopleUIModel item : displaySource) {
            String c;
            // An empty name counts as '#', and so does any non-letter first character; letters are
            // uppercased. For example, displayed names "Anna", "Alex", "Ben", "7Up" give entries
            // (0,"A"), (2,"B"), (3,"#").
            char character = StringHelper.isEmpty(item.people.fullName) ? '#' : item.people.fullName.charAt(0);
            if (StringHelper.isLetter(character)){
                c = StringHelper.removeAccentString(String.valueOf(character).toUpperCase());
            }
            else
            {
                c = "#";
            }

            // Only the first row of each character gets an entry.
            if (!chars.contains(c)){
                _lstChars.add(new IndexModel(index, c));
                chars.add(c);
            }

            index ++;
        }

        return displaySource;
    }

    public List<IndexModel> getIndexChars() {
        return _lstChars;
    }

    public List<PeopleUIModel> getDisplaySource(){
        return super.displayedData;
    }
}
