/*
 * Contract that lets recycler rows treat checkable views alike: checked state, the view, and a
 * change listener.
 */
package drataren.android.common.ui.recyclerView;

import android.view.View;

import rx.functions.Action3;

public interface CheckBoxWrapper<T> {
    void setOnCheckedChangeListener(Action3<Object, T, Boolean> checkedChangeListener);

    void setChecked(Boolean checked);

    boolean isChecked();

    View getView();
}
