/*
 * Holds two DetectResult values of SocialItem, named top and normal, so both change results travel
 * together.
 */
package drataren.workmates.social.models;

import drataren.workmates.shared.model.DetectResult;
import drataren.workmates.social.models.item.SocialItem;

public class MergeFeedModel {
	public DetectResult<SocialItem> top;
	public DetectResult<SocialItem> normal;

	public MergeFeedModel(DetectResult<SocialItem> top, DetectResult<SocialItem> normal) {
		this.top = top;
		this.normal = normal;
	}
}
