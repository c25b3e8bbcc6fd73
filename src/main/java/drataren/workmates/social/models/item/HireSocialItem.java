/*
 * New-hire post that keeps the hired person's id and resolves it to a People entry from the same
 * map the parent uses.
 */
package drataren.workmates.social.models.item;

import java.util.Map;

import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.social.models.api.ApiSocialItem;

public class HireSocialItem extends TextSocialItem {
    public String newHireId;

    public People newHireEmp;

    public HireSocialItem(ApiSocialItem apiSocialItem) {
        super(apiSocialItem);
        newHireId = apiSocialItem.newHireId;
    }

    @Override
    public boolean updateReference(Map<String, People> dicPeople) {
        boolean isResult = super.updateReference(dicPeople);

        // Looked up even if the parent failed, so newHireEmp is set whenever the id is in the map.
        // The result is true only when both the parent and this lookup succeed.
        newHireEmp = PeopleHelper.getPeople(dicPeople, newHireId);
        isResult = newHireEmp != null && isResult;
        return isResult;
    }
}
