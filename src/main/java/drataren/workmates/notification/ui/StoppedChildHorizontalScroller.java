/*
 * Horizontal scroller that takes all its behavior from StoppedHandlerScrollView, adding only the
 * inflation constructor.
 */
package drataren.workmates.notification.ui;

import android.content.Context;
import android.util.AttributeSet;

import drataren.workmates.social.ui.widget.StoppedHandlerScrollView;

public class StoppedChildHorizontalScroller extends StoppedHandlerScrollView {
  public StoppedChildHorizontalScroller(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
