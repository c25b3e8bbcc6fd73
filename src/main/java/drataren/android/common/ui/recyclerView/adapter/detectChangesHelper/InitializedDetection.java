/*
 * Replaces the whole list with the changed items sorted by the comparator, and yields one action
 * telling the notifier the entire data set changed.
 */
package drataren.android.common.ui.recyclerView.adapter.detectChangesHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import drataren.android.utils.structure.ChangedSet;

import rx.functions.Action0;

class InitializedDetection extends Detection {

  public InitializedDetection(Comparator comparator, DataNotifier notifier) {
    super(comparator, notifier);
  }

  protected Collection<Action0> execute(final List dataSource, ChangedSet changedSet) {
    dataSource.clear();
    dataSource.addAll(changedSet);
    Collections.sort(dataSource, comparator);

    // Capacity one, because a full reload needs a single notification however many items changed.
    Collection<Action0> notifyChanges = new ArrayList<>(1);
    notifyChanges.add(new Action0() {
      @Override
      public void call() {
        notifier.notifyDataSetChanged();
      }
    });

    return notifyChanges;
  }
}
