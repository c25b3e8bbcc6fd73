/*
 * Fills the filter dialog with one option per time-off type, labelled with its name and keyed by
 * its type id. Options are added only once: null data, or a dialog that already has options, is
 * ignored.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.shared.ui.dialog.FilterDialog;
import drataren.workmates.timeOff.model.TimeOffTypeItem;

public class TimeOffTypeFilterDialog extends FilterDialog
{
    public TimeOffTypeFilterDialog(Context context)
    {
        super(context);
    }

    public void bindFilter(List<TimeOffTypeItem> data)
    {
        if (data == null || filterContentView.getChildCount() > 0)
        {
            return;
        }

        List<Filter> filters = new ArrayList<>();
        for (TimeOffTypeItem item : data)
        {
            filters.add(new Filter(0, item.typeName, item.typeId));
        }

        addFilters(filters);
    }
}
