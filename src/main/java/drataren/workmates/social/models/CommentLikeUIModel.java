/*
 * Wraps the People record for one entry in a list of comment likes, as a DetectableChangeEntity
 * for the adapter's change-detection helper.
 */
package drataren.workmates.social.models;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.workmates.people.models.People;

public class CommentLikeUIModel extends DetectableChangeEntity {
	public People people;

	public CommentLikeUIModel(People people) {
		this.people = people;
	}
}
