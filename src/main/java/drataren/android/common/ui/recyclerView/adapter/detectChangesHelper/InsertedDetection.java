/*
 * Merges a batch of new items into a list assumed sorted by the same comparator. Each run of new
 * items that sorts before one existing item is inserted as a single block, and a range-insert
 * action is recorded at the position where the block landed. Replaying the actions in order
 * therefore matches the list edits.
 */
package drataren.android.common.ui.recyclerView.adapter.detectChangesHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import drataren.android.utils.structure.ChangedSet;

import rx.functions.Action0;

class InsertedDetection extends Detection {

  public InsertedDetection(Comparator comparator, DataNotifier notifier) {
    super(comparator, notifier);
  }

  protected Collection<Action0> execute(final List dataSource, ChangedSet changedSet) {
    //sort arrays:
    List dataSet = new ArrayList(changedSet);
    Collections.sort(dataSet, comparator);

    int startIndexArr, lastIndexArr;
    startIndexArr = -1;
    lastIndexArr = 0;
    int lastIndexSet = 0;

    ArrayList<Action0> notifyChanges = new ArrayList<>();
    // Example: list [2,5] with new {6,1,3} sorted to [1,3,6]. 1 < 2 opens a run, and 3 > 2 inserts
    // [1] at 0 and moves on to index 2 (the 5). 3 < 5 opens a run, 6 > 5 inserts [3] at 2, and the
    // tail adds [6] at 4, giving inserts (0,1), (2,1), (4,1).
    while (lastIndexArr < dataSet.size() && lastIndexSet < dataSource.size()) {
      Object dataSetItem = dataSet.get(lastIndexArr);
      Object dataSourceItem = dataSource.get(lastIndexSet);
      int compare = comparator.compare(dataSetItem, dataSourceItem);
      // Equal keys fall to the else branch, so new items land ahead of existing items that compare
      // equal.
      if (compare > 0) {
        int end = lastIndexArr;
        int len = startIndexArr < 0 ? 0 : _onInsertRange(dataSource, notifyChanges, lastIndexSet, dataSet, startIndexArr, end); //insert callback
        // skip the inserted items and the current source item, then compare the same item again
        lastIndexSet += len + 1;
        startIndexArr = -1; //set default
      } else { //compare <= 0
        if (startIndexArr < 0)
          startIndexArr = lastIndexArr;
        lastIndexArr++;
      }
    }

    // At most one of these tail inserts runs. An open run means every new item was consumed;
    // otherwise the list ran out and the unvisited new items go to its end.
    if (startIndexArr >= 0)
      _onInsertRange(dataSource, notifyChanges, lastIndexSet, dataSet, startIndexArr, lastIndexArr);
    if (lastIndexArr < dataSet.size())
      _onInsertRange(dataSource, notifyChanges, lastIndexSet, dataSet, lastIndexArr, dataSet.size());

    return notifyChanges;
  }

  /**
   * Inserts sourceList[startPosition, endPosition) at position and records the matching range
   * insert. It returns the count so the caller can step past the inserted items, and an empty
   * range adds no action.
   */
  private int _onInsertRange(final List list, Collection<Action0> notifyChanges, final int position, final List sourceList, final int startPosition, final int endPosition) {
    final int len = endPosition - startPosition;
    if (len > 0) {
      list.addAll(position, sourceList.subList(startPosition, endPosition));
      notifyChanges.add(new Action0() {
        @Override
        public void call() {
          notifier.notifyItemRangeInserted(position, len);
        }
      });
    }
    return len;
  }
}
