/*
 * Search and filter criteria for the thread list. The default constructor means no search text, no
 * flags and SearchType.All.
 */
package drataren.workmates.inbox.model;

import drataren.workmates.shared.utilities.StringHelper;

/**
 * hashCode is not overridden, so the keys ThreadUISource compares are identity hashes of one
 * filter instance.
 */
public class ThreadFilter {
    public String search;
    public boolean unread;
    public boolean archived;
    public boolean favorited;
    public SearchType searchType;

    public ThreadFilter() {
        this(null, false, false, false, SearchType.All);
    }

    public ThreadFilter(String search, boolean unread, boolean archived, boolean favorited, SearchType searchType) {
        this.search = search;
        this.unread = unread;
        this.archived = archived;
        this.favorited = favorited;
        this.searchType = searchType;
    }

    public boolean hasSearch() {
        return !StringHelper.isEmpty(search);
    }

    /**
     * Only the unread, archived and favorited flags count; search text and searchType do not.
     */
    public boolean hasFilter() {
        return unread || archived || favorited;
    }
}
