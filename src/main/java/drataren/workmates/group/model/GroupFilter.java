/*
 * Holds search text and privacy and joining flags for group lists, with a copy method and a check
 * for any active filter.
 */
package drataren.workmates.group.model;

import drataren.workmates.shared.utilities.StringHelper;

public class GroupFilter {

    public String search;
    public boolean isJoining;
    public boolean isOpen;
    public boolean isClosed;
    public boolean isSecret;

    /**
     * Copies every field into a new instance, so the copy can change without affecting this one.
     */
    public GroupFilter duplicate() {
        GroupFilter filter = new GroupFilter();
        filter.search = this.search;
        filter.isOpen = this.isOpen;
        filter.isClosed = this.isClosed;
        filter.isSecret = this.isSecret;
        filter.isJoining = this.isJoining;
        return filter;
    }

    /**
     * True when any flag is set or the search text is non-empty.
     */
    public boolean hasFilter() {
        return isJoining || isOpen || isClosed || isSecret || !StringHelper.isEmpty(search);
    }
}
