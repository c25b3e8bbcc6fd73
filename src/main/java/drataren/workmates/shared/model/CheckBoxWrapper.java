/*
 * Hides a check box behind getting and setting its checked state, a listener typed
 * Delegate<Boolean>, and access to its backing View.
 */
package drataren.workmates.shared.model;

import android.view.View;

import drataren.workmates.shared.infrastructure.dataStructure.Delegate;

public interface CheckBoxWrapper {
    void setChecked(Boolean checked);

    boolean isChecked();

    void setOnCheckedChangeListener(Delegate<Boolean> listener);

    View getView();
}
