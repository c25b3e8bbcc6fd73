/*
 * Base recycler adapter for invite contacts; it passes a selection-change callback to the general
 * adapter and filters contacts by a search key.
 */
package drataren.workmates.invite.models;

import java.util.HashSet;

import drataren.android.common.ui.recyclerView.viewHolder.GeneralRecyclerAdapter;
import drataren.workmates.shared.utilities.StringHelper;

import rx.functions.Action3;

public abstract class InviteAdapter extends GeneralRecyclerAdapter<Contact, InviteViewHolder> {

    public InviteAdapter(Action3<Object, Contact, HashSet<Contact>> onToggleSelectedChangedListener) {
        super(onToggleSelectedChangedListener, true);
    }

    @Override
    protected boolean isMatchedFilter(Contact model, String filterKey) {
        // An empty key matches every contact. Otherwise the name and email are lowercased but the
        // key is not, so only lowercase keys match; for example, "team" matches "Red Team".
        return StringHelper.isEmpty(filterKey) ||
                (model.fullName != null && model.fullName.toLowerCase().contains(filterKey)) ||
                (model.email != null && model.email.toLowerCase().contains(filterKey));
    }
}
