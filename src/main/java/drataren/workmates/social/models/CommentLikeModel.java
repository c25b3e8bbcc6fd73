package drataren.workmates.social.models;

import java.util.List;

import drataren.workmates.shared.model.EntityBase;

/**
 * The ids of the people who liked one comment; id is the comment id.
 */
public class CommentLikeModel extends EntityBase<String> {

	public String id;
	public List<String> list;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}
}
