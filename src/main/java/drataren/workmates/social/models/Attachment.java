/*
 * An EntityBase record with a string id, file name and size in bytes. getId reads the public id
 * field, which is the only place the id is stored.
 */
package drataren.workmates.social.models;

import drataren.workmates.shared.model.EntityBase;

public class Attachment extends EntityBase<String> {

	public String id;
	public String name;
	public int sizeInBytes;

	// Implement from Entity
	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {

	}
}
