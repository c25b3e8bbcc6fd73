/*
 * Result of a detecting load: a ChangedResult of differences, the item list, a count and flags.
 * The constructor makes changes and items non-null and empty, and lastUpdatedOn starts null.
 */
package drataren.workmates.shared.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DetectResult<T> implements Serializable {
    public ChangedResult<T> changes;
    public boolean itemsLeft;
    public int totalCount;
    public boolean shouldReset;
    public Date lastUpdatedOn;
    public List<T> items;

    public DetectResult() {
        changes = new ChangedResult<T>();
        items = new ArrayList<T>();
    }
}
