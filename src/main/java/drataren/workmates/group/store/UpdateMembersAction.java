/*
 * Adds the given person ids to a group as plain members and pushes the changed group into
 * GroupStore state.
 */
package drataren.workmates.group.store;

import java.util.Collection;
import java.util.Date;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupMember;
import drataren.workmates.group.model.constants.MemberType;
import drataren.workmates.shared.utilities.CollectionHelper;

public class UpdateMembersAction extends ActionBase<GroupStore.State>
{
    private Group _group;
    private Collection<String> _members;

    public UpdateMembersAction(Group group, Collection<String> people)
    {
        _group = group;
        _members = people;
    }

    @Override
    protected StoreBase<GroupStore.State> getStore()
    {
        return StoreFactory.get(GroupStore.class);
    }

    //add the members to the existing group and store it
    @Override
    protected void applyChange(GroupStore.State state)
    {
        // A null group, a group without a member list, or an empty id collection makes the action
        // a no-op.
        if (_group == null || _group.memberList == null || CollectionHelper.isEmpty(_members))
            return;

        // Ids are appended without checking for existing entries, so an id already in memberList
        // gets a second entry; the caller's Group object is changed in place.
        for(String peopleId : _members)
        {
            GroupMember member = new GroupMember();
            member.memberType = MemberType.Member;
            member.memberId = peopleId;
            _group.memberList.add(member);
        }

        _group.lastChanged = new Date();
        state.updateMyGroup(_group);
    }
}
