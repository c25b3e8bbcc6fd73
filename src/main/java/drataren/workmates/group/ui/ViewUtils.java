/*
 * Static helper whose generateViewId returns an id from View.generateViewId.
 */
package drataren.workmates.group.ui;

import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils {

  private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

  public static int generateViewId() {
    return View.generateViewId();
  }

}
