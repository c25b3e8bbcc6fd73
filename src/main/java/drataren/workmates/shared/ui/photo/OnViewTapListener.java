/*
 * Callback receiving the tapped view and the tap's coordinates.
 */
package drataren.workmates.shared.ui.photo;

import android.view.View;

public interface OnViewTapListener {

    void onViewTap(View view, float x, float y);
}
