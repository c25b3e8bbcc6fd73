package drataren.workmates.shared.ui.photo;

/**
 * Reports each scale change together with the point the zoom centres on.
 */
public interface OnScaleChangedListener {

    /**
     * Callback for when the scale changes
     *
     * @param scaleFactor the scale factor (less than 1 for zoom out, greater than 1 for zoom in)
     * @param focusX      focal x
     * @param focusY      focal y
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);

}
