/*
 * Re-places updated items in a list kept sorted by the comparator and turns the edits into grouped
 * adapter notifications. The main pass walks the sorted updates against the list, advancing along
 * the list while an update sorts after the current list item. Where it stops, the item is either
 * rewritten in place or moved there. The nested helper makes every list edit and merges
 * consecutive same-kind edits at adjacent positions into one range action.
 */
package drataren.android.common.ui.recyclerView.adapter.detectChangesHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import drataren.android.utils.structure.ChangedSet;
import drataren.android.utils.structure.ChangedType;

import rx.functions.Action0;

class UpdatedDetection extends Detection {

  public UpdatedDetection(Comparator comparator, DataNotifier notifier) {
    super(comparator, notifier);
  }

  protected Collection<Action0> execute(final List dataSource, final ChangedSet changedSet) {
    List dataSet = new ArrayList(changedSet);
    Collections.sort(dataSet, comparator);

    int lastIndexArr, updateSourceEndIndex;
    lastIndexArr = 0;
    updateSourceEndIndex = 0;

    ChangedGroupHelper helper = new ChangedGroupHelper(notifier, dataSource);
    // updateSourceEndIndex is the list slot the current update is measured against. lastIndexArr
    // advances only once an update has been placed or skipped.
    while (lastIndexArr < dataSet.size()) {
      Object dataSetItem = dataSet.get(lastIndexArr);
      // Past the end, the last item is fetched only to supply a compare argument; the index check
      // below sends that case to placement whatever the result.
      Object dataSourceItem = updateSourceEndIndex >= dataSource.size()
              ? dataSource.get(dataSource.size() - 1)
              : dataSource.get(updateSourceEndIndex);

      int compare = comparator.compare(dataSetItem, dataSourceItem);
      if (updateSourceEndIndex < dataSource.size() && compare > 0) {
        ++updateSourceEndIndex;
      } else {
        // An update not found by equals gets -1, matches neither branch, and is skipped without
        // any edit.
        int oldIndex = dataSource.indexOf(dataSetItem);
        int newIndex = updateSourceEndIndex;

        // The item is rewritten in place only when the walk stops exactly at its own slot, and the
        // walk then steps past it.
        if (oldIndex == newIndex) {
          helper.update(newIndex, dataSetItem);
          ++updateSourceEndIndex;
        } else if (oldIndex > -1) {
          helper.move(dataSetItem, oldIndex, newIndex);
        }
        ++lastIndexArr;
      }
    }

    return helper.getNotifyChanges();
  }


  /**
   * Variant of the pass that also accepts items missing from the list, and it uses its own
   * comparator argument. Once the walk passes the end, every remaining update is placed there.
   * Unknown items are inserted at the walk position, and known ones are updated or moved as in
   * execute.
   */
  protected Collection<Action0> andAndUpdate(final List dataSource, final ChangedSet changedSet, final Comparator comparator) {
    List dataSet = new ArrayList(changedSet);
    Collections.sort(dataSet, comparator);
    HashSet dataSourceSet = new HashSet(dataSource);

    int lastIndexArr, updateSourceEndIndex;
    lastIndexArr = 0;
    updateSourceEndIndex = 0;

    ChangedGroupHelper helper = new ChangedGroupHelper(notifier, dataSource);
    while (lastIndexArr < dataSet.size()) {
      Object dataSetItem = dataSet.get(lastIndexArr);
      Object dataSourceItem = updateSourceEndIndex >= dataSource.size()
              ? null
              : dataSource.get(updateSourceEndIndex);

      int compare = updateSourceEndIndex >= dataSource.size() ? 0 : comparator.compare(dataSetItem, dataSourceItem);
      if (updateSourceEndIndex < dataSource.size() && compare > 0) {
        ++updateSourceEndIndex;
      } else {
        // The hash-set check skips the linear indexOf for items not in the list.
        int oldIndex = dataSourceSet.contains(dataSetItem) ? dataSource.indexOf(dataSetItem) : -1;
        int newIndex = updateSourceEndIndex;

        // An insert does not advance the walk index, so the next update is compared with the item
        // just inserted.
        if (oldIndex < 0) {
          helper.insert(newIndex, dataSetItem);
        } else if (oldIndex == newIndex) {
          helper.update(newIndex, dataSetItem);
          ++updateSourceEndIndex;
        } else {
          helper.move(dataSetItem, oldIndex, newIndex);
        }
        ++lastIndexArr;
      }
    }

    return helper.getNotifyChanges();
  }

