/*
 * Dollar-prefixed string constants used as keys for the group id, pending and request counts, and
 * show-on-feed extra parameters.
 */
package drataren.workmates.group.business;

public class GroupExtraParam {
    public static final String GROUP_ID = "$groupId";
    public static final String PENDING_COUNT = "$pendingCount";
    public static final String REQUEST_COUNT = "$requestCount";
    public static final String SHOW_ON_FEED = "$showOnFeed";
}
