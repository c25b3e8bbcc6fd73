/*
 * Extends Checkable with listeners told the view and its new checked state, which can be added and
 * removed.
 */
package drataren.workmates.group.ui;

import android.view.View;

public interface RadioCheckable extends Checkable {
  interface OnCheckedChangeListener {
    void onCheckedChanged(View view, boolean isChecked);
  }
  void addOnCheckChangeListener(OnCheckedChangeListener listener);
  void removeOnCheckChangeListener(OnCheckedChangeListener listener);
}
