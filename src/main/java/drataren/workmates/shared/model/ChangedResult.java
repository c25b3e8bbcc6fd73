/*
 * Groups the items that were added, updated and deleted. The constructor gives each list an empty
 * ArrayList, so none starts null; deleted holds strings rather than T.
 */
package drataren.workmates.shared.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChangedResult<T> implements Serializable {
    public List<T> added;
    public List<T> updated;
    public List<String> deleted;

    public ChangedResult() {
        added = new ArrayList<T>();
        updated = new ArrayList<T>();
        deleted = new ArrayList<String>();
    }
}
