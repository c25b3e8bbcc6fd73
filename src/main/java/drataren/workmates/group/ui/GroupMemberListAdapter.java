/*
 * Base adapter for channel member lists that passes the selection callback and the multi-select
 * flag to GeneralRecyclerAdapter. It sorts people by full name in ascending order. Only active
 * users whose data matches the search through PeopleHelper.filterPeople are kept.
 */
package drataren.workmates.group.ui;

import java.util.HashSet;

import drataren.android.common.ui.recyclerView.viewHolder.GeneralRecyclerAdapter;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;

import rx.functions.Action3;

public abstract class GroupMemberListAdapter extends GeneralRecyclerAdapter<People, GroupMemberViewHolder> {

    public GroupMemberListAdapter(Action3<Object, People, HashSet<People>> onItemSelectedAction, boolean forMultiSelected) {
        super(onItemSelectedAction, forMultiSelected);
    }

    @Override
    protected int onSort(People model1, People model2) {
        return PeopleHelper.sortByFullNameASC(model1, model2);
    }

    @Override
    protected boolean isMatchedFilter(People model, String textSearch) {
        return model != null && model.isActiveUser() && PeopleHelper.filterPeople(model, textSearch);
    }
}
