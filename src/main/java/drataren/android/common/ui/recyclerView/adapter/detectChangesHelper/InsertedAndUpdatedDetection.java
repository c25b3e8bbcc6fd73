/*
 * Handles a changed set that mixes new and existing items. It splits the set by membership in the
 * current list, runs the update pass and then the insert pass on the same list, and joins their
 * actions in that order.
 */
package drataren.android.common.ui.recyclerView.adapter.detectChangesHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import drataren.android.utils.structure.ChangedSet;
import drataren.android.utils.structure.ChangedType;

import rx.functions.Action0;

public class InsertedAndUpdatedDetection extends Detection {

  public InsertedAndUpdatedDetection(Comparator comparator, DataNotifier notifier) {
    super(comparator, notifier);
  }

  @Override
  protected Collection<Action0> execute(List dataSource, ChangedSet changedSet) {
    ChangedSet updatedSet = new ChangedSet<>(ChangedType.UPDATED);
    ChangedSet insertedSet = new ChangedSet<>(ChangedType.ADDED);

    // Membership uses equals and hashCode, not the comparator, so an item equal to a listed one
    // counts as an update even if its sort key changed.
    HashSet dataSet = new HashSet(dataSource);
    for (Object item : changedSet) {
      if (dataSet.contains(item)) updatedSet.add(item);
      else insertedSet.add(item);
    }

    Collection<Action0> notifyChanges = new ArrayList<>();
    // Updates run first so the insert merge works on a list whose order already reflects the moved
    // items. The actions follow the same sequence as the list edits.
    if (!updatedSet.isEmpty()) {
      Collection<Action0> updatedChanges = new UpdatedDetection(comparator, notifier).execute(dataSource, updatedSet);
      notifyChanges.addAll(updatedChanges);
    }
    if (!insertedSet.isEmpty()) {
      Collection<Action0> insertedChanges = new InsertedDetection(comparator, notifier).execute(dataSource, insertedSet);
      notifyChanges.addAll(insertedChanges);
    }

    return notifyChanges;
  }
}
