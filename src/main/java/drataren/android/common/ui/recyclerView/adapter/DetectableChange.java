package drataren.android.common.ui.recyclerView.adapter;

import java.util.Date;

/**
 * Items with equal getLastChanged values are treated as having unchanged content when lists are
 * diffed.
 */
public interface DetectableChange {
    Date getLastChanged();
}
