/*
 * Anniversary post built from an API item, adding an animation and the year count. After the
 * parent resolves its people, updateReference turns each related bundle post into its author,
 * collected in bundles.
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

public class AnniversarySocialItem extends SocialItem {
    /**
     * Transient, so serialization skips it and updateReference must rebuild it.
     */
    public transient List<People> bundles;

    public AnimationType animation;

    public AnniversarySocialItem(ApiSocialItem apiSocialItem) {
        super(apiSocialItem);
        // The field is inherited; this subclass fills it from the API item.
        numberOfAnniversaryYears = apiSocialItem.numberOfAnniversaryYears;
        animation = apiSocialItem.animation;
    }

    @Override
    public boolean updateReference(Map<String, People> dicPeople) {
        boolean isResult = super.updateReference(dicPeople);

        // Built only if the parent resolved and bundle posts exist; otherwise bundles stays as it
        // was.
        if (isResult && !CollectionHelper.isEmpty(relatedBundlePosts)) {
            bundles = new ArrayList<>();
            for (SocialItem socialItem : relatedBundlePosts) {
                People emp = PeopleHelper.getPeople(dicPeople, socialItem.authorId);
                // A missing author marks the item as not fully referenced, but the returned result
                // still reflects only the parent's outcome.
                if (emp == null) isSuccessReference = false;
                else bundles.add(emp);
            }
        }

        return isResult;
    }

    @Override
    public <T extends SocialItem> void copyValue(T src) {
        super.copyValue(src);
        // Copying goes from this item onto the passed item, and bundles becomes the same list
        // object rather than a copy.
        if (src instanceof AnniversarySocialItem) {
            AnniversarySocialItem target = (AnniversarySocialItem) src;
            target.animation = animation;
            target.bundles = bundles;
        }
    }
}
