/*
 * Birthday post built from an API item, adding an animation. After the parent resolves people,
 * updateReference fills bundles with the authors of related bundle posts, looked up in the same
 * people map.
 */
package drataren.workmates.social.models.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.AnimationType;

public class BirthdaySocialItem extends SocialItem {
    /**
     * Transient, so it is not serialized and must be rebuilt by updateReference.
     */
    public transient List<People> bundles;
    public AnimationType animation;

    public BirthdaySocialItem(ApiSocialItem apiSocialItem) {
        super(apiSocialItem);
        this.animation = apiSocialItem.animation;
    }

    @Override
    public boolean updateReference(Map<String, People> dicPeople) {
        boolean isResult = super.updateReference(dicPeople);

        // Skipped when the parent fails or there are no bundle posts, which leaves any earlier
        // list in place.
        if (isResult && !CollectionHelper.isEmpty(relatedBundlePosts)) {
            bundles = new ArrayList<>();
            for (SocialItem socialItem : relatedBundlePosts) {
                People emp = PeopleHelper.getPeople(dicPeople, socialItem.authorId);
                // A failed lookup clears isSuccessReference without changing the returned result,
                // so the caller sees success while the flag records the gap.
                if (emp == null) isSuccessReference = false;
                else bundles.add(emp);
            }
        }

        return isResult;
    }

    @Override
    public <T extends SocialItem> void copyValue(T src) {
        super.copyValue(src);
        // This item's animation and bundles list are written onto the passed item, and both then
        // share one list.
        if (src instanceof BirthdaySocialItem) {
            BirthdaySocialItem target = (BirthdaySocialItem) src;
            target.animation = animation;
            target.bundles = bundles;
        }
    }
}
