/*
 * One page of items with a total count and an itemsLeft flag. The no-argument constructor starts
 * with itemsLeft true and an empty list; the other keeps the given list as passed.
 */
package drataren.workmates.shared.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PagingResult<T> implements Serializable {
    public int totalCount;
    public boolean itemsLeft;
    public List<T> items;

    public PagingResult() {
        itemsLeft = true;
        items = new ArrayList<T>();
    }

    public PagingResult(List<T> items, boolean itemsLeft) {
        this.items = items;
        this.itemsLeft = itemsLeft;
    }
}
