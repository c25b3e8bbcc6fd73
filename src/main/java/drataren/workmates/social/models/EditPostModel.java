/*
 * Bundles the SocialItem being edited with a map of People keyed by string. Both are final, so the
 * pair cannot be rebound after construction.
 */
package drataren.workmates.social.models;

import java.util.Map;

import drataren.workmates.people.models.People;
import drataren.workmates.social.models.item.SocialItem;

public class EditPostModel {
	public final SocialItem item;
	public final Map<String, People> peopleMap;

	public EditPostModel(SocialItem item, Map<String, People> peopleMap) {
		this.item = item;
		this.peopleMap = peopleMap;
	}
}
