/*
 * Base for row holders. The constructor inflates the layout resource from the adapter's context
 * without attaching it to parent. It then calls onInitialize so the subclass can look up child
 * views through _findViewById, and bindData fills them for a position.
 */
package drataren.workmates.shared.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ListItemViewHolder<D> {
    protected final View _view;
    protected final ListAdapterBase<D> _adapter;

    public ListItemViewHolder(ListAdapterBase<D> adapter, ViewGroup parent, int resId) {
        _adapter = adapter;
        if (resId != 0) {
            final LayoutInflater inflater = LayoutInflater.from(adapter.context);
            _view = inflater.inflate(resId, parent, false);
        } else {
            _view = null;
        }

        // Runs inside this constructor, before any subclass field initializers or constructor
        // body, so onInitialize cannot rely on subclass state. With resId 0, _view is null.
        onInitialize();
    }

    public View getView(int position) {
        return _view;
    }

    protected abstract void onInitialize();

    public abstract void bindData(int position);

    protected <T extends View> T _findViewById(int id) {
        return _view.findViewById(id);
    }
}
