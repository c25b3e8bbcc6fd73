package drataren.workmates.favorite.models;

import drataren.workmates.shared.model.EntityBase;

/**
 * One employee in the favourites list; id is the employee id.
 */
public class Favorite extends EntityBase<String> {

	public String id;

	public Favorite() {
	}

	public Favorite(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}
}
