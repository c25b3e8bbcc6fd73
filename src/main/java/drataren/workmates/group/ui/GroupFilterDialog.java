/*
 * Builds the channel-type filter dialog with three entries, open, closed and secret. Each entry
 * has its own icon, a localised label and the matching GroupType's toString() as its value, and
 * the dialog is titled with the channel-types string.
 */
package drataren.workmates.group.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.group.model.constants.GroupType;
import drataren.workmates.shared.ui.dialog.FilterDialog;

public class GroupFilterDialog extends FilterDialog {
    public GroupFilterDialog(Context context) {
        super(context);

        final List<Filter> filters = new ArrayList<>();
        filters.add(new Filter(R.drawable.ic_unlock, context.getString(R.string.Open_Channels), GroupType.Open.toString()));
        filters.add(new Filter(R.drawable.ic_lock, context.getString(R.string.Closed_Channels), GroupType.Closed.toString()));
        filters.add(new Filter(R.drawable.ic_not_see, context.getString(R.string.Secret_Channels), GroupType.Secret.toString()));

        setTitle(context.getString(R.string.Channel_Types));
        setFilters(filters);
    }
}
