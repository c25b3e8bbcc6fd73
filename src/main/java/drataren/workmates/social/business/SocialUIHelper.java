/*
 * Static helpers for the social feature that turn reaction names into drawables and image views,
 * classify restriction entity names, and check whether a social item allows new comments. The
 * posting-privacy helpers feed one another. obsOrganization maps one organization group from
 * TempPeopleStore into the legacy Organization model through getOldOrg. obsRestriction then
 * combines that stream with a restriction stream and keeps only the organizations whose ids the
 * matching restriction lists. getPostPrivacy flattens a restriction list into entity-id lists
 * keyed by PostingType.
 */
package drataren.workmates.social.business;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.StringHelper;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.Organization;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.RestrictModel;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;

import rx.Observable;

public class SocialUIHelper {

    /**
     * Builds a drawable name from the lowercased reaction name and looks it up among R.drawable,
     * so "Like" resolves "reaction_like".
     */
    public static int getReactImageResourceId(String reactionName){
        String resource = String.format("reaction_%s", reactionName.toLowerCase());
        return UIHelper.getResourceId(resource, R.drawable.class);
    }

    /**
     * Creates a square view of the given size. The margins are passed as left and right, not start
     * and end, so they do not flip in right-to-left layouts.
     */
    public static ImageView getReactImageView(Context context, int resId, int size, int marginStart, int marginEnd) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(marginStart, 0, marginEnd, 0);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(params);
        imageView.setImageResource(resId);
        return imageView;
    }

    /**
     * Each of these four checks compares against one fixed entity name through
     * StringHelper.equals, and matching is exact for each.
     */
    public static boolean isLocation(String entityName) {
        return StringHelper.equals(entityName, "Location");
    }

    public static boolean isDivision(String entityName) {
        return StringHelper.equals(entityName, "Division");
    }

    public static boolean isDepartment(String entityName) {
        return StringHelper.equals(entityName, "Department");
    }

    public static boolean isPostToEveryone(String entityName) {
        return StringHelper.equals(entityName, "Everyone");
    }

    /**
     * A null list yields false. Otherwise the method stops at the first restriction whose entity
     * name is "Everyone".
     */
    public static boolean hasEveryOne(List<RestrictModel> restricts) {
        if (restricts == null) return false;
        for (RestrictModel restrictModel : restricts) {
            if (isPostToEveryone(restrictModel.entityName))
                return true;
        }
        return false;
    }

    /**
     * Matches only when the posting type and the restriction's entity name agree, for example
     * LOCATION with "Location". Any other PostingType value always gives false.
     */
    public static boolean isPostToRestrict(PostingType type, RestrictModel restrict) {
        return (type == PostingType.LOCATION && isLocation(restrict.entityName)) ||
                (type == PostingType.DIVISION && isDivision(restrict.entityName)) ||
                (type == PostingType.DEPARTMENT && isDepartment(restrict.entityName));
    }

    /**
     * Converts each non-null map value into the legacy Organization by copying id, title and
     * active flag. Map keys are ignored and null values are skipped, and a null map yields an
     * empty set. The result follows the map's iteration order.
     */
    public static ImmutableSet<Organization> getOldOrg(Map<String, drataren.workmates.kotlin.org.model.Organization> newOrg) {
        List<Organization> list = new ArrayList<>();
        if (newOrg == null) return new ImmutableSet<>(list);
        for (Map.Entry<String, drataren.workmates.kotlin.org.model.Organization> entry : newOrg.entrySet()) {
            drataren.workmates.kotlin.org.model.Organization value = entry.getValue();
            if (value == null) continue;
            Organization oldValue = new Organization();
            oldValue.id = value.getId();
            oldValue.title = value.getTitle();
            oldValue.isActive = value.isActive();
            list.add(oldValue);
        }
        return new ImmutableSet<>(list);
    }
    /**
     * Each emission of the store's organization snapshot is mapped to the legacy set for the group
     * that matches the posting type. Any other type returns null instead of an Observable, so
     * callers must handle that.
     */
    public static Observable<ImmutableSet<Organization>> obsOrganization(PostingType type) {
        switch (type) {
            case LOCATION:
                return StoreFactory.get(TempPeopleStore.class).obsOrganization
                        .map(x -> getOldOrg(x.locations));
            case DIVISION:
                return StoreFactory.get(TempPeopleStore.class).obsOrganization
                        .map(x -> getOldOrg(x.divisions));
            case DEPARTMENT:
                return StoreFactory.get(TempPeopleStore.class).obsOrganization
                        .map(x -> getOldOrg(x.departments));
            default:
                return null;
        }
    }

    /**
     * combineLatest recomputes the result whenever either stream emits, once both have emitted at
     * least once. Only the first restriction that matches the posting type is used. For example,
     * with type DIVISION, restrictions [Location {a}, Division {b, c}] and organizations {a, b,
     * d}, the result is [b].
     */
    public static Observable<Collection<Organization>> obsRestriction(PostingType type,
                                                                      Observable<List<RestrictModel>> restrictions,
                                                                      Observable<ImmutableSet<Organization>> organizations) {
        return Observable.combineLatest(organizations, restrictions, (x, y) -> {
            Collection<Organization> collection = new ArrayList<>();
            if(y == null)
                return collection;

            // First restriction matching the posting type
            RestrictModel restrict = null;
            for (RestrictModel item : y) {
                if (isPostToRestrict(type, item)) {
                    restrict = item;
                    break;
                }
            }

            // A missing match or null id list gives an empty collection rather than every
            // organization.
            if(restrict != null && restrict.entityIds != null) {
                for (Organization organization : x) {
                    if (restrict.entityIds.contains(organization.id))
                        collection.add(organization);
                }
            }
            return collection;
        });
    }

    /**
     * The chain short-circuits, so each null check guards the field reads after it. The result is
     * true only when actions are allowed, the item exists, is not pending, has comments enabled
     * and grants create permission.
     */
    public static <T extends SocialItem> boolean checkCreateComment(SocialItemUIModel<T> uiModel) {
        return  uiModel != null &&
                uiModel.allowAction &&
                uiModel.socialItem != null &&
                !uiModel.socialItem.isPending &&
                uiModel.socialItem.areCommentsEnabled &&
                uiModel.socialItem.commentPermissions != null &&
                uiModel.socialItem.commentPermissions.canCreate;
    }

    /**
     * Each restriction's ids are copied into a fresh list. A null id list becomes an empty list,
     * and entity names outside the three types are dropped. If two restrictions share an entity
     * name, the later one overwrites the earlier one; for example, Location {a} then Location {b}
     * leaves LOCATION mapped to [b]. A null input gives an empty map.
     */
    public static Map<PostingType, ArrayList<String>> getPostPrivacy(List<RestrictModel> list) {
        Map<PostingType, ArrayList<String>> posts = new HashMap<>();
        if (list != null) {
            for (RestrictModel item : list) {
                ArrayList<String> entity = new ArrayList<>();
                if (item.entityIds != null) {
                    entity.addAll(item.entityIds);
                }
                if (SocialUIHelper.isLocation(item.entityName))
                    posts.put(PostingType.LOCATION, entity);
                if (SocialUIHelper.isDivision(item.entityName))
                    posts.put(PostingType.DIVISION, entity);
                if (SocialUIHelper.isDepartment(item.entityName))
                    posts.put(PostingType.DEPARTMENT, entity);
            }
        }
        return posts;
    }

}
