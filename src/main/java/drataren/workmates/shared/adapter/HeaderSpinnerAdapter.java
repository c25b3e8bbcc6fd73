/*
 * Spinner adapter that shows the selected item in one cached header view and fills drop-down rows
 * from a second layout. Callers bind data through setViewAction, and getView runs that action on
 * each call with the item at that position; drop-down rows are inflated but not bound here.
 */
package drataren.workmates.shared.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import rx.functions.Action2;

public class HeaderSpinnerAdapter<T> extends ArrayAdapter<T> {

    private final int _resourceId;
    private final int _dropDownResourceId;

    public HeaderSpinnerAdapter(Context context, int resource, int dropDownResource) {
        super(context, resource);
        _resourceId = resource;
        _dropDownResourceId = dropDownResource;
    }

    private View _mainView;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The header is inflated once and reused for every position, ignoring convertView, so the
        // action must rewrite all of it each call.
        if (_mainView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            _mainView = inflater.inflate(_resourceId, parent, false);
        }
        if (_onAction != null) {
            _onAction.call(_mainView, getItem(position));
        }
        return _mainView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(_dropDownResourceId, parent, false);
        }
        return convertView;
    }

    private Action2<View, T> _onAction;

    public void setViewAction(Action2<View, T> action) {
        this._onAction = action;
    }
}
