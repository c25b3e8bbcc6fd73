/*
 * Package-private callbacks for drag offsets, flings with start point and velocity, and focal
 * scaling.
 */
package drataren.workmates.shared.ui.photo;

interface OnGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
