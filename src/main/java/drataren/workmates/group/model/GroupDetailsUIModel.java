/*
 * Extends the group view model with whether the current user is included, and that flag also gates
 * posting.
 */
package drataren.workmates.group.model;

public class GroupDetailsUIModel extends GroupUIModel {

    public boolean isIncludeCurrentUser;

    public GroupDetailsUIModel(Group group, boolean isIncludeCurrentUser) {
        super(group);
        this.isIncludeCurrentUser = isIncludeCurrentUser;
    }

    /**
     * Posting requires inclusion first; when the user is excluded, the restriction check never
     * runs.
     */
    @Override
    public boolean allowPost() {
        return isIncludeCurrentUser && super.allowPost();
    }
}
