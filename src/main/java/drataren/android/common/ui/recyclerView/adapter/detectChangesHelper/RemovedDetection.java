/*
 * Removes the changed items from the list by finding their indexes, grouping consecutive indexes
 * into runs, and deleting each run with a matching range-removed action. Each run's start is
 * shifted by the items already removed, so the actions replayed in order describe the list as it
 * shrinks.
 */
package drataren.android.common.ui.recyclerView.adapter.detectChangesHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import drataren.android.utils.structure.ChangedSet;

import rx.functions.Action0;

class RemovedDetection extends Detection {

  public RemovedDetection(Comparator comparator, DataNotifier notifier) {
    super(comparator, notifier);
  }

  protected Collection<Action0> execute(final List dataSource, final ChangedSet changedSet) {
    TreeSet<Integer> removedIndexes = _buildRemovedSortedIndexes(dataSource, changedSet);
    // When nothing matches, the result is null rather than an empty collection, and Detection
    // passes it unchanged to the result handler.
    if (removedIndexes.isEmpty()) return null;

    int start, end, len;
    start = end = -1;
    len = 0;

    int offset = 0;
    ArrayList<Action0> notifyChanges = new ArrayList<>();
    for (Integer itemIndex : removedIndexes) {
      if (start < 0) start = itemIndex;
      else if (end < itemIndex - 1) {
        _onRemoveRange(dataSource, notifyChanges, start, len);
        offset += len;
        start = itemIndex - offset;
        len = 0;
      }
      end = itemIndex;
      ++len;
    }
    _onRemoveRange(dataSource, notifyChanges, start, len);

    return notifyChanges;
  }

  /**
   * Lookup uses equals and hashCode. If an item appears twice in the list only its last index is
   * kept, and changed items absent from the list are ignored.
   */
  private TreeSet<Integer> _buildRemovedSortedIndexes(List dataSource, ChangedSet changedSet) {
    HashMap<Object, Integer> indexByObject = new HashMap<>();
    for (int i = 0; i < dataSource.size(); i++)
      indexByObject.put(dataSource.get(i), i);

    TreeSet<Integer> removedIndexes = new TreeSet<>();
    for (Object item : changedSet) {
      Integer index = indexByObject.get(item);
      if (index != null) removedIndexes.add(index);
    }
    return removedIndexes;
  }

  private void _onRemoveRange(final List list, Collection<Action0> notifyChanges, final int position, final int len) {
    list.subList(position, position + len).clear();
    notifyChanges.add(new Action0() {
      @Override
      public void call() {
        notifier.notifyItemRangeRemoved(position, len);
      }
    });
  }
}
