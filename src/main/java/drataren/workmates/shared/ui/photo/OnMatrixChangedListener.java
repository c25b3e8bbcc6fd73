package drataren.workmates.shared.ui.photo;

import android.graphics.RectF;

/**
 * Implement to learn the displayed bounds whenever the display matrix changes.
 */
public interface OnMatrixChangedListener {

    /**
     * Callback for when the Matrix displaying the Drawable has changed. This could be because
     * the View's bounds have changed, or the user has zoomed.
     *
     * @param rect - Rectangle displaying the Drawable's new bounds.
     */
    void onMatrixChanged(RectF rect);
}
