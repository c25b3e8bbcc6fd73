/*
 * RecyclerView adapter for choosing at most one manager from a list of people. Rows are sorted by
 * full name with the locale collator, and the selected manager's id is kept in selectedManager.
 * Each row holder gets the click delegate on bind and reports the tapped person's id. The delegate
 * toggles the selection and passes the new id, or null, to the select action.
 */
package drataren.workmates.people.ui.peopleEdit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.Collator;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.localize.LocalizeUtil;

import rx.functions.Action1;

public class PeopleManagerListAdapter extends DetectChangesRecyclerAdapter<People, PeopleManagerViewHolder> {
    /**
     * Id of the chosen manager, or null when nobody is selected; it starts as the value passed to
     * the constructor.
     */
    protected String selectedManager;
    private final Collator _collator = LocalizeUtil.getCollator();
    protected Action1<String> _selectAction;

    public PeopleManagerListAdapter(String defaultSelectedManager, Action1<String> selectAction) {
        _selectAction = selectAction;
        selectedManager = defaultSelectedManager;
    }

    @Override
    public PeopleManagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(drataren.android.common.R.layout.group_recycler_item, parent, false);
        return new PeopleManagerViewHolder(view);
    }

    @Override
    protected int onSort(People item1, People item2) {
        // A null item compares as equal to anything, so it keeps no defined position.
        if (item1 == null || item2 == null)
            return 0;
        return LocalizeUtil.compare(_collator, item1.fullName, item2.fullName);
    }

    @Override
    public void onBindViewHolder(PeopleManagerViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Reattached on every bind because holders are reused for different rows.
        holder.setOnItemClickListener(_onItemClickListener);
        People people = getItem(position);

        // A row counts as selected when its person id equals selectedManager.
        boolean selected = people != null && selectedManager != null && selectedManager.equals(people.getId());
        holder.bindImageView(selected);
    }

    public String getSelectedManager() {
        return selectedManager;
    }

    private Delegate<String> _onItemClickListener = new Delegate<String>() {
        @Override
        public void execute(Object reference, String selectedId) {
            if (selectedId == null)
                return;

            // Clicking the already selected manager clears the selection
            if (selectedManager != null && selectedManager.equals(selectedId)) {
                selectedManager = null;
            } else {
                selectedManager = selectedId;
            }

            if (_selectAction != null)
                _selectAction.call(selectedManager);
        }
    };
}
