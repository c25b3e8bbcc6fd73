package drataren.workmates.shared.ui.photo;

import android.widget.ImageView;

/**
 * Unlike OnViewTapListener, this reports positions relative to the Drawable's size, so they do not
 * depend on view size or zoom.
 */
public interface OnPhotoTapListener {

    /**
     * A callback to receive where the user taps on a photo. You will only receive a callback if the user taps on the
     * area of the photo that contains the image. It will not be sent if the user taps on black space outside of
     * the image.
     *
     * @param view - View the user has tapped.
     * @param x - where the user tapped from the left of the Drawable, as percentage of the
     *            Drawable width.
     * @param y - where the user tapped from the top of the Drawable, as percentage of the
     *            Drawable height.
     */
    void onPhotoTap(ImageView view, float x, float y);
}
