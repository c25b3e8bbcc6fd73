/*
 * Adapter for picking people, sorted by full name ascending, that tracks the selected employee ids
 * and toggles them when an item is clicked. The selection starts from the ids passed in, and each
 * change is reported through onSelectionChange.
 */
package drataren.workmates.kudos.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.CollectionHelper;

import rx.functions.Action1;

/**
 * This is people adapter for selecting
 */
public class KudosPeopleAdapter extends DetectChangesRecyclerAdapter<People, KudosPeopleViewHolder> {

    protected ArrayList<String> selectedIds = new ArrayList<>();
    protected Action1<People> onSelectionChange;


    /**
     * The ids are copied into the adapter's own list; a null or empty list starts with nothing
     * selected.
     */
    public KudosPeopleAdapter(List<String> employeeIds,Action1<People> onSelectionChange) {
        if (!CollectionHelper.isEmpty(employeeIds)) {
            this.selectedIds.addAll(employeeIds);
        }
        this.onSelectionChange = onSelectionChange;
    }

    @Override
    public KudosPeopleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new KudosPeopleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.kudos_people_item_view, parent, false));
    }

    @Override
    protected int onSort(People people, People t1) {
        return PeopleHelper.sortByFullNameASC(people, t1);
    }

    /**
     * A click removes the person's id if it is selected and adds it otherwise, then reports the
     * clicked person to the callback.
     */
    private Delegate<People> _onItemClickListener = new Delegate<People>() {
        @Override
        public void execute(Object sender, People model) {
            if (model == null) {
                return;
            }
            if (selectedIds.contains(model.getId())) {
                selectedIds.remove(model.getId());
            } else {
                selectedIds.add(model.getId());
            }
            if (onSelectionChange != null) {
                onSelectionChange.call(model);
            }
        }
    };


    @Override
    public void onBindViewHolder(KudosPeopleViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        // The shared listener is set on every bind, and the selected state is recomputed from
        // selectedIds for the bound person.
        viewHolder.setOnItemClickListener(_onItemClickListener);
        People people = getItem(position);
        viewHolder.bindImageView(people != null && selectedIds.contains(people.getId()));
    }

    /**
     * This returns the adapter's own list, not a copy, so changes made by the caller change the
     * selection.
     */
    public ArrayList<String> getSelectedIds() {
        return selectedIds;
    }

    /**
     * The callback fires, with null rather than the person, only when the id was actually
     * selected.
     */
    public void removePeople(People people){
        if(selectedIds.remove(people.getId())){
            if(onSelectionChange != null){
                onSelectionChange.call(null);
            }
        }
    }
}
