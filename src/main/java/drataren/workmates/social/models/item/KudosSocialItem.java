/*
 * Kudos post holding a badge, a giver id and recipient ids. updateReference turns these ids into
 * People from a map and reports whether every one was found. Recipient resolution also advances
 * lastChanged to the newest recipient change.
 */
package drataren.workmates.social.models.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import drataren.android.utils.helper.DateHelper;
import drataren.workmates.kudos.models.KudosBadge;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.social.models.api.ApiSocialItem;

public class KudosSocialItem extends TextSocialItem {
    public KudosBadge badge;
    public String givenByEmployeeId;
    public List<String> givenToEmployeeIds;

    /**
     * Transient, so these are skipped in serialization and filled by updateReference.
     */
    public transient People givenByEmployee;
    public transient List<People> givenToEmployees;

    public KudosSocialItem(ApiSocialItem apiSocialItem) {
        super(apiSocialItem);
        badge = apiSocialItem.badge;
        givenByEmployeeId = apiSocialItem.givenByEmployeeId;
        givenToEmployeeIds = apiSocialItem.givenToEmployeeIds;
    }

    @Override
    public boolean updateReference(Map<String, People> dicPeople) {
        boolean isResult = super.updateReference(dicPeople);

        givenByEmployee = PeopleHelper.getPeople(dicPeople, givenByEmployeeId);

        // Created only when null and never cleared, so repeated calls add to the same list.
        if (givenToEmployees == null) {
            givenToEmployees = new ArrayList<>();
        }

        if (!CollectionHelper.isEmpty(givenToEmployeeIds)) {
            for (String id : givenToEmployeeIds) {
                People emp = PeopleHelper.getPeople(dicPeople, id);
                // The contains check stops a recipient from being added twice across repeated
                // calls.
                if (emp != null && !givenToEmployees.contains(emp)) {
                    givenToEmployees.add(emp);
                    // Raised only when a recipient is newly added, so the item reports a change
                    // whenever one of its recipients changes.
                    this.lastChanged = DateHelper.max(this.lastChanged, emp.lastChanged);
                }

                // Missing ids fail the result, but the loop keeps resolving the rest. For example,
                // with ids a and b where b is absent, the list holds only a and the result is
                // false.
                isResult = isResult && emp != null;
            }
        }

        // A missing giver also fails the result, even when all recipients resolved.
        isResult = isResult && givenByEmployee != null;

        return isResult;
    }
}
