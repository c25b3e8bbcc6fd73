/*
 * Builds the "Posted by" filter choices. My Posts, My Location and My Department are always
 * offered. My Division is added only when the signed-in user has a division id. My Direct Reports
 * is added when the cached people map holds an active user whose manager id equals the signed-in
 * user's id.
 */
package drataren.workmates.social.timeline.ui.list;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.ui.dialog.FilterDialog;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.constants.PeoplePostType;

public class PeopleFilterDialog extends FilterDialog {
    public PeopleFilterDialog(Context context) {
        super(context);

        List<Filter> list = new ArrayList<>();
        list.add(new Filter(R.drawable.ic_edit, context.getString(R.string.My_Posts), PeoplePostType.MyPosts.toString()));
        list.add(new Filter(R.drawable.ic_location, context.getString(R.string.My_Location), PeoplePostType.MyLocation.toString()));
        list.add(new Filter(R.drawable.ic_department, context.getString(R.string.My_Department), PeoplePostType.MyDepartment.toString()));
        People currentUser = AuthenticationStore.getUser();
        // With no signed-in user, only the three base filters are offered.
        if (currentUser != null) {
            if (!StringHelper.isEmpty(currentUser.divisionId)) {
                list.add(new Filter(R.drawable.ic_division, context.getString(R.string.My_Division), PeoplePostType.MyDivision.toString()));
            }
            TempPeopleStore store = StoreFactory.get(TempPeopleStore.class);
            // If the store or its map is missing, the direct-reports check is skipped.
            Map<String, People> map = store == null ? null : store.getPeopleMap();
            if (map != null) {
                for (Map.Entry<String, People> entry : map.entrySet()) {
                    People user = entry.getValue();
                    if (user != null && user.isActiveUser() && StringHelper.equals(user.managerId, currentUser.getId())) {
                        list.add(new Filter(R.drawable.ic_people, context.getString(R.string.My_Direct_Reports), PeoplePostType.MyDirectReports.toString()));
                        // Stops at the first match, so the direct-reports filter is added at most
                        // once.
                        break;
                    }
                }
            }
        }
        setTitle(context.getString(R.string.Posted_By));
        setFilters(list);
    }
}
