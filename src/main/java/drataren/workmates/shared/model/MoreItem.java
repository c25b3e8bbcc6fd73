/*
 * Mutable pair of an item count and a flag saying whether more items exist.
 */
package drataren.workmates.shared.model;

public class MoreItem {
    public int itemCount;
    public boolean hasMoreItems;

    public MoreItem(int itemCount, boolean hasMoreItems) {
        this.itemCount = itemCount;
        this.hasMoreItems = hasMoreItems;
    }
}
