/*
 * Base PagerAdapter holding a data list and a cache of views keyed by position. instantiateItem
 * reuses or creates, adds and caches a view, then binds it to the item there; destroyItem removes
 * it from container and cache.
 */
package drataren.workmates.shared.ui.recyclerView;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LoopPagerAdapter<T> extends PagerAdapter {
    protected final List<T> data = new ArrayList<>();
    protected final Map<Integer, View> _mapViews = new HashMap<>();

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        if (_mapViews.containsKey(position)) {
            view = _mapViews.get(position);
        } else {
            view = onCreateItem(container, position);
            _mapViews.put(position, view);
            container.addView(view);
        }

        onBindItem(view, data.get(position));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        _mapViews.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    protected Collection<View> getViews() {
        return _mapViews.values();
    }

    /**
     * instantiateItem adds the returned view to the container itself.
     */
    protected abstract View onCreateItem(View container, int position);

    protected abstract void onBindItem(View view, T item);

    public T getItem(int position) {
        return position > -1 && position < data.size() ? data.get(position) : null;
    }

    public void bindDataPosition(int position) {
        // Rebinds only a view already cached for an in-range position; other pages are bound when
        // instantiated.
        if (_mapViews.containsKey(position) && position < data.size()) {
            this.onBindItem(_mapViews.get(position), data.get(position));
        }
    }

    public void setDataSource(Collection<T> source) {
        updateDataSource(source);
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the list without notifying the pager, unlike setDataSource; a null source leaves it
     * empty.
     */
    public void updateDataSource(Collection<T> source) {
        data.clear();
        if (source != null) {
            data.addAll(source);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as gone after notifyDataSetChanged, so
        // each is destroyed and instantiated again with fresh data.
        return POSITION_NONE;
    }
}
