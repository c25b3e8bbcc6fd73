/*
 * Snapshot of the thread store that ThreadUISource reads. The constructor sets both hasMore flags
 * to true and starts every collection empty. filterKey and searchKey stay null, so no filtered or
 * search results are accepted until the store records the key of the filter they belong to.
 */
package drataren.workmates.inbox.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import drataren.android.utils.structure.ImmutableSet;

public class ThreadState {
    public boolean hasMoreItems;
    public boolean hasMoreSearchItems;
    public Date lastDate;
    public Date lastSearchDate;
    public Date lastMemberDate;
    public Date lastMessageDate;
    public List<ThreadItem> memberItems;
    public List<ThreadItem> messageItems;
    public ImmutableSet<ThreadItem> mainItems;
    public ImmutableSet<ThreadItem> filterItems;
    public Integer filterKey;
    public Integer searchKey;

    public ThreadState() {
        hasMoreItems = hasMoreSearchItems = true;
        memberItems = new ArrayList<>();
        messageItems = new ArrayList<>();
        mainItems = new ImmutableSet<>(new ThreadItem[]{});
        filterItems = new ImmutableSet<>(new ThreadItem[]{});
    }
}
