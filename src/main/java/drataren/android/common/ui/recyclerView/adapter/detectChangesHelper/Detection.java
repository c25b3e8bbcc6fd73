/*
 * Queues change-detection jobs for a sorted list. When a job's Observable is subscribed, it picks
 * a strategy subclass from the change type, lets that subclass edit the list, and hands the
 * resulting notification actions to a handler on the UI thread. Every subclass shares the
 * comparator and notifier passed in here. The actions only call the notifier, so they describe
 * edits that have already been made.
 */
package drataren.android.common.ui.recyclerView.adapter.detectChangesHelper;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.sql.DataSource;

import drataren.android.utils.queueTask.QueueTask;
import drataren.android.utils.queueTask.TaskItem;
import drataren.android.utils.structure.ChangedSet;
import drataren.android.utils.structure.ChangedType;
import drataren.android.utils.thread.ThreadHelper;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;

public class Detection {

  protected final QueueTask queueTask = new QueueTask();
  protected final DataNotifier notifier;
  protected final Comparator comparator;


  public Detection(Comparator comparator, DataNotifier notifier) {
    this.comparator = comparator;
    this.notifier = notifier;
  }


  /**
   * A null changed set returns without queuing anything. The list itself is changed inside the
   * task, before the actions reach the UI thread.
   */
  public final void execute(final List dataSource, final ChangedSet changedSet, final Action1<Collection<Action0>> resultHandler) {
    if (changedSet == null)
      return;

    queueTask.add(new TaskItem() {
      @Override
      public <T> Observable<T> execute() {
        return Observable.create(new Observable.OnSubscribe<T>() {
          @Override
          public void call(final Subscriber<? super T> subscriber) {
            // Order matters: REMOVED is checked before the empty-list test, so removals never
            // become a full reload. An add or update into an empty list does become one, and any
            // other type goes to the mixed strategy.
            Detection detection = changedSet.type == ChangedType.REMOVED
                    ? new RemovedDetection(comparator, notifier)
                    : (changedSet.type == ChangedType.INIT || dataSource.size() == 0)
                    ? new InitializedDetection(comparator, notifier)
                    : changedSet.type == ChangedType.ADDED
                    ? new InsertedDetection(comparator, notifier)
                    : changedSet.type == ChangedType.UPDATED
                    ? new UpdatedDetection(comparator, notifier)
                    : new InsertedAndUpdatedDetection(comparator, notifier);

            final Collection<Action0> notifyChanges = detection.execute(dataSource, changedSet);

            // The subscriber completes only after the handler has run. Without a handler it
            // completes at once and the actions are dropped.
            if (resultHandler != null) {
              ThreadHelper.runUiThread(new Runnable() {
                @Override
                public void run() {
                  resultHandler.call(notifyChanges);
                  subscriber.onCompleted();
                }
              });
            } else
              subscriber.onCompleted();
          }
        });
      }
    });
  }

  /**
   * Subclasses override this to edit the list and return their actions; the base returns null.
   */
  protected Collection<Action0> execute(List<DataSource> dataSource, ChangedSet changedSet) {
    return null;
  }
}
