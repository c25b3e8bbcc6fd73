/*
 * Entity whose last-change time is set when it is created; because the field is transient, Java
 * serialization skips it.
 */
package drataren.android.common.ui.recyclerView.adapter.detectChangesHelper;

import java.util.Date;

import drataren.android.common.ui.recyclerView.adapter.DetectableChange;

public class DetectableChangeEntity implements DetectableChange {

  public transient Date lastChanged = new Date();

  @Override
  public Date getLastChanged() {
    return lastChanged;
  }
}