  /**
   * Edits the shared list and records each edit's position, merging runs. An edit continues the
   * open group only if it has the same type and lands at the group's end position. Example:
   * update(3) then update(4) becomes one notifyItemRangeChanged(3,2), while update(3) then
   * insert(4) gives two actions.
   */
  public static class ChangedGroupHelper {

    private final List _dataSource;
    private final DataNotifier _notifier;

    private Collection<Action0> _notifyChanges = new ArrayList<>();
    /**
     * Type of the open group; null when no group is open.
     */
    private ChangedType _lastChangeAction;
    private int _groupStartPosition;
    /**
     * Exclusive end of the open group. Null means no group, and the next edit at this position
     * extends the group.
     */
    private Integer _groupEndPosition;

    public ChangedGroupHelper(DataNotifier notifier, List data) {
      _notifier = notifier;
      _dataSource = data;
    }

    /**
     * Commits the still-open group first, so call this after the last edit; the returned
     * collection is the helper's own list.
     */
    public Collection<Action0> getNotifyChanges() {
      _onGroupCommit();
      return _notifyChanges;
    }

    /**
     * Appended items take consecutive indexes, so they extend or open a single ADDED group.
     */
    public void add(Collection data) {
      int sizeBefore = _dataSource.size();
      _dataSource.addAll(data);

      for (int i = sizeBefore; i < _dataSource.size(); i++)
        _addAdapterAction(ChangedType.ADDED, i);
    }

    public void insert(int position, Object data) {
      _dataSource.add(position, data);
      _addAdapterAction(ChangedType.ADDED, position);
    }

    public void update(int position, Object data) {
      _dataSource.set(position, data);
      _addAdapterAction(ChangedType.UPDATED, position);
    }

    /**
     * Commits the open group first so the insert cannot join an earlier ADDED run. When the source
     * slot lies after the target, the insert has shifted it up by one; for example, move(x,5,2)
     * inserts at 2 and removes at 6.
     */
    public void move(Object data, int fromPosition, int toPosition) {
      _onGroupCommit();
      insert(toPosition, data);
      remove(fromPosition > toPosition ? fromPosition + 1 : fromPosition);
    }


    public void remove(int position) {
      _dataSource.remove(position);
      _addAdapterAction(ChangedType.REMOVED, position);
    }

    /**
     * A different type or a gap commits the open group and opens a new one at itemPosition. Either
     * way, the end becomes itemPosition + 1.
     */
    private void _addAdapterAction(ChangedType action, int itemPosition) {
      boolean isDifferentAction = _lastChangeAction != null && !_lastChangeAction.equals(action);
      // Two removals at the same position do not chain, because after the first the end sits one
      // past it.
      boolean isContinuous = _groupEndPosition != null && _groupEndPosition == itemPosition;

      if (isDifferentAction || !isContinuous) {
        _onGroupCommit();
        _groupStartPosition = itemPosition;
      }

      _groupEndPosition = itemPosition + 1;
      _lastChangeAction = action;
    }

    private void _onGroupCommit() {
      // Length is end minus start. With no open group it is zero and nothing is recorded.
      int len = _groupEndPosition == null ? 0 : _groupEndPosition - _groupStartPosition;
      if (len == 0) return;

      // Copied into a final so each action keeps the start of its own group after the fields are
      // reset.
      final int pos = _groupStartPosition;

      if (_lastChangeAction == ChangedType.ADDED) {
        _notifyChanges.add(new Action0() {
          @Override
          public void call() {
            _notifier.notifyItemRangeInserted(pos, len);
          }
        });
      } else if (_lastChangeAction == ChangedType.UPDATED) {
        _notifyChanges.add(new Action0() {
          @Override
          public void call() {
            _notifier.notifyItemRangeChanged(pos, len);
          }
        });
      } else if (_lastChangeAction == ChangedType.REMOVED) {
        _notifyChanges.add(new Action0() {
          @Override
          public void call() {
            _notifier.notifyItemRangeRemoved(pos, len);
          }
        });
      }

      // Reset so the next edit always opens a new group.
      _lastChangeAction = null;
      _groupStartPosition = 0;
      _groupEndPosition = null;
    }
  }
}
