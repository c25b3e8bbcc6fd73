/*
 * Links an id of a given PostingType to an array of member ids, storing the array reference as
 * passed.
 */
package drataren.workmates.social.models;

public class OrgMemberModel {
	public String id;
	public PostingType type;
	public String[] memberIds;

	public OrgMemberModel(String id, PostingType type, String[] memberIds) {
		this.id = id;
		this.type = type;
		this.memberIds = memberIds;
	}
}
