/*
 * Recycler adapter that queues rebuilds of its sorted and filtered lists and updates the view
 * through DiffUtil when it can. dataSource, filter and refresh all go through _refresh, which adds
 * a TaskItem to queueTask. That task builds the lists and diffs them against the currently shown
 * list. Then, on the UI thread, it swaps displayedData, dispatches the notifications and announces
 * the new list through onDataSourceChanged and the optional dataChangedAction. Sorting and
 * filtering come from onSort and isMatchedFilter through the final applySort and applyFilter.
 */
package drataren.android.common.ui.recyclerView.adapter;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.android.utils.queueTask.QueueTask;
import drataren.android.utils.queueTask.TaskItem;
import drataren.android.utils.thread.ThreadHelper;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.subjects.PublishSubject;

public abstract class DetectChangesRecyclerAdapter<T extends DetectableChange, VH extends RecyclerViewHolder<T>> extends RecyclerAdapter<T, VH> {
    private ListUpdateCallback _notifyHandler;
    /**
     * Recomputed on every dataSource call; a filter call keeps whatever value the last dataSource
     * call set.
     */
    private boolean _enableDiff = true;
    private Action1<java.util.Collection<T>> dataChangedAction;
    protected final QueueTask<TaskItem> queueTask = new QueueTask<>();

    /**
     * A PublishSubject, so late subscribers do not receive earlier lists.
     */
    private final PublishSubject<java.util.Collection<T>> _obsDataSourceChanged = PublishSubject.create();

    /**
     * Trigger when data source changed
     */
    public final Observable<Collection<T>> onDataSourceChanged = _obsDataSourceChanged.asObservable();

    public DetectChangesRecyclerAdapter() {
    }

    @Override
    public void filter(String newFilterValue) {
        // An unchanged filter value does nothing, and without a filter function the new value is
        // not stored either.
        if (!Objects.equals(filterValue, newFilterValue) && this.funcFilter != null) {
            this.filterValue = newFilterValue;
            // Passing the current originalData marks this as a filter-only refresh, so
            // originalData is not copied or sorted again.
            _refresh(originalData);
        }
    }

    @Override
    public void dataSource(java.util.Collection<T> sources) {
        // Diffing is kept only below 1000 items and only when enableDiff agrees; for example 999
        // items are diffed, while 1000 get a full notifyDataSetChanged.
        this._enableDiff = (sources == null || sources.size() < 1000) && enableDiff();
        _refresh(sources);
    }

    public void setNotifyHandler(ListUpdateCallback handler) {
        this._notifyHandler = handler;
    }

    public void setDataChangedAction(Action1<java.util.Collection<T>> action) {
        this.dataChangedAction = action;
    }

    /// <summary>
    /// Return 'true' if two items represent the same object. Return 'false' if two items represent different objects.
    /// </summary>
    protected boolean areItemsTheSame(T oldItem, T newItem) {
        // With this default, an item whose equals result changes along with its contents is seen
        // as removed and reinserted rather than changed.
        return Objects.equals(oldItem, newItem);
    }

    /// <summary>
    /// Return 'true' if the contents of the two items are the same. Return 'false' if the contents of two items are different.
    /// </summary>
    protected boolean areContentsTheSame(T oldItem, T newItem) {
        // Only the last-changed dates are compared; two null dates count as equal.
        return Objects.equals(oldItem.getLastChanged(), newItem.getLastChanged());
    }

    @Override
    protected final Comparator<T> applySort() {
        // The comparator calls onSort only at compare time, so it works even though applySort runs
        // during superclass field initialisation, before subclass fields are set.
        return new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                return onSort(a, b);
            }
        };
    }

    @Override
    protected final Func2<T, String, Boolean> applyFilter() {
        return new Func2<T, String, Boolean>() {
            @Override
            public Boolean call(T item, String filter) {
                // Same deferral as the comparator: isMatchedFilter is called only when items are
                // filtered.
                return isMatchedFilter(item, filter);
            }
        };
    }

    /// <summary>
    /// The supported item comparison method, can refer to <see cref="Comparator{T}.Compare(T,T)" />.
    /// </summary>
    protected abstract int onSort(T a, T b);

    /// <summary>
    /// The supported filtering method on the collection view.
    /// </summary>
    protected boolean isMatchedFilter(T item, String filter){
        // The default keeps every item, so filter values have no visible effect until this is
        // overridden.
        return true;
    }

    /// <summary>
    /// Whether differences between the old and new lists are detected when setting new data.
    /// </summary>
    protected boolean enableDiff() {
        return true;
    }

    /**
     * refreshing data
     */
    protected void refresh() {
        // Refilters the existing originalData without sorting it again, for example after the
        // inputs to isMatchedFilter change.
        _refresh(originalData);
    }

    // Private Methods //

    private void _refresh(java.util.Collection<T> originalData) {
        final Collection<T> items = originalData;
        // Reference comparison captured at call time: true only when the argument is the current
        // originalData field itself, not an equal copy.
        final boolean isFilter = this.originalData == originalData;

        TaskItem task = new TaskItem() {
            @Override
            public <E> Observable<E> execute() {
                // The work runs when the returned Observable is subscribed.
                return Observable.create(subscriber -> {

                    if(!isFilter){
                        // Only a new source is copied and sorted; the result replaces originalData
                        // before the displayed list is filtered from it.
                        DetectChangesRecyclerAdapter.this.originalData = onBuildOriginalData(items);
                    }

                    List<T> newDisplayedData = onBuildDisplayedData(DetectChangesRecyclerAdapter.this.originalData);
                    DiffUtil.DiffResult diffResult = null;

                    if(_enableDiff){
                        // detecting difference
                        if(!DetectChangesRecyclerAdapter.this.displayedData.isEmpty()){
                            diffResult = _detectChanges(DetectChangesRecyclerAdapter.this.displayedData, newDisplayedData);
                        }
                    }

                    final DiffUtil.DiffResult diffFinal = diffResult;
                    // The list swap and its notifications happen in the same UI-thread step, so
                    // the adapter's size matches what the dispatched updates describe.
                    ThreadHelper.runUiThread(() -> {
                        DetectChangesRecyclerAdapter.this.displayedData = newDisplayedData;
                        if(diffFinal == null){
                            notifyDataSetChanged();
                        }else{
                            if(_notifyHandler != null){
                                // A custom handler lets subclasses shift the reported positions,
                                // for example to make room for a header row.
                                diffFinal.dispatchUpdatesTo(_notifyHandler);
                            }else {
                                diffFinal.dispatchUpdatesTo(DetectChangesRecyclerAdapter.this);
                            }
                        }
                        _obsDataSourceChanged.onNext(DetectChangesRecyclerAdapter.this.displayedData);

                        if (dataChangedAction != null) {
                            dataChangedAction.call(DetectChangesRecyclerAdapter.this.displayedData);
                        }

                        // Completing only after the UI update is what marks the queued task as
                        // finished.
                        subscriber.onCompleted();
                    });
                });
            }
        };

        queueTask.add(task);
    }

    private DiffUtil.DiffResult _detectChanges(final List<T> source, final List<T> target) {
        final DetectChangesRecyclerAdapter<T, VH> me = this;

        return DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                // A null list counts as size 0.
                return source == null ? 0 : source.size();
            }

            @Override
            public int getNewListSize() {
                return target == null ? 0 : target.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Positions index the lists captured for this diff, not the adapter's live fields.
                return me.areItemsTheSame(source.get(oldItemPosition), target.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return me.areContentsTheSame(source.get(oldItemPosition), target.get(newItemPosition));
            }
        });
    }

}
