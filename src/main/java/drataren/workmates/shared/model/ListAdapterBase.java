/*
 * BaseAdapter backed by a List, with one view type, position-based ids and every row enabled. It
 * keeps its own DataSetObservable, so registering, unregistering and notifying all go through that
 * object. notifyDataSetChanged is skipped while isNotifyOnChange is false, but
 * notifyDataSetInvalidated fires regardless.
 */
package drataren.workmates.shared.model;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ListAdapterBase<T> extends BaseAdapter {
    private final DataSetObservable _dataSetObservable;
    public final Context context;
    protected List<T> dataSource;
    /**
     * While this is false, setDataSource, clear and addAll change the list without telling
     * observers.
     */
    protected boolean isNotifyOnChange;

    public ListAdapterBase(Context context) {
        this.context = context;
        _dataSetObservable = new DataSetObservable();
        dataSource = new ArrayList<T>();
        isNotifyOnChange = true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        _dataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        _dataSetObservable.unregisterObserver(observer);
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public T getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when items move; hasStableIds returns false to
        // match.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        if (isNotifyOnChange) {
            _dataSetObservable.notifyChanged();
        }
    }

    @Override
    public void notifyDataSetInvalidated() {
        _dataSetObservable.notifyInvalidated();
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * A non-null list is stored by reference, not copied, so later clear or addAll calls also
     * change the caller's list. Null does not replace the list but empties the current one, then
     * notifies.
     */
    public void setDataSource(List<T> value) {
        if (value == null) {
            dataSource.clear();
        } else {
            dataSource = value;
        }
        notifyDataSetChanged();
    }

    /**
     * Notifies only when something was removed: for example, clearing 3 items notifies, while
     * clearing an empty adapter stays silent.
     */
    public void clear() {
        int count = getCount();
        dataSource.clear();
        if (count > 0) {
            notifyDataSetChanged();
        }
    }

    public void addAll(Collection<T> list) {
        dataSource.addAll(list);
        notifyDataSetChanged();
    }
}
